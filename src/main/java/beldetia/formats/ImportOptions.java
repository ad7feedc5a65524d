package beldetia.formats;

/**
 * Options of an import format; the class is annotated with {@link Format}.
 */
public interface ImportOptions {
}
