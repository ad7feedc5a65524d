package beldetia.sss.search.ratom;

import beldetia.common.util.ArrayTools;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Converts the target atoms matched by the undefined R atoms of a query (a group hit) to ligand
 * molecules. A ligand is a copy of the R atom's target atoms with their bonds; each bond from
 * them to a target atom matched by a query neighbour of the R atom becomes a bond to an any atom
 * (atomic number 131) that remembers the index of that query neighbour.
 */
public class LigandHandler {

    private static final String ATTACH_QUERY_INDEX = "LigandHandler.attachQueryIndex";

    private Molecule query;
    private Molecule target;
    private int[] excludedQueryAtoms = new int[0];
    private Molecule[] queryToRLigand = new Molecule[0];

    public void setQuery(Molecule query) {
        this.query = query;
    }

    public void setExcludedQueryAtoms(int[] excludedQueryAtoms) {
        this.excludedQueryAtoms = excludedQueryAtoms == null ? new int[0] : excludedQueryAtoms;
    }

    public void setTarget(Molecule target) {
        this.target = target;
    }

    public boolean isExcludedQueryAtomIndex(int i) {
        return ArrayTools.contains(excludedQueryAtoms, i);
    }

    /**
     * @return the ligand of each R atom of the query (indexed by query atom; null for other atoms)
     *         built by the last {@link #convertToLigands(int[][], boolean)}
     */
    public Molecule[] getQueryToRLigand() {
        return queryToRLigand;
    }

    /**
     * Builds the ligands of the R atoms of a group hit. An R atom matched to nothing or to
     * implicit hydrogens (negative indexes) gets an empty ligand.
     *
     * @param groupHit   the target atoms of each query atom
     * @param fullSearch true for full search: a ligand may then be bound only to target atoms of
     *                   the R atom's query neighbours
     * @return false if a ligand is bound to a target atom matched by a query atom that is not a
     *         neighbour of its R atom, or (in full search) to an unmatched target atom
     */
    public boolean convertToLigands(int[][] groupHit, boolean fullSearch) {
        int count = query.getAtomCount();
        queryToRLigand = new Molecule[count];
        Map<Integer, Integer> targetToQuery = new HashMap<>();
        for (int q = 0; q < count && q < groupHit.length; q++) {
            if (query.getAtom(q).getAtno() != 134 && groupHit[q] != null && groupHit[q].length == 1 && groupHit[q][0] >= 0) {
                targetToQuery.put(groupHit[q][0], q);
            }
        }
        for (int q = 0; q < count && q < groupHit.length; q++) {
            MolAtom rAtom = query.getAtom(q);
            if (rAtom.getAtno() != 134 || isExcludedQueryAtomIndex(q)) {
                continue;
            }
            Molecule ligand = new Molecule();
            int[] group = groupHit[q] == null ? new int[0] : groupHit[q];
            Map<MolAtom, MolAtom> copies = new HashMap<>();
            for (int t : group) {
                if (t >= 0) {
                    MolAtom copy = target.getAtom(t).clone();
                    ligand.add(copy);
                    copies.put(target.getAtom(t), copy);
                }
            }
            for (Map.Entry<MolAtom, MolAtom> e : copies.entrySet()) {
                MolAtom targetAtom = e.getKey();
                for (int b = 0; b < targetAtom.getBondCount(); b++) {
                    MolBond bond = targetAtom.getBond(b);
                    MolAtom other = bond.getOtherAtom(targetAtom);
                    MolAtom otherCopy = copies.get(other);
                    if (otherCopy != null) {
                        if (target.indexOf(targetAtom) < target.indexOf(other)) {
                            ligand.add(bond.cloneBond(e.getValue(), otherCopy));
                        }
                        continue;
                    }
                    Integer neighbour = targetToQuery.get(target.indexOf(other));
                    if (neighbour == null) {
                        if (fullSearch) {
                            return false;
                        }
                        continue;
                    }
                    if (!rAtom.isBoundTo(query.getAtom(neighbour))) {
                        return false;
                    }
                    MolAtom any = new MolAtom(131);
                    any.putProperty(ATTACH_QUERY_INDEX, neighbour);
                    ligand.add(any);
                    ligand.add(bond.cloneBond(e.getValue(), any));
                }
            }
            queryToRLigand[q] = ligand;
        }
        return true;
    }

    /**
     * Collects the attachment any atoms of a ligand (or of a copy of one) into atoms.
     */
    public static void getAttachmentAtoms(List<MolAtom> atoms, Molecule ligand) {
        atoms.clear();
        for (int i = 0; i < ligand.getAtomCount(); i++) {
            MolAtom a = ligand.getAtom(i);
            if (a.getProperty(ATTACH_QUERY_INDEX) != null) {
                atoms.add(a);
            }
        }
    }

    /**
     * @return the index of the query atom an attachment any atom stands for, -1 for other atoms
     */
    public static int getAttachQueryIndex(MolAtom atom) {
        Object index = atom.getProperty(ATTACH_QUERY_INDEX);
        return index instanceof Integer i ? i : -1;
    }

    /**
     * Removes the attachment marks from the atoms of a ligand.
     */
    public static void clearAttachQueryIndexes(Molecule ligand) {
        for (int i = 0; i < ligand.getAtomCount(); i++) {
            ligand.getAtom(i).removeProperty(ATTACH_QUERY_INDEX);
        }
    }

    /**
     * Brings the groups of R atoms with the same R-group id to one order: the group with the
     * smallest target atom goes to the R atom with the smallest index, so hits that only swap the
     * groups of equal R atoms become the same.
     *
     * @param target   the target
     * @param groupHit the group hit (indexed by query atom), reordered in place
     */
    public void reorderGroups(Molecule target, int[][] groupHit) {
        Map<Integer, List<Integer>> byRgroup = new HashMap<>();
        for (int q = 0; q < query.getAtomCount() && q < groupHit.length; q++) {
            MolAtom atom = query.getAtom(q);
            if (atom.getAtno() == 134 && !isExcludedQueryAtomIndex(q)) {
                byRgroup.computeIfAbsent(atom.getRgroup(), k -> new ArrayList<>()).add(q);
            }
        }
        for (List<Integer> atoms : byRgroup.values()) {
            if (atoms.size() < 2) {
                continue;
            }
            List<int[]> groups = new ArrayList<>();
            for (int q : atoms) {
                groups.add(groupHit[q]);
            }
            groups.sort((a, b) -> Integer.compare(firstKey(a), firstKey(b)));
            for (int k = 0; k < atoms.size(); k++) {
                groupHit[atoms.get(k)] = groups.get(k);
            }
        }
    }

    private static int firstKey(int[] group) {
        if (group == null || group.length == 0) {
            return Integer.MAX_VALUE;
        }
        int[] sorted = group.clone();
        Arrays.sort(sorted);
        return sorted[0] >= 0 ? sorted[0] : Integer.MAX_VALUE - 1;
    }
}
