package com.beldetia.noam.model.display;

/**
 * Atom numbering visibility
 */
public enum AtomNumberingVisibility {
    /** Visible atom numbers */
    VISIBLE,
    /** Atom numbers are hidden */
    HIDDEN
}
