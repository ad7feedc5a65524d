/*
 * Rejects joining an atom to itself, or joining an atom with atno 137 to an atom in the
 * multicenter group that mol finds for it. Every pair is rejected when mol is null.
 */
package com.beldetia.marvin.editor.molecule.fusion.filter;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.sgroup.MulticenterSgroup;

/**
 * Checks if one of the atoms is a multicenter to which
 * the other atom belongs
 */
public class OwnMultiCenterFilter implements JoinPointFilter {

    private final Molecule mol;

    public OwnMultiCenterFilter(Molecule mol) {
        this.mol = mol;
    }
    
    @Override
    public boolean isValidJoin(MolAtom a1, MolAtom a2) {
        // If mol is null, this returns false before any atoms are checked.
        return mol!=null&&!isOwnMultiCenter(a1, a2);
    }
    
    private boolean isOwnMultiCenter(MolAtom a1, MolAtom a2) {
        return   a1==a2 || isMultiCenterConnectedAtom(a1, a2) || isMultiCenterConnectedAtom(a2, a1); 
    }
    
    private boolean isMultiCenterConnectedAtom(MolAtom multiCenter, MolAtom atomToFind) {
        // Only an atom with atno 137 is looked up. When no group contains it, the pair is
        // accepted.
        if (multiCenter.getAtno()==137) {
            MulticenterSgroup group = mol.findContainingMulticenterSgroup(multiCenter);
            return group != null&& group.hasAtom(atomToFind);
        } else {
            return false;
        }
    }
    
}
