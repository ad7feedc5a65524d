package com.beldetia.util.rgmol;

import beldetia.struc.RgMolecule;

/**
 * The R-logic of one R-group: its occurrence range, the "rest H" flag and the R-group it depends
 * on ("if this R-group then that one"), as stored in {@link RgMolecule#getRlogic(int)} (bit 31:
 * rest H, bits 16-30: the id of the R-group it depends on) and
 * {@link RgMolecule#getRlogicRange(int)}.
 */
public final class RgroupLogic {

    /** the R-group id */
    public final int rgroupId;

    /** the occurrence range, such as {@code ">0"} or {@code "1-3"}; empty when not given */
    public final String occurrence;

    /** whether the unsubstituted positions are hydrogens */
    public final boolean restH;

    /** the id of the R-group this one depends on, 0 if none */
    public final int dependency;

    private RgroupLogic(int rgroupId, String occurrence, boolean restH, int dependency) {
        this.rgroupId = rgroupId;
        this.occurrence = occurrence;
        this.restH = restH;
        this.dependency = dependency;
    }

    /**
     * Returns the R-logic of every R-group of the molecule, in R-group index order.
     */
    public static RgroupLogic[] getAll(RgMolecule rgmol) {
        RgroupLogic[] logics = new RgroupLogic[rgmol.getRgroupCount()];
        for (int i = 0; i < logics.length; i++) {
            int rlogic = rgmol.getRlogic(i);
            String range = rgmol.getRlogicRange(i);
            logics[i] = new RgroupLogic(rgmol.getRgroupId(i), range == null ? "" : range,
                    rgmol.isRestH(i), (rlogic >>> 16) & 0x7fff);
        }
        return logics;
    }
}
