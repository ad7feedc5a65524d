package com.beldetia.noam.tools.model.group;

import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.Group;
import com.beldetia.noam.model.Molecule;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Finds the groups of the given molecules (with their subgroups at any depth) that contain an atom.
 */
public class MoleculesAtomFinder {

    private final Atom atom;
    private final Collection<? extends Molecule> molecules;

    public MoleculesAtomFinder(Atom atom, Collection<? extends Molecule> molecules) {
        this.atom = atom;
        this.molecules = molecules;
    }

    /**
     * Each group containing the atom appears once, in the order of the molecules.
     *
     * @return the groups containing the atom
     */
    public Set<Group> getGroupsForAtom() {
        Set<Group> result = new LinkedHashSet<>();
        for (Molecule molecule : molecules) {
            result.addAll(new GroupsAtomFinder(atom, molecule.getGroups()).getGroupsForAtom());
        }
        return result;
    }
}
