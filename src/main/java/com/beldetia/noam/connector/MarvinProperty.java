/*
 * Maps prefixed graphical property keys to enum constants and back. Each constant's key is the
 * shared prefix plus its stored name, which can differ from the constant's own name. get and isOf
 * parse a key by comparing it with the key of every constant.
 */
package com.beldetia.noam.connector;

import java.util.Arrays;
import java.util.Optional;

public enum MarvinProperty {

    FormattedLabel("FormattedLabel"),
    FormattedLeftLabel("FormattedLeftLabel"),
    FormattedRightLabel("FormattedRightLabel"),
    LabelAlignment("LabelAlignment"),
    AromaticRingBond("AromaticRingBond"),
    AromaticRingData("AromaticRingData"),
    BondAlignment("BondAlignment"),
    MoleculeId("MoleculeId"),
    AttachmentOrderVisibility("MarkushHideAttachmentOrder"),
    RgroupsWithVisibleLigandOrder("RgroupsWithVisibleLigandOrder"),
    SgroupShadowVisibility("SgroupShadowVisibility");

    static final String PREFIX = "graphicalMarvinProperty::";
    private final String propertyName;

    MarvinProperty(String propertyName) {
        this.propertyName = propertyName;
    }

    @Override
    public String toString() {
        return PREFIX + propertyName;
    }

    /**
     * For example, graphicalMarvinProperty::MarkushHideAttachmentOrder yields
     * AttachmentOrderVisibility, while graphicalMarvinProperty::AttachmentOrderVisibility yields
     * empty.
     */
    public static Optional<MarvinProperty> get(String property) {
        if (!isMarvin(property)) {
            return Optional.empty();
        }
        return Arrays.stream(MarvinProperty.values()).filter(e -> e.toString().equals(property)).findFirst();
    }

    private static boolean isMarvin(String property) {
        // Null and blank keys are rejected before startsWith is called, so they return false
        // instead of throwing.
        if (property == null || property.isBlank()) {
            return false;
        }
        return property.startsWith(MarvinProperty.PREFIX);
    }

    public static boolean isOf(String property) {
        return get(property).isPresent();
    }

}
