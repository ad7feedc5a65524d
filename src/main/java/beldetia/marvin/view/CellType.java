package beldetia.marvin.view;

/**
 * The kind of a table cell of the viewer.
 */
public enum CellType {
    /** A structure. */
    MOLECULE,
    /** A text field. */
    TEXT
}
