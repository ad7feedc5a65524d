/*
 * Splits the scaffold into fragments and emits one Moiety Table row per fragment whose atoms all
 * belong to exactly the same groups. A fragment in no group gets bounds 1 to 1, and one in a
 * single repeating unit labelled like 2-5 gets those bounds; other fragments get no row. Each row
 * carries the fragment count and the 1-based scaffold position of the fragment's lowest atom, and
 * rows are sorted by that position.
 */
package com.beldetia.noam.exporters.thomson.vmn.sections.moieties;

import com.beldetia.noam.exporters.thomson.vmn.sections.VmnSectionBuilder;
import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.Group;
import com.beldetia.noam.model.Molecule;
import com.beldetia.noam.model.groups.RepeatingUnit;
import com.beldetia.noam.tools.fragment.Fragmenter;
import com.beldetia.noam.tools.model.group.MoleculesAtomFinder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.OptionalInt;

/**
 * Generates the Moiety Table section for Thomson Noam-VMN format.
 */
public class MoietyTableSectionBuilder implements VmnSectionBuilder<MoietyTableEntry> {

    private Molecule scaffold;

    /**
     * Receives the scaffold molecule to analyse.
     * @param scaffold
     */
    public MoietyTableSectionBuilder(Molecule scaffold) {
        this.scaffold = scaffold;
    }

    @Override
    public List<MoietyTableEntry> buildEntries() {
        List<MoietyTableEntry> entries = new ArrayList<>();

        Fragmenter fragmenter = new Fragmenter();
        List<Molecule> fragments = fragmenter.fragment(scaffold);

        for (Molecule fragment : fragments) {
            handleFragment(entries, fragments, fragment);
        }
        // Sorts ascending by first atom index; signum keeps each comparison result at -1, 0 or 1.
        entries.sort((x, y) -> (int) Math.signum(x.getFirstAtomIndex() - y.getFirstAtomIndex()));
        return entries;
    }

    private void handleFragment(List<MoietyTableEntry> entries, List<Molecule> fragments, Molecule fragment) {

        List<Atom> atoms = fragment.getAtomList();
        if(atoms.isEmpty())
            return;

        // The first atom's group memberships, looked up across all fragments, are the reference
        // that every other atom must equal.
        Collection<Group> firstAtomGroupReferences =
                new MoleculesAtomFinder(atoms.get(0), fragments).getGroupsForAtom();

        boolean allInSameGroup = atoms.stream().allMatch(atom ->
                new MoleculesAtomFinder(atom, fragments).getGroupsForAtom().equals(firstAtomGroupReferences));
        // Every row of this build receives the total number of fragments, not a per-fragment
        // value.
        int size = fragments.size();

        // Positions come from the scaffold's atom list, so order inside the fragment does not
        // matter; they are 0-based here and made 1-based below.
        OptionalInt minAtomIndex = atoms.stream()
                .mapToInt(x -> scaffold.getAtomList().indexOf(x))
                .min();

        if(minAtomIndex.isPresent()) {
            int firstAtomIndex = minAtomIndex.getAsInt() + 1;

            if(allInSameGroup && firstAtomGroupReferences.size() == 1) {
                Group group = firstAtomGroupReferences.iterator().next();
                // Matches by reference id to pick this fragment's own copy of the group.
                Optional<Group> optGroup = fragment.getGroups().stream().filter(g ->
                        g.getReferenceId().equals(group.getReferenceId()))
                        .findFirst();
                optGroup.ifPresent(g -> handleGroups(entries, size, firstAtomIndex, g));
            }
            if(allInSameGroup && firstAtomGroupReferences.isEmpty()) {
                entries.add(new MoietyTableEntry(size, firstAtomIndex, 1, 1));
            }
        }
    }

    private void handleGroups(List<MoietyTableEntry> entries, int size, int firstAtomIndex, Group group) {
        if(group instanceof RepeatingUnit) {
            RepeatingUnit repeatingUnit = (RepeatingUnit) group;
            String repetitionLabel = repeatingUnit.getRepetitionLabel();
            // Only a digits-dash-digits label gives a row: 2-5 yields min 2 and max 5, while n or
            // 3 give none; a number beyond int range makes parseInt throw NumberFormatException.
            if(repetitionLabel.matches("[0-9]+\\-[0-9]+")) {
                String[] rep = repetitionLabel.split("\\-");
                int min = Integer.parseInt(rep[0]);
                int max = Integer.parseInt(rep[1]);
                entries.add(new MoietyTableEntry(size, firstAtomIndex, min, max));
            }
        }
    }
}
