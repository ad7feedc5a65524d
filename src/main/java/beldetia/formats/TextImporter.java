package beldetia.formats;

/**
 * Marks an import format whose input is text.
 */
public interface TextImporter {
}
