package beldetia.formats;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Base of the import options classes. An options class is annotated with {@link Format} and its
 * option fields with {@link FormatOption}; {@link #toString()} gives the format string that
 * {@link MolImporter} takes, for example {@code "pdb:cb"}.
 */
public abstract class AbstractImporter {

    /**
     * The format string of these options: the format name, then a colon and the codes of the
     * options set, if any.
     */
    @Override
    public String toString() {
        return formatString(this);
    }

    /**
     * Builds the format string of an options object from its {@link Format} and
     * {@link FormatOption} annotations. A boolean option is written when true; any other option
     * writes its code with {@code %s} replaced by the value, and is left out when that gives an
     * empty string.
     */
    static String formatString(Object options) {
        Format format = options.getClass().getAnnotation(Format.class);
        if (format == null) {
            return "";
        }
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = options.getClass(); c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(FormatOption.class)) {
                    fields.add(f);
                }
            }
        }
        fields.sort(Comparator.comparingInt(f -> f.getAnnotation(FormatOption.class).order()));
        List<String> codes = new ArrayList<>();
        for (Field f : fields) {
            FormatOption opt = f.getAnnotation(FormatOption.class);
            Object value;
            try {
                f.setAccessible(true);
                value = f.get(options);
            } catch (ReflectiveOperationException | RuntimeException e) {
                continue;
            }
            String code;
            if (value instanceof Boolean b) {
                code = b ? opt.string() : "";
            } else {
                code = value == null ? "" : opt.string().replace("%s", value.toString());
            }
            if (!code.isEmpty()) {
                codes.add(code);
            }
        }
        return codes.isEmpty() ? format.name()
                : format.name() + ":" + String.join(format.separator(), codes);
    }
}
