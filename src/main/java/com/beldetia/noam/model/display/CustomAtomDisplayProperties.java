package com.beldetia.noam.model.display;

import com.beldetia.noam.model.geom.Point;
import com.beldetia.noam.model.graphical.Color;
import com.beldetia.noam.model.text.FormattedText;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Atom display properties for custom values
 */
public interface CustomAtomDisplayProperties {

    /**
     * Custom charge location
     *
     * @return optional charge location
     */
    Optional<Point> getChargeLocation();

    /**
     * Custom charge text color
     *
     * @return charge text color
     */
    Optional<Color> getChargeColor();

    /**
     * Custom atom mapping location
     *
     * @return optional atom mapping location
     */
    Optional<Point> getMapLocation();

    /**
     * Custom atom mapping text color
     *
     * @return optional atom mapping text color
     */
    Optional<Color> getMapColor();

    /**
     * Custom stereo label location
     * 
     * @return optional stereo label location
     */
    Optional<Point> getStereoLocation();

    /**
     * Custom stereo label color
     * 
     * @return optional stereo label color
     */
    Optional<Color> getStereoLabelColor();

    /**
     * Custom atom color
     *
     * @return optional custom atom color
     */
    Optional<Color> getAtomColor();

    /**
     * Atom label font
     *
     * @return optional atom label font
     */
    Optional<NoamFont> getAtomFont();

    /**
     * Formatted atom label
     *
     * @return list of formatted labels. Empty means no label
     */
    List<FormattedText> getFormattedLabel();

    /**
     * Custom atom number
     *
     * @return optional atom number
     */
    Optional<CustomAtomNumber> getCustomAtomNumber();

    /**
     * Unformatted atom label
     *
     * @return concatenated label without formatting
     */
    default String getLabelWithoutFormatting() {
        // Joins the content of each formatted piece with no separator. For example, pieces "C" and
        // "H3" become "CH3", and an empty list gives "".
        return getFormattedLabel().stream()
                .map(FormattedText::getContent)
                .collect(Collectors.joining());
    }
}
