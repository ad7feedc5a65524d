package com.beldetia.noam.importers.beldetia.cxon;

import com.beldetia.noam.importers.ValueParser;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.antlr.v4.runtime.tree.TerminalNode;

class CxonValueParser implements ValueParser<TerminalNode> {

    private static final Pattern UNICODE_PATTERN = Pattern.compile("\\\\(?:\\\\|u([0-9A-Fa-f]{4}))");

    private static final Pattern SIMPLE_ESCAPE_PATTERN = Pattern.compile("\\\\([\\\\\"bfnrt])");

    public Optional<String> parseStringOptionally(TerminalNode valueHolder) {
        final String s = this.parseString(valueHolder);
        // A blank result counts as absent, and so does an unquoted token, because parseString
        // returns "" for it.
        return s.isBlank() ? Optional.empty() : Optional.of(s);
    }

    public List<String> strictParseStrings(List<TerminalNode> valueHolders) {
        return valueHolders.stream()
            .map(this::strictParseString)
            .toList();
    }

    @Override
    public String parseString(TerminalNode valueHolder) {
        Objects.requireNonNull(valueHolder, "Missing input");
        final String textRepresentation = valueHolder.getText();
        // The text is unwrapped only when it is at least two characters long and starts and ends
        // with a double quote. For example, "ab" in quotes yields ab, while unquoted text yields
        // "".
        if (null != textRepresentation && textRepresentation.length() >= 2 && "\"".equals(
            textRepresentation.substring(0, 1)) && "\"".equals(
            textRepresentation.substring(textRepresentation.length() - 1))) {
            return textRepresentation.substring(1, textRepresentation.length() - 1);
        } else {
            return "";
        }
    }

    public String parseText(TerminalNode valueHolder) {
        return unEscape(parseString(valueHolder));
    }

    private String unEscape(String raw) {
        if (raw == null)
            return raw;

        var unEscaped = raw;
        // Each replacement is quoted so that a produced backslash or dollar sign is not read as a
        // group reference.
        unEscaped = SIMPLE_ESCAPE_PATTERN.matcher(unEscaped).replaceAll(r -> Matcher.quoteReplacement(
            switch (r.group(1)) {
                case "\"" -> "\"";
                case "b" -> "\b"; // backspace
                case "f" -> "\f"; // formfeed
                case "n" -> "\n"; // newline
                case "r" -> "\r"; // return
                case "t" -> "\t"; // tab
                // A doubled backslash is put back unchanged here, so that the next pass cannot
                // misread the character after it as an escape.
                default -> r.group();
            }));
        // Doubled backslashes are kept above and collapsed together with the unicode escapes, in a
        // single pass over the text.
        return unescapeUnicode(unEscaped);
    }


    public String unescapeUnicode(String unescaped) {
        return UNICODE_PATTERN.matcher(unescaped)
                .replaceAll(r -> Matcher.quoteReplacement(r.group(1) == null ? "\\"
                        : String.valueOf((char) Integer.parseInt(r.group(1), 16))));
    }
}
