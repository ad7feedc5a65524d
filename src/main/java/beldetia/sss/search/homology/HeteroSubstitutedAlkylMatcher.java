/*
 * Matches open, non-aromatic carbon chains that carry at least one heteroatom, for the homology
 * group at hgIndex. isInitialAtom sends carbon-type atoms straight to the chain rules. A
 * non-carbon atom is accepted only as a terminal cap, judged by the chain rules on its single
 * heavy carbon neighbour. After matching, finalCheck rejects a result whose mapped atoms are all
 * carbon or hydrogen, and isPropertyViolated rejects critical parts with only carbon and hydrogen
 * matchable atoms.
 */
package beldetia.sss.search.homology;

import beldetia.common.util.IntVector;
import beldetia.enumeration.homology.HomologyGroup;
import beldetia.enumeration.homology.HomologyPropertyStructureClassifier;
import beldetia.sss.search.HomologySGSearch;

/**
 * Matches an alkyl chain with a heteroatom capped end like \R1C1-X;
 */
class HeteroSubstitutedAlkylMatcher extends HomologyChainMatcher {

    HeteroSubstitutedAlkylMatcher(int hgIdx, HomologySGSearch structureSearch, boolean isQuery) {
        super(hgIdx, structureSearch, isQuery);
        homologyType = HomologyGroup.HETERO_SUBSTITUTED_ALKYL.ordinal();
    }

    @Override
    public boolean isInitialAtom(int atomNum, int atomIdx) {
        if (!isAtomTypeConsistentWithProperties(atomNum)) {
            return false;
        }
        // In query mode, an unsaturated atom on the other structure is refused unless the homology
        // group atom itself has that bond type.
        if (isQuery) {
            if (hasDoubleBond(atomIdx, !isQuery) && !hasDoubleBond(hgIndex, isQuery)) {
                return false;
            }
            if (hasTripleBond(atomIdx, !isQuery) && !hasTripleBond(hgIndex, isQuery)) {
                return false;
            }
        }
        if (HomologyMatcher.isAcceptedCarbonicAtomType(atomNum)) {
            return super.isInitialAtom(atomNum, atomIdx);
        }
        // A heteroatom may only cap the chain, so it needs exactly one heavy neighbour.
        IntVector heavyNeighbors = getHeavyNeighbors(atomIdx);
        if (heavyNeighbors.size() != 1) {
            return false;
        }
        int neighborInd = heavyNeighbors.get(0);
        int neighborAtomNum = homologySGSearch.getAtomTypeMatched(neighborInd, !isQuery);
        // The chain rules are applied to the carbon neighbour instead of the cap, so the cap
        // inherits that neighbour's acceptance.
        return HomologyMatcher.isAcceptedCarbonicAtomType(neighborAtomNum) &&
                super.isInitialAtom(neighborAtomNum, neighborInd);
    }

    /**
     * Hydrogens (matched type 1) are skipped; every other neighbour counts as heavy.
     */
    private IntVector getHeavyNeighbors(int atomIdx) {
        int[] neighbors = homologySGSearch.getNeighbors(atomIdx, !isQuery);
        IntVector heavyNeighbors = new IntVector(neighbors.length);
        for (int neighbor : neighbors) {
            if (homologySGSearch.getAtomTypeMatched(neighbor, !isQuery) != 1) {
                heavyNeighbors.add(neighbor);
            }
        }
        return heavyNeighbors;
    }


    @Override
    public boolean finalCheck() {
        if (!isNotMatchOrContainsHeteroAtom()) {
            return false;
        }
        return super.finalCheck();
    }


    /**
     * Returns true as soon as a mapped atom is neither carbon (6) nor hydrogen (1), or when no
     * atom maps to the group at all; false only when mapped atoms exist and are all carbon or
     * hydrogen.
     */
    private boolean isNotMatchOrContainsHeteroAtom() {
        boolean foundMatchingAtom = false;
        for (int i = 0; i < homologySGSearch.getAtomCount(!isQuery); i++) {
            if (homologySGSearch.getMapToHomology(i, hgIndex, isQuery)) {
                foundMatchingAtom = true;
                int atomType = homologySGSearch.getAtomTypeMatched(i, !isQuery);
                if (atomType != 6 && atomType != 1) {
                    return true;
                }
            }
        }
        return !foundMatchingAtom; //Not found
    }

    @Override
    boolean isPropertyViolated(
            int critInd, PropertyCheckingStage propertyCheckingStage,
            HomologyPropertyStructureClassifier structureClassifier
    ) {
        // Example: 4 matchable atoms with 3 C and 1 H give chCount 4, which equals 4, so the part
        // is violated; with 3 C and 1 O, chCount is 3 and the parent's checks decide.
        int chCount = structureClassifier.getQuantityOfAtomType(critInd, 6) +
                structureClassifier.getQuantityOfAtomType(critInd, 1);
        boolean onlyCarbonAndHydrogenMatched =
                structureClassifier.getMatchableAtoms(critInd).length == chCount;
        return onlyCarbonAndHydrogenMatched ||
                super.isPropertyViolated(critInd, propertyCheckingStage, structureClassifier);
    }


}
