package beldetia.checkers.logger;

import com.beldetia.common.annotations.PublicApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A report line template. Text is copied as it is; the fields in braces are replaced for each
 * molecule:
 * <ul>
 * <li>{@code {index}} - the 1-based index of the molecule</li>
 * <li>{@code {entry}} - the input entries given to the logger</li>
 * <li>{@code {molecule}} - the molecule in the report format</li>
 * <li>{@code {checkers}} - the names of the checkers that found errors</li>
 * <li>{@code {errors}} - the descriptions of the errors found</li>
 * <li>{@code {fixes}} - the fixers that mended errors</li>
 * </ul>
 * The pattern {@value #OLD} stands for {@value #OLD_TEMPLATE}.
 */
@PublicApi
public final class CheckerLogPattern {

    /**
     * Name of the default pattern.
     */
    public static final String OLD = "old";

    /**
     * The template of the default pattern.
     */
    public static final String OLD_TEMPLATE = "{index}: {errors}";

    /**
     * The fields of a pattern.
     */
    public enum Field { INDEX, ENTRY, MOLECULE, CHECKERS, ERRORS, FIXES }

    /**
     * The parts of the template, each a String or a Field.
     */
    private final List<Object> parts;

    private CheckerLogPattern(List<Object> parts) {
        this.parts = Collections.unmodifiableList(parts);
    }

    /**
     * Parses a pattern.
     *
     * @param pattern the template, or {@value #OLD}
     * @return the parsed pattern
     * @throws IllegalArgumentException if a field is unknown or a brace is not closed
     */
    public static CheckerLogPattern parse(String pattern) {
        String template = OLD.equalsIgnoreCase(pattern) ? OLD_TEMPLATE : pattern;
        List<Object> parts = new ArrayList<>();
        int pos = 0;
        while (pos < template.length()) {
            int open = template.indexOf('{', pos);
            if (open < 0) {
                parts.add(template.substring(pos));
                break;
            }
            int close = template.indexOf('}', open);
            if (close < 0) {
                throw new IllegalArgumentException("Unclosed field in report pattern: " + pattern);
            }
            if (open > pos) {
                parts.add(template.substring(pos, open));
            }
            String name = template.substring(open + 1, close);
            try {
                parts.add(Field.valueOf(name.toUpperCase()));
            } catch (IllegalArgumentException e) {
                throw new IllegalArgumentException("Unknown field in report pattern: " + name, e);
            }
            pos = close + 1;
        }
        return new CheckerLogPattern(parts);
    }

    /**
     * @return the parts of the template, each a String or a {@link Field}
     */
    public List<Object> getParts() {
        return parts;
    }
}
