/*
 * Rejects a bond match in a generic tautomer search when a matched target atom cannot carry the
 * hydrogens its query atom asks for. Query atoms that have explicit hydrogens or an H query
 * property are indexed once at construction. addMatch then checks both atom pairs of each bond
 * pair, estimating the target atom's hydrogen count from its Kekulé valence minus the bond orders
 * in the evolving generic tautomer. Explicit hydrogens need at most the estimate, while the H
 * property needs an exact match.
 */
package beldetia.sss.search.matcher.regionalized;

import beldetia.sss.search.matcher.BondPair;
import beldetia.sss.search.tautomer.TautomerDecorationUtil;
import beldetia.struc.BondType;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * A class to filter out matches where the number of the hydrogens are not sufficient.
 */
public class HydrogenCountChecker implements GenericTautomerSearchChecker {
    /**
     * Read on each addMatch call, so the estimates follow whichever region bonds have been fixed
     * in it so far.
     */
    private final EvolvingGenericTautomerHandler targetEvolvingGenericTautomer;

    /**
     * Keyed by atoms of queryKekuleOrigMol, so lookups in addMatch must use atoms taken from that
     * same molecule.
     */
    private final Map<MolAtom, Integer> queryAtomsWithExplicitHydrogens;
    private final Map<MolAtom, Integer> queryAtomsWithHCountProperty;
    private final Molecule queryKekuleOrigMol;

    private final Molecule targetKekuleOrigMol;
    private final Molecule targetGenericTautomer;
    /**
     * Filled on the first region check with the bonds of all generic tautomer groups of the
     * target, then reused.
     */
    private Set<MolBond> genericTautomerBonds = null;

    public HydrogenCountChecker(Molecule queryKekuleOrigMol,
                                EvolvingGenericTautomerHandler targetEvolvingGenericTautomer,
                                Molecule targetKekuleOrigMol,
                                Molecule targetGenericTautomer) {
        this.queryKekuleOrigMol = queryKekuleOrigMol;
        this.targetEvolvingGenericTautomer = targetEvolvingGenericTautomer;
        this.targetKekuleOrigMol = targetKekuleOrigMol;
        this.targetGenericTautomer = targetGenericTautomer;

        // Both maps read queryKekuleOrigMol, so they are built only after that field is set.
        this.queryAtomsWithExplicitHydrogens = getQueryAtomsWithExplicitH();
        this.queryAtomsWithHCountProperty = getQueryAtomsWithHCount();

    }


    /**
     * Keeps only atoms with at least one explicit hydrogen; atoms with zero are left out and never
     * checked.
     */
    Map<MolAtom, Integer> getQueryAtomsWithExplicitH() {
        Map<MolAtom, Integer> queryAtomsToCheck = new HashMap<>();
        for (MolAtom atom : queryKekuleOrigMol.getAtomArray()) {
            int explicitHcount = atom.getExplicitHcount();
            if (explicitHcount > 0) {
                queryAtomsToCheck.put(atom, explicitHcount);
            }
        }
        return queryAtomsToCheck;
    }

    Map<MolAtom, Integer> getQueryAtomsWithHCount() {
        Map<MolAtom, Integer> queryAtomsToCheck = new HashMap<>();
        for (MolAtom atom : queryKekuleOrigMol.getAtomArray()) {
            // A value of -1 means the atom has no H property. Any other value, including 0, is
            // kept for an exact check.
            int hProp = atom.getQPropAsInt("H");
            if (hProp != -1) {
                queryAtomsToCheck.put(atom, hProp);
            }
        }
        return queryAtomsToCheck;
    }

    @Override
    public boolean addMatch(BondPair bondPair) {
        // If the query has no hydrogen requirement at all, every pair is accepted without any
        // lookups.
        if (queryAtomsWithExplicitHydrogens.isEmpty() && queryAtomsWithHCountProperty.isEmpty()) {
            return true;
        }
        // Both end-atom pairs are checked, so an atom shared by several bond pairs is rechecked
        // each time, against the evolving state at that moment.
        List<int[]> atomPairs = List.of(new int[]{bondPair.qAtom1Idx, bondPair.tAtom1Idx},
                new int[]{bondPair.qAtom2Idx, bondPair.tAtom2Idx});
        for (int[] matchingPair : atomPairs) {
            int targetAtomIdx = matchingPair[1];
            int queryAtomIdx = matchingPair[0];

            MolAtom queryAtom = queryKekuleOrigMol.getAtom(queryAtomIdx);
            // The same target index is used in all three target molecules, so they must share atom
            // numbering.
            MolAtom targetEvolvingAtom = targetEvolvingGenericTautomer.getAtom(targetAtomIdx);
            MolAtom targetKekuleAtom = targetKekuleOrigMol.getAtom(targetAtomIdx);
            MolAtom targetGenericAtom = targetGenericTautomer.getAtom(targetAtomIdx);

            if (queryAtomsWithExplicitHydrogens.containsKey(queryAtom)) {
                int queryAtomExplicitHCount = queryAtomsWithExplicitHydrogens.get(queryAtom);
                int estimatedHCount = getEstimatedHCount(targetEvolvingAtom, targetKekuleAtom, targetGenericAtom);
                // An explicit hydrogen count is a lower bound: a query asking for 1 H passes
                // against an estimate of 2 and fails against 0.
                if (queryAtomExplicitHCount > estimatedHCount) {
                    return false;
                }
            }
            if (queryAtomsWithHCountProperty.containsKey(queryAtom)) {
                int queryAtomHCountProp = queryAtomsWithHCountProperty.get(queryAtom);
                int estimatedHCount = getEstimatedHCount(targetEvolvingAtom, targetKekuleAtom, targetGenericAtom);
                // The H property must equal the estimate exactly.
                if (queryAtomHCountProp != estimatedHCount) {
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * Estimates the hydrogen count of the target atom once the generic tautomer is finished.
     *
     * @param targetEvolvingGenericAtom Atom in generic tautomer template which participate on evolution.
     * @param targetKekuleAtom          The atom in the fixed normal environment of the evolving generic tautomer.
     * @param targetGenericAtom         The atom in original generic tautomer template, which is used
     *                                  to recognize tautomer region and double bond environments.
     * @return Estimated remaining hydrogen count after the generic tautomer is totally done.
     */
    private int getEstimatedHCount(MolAtom targetEvolvingGenericAtom,
                                   MolAtom targetKekuleAtom,
                                   MolAtom targetGenericAtom) {
        int estimatedValence;
        // Starts from targetKekuleAtom.getValence() and subtracts once per heavy-atom bond in the
        // evolving copy. Query bonds such as ANY and aromatic bonds count 1, and other bonds count
        // their type. Example: valence 4 with one ANY, one single and one double bond gives
        // 4-1-1-2 = 0.
        estimatedValence = targetKekuleAtom.getValence();
        int estimatedHCount = estimatedValence;

        for (MolBond bond : targetEvolvingGenericAtom.bonds()) {
            // Bonds to hydrogen atoms are skipped, so explicit hydrogen neighbours are not
            // subtracted from the estimate.
            if (bond.getOtherAtom(targetEvolvingGenericAtom).getAtno() == 1) {
                continue;
            }
            // An unfixed query bond counts as order 1, its lowest, which gives the largest
            // possible estimate.
            if (bond.getBondType().isQueryBond()) {
                estimatedHCount--;
            } else if (bond.getBondType() == BondType.AROMATIC) {
                estimatedHCount--;
            } else {
                estimatedHCount -= bond.getType();
            }
        }
        // When the atom touches the tautomer region only through bonds whose far atom has no
        // further region bond, the estimate is replaced by the Kekulé atom's actual hydrogens,
        // implicit ones plus explicit neighbours.
        if (hasOneBondTautomerRegionRadius(targetGenericAtom)) {
            int explicitHCount = (int) targetKekuleAtom.bonds().stream().filter((b -> b.getOtherAtom(targetKekuleAtom).getAtno() == 1)).count();
            return targetKekuleAtom.getImplicitHcount() + explicitHCount;
        }
        return estimatedHCount;
    }

    private boolean hasOneBondTautomerRegionRadius(MolAtom targetGenericAtom) {
        // Computed once from the target's generic tautomer groups and then cached for every later
        // call.
        if (genericTautomerBonds == null) {
            genericTautomerBonds = TautomerDecorationUtil.getGenericTautomerSgroups(targetGenericTautomer)
                    .stream()
                    .flatMap(sg -> Arrays.stream(sg.getBondArray()))
                    .collect(Collectors.toSet());
        }
        boolean atomIsInTautomerRegion = targetGenericAtom.bonds().stream().anyMatch(genericTautomerBonds::contains);

        // Example: if the atom's only region bond leads to a neighbour that has another region
        // bond, this returns false. If all of that neighbour's other bonds lie outside the region,
        // it returns true.
        return atomIsInTautomerRegion && targetGenericAtom.bonds().stream()
                .filter(genericTautomerBonds::contains)
                .noneMatch(b -> hasNeighbourAtomFurtherAnyBonds(targetGenericAtom, b));
    }

    /**
     * The region bond b itself is excluded, so only the neighbour's other bonds are counted.
     */
    private boolean hasNeighbourAtomFurtherAnyBonds(MolAtom targetGenericAtom, MolBond b) {
        return b.getOtherAtom(targetGenericAtom).bonds()
                .stream()
                .filter(secondBond -> secondBond != b)
                .anyMatch(genericTautomerBonds::contains);
    }
}
