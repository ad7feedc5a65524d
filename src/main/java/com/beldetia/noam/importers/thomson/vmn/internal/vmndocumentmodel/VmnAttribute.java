/*
 * Mutable holder for one attribute entry: a type string, a group number, an atom number and an
 * integer value, each set through its own setter. The int fields stay 0 and the type stays null
 * until they are set. Instances are collected in VmnAttributeInformation, which the validator
 * counts against the declared attribute total.
 */
package com.beldetia.noam.importers.thomson.vmn.internal.vmndocumentmodel;

public class VmnAttribute {
    private String attributeType;
    private int groupNumber;
    private int atomNumber;
    private int attributeValue;

    public String getAttributeType() {
        return attributeType;
    }

    public void setAttributeType(String attributeType) {
        this.attributeType = attributeType;
    }

    public int getGroupNumber() {
        return groupNumber;
    }

    public void setGroupNumber(int groupNumber) {
        this.groupNumber = groupNumber;
    }

    public int getAtomNumber() {
        return atomNumber;
    }

    public void setAtomNumber(int atomNumber) {
        this.atomNumber = atomNumber;
    }

    public int getAttributeValue() {
        return attributeValue;
    }

    public void setAttributeValue(int attributeValue) {
        this.attributeValue = attributeValue;
    }
}
