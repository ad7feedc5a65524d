/*
 * Reads the raw text of a value node, either as one string or split into a list.
 */
package com.beldetia.noam.importers.beldetia.mrv;

import com.beldetia.noam.generative.grammars.MrvParser;
import com.beldetia.noam.importers.ValueParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

class MrvValueParser implements ValueParser<MrvParser.ValueContext> {

    @Override
    public String parseString(MrvParser.ValueContext valueHolder) {
        Objects.requireNonNull(valueHolder, "Missing input");
        // Returns the body text exactly as parsed, with no trimming or unescaping.
        return valueHolder.valueBody().getText();
    }

    @Override
    public String strictParseString(MrvParser.ValueContext valueHolder) {
        String parsed = parseString(valueHolder);
        // A value made only of whitespace is rejected the same way as an empty one.
        if (parsed != null && !parsed.isBlank()) {
            return parsed;
        }
        throw new IllegalArgumentException("Parsed inupt null or empty.");
    }

    public String[] parseStringArray(MrvParser.ValueContext valueHolder) {
        return parseStringList(valueHolder).toArray(new String[0]);
    }

    public List<String> parseStringList(MrvParser.ValueContext valueHolder) {
        return parseStringList(valueHolder, " ");
    }

    public List<String> parseStringList(MrvParser.ValueContext valueHolder, String delimiter) {
        // Delimiters at either end are removed first, so split gives no empty first or last entry.
        // For example, " a b " becomes ["a", "b"].
        String stringRepresentation = trimDelimiters(parseString(valueHolder), delimiter);
        if (stringRepresentation.isBlank()) {
            // An empty or blank body gives a new mutable empty list.
            return new ArrayList<>();
        }
        // String.split treats the delimiter as a regular expression. Arrays.asList returns a
        // fixed-size list backed by the array.
        return Arrays.asList(stringRepresentation.split(delimiter));
    }

    private String trimDelimiters(String string, String delimiter) {
        // Removes one character per pass while the string still starts with the delimiter.
        while (string.startsWith(delimiter)) {
            string = string.substring(1);
        }
        while (string.endsWith(delimiter)) {
            string = string.substring(0, string.length() - 1);
        }
        return string;
    }
}
