/*
 * Keeps the declared attribute total apart from the attributes actually added. Nothing makes the
 * two agree, so the validator compares them.
 */
package com.beldetia.noam.importers.thomson.vmn.internal.vmndocumentmodel;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class VmnAttributeInformation {
    private int numberOfAttributesInList;
    private List<VmnAttribute> attributes = new LinkedList<>();

    public int getNumberOfAttributesInList() {
        return numberOfAttributesInList;
    }

    public void setNumberOfAttributesInList(int numberOfAttributesInList) {
        this.numberOfAttributesInList = numberOfAttributesInList;
    }

    /**
     * Returns a new ArrayList copy, so changes to the result never reach the stored list;
     * addAttribute is the only way to add entries.
     */
    public List<VmnAttribute> getAttributes() {
        return new ArrayList<>(attributes);
    }

    public boolean addAttribute(VmnAttribute attribute) {
        return attributes.add(attribute);
    }
}
