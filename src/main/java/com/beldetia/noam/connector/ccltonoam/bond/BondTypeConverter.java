/*
 * Picks the NOAM BondType for a MolBond from its bond type and, for single and double bonds, its
 * stereo flag bits. Any type the switch does not list keeps the SINGLE default.
 */
package com.beldetia.noam.connector.ccltonoam.bond;

import beldetia.struc.MolBond;

import com.beldetia.noam.connector.Converter;
import com.beldetia.noam.model.BondType;

/**
 * Converter for MolBond bond types.
 */
class BondTypeConverter implements Converter<MolBond, BondType> {

    @Override
    public BondType convert(MolBond source) {
        BondType type = BondType.SINGLE;
        switch (source.getBondType()) {
            // Exactly one of UP and DOWN gives a wedge. Both set, or other STEREO1 bits, gives
            // UP_OR_DOWN. With no stereo bits the bond stays SINGLE.
            case SINGLE:
                // 0x10: up flag, 0x20: down flag
                if ((source.getFlags() & MolBond.UP) != 0
                        && (source.getFlags() & MolBond.DOWN) == 0) {
                    type = BondType.UP;
                } else if ((source.getFlags() & MolBond.DOWN) != 0
                        && (source.getFlags() & MolBond.UP) == 0) {
                    type = BondType.DOWN;
                } else if ((source.getFlags() & MolBond.STEREO1_MASK) != 0) {
                    type = BondType.UP_OR_DOWN;
                }
                break;
            case SINGLE_OR_AROMATIC:
                type = BondType.SINGLE_OR_AROMATIC;
                break;
            case SINGLE_OR_DOUBLE:
                type = BondType.SINGLE_OR_DOUBLE;
                break;
            case DOUBLE:
                // The masked STEREO2 bits must equal CIS_TRANS or CTUNSPEC exactly. Any other
                // combination gives a plain DOUBLE.
                if ((source.getFlags() & MolBond.STEREO2_MASK) == MolBond.CIS_TRANS) {
                    type = BondType.CIS_OR_TRANS;
                } else if ((source.getFlags() & MolBond.STEREO2_MASK) == MolBond.CTUNSPEC) {
                    type = BondType.CIS_TRANS_OR_UNSPECIFIED;
                } else {
                    type = BondType.DOUBLE;
                }
                break;
            case DOUBLE_OR_AROMATIC:
                type = BondType.DOUBLE_OR_AROMATIC;
                break;
            case TRIPLE:
                type = BondType.TRIPLE;
                break;
            case AROMATIC:
                type = BondType.AROMATIC;
                break;
            case ANY:
                type = BondType.ANY;
                break;
            case COORDINATE:
                type = BondType.COORDINATE;
                break;
            default:
                break;
        }
        return type;
    }
}
