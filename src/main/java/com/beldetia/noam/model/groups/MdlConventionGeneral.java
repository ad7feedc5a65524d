package com.beldetia.noam.model.groups;

/**
 * MDL convention of a {@link GeneralGroup}.
 */
public enum MdlConventionGeneral {

    /**
     * Only MER and MONOMER are defined, so a general group's convention is one of these two or
     * empty.
     */
    MER,

    MONOMER,

}
