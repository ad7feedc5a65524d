/*
 * Holds one bond as seen from a given atom, together with the neighbouring atom and that
 * neighbour's index, and turns it into the numeric bond type and stereo code that VmnBondExporter
 * writes.
 */
package com.beldetia.noam.exporters.thomson.vmn;

import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.AtomNature;
import com.beldetia.noam.model.Bond;
import com.beldetia.noam.model.BondType;

final class BondData {

    private Bond bond;
    private int otherIndex;
    private Atom other;

    BondData(final Bond bond, final Atom other, final int otherIndex) {
        this.bond = bond;
        this.other = other;
        this.otherIndex = otherIndex;
    }

    int getOtherIndex() {
        return otherIndex;
    }

    int getVmnBondType() {
        final int bondTypeValue = getBondTypeValue();

        // A bond touching an attachment point packs the summed R-group attachment order of both
        // ends into the high byte and the inverted type into the low byte: order 1 on a single
        // bond gives 254*256+255 = 65279.
        if (bond.getStart().getNature() == AtomNature.ATTACHMENT_POINT
            || bond.getEnd().getNature() == AtomNature.ATTACHMENT_POINT) {
            final int attachmentOrder = bond.getStart().getRGroupAttachmentOrder().orElse(0)
                                        + bond.getEnd().getRGroupAttachmentOrder().orElse(0);
            return (255 - attachmentOrder) * 256 + (256 - bondTypeValue);
        }

        return bondTypeValue;
    }

    private int getBondTypeValue() {
        final int i;
        switch (bond.getType()) {
            case DOUBLE:
                i = 2;
                break;
            case TRIPLE:
                i = 3;
                break;
            case AROMATIC:
                i = 4;
                break;
            case SINGLE:
            // UP, DOWN and any other type not listed count as single.
            default:
                i = 1;
                break;
        }
        return i;
    }

    int getStereoChemistry() {
        if (bond.getType() == BondType.UP) {
            // The code depends on direction: 32 or 16 when the bond starts at the neighbour, 4 or
            // 2 when it starts elsewhere.
            if (bond.getStart().equals(other)) {
                return 32;
            }
            return 4;
        }
        if (bond.getType() == BondType.DOWN) {
            if (bond.getStart().equals(other)) {
                return 16;
            }
            return 2;
        }
        return 0;
    }
}
