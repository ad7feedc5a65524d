package com.beldetia.noam.exporters.thomson.vmn.sections.attributes;

/**
 * Attribute table entry which holds the information about the fields.
 */
public final class AttributeTableEntry {
    /**
     * One row of the attribute table: an attribute code and its integer value for one atom of one
     * group.
     */
    private int groupIndex;
    private int atomIndex;
    private String type;
    private int value;

    /**
     * Create a new attribute table entry with the given fields.
     *
     * @param groupIndex the group index
     * @param atomIndex  the atom index within the group
     * @param type       the type of the entry
     * @param value      the value for the type of entry
     */
    AttributeTableEntry(int groupIndex, int atomIndex, String type, int value) {
        this.groupIndex = groupIndex;
        this.atomIndex = atomIndex;
        this.type = type;
        this.value = value;
    }

    /**
     * Return the group index.
     *
     * @return the group index
     */
    public int getGroupIndex() {
        return groupIndex;
    }

    /**
     * Return the atom index.
     *
     * @return the atom index
     */
    public int getAtomIndex() {
        return atomIndex;
    }

    /**
     * Return the attribute type.
     *
     * @return the attribute type
     */
    public String getType() {
        return type;
    }

    /**
     * Return the value of the attribute type.
     *
     * @return the value
     */
    public int getValue() {
        return value;
    }

}
