/*
 * Marks model elements that can serve as the scaffold of a Markush structure; Molecule and
 * Reaction both extend it.
 */
package com.beldetia.noam.model;

public interface MarkushScaffold extends ModelElement {
}
