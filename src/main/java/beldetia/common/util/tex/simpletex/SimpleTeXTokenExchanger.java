package beldetia.common.util.tex.simpletex;

import beldetia.common.util.tex.TeXSegment;
import beldetia.common.util.tex.TokenExchanger;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * The TeX-like markup of atom labels: "_{...}" or "_x" is subscript, "^{...}" or "^x"
 * superscript; inside braces the switches {@code \b} (bold), {@code \i} (italic), {@code \m}
 * (small) and {@code \normal} (no style) last to the closing brace, e.g. "CH_{3}",
 * "^{13}C", "{\b R}". A space after a switch is skipped. A backslash before a digit or one of
 * {@code \ { } _ ^} stands for the character itself; written digits are always escaped this way
 * ("R\1"), so that a reader that subscripts formula digits keeps them as they are.
 */
public class SimpleTeXTokenExchanger implements TokenExchanger {

    @Override
    public List<TeXSegment> parse(String markup) {
        List<TeXSegment> result = new ArrayList<>();
        Deque<TeXSegment> groups = new ArrayDeque<>();
        TeXSegment font = TeXSegment.plain("");
        int pendingScript = TeXSegment.NORMAL;
        for (int i = 0; i < markup.length(); i++) {
            char c = markup.charAt(i);
            if ((c == '_' || c == '^') && i + 1 < markup.length()) {
                int script = c == '_' ? TeXSegment.SUBSCRIPT : TeXSegment.SUPERSCRIPT;
                if (markup.charAt(i + 1) == '{') {
                    pendingScript = script;
                } else {
                    TeXSegment f = new TeXSegment("", font.bold(), font.italic(), font.small(), script);
                    i++;
                    int end = markup.charAt(i) == '\\' && i + 1 < markup.length() ? i + 1 : i;
                    append(result, f.withText(String.valueOf(markup.charAt(end))));
                    i = end;
                }
            } else if (c == '{') {
                groups.push(font);
                if (pendingScript != TeXSegment.NORMAL) {
                    font = new TeXSegment("", font.bold(), font.italic(), font.small(), pendingScript);
                    pendingScript = TeXSegment.NORMAL;
                }
            } else if (c == '}') {
                if (groups.isEmpty()) {
                    throw new IllegalArgumentException("Unbalanced '}' in " + markup);
                }
                font = groups.pop();
            } else if (c == '\\' && i + 1 < markup.length() && Character.isLetter(markup.charAt(i + 1))) {
                int end = i + 1;
                while (end < markup.length() && Character.isLetter(markup.charAt(end))) {
                    end++;
                }
                String word = markup.substring(i + 1, end);
                font = switch (word) {
                    case "b" -> new TeXSegment("", true, font.italic(), font.small(), font.script());
                    case "i" -> new TeXSegment("", font.bold(), true, font.small(), font.script());
                    case "m" -> new TeXSegment("", font.bold(), font.italic(), true, font.script());
                    case "normal" -> TeXSegment.plain("");
                    default -> throw new IllegalArgumentException("Unknown command \\" + word + " in " + markup);
                };
                i = end < markup.length() && markup.charAt(end) == ' ' ? end : end - 1;
            } else {
                if (c == '\\' && i + 1 < markup.length()) {
                    c = markup.charAt(++i);
                }
                append(result, font.withText(String.valueOf(c)));
            }
        }
        if (!groups.isEmpty()) {
            throw new IllegalArgumentException("Unbalanced '{' in " + markup);
        }
        return result;
    }

    private static void append(List<TeXSegment> result, TeXSegment s) {
        TeXSegment last = result.isEmpty() ? null : result.get(result.size() - 1);
        if (last != null && last.sameStyle(s)) {
            result.set(result.size() - 1, last.withText(last.text() + s.text()));
        } else {
            result.add(s);
        }
    }

    @Override
    public String write(List<TeXSegment> segments) {
        StringBuilder sb = new StringBuilder();
        for (TeXSegment s : segments) {
            StringBuilder text = new StringBuilder();
            for (char c : s.text().toCharArray()) {
                if (Character.isDigit(c) || "\\{}_^".indexOf(c) >= 0) {
                    text.append('\\');
                }
                text.append(c);
            }
            if (s.isPlain()) {
                sb.append(text);
                continue;
            }
            sb.append(s.script() == TeXSegment.SUBSCRIPT ? "_" : s.script() == TeXSegment.SUPERSCRIPT ? "^" : "");
            sb.append('{');
            String switches = (s.bold() ? "\\b" : "") + (s.italic() ? "\\i" : "") + (s.small() ? "\\m" : "");
            sb.append(switches);
            if (!switches.isEmpty()) {
                sb.append(' ');
            }
            sb.append(text).append('}');
        }
        return sb.toString();
    }
}
