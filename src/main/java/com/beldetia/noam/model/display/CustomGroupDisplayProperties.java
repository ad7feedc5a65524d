package com.beldetia.noam.model.display;

import com.beldetia.noam.model.graphical.Bracket;
import com.beldetia.noam.model.text.FormattedText;

import java.util.List;
import java.util.Optional;

/**
 * Group display properties for custom values
 */
public interface CustomGroupDisplayProperties {

    /**
     * Indicates whether the group is in a collapsed state
     *
     * @return optional group state
     */
    Optional<Boolean> getContracted();

    /**
     * Gets list of group brackets apart from the two usually included, opening and closing ones
     *
     * @return list of brackets
     */
    List<Bracket> getBrackets();

    /**
     * Gets formatted group label if the group was stored with that as a custom value
     *
     * @return custom formatted label, empty for no custom label
     */
    List<FormattedText> getFormattedLabel();

    /**
     * Gets left group label if the group was stored with that as a custom value
     *
     * @return custom left label, empty for no custom left label
     */
    List<FormattedText> getFormattedLeftLabel();

    /**
     * Gets unformatted group label if the group was stored with that as a custom value
     *
     * @return optional custom unformatted label
     */
    Optional<String> getLabelWithoutFormatting();

    /**
     * Gets unformatted left label if the group was stored with that as a custom value
     *
     * @return optional custom unformatted left label
     */
    Optional<String> getLeftLabelWithoutFormatting();

    /**
     * Returns label placements for the group
     *
     * @return optional label placement
     */
    Optional<LabelPlacements> getLabelPlacements();

    /**
     * Returns charge display flavor for the group
     *
     * @return optional display flavor
     */
    Optional<ChargeDisplayFlavor> getChargeDisplayFlavor();

    /**
     * Gets the custom atom number if the group was stored with that as a custom value
     *
     * @return optional custom atom number
     */
    Optional<CustomAtomNumber> getCustomAtomNumber();
}
