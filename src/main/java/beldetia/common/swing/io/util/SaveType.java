package beldetia.common.swing.io.util;

/**
 * How a file that exists already is written.
 */
public enum SaveType {
    /** The file is replaced. */
    OVERWRITE,
    /** The structures are added to the end of the file. */
    APPEND
}
