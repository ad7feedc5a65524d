/*
 * Maps an MRV reaction stereo flag to retention or inversion, matching without regard to case.
 */
package com.beldetia.noam.importers.beldetia.mrv;

import com.beldetia.noam.model.atomquery.ReactionStereoType;
import com.beldetia.noam.tools.model.builders.converters.ReactionStereoTypeConverter;

import java.util.Objects;

class MrvReactionStereoTypeConverter implements ReactionStereoTypeConverter {

    @Override
    public ReactionStereoType convert(String reactionStereoType) {
        String value = Objects.requireNonNull(reactionStereoType).toUpperCase();

        ReactionStereoType type;
        // Only 'ret' and 'inv' are accepted. Other flags throw IllegalArgumentException showing
        // the input as given, and null throws NullPointerException above.
        switch (value) {
            case "RET":
                type = ReactionStereoType.RETENTION;
                break;
            case "INV":
                type = ReactionStereoType.INVERSION;
                break;
            default:
                throw new IllegalArgumentException("Unknown reaction stereo type: " + reactionStereoType);
        }

        return type;
    }

}
