package beldetia.formats;

/**
 * Marks an export format whose output is text.
 */
public interface TextExporter {
}
