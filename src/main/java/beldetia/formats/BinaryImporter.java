package beldetia.formats;

/**
 * Marks an import format whose input is binary.
 */
public interface BinaryImporter {
}
