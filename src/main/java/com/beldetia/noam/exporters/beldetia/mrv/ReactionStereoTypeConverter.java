/*
 * Maps each reaction stereo type to the short token written for it in MRV output: retention gives
 * Ret, inversion gives Inv.
 */
package com.beldetia.noam.exporters.beldetia.mrv;

import com.beldetia.noam.model.atomquery.ReactionStereoType;

class ReactionStereoTypeConverter {

    String convert(ReactionStereoType reactionStereoType) {
        return switch (reactionStereoType) {
            case RETENTION -> "Ret";
            case INVERSION -> "Inv";
        };
    }

}
