package com.beldetia.noam.model.groups;

/**
 * MDL convention of a {@link RepeatingUnit}.
 */
public enum MdlConventionRU {

    /**
     * The constant order gives each convention its ordinal, so reordering changes ordinal-based
     * values.
     */
    MULTIPLE,

    LINK_NODE,

    SRU,

    MODIFICATION,

    GRAFT,

    CROSSLINK,

}
