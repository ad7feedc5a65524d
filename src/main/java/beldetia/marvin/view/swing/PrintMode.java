package beldetia.marvin.view.swing;

/**
 * What a print of the viewer contains.
 */
public enum PrintMode {
    /** The selected cell only. */
    SINGLE_CELL,
    /** The visible page of the table. */
    SINGLE_PAGE,
    /** Every molecule, on as many pages as needed. */
    MULTI_PAGE
}
