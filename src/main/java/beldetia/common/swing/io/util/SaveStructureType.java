package beldetia.common.swing.io.util;

/**
 * What is saved: one molecule, several molecules into one file, or several molecules into one
 * file each.
 */
public enum SaveStructureType {
    SINGLE_MOLECULE,
    MULTIPLE_MOLECULE,
    MULTIPLE_FILE
}
