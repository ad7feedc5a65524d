/*
 * Contract for structures that report whether they hold aromatic bonds.
 */
package com.beldetia.marvin.editor.model.chemistry;

public interface Chemical {

    public boolean isAromatic();
}
