/*
 * Maps a bond alignment to its MRV text: LEFT, RIGHT and CENTER become ALIGN_LEFT, ALIGN_RIGHT and
 * ALIGN_CENTER, and any other value throws IllegalArgumentException. The checks call equals on the
 * argument, so a null alignment throws NullPointerException.
 */
package com.beldetia.noam.exporters.beldetia.mrv;

import com.beldetia.noam.model.display.BondAlignment;

class BondAlignmentConverter {


    String convert(BondAlignment bondAlignment) {

        if (bondAlignment.equals(BondAlignment.LEFT)) {
            return "ALIGN_LEFT";
        } else if (bondAlignment.equals(BondAlignment.RIGHT)) {
            return "ALIGN_RIGHT";
        } else if (bondAlignment.equals(BondAlignment.CENTER)) {
            return "ALIGN_CENTER";
        } else {
            throw new IllegalArgumentException("For MRV, bond alignment only LEFT, RIGHT and CENTER are explainable.");
        }
    }
}
