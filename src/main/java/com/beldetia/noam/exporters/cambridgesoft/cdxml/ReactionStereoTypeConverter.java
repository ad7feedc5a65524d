/*
 * Maps a reaction stereo type to its CDXML text: RETENTION gives "Retention" and every other value
 * gives an empty Optional.
 */
package com.beldetia.noam.exporters.cambridgesoft.cdxml;

import com.beldetia.noam.model.atomquery.ReactionStereoType;

import java.util.Optional;

class ReactionStereoTypeConverter {

    Optional<String> convert(ReactionStereoType reactionStereoType) {
        Optional optional;
        switch (reactionStereoType) {
            case RETENTION:
                optional = Optional.of("Retention");
                break;
            default:
                optional = Optional.empty();
                break;
        }
        return optional;
    }
}
