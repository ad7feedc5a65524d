package com.beldetia.search.transformation.transformers;

import beldetia.struc.Molecule;

import com.beldetia.search.transformation.AtomIndexMapper;
import com.beldetia.search.transformation.Transformer;
import com.beldetia.search.transformation.util.IdentityAtomIndexMapper;

/**
 * Leaves the molecule unchanged.
 */
public class IdentityTransformer implements Transformer {

    @Override
    public AtomIndexMapper transform(Molecule mol) {
        return new IdentityAtomIndexMapper(mol.getAtomCount());
    }
}
