/*
 * Immutable R-logic rule linking a target R-definition to an optional occurrence count, a rest-H
 * flag and an optional follow-up R-definition. Instances come only from the nested Builder. The
 * builder requires the target up front and validates the occurrence count when it is given.
 */
package com.beldetia.noam.model.markush;

import java.util.Objects;
import java.util.Optional;

public class RLogic {

    private final RDefinition targetRDefinition;
    /**
     * Stays null when withOccurrenceCount is never called or is given a blank string; the getter
     * reports that as empty.
     */
    private final String occurrenceCount;
    private final boolean restH;
    private final RDefinition thenRDefinition;

    private RLogic(RDefinition targetRDefinition, String occurrenceCount, boolean restH, RDefinition thenRDefinition) {
        this.targetRDefinition = targetRDefinition;
        this.occurrenceCount = occurrenceCount;
        this.restH = restH;
        this.thenRDefinition = thenRDefinition;
    }

    public RDefinition getTargetRDefinition() {
        return targetRDefinition;
    }

    public Optional<String> getOccurrenceCount() {
        return Optional.ofNullable(occurrenceCount);
    }

    public boolean isRestH() {
        return restH;
    }

    public Optional<RDefinition> getThenRDefinition() {
        return Optional.ofNullable(thenRDefinition);
    }

    public static class Builder {

        /**
         * The only required part; the constructor rejects null, so every built RLogic has a
         * target.
         */
        private final RDefinition targetRDefinition;
        private String occurrenceCount;
        private boolean restH;
        private RDefinition thenRDefinition;

        public Builder(RDefinition targetRDefinition) {
            Objects.requireNonNull(targetRDefinition, "targetRDefinition must be set");
            this.targetRDefinition = targetRDefinition;
        }

        public RLogic build() {
            return new RLogic(targetRDefinition, occurrenceCount, restH, thenRDefinition);
        }

        public Builder withOccurrenceCount(String occurrenceCount) {
            // Null throws, but a blank string returns early and keeps any count set by an earlier
            // call.
            Objects.requireNonNull(occurrenceCount, "occurrenceCount is null");
            if (occurrenceCount.isBlank()) {
                return this;
            }
            // XML entities are unescaped before checking, so "&gt;2" is stored as ">2".
            this.occurrenceCount = occurrenceCount.replace("&gt;", ">").replace("&lt;", "<");
            // Validation runs on the unescaped value, so "&gt;2" passes as ">2".
            if (isOccurrenceCountWrong()) {
                // The message shows the argument as passed, with its escapes still in place.
                throw new IllegalArgumentException("occurrenceCount incorrect (" + occurrenceCount + ")");
            }
            return this;
        }

        public Builder withRestH(boolean restH) {
            this.restH = restH;
            return this;
        }

        public Builder withThenRDefinition(RDefinition thenRDefinition) {
            this.thenRDefinition = thenRDefinition;
            return this;
        }

        private boolean isOccurrenceCountWrong() {
            // Each comma-separated piece must be a number, a range "a-b", or ">n"/"<n". For
            // example "1-3,>5" passes, while "1, 2" fails because of the space. String.split drops
            // trailing empties, so "1," passes but ",1" fails on its leading empty piece.
            for (String occurrence : occurrenceCount.split(",")) {
                if (!occurrence.matches("\\d+|\\d+-\\d+|>\\d+|<\\d+")) {
                    return true;
                }
            }
            return false;
        }

    }

}
