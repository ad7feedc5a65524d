/*
 * Every call returns the same id, the prefix plus the reaction id; for reaction "r1" that is
 * "a_r1".
 */
package com.beldetia.noam.connector.ccltonoam;

import com.beldetia.noam.model.utility.IdGenerator;

class ReactionArrowIdGenerator extends IdGenerator {

    private static final String PREFIX = "a_";
    private final String reactionId;

    ReactionArrowIdGenerator(String reactionId) {
        this.reactionId = reactionId;
    }

    @Override
    public String generateNextId() {
        return PREFIX + reactionId;
    }
}
