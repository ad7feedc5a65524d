/*
 * Pairs an enhanced stereo type with a grouping label. Only the AND and OR types carry a label.
 */
package com.beldetia.noam.model;

import java.util.Optional;

public class EnhancedStereo {
    private final EnhancedStereoType type;
    /**
     * Stays null for ABSOLUTE, which makes getGroupingId empty; the other types start at 1.
     */
    private Integer groupingId;

    public EnhancedStereo(EnhancedStereoType type) {
        // Rejects null with IllegalArgumentException, because a null type would make every later
        // check take the non-ABSOLUTE path.
        if (null == type) {
            throw new IllegalArgumentException("EnhancedStereoType cannot be null.");
        }

        this.type = type;
        // Label 1 is default for stereological grouping
        // Extension may give any positive integer as label.
        if (type != EnhancedStereoType.ABSOLUTE) {
            this.groupingId = 1;
        }
    }

    public EnhancedStereoType getType() {
        return type;
    }

    public Optional<Integer> getGroupingId() {
        return Optional.ofNullable(groupingId);
    }

    /**
     * Ignored for ABSOLUTE, so new EnhancedStereo(ABSOLUTE) followed by setGroupingId(3) still
     * returns an empty Optional, while AND returns 3.
     */
    public void setGroupingId(int groupingId) {
        if (type != EnhancedStereoType.ABSOLUTE) {
            this.groupingId = groupingId;
        }
    }

    /**
     * Sets the label and returns this same object, so it can be chained right after the
     * constructor.
     */
    public EnhancedStereo withGroupingId(int groupingId) {
        setGroupingId(groupingId);
        return this;
    }
}
