/*
 * Finds rings through an atom by growing atom paths breadth-first, and finds its aromatic system
 * by flooding across aromatic bonds. findAromaticRings combines the smallest all-aromatic rings of
 * up to ten bonds with the atom set of that system, while findSmallestRings also accepts bond
 * types from single to aromatic. All methods are static and keep no state between calls.
 */
package beldetia.core.calculations;

import beldetia.struc.BondType;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Finds the smallest rings and the aromatic system around a given atom.
 */
class AromaticRingEnumerator {

    /**
     * Turning each ring into a set merges the two walking directions of one ring, and the outer
     * set drops repeats. An atom of a lone benzene ring yields one six-atom set, and the fusion
     * atom of naphthalene yields two rings plus the ten-atom system. An atom without aromatic
     * bonds adds an empty set.
     */
    static Set<Set<MolAtom>> findAromaticRings(MolAtom atom) {
        List<HashSet<MolAtom>> smallestRings = findSmallestAromaticRings(atom).stream().map(HashSet::new).toList();
        HashSet<Set<MolAtom>> ret = new HashSet<Set<MolAtom>>(smallestRings);
        ret.add(findAromaticSystem(atom));
        return ret;
    }

    private static List<MolBond> getAromaticBonds(MolAtom atom) {
        return atom.bonds().stream()
                .filter(b -> b.getBondType() == BondType.AROMATIC)
                .toList();
    }

    private static List<MolBond> getNeighboringBonds(MolBond b) {
        ArrayList<MolBond> res = new ArrayList<MolBond>(getAromaticBonds(b.getAtom1()));
        res.addAll(getAromaticBonds(b.getAtom2()));
        return res;
    }

    static List<List<MolAtom>> findSmallestAromaticRings(MolAtom atom) {
        // Equal minType and maxType admit only aromatic bonds.
        return findSmallestRings(atom, 10, true);
    }

    /**
     * Finds the smallest rings containing molecule atom <i>atom</i> up to the given size
     *
     * @param atom the atom to find the smallest ring containing it
     * @param maxSize the maximum size of found rings
     * @return the list of all the smallest rings that contain atom <i>atom</i>
     */
    static List<List<MolAtom>> findSmallestRings(MolAtom atom, int maxSize) {
        return findSmallestRings(atom, maxSize, false);
    }

    private static List<List<MolAtom>> findSmallestRings(
            MolAtom atom, int maxSize, boolean onlyAromatic
    ) {
        int minType = onlyAromatic ? MolBond.AROMATIC : MolBond.SINGLE;
        int maxType = MolBond.AROMATIC;
        ArrayList<List<MolAtom>> rings = new ArrayList<>();
        ArrayDeque<List<MolAtom>> paths = new ArrayDeque<>();
        paths.add(List.of(atom));
        // Each extension adds one atom at the back of the queue, so paths leave the queue in order
        // of length.
        while (!paths.isEmpty()) {
            List<MolAtom> currentPath = paths.removeFirst();
            // A closed path of s atoms stores s - 1 ring atoms, which is its bond count; longer
            // paths can only close larger rings, so all rings of the minimal size are kept.
            if (!rings.isEmpty() && currentPath.size() - 1 > rings.get(0).size()) {
                break;
            }
            int size = currentPath.size();
            // With maxSize 10 the loop stops at the first path of 12 atoms.
            if (size - 1 > maxSize) {
                break;
            }
            if (size > 1 && currentPath.get(size - 1) == atom) {
                // The repeated start atom is cut off, and each ring appears once per walking
                // direction.
                rings.add(currentPath.subList(0, size - 1));
            }
            paths.addAll(extendPath(atom, currentPath, minType, maxType));
        }
        return rings;
    }

    private static List<List<MolAtom>> extendPath(
            MolAtom source, List<MolAtom> path, int minType, int maxType
    ) {
        ArrayList<List<MolAtom>> result = new ArrayList<>();
        MolAtom last = path.get(path.size() - 1);
        // A next atom qualifies only if it has at least two bonds, is not the atom just left, and
        // is either new to the path or is the source closing it.
        for (MolAtom next: last.ligands()) {
            // neighbors with single ligand would check path.size()-3 element...
            if (next.getBondCount() > 1
                    && (path.size() < 2
                    || next != path.get(path.size() - 2))
                    && (next == source || !path.contains(next))) {
                MolBond bond = last.getBondTo(next);
                // A missing bond maps to -1, which fails the range test whenever minType is not
                // negative.
                int bondType = bond != null ? bond.getType() : -1;
                if (bondType >= minType && bondType <= maxType) {
                    ArrayList<MolAtom> nextPath = new ArrayList<>(path);
                    nextPath.add(next);
                    result.add(nextPath);
                }
            }
        }
        return result;
    }

    private static Set<MolAtom> findAromaticSystem(MolAtom atom) {
        List<MolBond> aromaticBonds = getAromaticBonds(atom);
        HashSet<MolBond> aromaticSystemsBonds = new HashSet<MolBond>(aromaticBonds);
        HashSet<MolBond> front = new HashSet<MolBond>(aromaticBonds);
        // Each round takes the aromatic bonds at both ends of the front bonds and keeps the unseen
        // ones; the loop ends when a round finds none, leaving the connected aromatic network.
        while (!front.isEmpty()) {
            List<MolBond> newFront = front.stream()
                    .flatMap(b -> getNeighboringBonds(b).stream())
                    .filter(b -> !aromaticSystemsBonds.contains(b))
                    .toList();
            aromaticSystemsBonds.addAll(newFront);
            front = new HashSet<MolBond>(newFront);
        }
        return bonds2Atoms(aromaticSystemsBonds);
    }

    private static Set<MolAtom> bonds2Atoms(Collection<MolBond> bonds) {
        return bonds.stream()
                .flatMap(b -> Stream.of(b.getAtom1(), b.getAtom2()))
                .collect(Collectors.toSet());
    }
}
