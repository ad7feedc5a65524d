package com.beldetia.noam.tools.model.group;

import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.Group;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Finds the groups, among the given groups and their subgroups at any depth, that contain an atom.
 */
public class GroupsAtomFinder {

    private final Atom atom;
    private final Collection<Group> groups;

    public GroupsAtomFinder(Atom atom, Collection<Group> groups) {
        this.atom = atom;
        this.groups = groups;
    }

    /**
     * Each group containing the atom appears once, parents before their subgroups.
     *
     * @return the groups containing the atom
     */
    public Set<Group> getGroupsForAtom() {
        Set<Group> result = new LinkedHashSet<>();
        collect(groups, result);
        return result;
    }

    private void collect(Collection<Group> candidates, Set<Group> result) {
        for (Group group : candidates) {
            if (group.contains(atom)) {
                result.add(group);
            }
            collect(group.getGroups(), result);
        }
    }
}
