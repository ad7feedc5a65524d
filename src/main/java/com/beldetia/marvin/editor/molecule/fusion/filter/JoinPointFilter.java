package com.beldetia.marvin.editor.molecule.fusion.filter;

import beldetia.struc.MolAtom;

/**
 * This condition will be checked during creating the joint points for fuse two
 * molecules
 */
public interface JoinPointFilter {    
    /**
     * Returns false when atoms a1 and a2 must not be joined.
     */
    public boolean isValidJoin(MolAtom a1, MolAtom a2);
}
