/*
 * Converts the text of ANTLR terminal nodes into typed values wrapped in Optional. Each parser
 * returns empty when the text is null or does not parse, so callers can skip the value instead of
 * handling exceptions. parseColor first removes the surrounding double quotes and then builds a
 * Color, logging a warning and returning empty if the Color constructor rejects the text.
 */
package com.beldetia.noam.importers;

import com.beldetia.noam.model.graphical.Color;

import java.util.Optional;

import org.antlr.v4.runtime.tree.TerminalNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TerminalNodeUtils {
    private static final Logger LOGGER = LoggerFactory.getLogger(TerminalNodeUtils.class);

    private TerminalNodeUtils() {
    }

    public static Optional<Boolean> parseBool(TerminalNode bool) {
        String textRepresentation = bool.getText();
        if (null == textRepresentation) {
            return Optional.empty();
        }

        // The match is exact and case-sensitive: "True" or " true" gives an empty result.
        if (textRepresentation.equals("true")) {
            return Optional.of(true);
        }

        if (textRepresentation.equals("false")) {
            return Optional.of(false);
        }

        return Optional.empty();
    }

    public static Optional<Double> parseDouble(TerminalNode number) {
        String textRepresentation = number.getText();
        if (null == textRepresentation) {
            return Optional.empty();
        }

        try {
            // Double.parseDouble also accepts forms such as "1e3", "NaN" and text with surrounding
            // whitespace.
            return Optional.of(Double.parseDouble(textRepresentation));
        } catch (NumberFormatException e) {
            return Optional.empty();
        }
    }

    public static Optional<Float> parseFloat(TerminalNode number) {
        String textRepresentation = number.getText();
        if (null == textRepresentation) {
            return Optional.empty();
        }

        try {
            return Optional.of(Float.parseFloat(textRepresentation));
        } catch (NumberFormatException e) {
            return Optional.empty();
        }
    }

    public static Optional<Integer> parseInt(TerminalNode number) {
        String textRepresentation = number.getText();
        if (null == textRepresentation) {
            return Optional.empty();
        }

        try {
            // Decimals and overflow give empty; for example "12.0" and "2147483648" both return
            // empty.
            return Optional.of(Integer.parseInt(textRepresentation));
        } catch (NumberFormatException e) {
            return Optional.empty();
        }
    }

    private static Optional<String> parseQuoted(TerminalNode quoted) {
        String textRepresentation = quoted.getText();
        if (null == textRepresentation) {
            return Optional.empty();
        }

        // Requires a double quote at both ends; "\"red\"" gives red, "\"\"" gives an empty string,
        // and a lone "\"" gives empty because its length is 1.
        if (textRepresentation.length() < 2
                || !"\"".equals(textRepresentation.substring(0, 1))
                || !"\"".equals(textRepresentation.substring(textRepresentation.length() - 1))) {
            return Optional.empty();
        }

        return Optional.of(textRepresentation.substring(1, textRepresentation.length() - 1));
    }

    public static Optional<Color> parseColor(TerminalNode quoted) {
        try {
            // Color is constructed only when unquoting succeeds; any IllegalArgumentException it
            // throws, NumberFormatException included, leads to the logged warning and an empty
            // result.
            return parseQuoted(quoted).map(Color::new);
        } catch (IllegalArgumentException e) {
            LOGGER.warn("Illegal color.", e);
        }
        return Optional.empty();
    }
}
