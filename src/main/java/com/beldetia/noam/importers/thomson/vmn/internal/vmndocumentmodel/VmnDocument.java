/*
 * Root of the parsed document. It holds one instance of each section: the header, connection
 * table, father–son table, moiety coefficients and attributes. All five are created when the
 * document is built and have no setters, so a caller fills them in place through the getters, and
 * those getters never return null.
 */
package com.beldetia.noam.importers.thomson.vmn.internal.vmndocumentmodel;

public class VmnDocument {
    private VmnStructureIdentificationHeader structureIdentificationHeader = new VmnStructureIdentificationHeader();
    private VmnConnectionTable connectionTableInformation = new VmnConnectionTable();
    private VmnFatherSonConnectionTable fatherSonConnectionTable = new VmnFatherSonConnectionTable();
    private VmnCoefficientsInGO coefficientsInGO = new VmnCoefficientsInGO();
    private VmnAttributeInformation attributeInformation = new VmnAttributeInformation();
    /**
     * Raw text kept beside the parsed sections; it stays null until setUnhandledBytes is called.
     */
    private String unhandledBytes;

    public VmnStructureIdentificationHeader getStructureIdentificationHeader() {
        return structureIdentificationHeader;
    }

    public VmnConnectionTable getConnectionTableInformation() {
        return connectionTableInformation;
    }

    public VmnFatherSonConnectionTable getFatherSonConnectionTable() {
        return fatherSonConnectionTable;
    }

    public VmnCoefficientsInGO getCoefficientsInGO() {
        return coefficientsInGO;
    }

    public VmnAttributeInformation getAttributeInformation() {
        return attributeInformation;
    }

    public String getUnhandledBytes() {
        return unhandledBytes;
    }

    public void setUnhandledBytes(String unhandledBytes) {
        this.unhandledBytes = unhandledBytes;
    }
}
