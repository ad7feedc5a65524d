package com.beldetia.noam.importers.beldetia.cxon;

import com.beldetia.noam.importers.ValueParser;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Pattern;

import org.antlr.v4.runtime.tree.TerminalNode;

class CxonValueParser implements ValueParser<TerminalNode> {

    private static final Pattern UNICODE_PATTERN = Pattern.compile("\\\\u([0-9A-Fa-f]{4})");

    public Optional<String> parseStringOptionally(TerminalNode valueHolder) {
        // An unquoted token yields "" from parseString, so it also ends up empty here.
        final String s = this.parseString(valueHolder);
        return s.isBlank() ? Optional.empty() : Optional.of(s);
    }

    public List<String> strictParseStrings(List<TerminalNode> valueHolders) {
        return valueHolders.stream()
            .map(this::strictParseString)
            .toList();
    }

    @Override
    public String parseString(TerminalNode valueHolder) {
        // Returns the text between the outer double quotes, e.g. "\"ab\"" gives "ab"; a token not
        // quoted at both ends gives "" rather than failing.
        Objects.requireNonNull(valueHolder, "Missing input");
        final String textRepresentation = valueHolder.getText();
        if (null != textRepresentation && textRepresentation.length() >= 2 && "\"".equals(
            textRepresentation.substring(0, 1)) && "\"".equals(
            textRepresentation.substring(textRepresentation.length() - 1))) {
            return textRepresentation.substring(1, textRepresentation.length() - 1);
        } else {
            return "";
        }
    }

    /**
     * Strips the quotes, then resolves escape sequences.
     */
    public String parseText(TerminalNode valueHolder) {
        return unEscape(parseString(valueHolder));
    }

    private String unEscape(String raw) {
        if (raw == null)
            return raw;

        var unEscaped = raw;
        unEscaped = unEscaped.replace("\\\"", "\"");
        unEscaped = unEscaped.replace("\\b", "\b"); // backspace
        unEscaped = unEscaped.replace("\\f", "\f"); // formfeed
        unEscaped = unEscaped.replace("\\n", "\n"); // newline
        unEscaped = unEscaped.replace("\\r", "\r"); // return
        unEscaped = unEscaped.replace("\\t", "\t"); // tab
        // Doubled backslashes are collapsed last so that the escapes above are matched against the
        // raw backslash pairs first.
        unEscaped = unEscaped.replace("\\\\", "\\");
        return unescapeUnicode(unEscaped);
    }


    public String unescapeUnicode(String unescaped) {
        String result = UNICODE_PATTERN.matcher(unescaped)
                .replaceAll(r -> String.valueOf((char) Integer.parseInt(r.group(1), 16)));
        return result.replace("\\\\", "\\");
    }
}
