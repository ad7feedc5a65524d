/*
 * Transforms a molecule and returns the mapping between its old and new atom indices.
 */
package com.beldetia.search.transformation;

import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

@PublicApi
public interface Transformer {
    AtomIndexMapper transform(Molecule mol) throws TransformationException;
}
