/*
 * Header section of a parsed document: identification strings, a molecular formula, a formula
 * type, a replacement flag, and the declared totals of elements and groups. Two of these fields
 * feed the validator: numberOfElements is checked against the element total the caller passes in,
 * and numberOfGroupsInMolecule against the connection table's group list. Every field is set
 * through a plain setter and keeps its default until then.
 */
package com.beldetia.noam.importers.thomson.vmn.internal.vmndocumentmodel;

/**
 * valamit azonosít, + kb elemszám adatokat tartalmaz (hány atomos, csoportos stb.)
 */
public class VmnStructureIdentificationHeader {
    /**
     * Declared total only; the document keeps no element list, so the caller has to supply the
     * counted value the validator compares it with.
     */
    private int numberOfElements;
    private String userIdentification;
    private String moleculeIdentification;
    private String molecularFormula;
    private String fileSegment;
    private int typeOfFormula;
    /**
     * A boxed Integer unlike the other numbers here, so it can be null, and it is null until set.
     * Unboxing it as an int while it is unset throws a NullPointerException.
     */
    private Integer numberOfAssociatedStructures;
    private String replacementFlag;
    /**
     * Compared with the size of the connection table's group list; a mismatch is logged, not
     * rejected.
     */
    private int numberOfGroupsInMolecule;

    public int getNumberOfElements() {
        return numberOfElements;
    }

    public void setNumberOfElements(int numberOfElements) {
        this.numberOfElements = numberOfElements;
    }

    public String getUserIdentification() {
        return userIdentification;
    }

    public void setUserIdentification(String userIdentification) {
        this.userIdentification = userIdentification;
    }

    public String getMoleculeIdentification() {
        return moleculeIdentification;
    }

    public void setMoleculeIdentification(String moleculeIdentification) {
        this.moleculeIdentification = moleculeIdentification;
    }

    public String getMolecularFormula() {
        return molecularFormula;
    }

    public void setMolecularFormula(String molecularFormula) {
        this.molecularFormula = molecularFormula;
    }

    public String getFileSegment() {
        return fileSegment;
    }

    public void setFileSegment(String fileSegment) {
        this.fileSegment = fileSegment;
    }

    public int getTypeOfFormula() {
        return typeOfFormula;
    }

    public void setTypeOfFormula(int typeOfFormula) {
        this.typeOfFormula = typeOfFormula;
    }

    public Integer getNumberOfAssociatedStructures() {
        return numberOfAssociatedStructures;
    }

    public void setNumberOfAssociatedStructures(Integer numberOfAssociatedStructures) {
        this.numberOfAssociatedStructures = numberOfAssociatedStructures;
    }

    public String getReplacementFlag() {
        return replacementFlag;
    }

    public void setReplacementFlag(String replacementFlag) {
        this.replacementFlag = replacementFlag;
    }

    public int getNumberOfGroupsInMolecule() {
        return numberOfGroupsInMolecule;
    }

    public void setNumberOfGroupsInMolecule(int numberOfGroupsInMolecule) {
        this.numberOfGroupsInMolecule = numberOfGroupsInMolecule;
    }
}
