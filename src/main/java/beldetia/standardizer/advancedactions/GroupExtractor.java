package beldetia.standardizer.advancedactions;

import beldetia.sss.search.MolSearchOptions;
import beldetia.sss.search.SearchException;
import beldetia.sss.search.SearchHit;
import beldetia.standardizer.Changes;
import beldetia.standardizer.StandardizerLogger;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.sgroup.SuperatomSgroup;

import com.beldetia.search.AromatizationMethod;
import com.beldetia.search.SimpleSearcher;
import com.beldetia.search.SimpleSearcherFactory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

/**
 * Finds the groups of a {@link GroupList} in a molecule and puts each match into a contracted
 * superatom S-group named by the abbreviation of the group. The group definitions are searched in
 * list order; an atom already put into a group is not used again.
 */
class GroupExtractor {

    private final List<GroupDefinition> groups;

    GroupExtractor(GroupList groups) {
        this.groups = groups;
    }

    /**
     * Creates the groups found in the molecule and records their atoms as modified.
     */
    void createGroups(Molecule mol, Changes changes) {
        Set<MolAtom> used = new HashSet<MolAtom>();
        // search type 2: substructure search
        MolSearchOptions options = new MolSearchOptions(2);
        SimpleSearcher search = SimpleSearcherFactory.createAromatizedSearcher(AromatizationMethod.GENERAL, options);
        for (GroupDefinition definition : groups) {
            if (definition.getGroup() == null || definition.getGroup().getAtomCount() == 0) {
                continue;
            }
            List<List<MolAtom>> matches = new ArrayList<List<MolAtom>>();
            try {
                search.setQuery(definition.getGroup());
                search.setTarget(mol);
                SearchHit hit;
                while ((hit = search.findNextHit()) != null) {
                    List<MolAtom> atoms = new ArrayList<MolAtom>();
                    for (int index : hit.getSingleHit()) {
                        if (index >= 0) {
                            atoms.add(mol.getAtom(index));
                        }
                    }
                    matches.add(atoms);
                }
            } catch (SearchException e) {
                StandardizerLogger.getLogger().log(Level.WARNING, "Group search failed: " + definition.getAbbreviation(), e);
                continue;
            }
            for (List<MolAtom> atoms : matches) {
                if (atoms.isEmpty() || atoms.stream().anyMatch(used::contains)) {
                    continue;
                }
                used.addAll(atoms);
                SuperatomSgroup sgroup = new SuperatomSgroup(mol);
                sgroup.setSubscript(definition.getAbbreviation());
                for (MolAtom atom : atoms) {
                    mol.setSgroupParent(atom, sgroup, true);
                }
                sgroup.calculateAttachmentPoints();
                changes.modifyAllAtoms(atoms);
            }
        }
        if (!used.isEmpty()) {
            mol.contractSgroups();
        }
    }
}
