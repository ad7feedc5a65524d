package com.beldetia.noam.exporters.thomson.vmn.numbering;

import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.Bond;
import com.beldetia.noam.model.Group;
import com.beldetia.noam.model.Molecule;

public interface NumberingSupport {

    int numberingOf(Atom atom, Option... options);

    int numberingOf(Bond bond);

    int numberingOf(Molecule molecule);

    /**
     * Get the index of the group of the certain type.
     * We index the groups with the same class (for example Sgroups) separately, so in their numbering the group types not involved in the 'groupType' values are ignored during the indexing of the group.
     *
     * @param group     the group the index is wanted for.
     * @param groupType the Sgroup classes which are involved in the group indexing. If it is not set then we consider all kinds of SGroups.
     * @return the index of the group
     */
    int numberingOf(Group group, Class<?>... groupType);

    /**
     * Returns the highest 0-based atom number, i.e. count minus one.
     */
    int maxForAtoms(Option... options);

    enum Option {
        R_ATTACHMENT_DOES_NOT_COUNT
    }
}
