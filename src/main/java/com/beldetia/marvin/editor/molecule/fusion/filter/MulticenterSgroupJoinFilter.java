/*
 * Rejects a join when the two atoms come from opposite graphs and their atnos are 137 and 135, in
 * either order. Being on opposite sides means one atom is only in host and the other is only in
 * guest. Every other pair is accepted.
 */
package com.beldetia.marvin.editor.molecule.fusion.filter;

import beldetia.struc.MolAtom;
import beldetia.struc.MoleculeGraph;

/**
 * Checks if two atoms are from different molecules which will be merged
 * and one of the atoms is a multicenter when the other is 
 * an Sgroup atom.
 */
public class MulticenterSgroupJoinFilter implements JoinPointFilter {

    private final MoleculeGraph host;
    private final MoleculeGraph guest;
    

    public MulticenterSgroupJoinFilter(MoleculeGraph host,  MoleculeGraph guest) {
       this.host = host;
       this.guest = guest;
    }

    
    @Override
    public boolean isValidJoin(MolAtom a1, MolAtom a2) {
        // For example, a host-only atom with atno 137 and a guest-only atom with atno 135 give
        // false. The same two atnos give true if both atoms are in host.
        if(isDifferentSourceAtoms(a1, a2)&&isMulticenterMegingToSgroup(a1, a2)) {
            return false;
        }
        return true;   
    }

    private boolean isMulticenterMegingToSgroup(MolAtom a1, MolAtom a2) {
        return isFirstMulticenterSecondIsSgroup(a1, a2)||isFirstMulticenterSecondIsSgroup(a2, a1);
    }

    private boolean isFirstMulticenterSecondIsSgroup(MolAtom first, MolAtom second) {
        // This check is one-directional, so isMulticenterMegingToSgroup calls it with the atoms
        // swapped as well.
        return first.getAtno()==137&&second.getAtno()==135;
    }

    private boolean isDifferentSourceAtoms(MolAtom a1, MolAtom a2) {
       return  isFirstInHostSecondInGuest(a1, a2)||isFirstInHostSecondInGuest(a2, a1);
    }

    private boolean isFirstInHostSecondInGuest(MolAtom first, MolAtom second) {
        // An atom found in both graphs counts as neither host-side nor guest-side, so any pair
        // that includes it passes.
        return host.contains(first)&&!guest.contains(first)&&guest.contains(second)&&!host.contains(second);
    }
    
}
