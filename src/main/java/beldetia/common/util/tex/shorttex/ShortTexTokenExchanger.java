package beldetia.common.util.tex.shorttex;

import beldetia.common.util.tex.TeXSegment;
import beldetia.common.util.tex.TokenExchanger;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * The short markup of formatted labels: single-letter commands {@code \m} (small), {@code \b}
 * (bold), {@code \i} (italic), {@code \s} (subscript), {@code \S} (superscript) and {@code \n}
 * (normal), each applied to the following braced section, e.g. "CH\s{3}". Commands outside a
 * section last to the end of the enclosing section. "\{", "\}" and "\\" stand for the
 * characters themselves.
 */
public class ShortTexTokenExchanger implements TokenExchanger {

    @Override
    public List<TeXSegment> parse(String markup) {
        List<TeXSegment> result = new ArrayList<>();
        Deque<TeXSegment> sections = new ArrayDeque<>();
        TeXSegment font = TeXSegment.plain("");
        TeXSegment beforeCommands = null;
        for (int i = 0; i < markup.length(); i++) {
            char c = markup.charAt(i);
            if (c == '\\' && i + 1 < markup.length() && "mbisSn".indexOf(markup.charAt(i + 1)) >= 0) {
                if (beforeCommands == null) {
                    beforeCommands = font;
                }
                font = apply(font, markup.charAt(++i));
            } else if (c == '{') {
                sections.push(beforeCommands != null ? beforeCommands : font);
                beforeCommands = null;
            } else if (c == '}') {
                if (sections.isEmpty()) {
                    throw new IllegalArgumentException("Unbalanced '}' in " + markup);
                }
                font = sections.pop();
                beforeCommands = null;
            } else {
                if (c == '\\' && i + 1 < markup.length()) {
                    c = markup.charAt(++i);
                }
                append(result, font.withText(String.valueOf(c)));
                beforeCommands = null;
            }
        }
        if (!sections.isEmpty()) {
            throw new IllegalArgumentException("Unbalanced '{' in " + markup);
        }
        return result;
    }

    private static TeXSegment apply(TeXSegment f, char command) {
        return switch (command) {
            case 'm' -> new TeXSegment("", f.bold(), f.italic(), true, f.script());
            case 'b' -> new TeXSegment("", true, f.italic(), f.small(), f.script());
            case 'i' -> new TeXSegment("", f.bold(), true, f.small(), f.script());
            case 's' -> new TeXSegment("", f.bold(), f.italic(), f.small(), TeXSegment.SUBSCRIPT);
            case 'S' -> new TeXSegment("", f.bold(), f.italic(), f.small(), TeXSegment.SUPERSCRIPT);
            default -> TeXSegment.plain("");
        };
    }

    static void append(List<TeXSegment> result, TeXSegment s) {
        TeXSegment last = result.isEmpty() ? null : result.get(result.size() - 1);
        if (last != null && last.sameStyle(s)) {
            result.set(result.size() - 1, last.withText(last.text() + s.text()));
        } else {
            result.add(s);
        }
    }

    /**
     * Styled runs are written as commands and a section ("\b\s{3}"); plain runs as their text,
     * after "\n" unless they come first.
     */
    @Override
    public String write(List<TeXSegment> segments) {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (TeXSegment s : segments) {
            String text = s.text().replace("\\", "\\\\").replace("{", "\\{").replace("}", "\\}");
            if (s.isPlain()) {
                sb.append(first ? "" : "\\n").append(text);
            } else {
                sb.append(s.small() ? "\\m" : "").append(s.bold() ? "\\b" : "").append(s.italic() ? "\\i" : "");
                sb.append(s.script() == TeXSegment.SUBSCRIPT ? "\\s" : s.script() == TeXSegment.SUPERSCRIPT ? "\\S" : "");
                sb.append('{').append(text).append('}');
            }
            first = false;
        }
        return sb.toString();
    }
}
