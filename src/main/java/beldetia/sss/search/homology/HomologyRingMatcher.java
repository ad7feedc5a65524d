/*
 * Restricts homology matching to ring systems in the structure opposite the group. findCriticals
 * scans that structure's atoms, turning each ring that passes the type and property checks into a
 * critical part. Non-ring atoms matching the same group become single-atom parts, and failing
 * rings have their group mappings cleared. The aromatic and fused flags gate checks in
 * isRingTypeOK, isInitialAtom, prohibitMatching and clearRing. Clearing keeps atoms with four ring
 * bonds mapped while at least two of their neighbours stay mappable.
 */
package beldetia.sss.search.homology;

import beldetia.common.util.ArrayTools;
import beldetia.common.util.IntVector;
import beldetia.common.util.TernaryBoolean;
import beldetia.enumeration.homology.HomologyPropertyChecker;
import beldetia.enumeration.homology.HomologyRingClassifier;
import beldetia.sss.search.HomologySGSearch;
import beldetia.struc.PeriodicSystem;

/**
 * Superclass for the ring homology matcher classes. <br>
 * Sets the rules for atoms in rings.
 * 
 */
abstract class HomologyRingMatcher extends PreprocessedHomologyMatcher {

    /**
     * Only isTrue and isFalse are tested, so UNKNOWN leaves every aromatic or fused constraint
     * off.
     */
    TernaryBoolean aromatic = TernaryBoolean.UNKNOWN;
    TernaryBoolean fused = TernaryBoolean.UNKNOWN;

    protected HomologyRingMatcher(int hgIdx, HomologySGSearch searchObj, boolean isQuery) {
        super(hgIdx, searchObj, isQuery);
        ligandOnOptional = false;
    }

    @Override
    protected void findCriticals() {

        int atomCount = homologySGSearch.getAtomCount(!isQuery);
        // Atoms of accepted rings are marked so a ring reached again from another of its atoms is
        // not added as a second critical part.
        boolean[] checkedAtoms = ArrayTools.createArray(atomCount, false);

        for (int i = 0; i < atomCount; i++) {
            if (checkedAtoms[i] ||
                    !isHgMappable(i)) {
                continue;
            }

            boolean removeRingAtoms;

            // A negative index means the atom lies in no ring.
            int ringIndex = homologySGSearch.getRingIndex(i, !isQuery, getHomologySgSearchData());
            if (ringIndex < 0) {
                if (isMatchingOnSameHg(i)) {
                    int[] crit = {i};
                    addNewCritical(crit);
                }
            } else {
                // A ring is dropped if either its type or the mappability of any of its atoms
                // fails; the second test runs only when the first passes.
                removeRingAtoms = !isRingTypeOK(ringIndex);
                int[] ringAtoms = homologySGSearch.getRing(ringIndex, !isQuery, getHomologySgSearchData());

                if (!removeRingAtoms) {
                    removeRingAtoms = !isRingHGMappable(ringAtoms);
                }

                if (!removeRingAtoms) {
                    addNewCritical(ringAtoms);

                    for (int j = 0; j < ringAtoms.length; j++) {
                        checkedAtoms[ringAtoms[j]] = true;
                    }
                } else {
                    clearRing(ringAtoms);
                }
            }

        }
    }

    /**
     * Grows criticalParts by one slot per call, copying the old rows, and stores the given array
     * itself as the new row.
     */
    protected void addNewCritical(int[] ringAtoms) {

        if (criticalParts == null) {
            criticalParts = new int[1][];
            criticalParts[0] = ringAtoms;
        } else {
            int[][] tmp = new int[criticalParts.length + 1][];
            System.arraycopy(criticalParts, 0, tmp, 0, criticalParts.length);
            tmp[tmp.length - 1] = ringAtoms;
            criticalParts = tmp;
        }
    }

    protected boolean isRingHGMappable(int[] ringAtoms) {
        for (int j = 0; j < ringAtoms.length; j++) {
            if (!isHgMappable(ringAtoms[j])) {
                return false;
            }
        }

        return true;
    }


    /**
     * Checks run in order and the first failure rejects the ring; for example, with aromatic TRUE
     * a ring the classifier says cannot be aromatic fails at once. A ring with no carbon atom is
     * always rejected before the property checks.
     */
    protected boolean isRingTypeOK(int ringIndex) {

        HomologyRingClassifier classifier = getHomologySgSearchData().getHomologyRingClassifier();

        if (aromatic.isTrue() && !classifier.canBeAromatic(ringIndex)) {
            return false;
        }

        if (aromatic.isFalse() && !classifier.canBeAliphatic(ringIndex)) {
            return false;
        }

        if (fused.isTrue() && !classifier.canBeFused(ringIndex)) {
            return false;
        }

        if (fused.isFalse() && !classifier.canBeMonocyclic(ringIndex)) {
            return false;
        }

        if (getHomologySgSearchData().getHomologyRingClassifier().getAtomNumber(ringIndex, 6) == 0) {
            return false;
        }

        return isHomologyPropOK(ringIndex);
    }

    /**
     * The ring must pass all three property checks against homologyProperties: ring properties,
     * the count check and the text note, the last using a contains comparison.
     */
    private boolean isHomologyPropOK(int ringIndex) {
        HomologyRingClassifier homologyRingClassifier = getHomologySgSearchData().getHomologyRingClassifier();

        if (!HomologyPropertyChecker.isRingPropOK(homologyProperties, homologyRingClassifier, ringIndex, false)) {
            return false;
        }

        if (!HomologyPropertyChecker.isDTCountOK(homologyProperties, homologyRingClassifier, ringIndex, false)) {
            return false;
        }

        if (!HomologyPropertyChecker.isTextNoteOK(
                homologyProperties, homologyRingClassifier, ringIndex, HomologyPropertyChecker.CONTAINS_CHECKER)) {
            return false;
        }

        return true;
    }

    /**
     * An atom with at most one heavy neighbour is rejected if its periodic
     * table column plus the sum of its bond orders exceeds 17.
     */
    protected boolean isPossibleRingAtom(int atomIdx, int atomNum) {

        int bondNum = homologySGSearch.getBondCount(atomIdx, !isQuery);
        int heavyConnNum = 0;
        int bindingElectrons = 0;
        boolean dontCheck = false;

        for (int i = 0; i < bondNum; i++) {

            int otherAtomNum = homologySGSearch.getAtomTypeMatched(
                    homologySGSearch.getNeighbors(atomIdx, !isQuery)[i], !isQuery);

            int bondType = homologySGSearch.getBondType(atomIdx, i, !isQuery);

            // Any bond type above 3 switches the valence test off for the whole atom instead of
            // adding to the sum.
            if (bondType > 3) {
                dontCheck = true;
            } else {
                bindingElectrons += bondType;
            }

            if (otherAtomNum != 1) {
                heavyConnNum++;
            }
        }

        if (heavyConnNum > 1 || dontCheck) {
            return true;
        }

        int columnNum = PeriodicSystem.getColumn(atomNum);

        // Example: a column of 16 with bond orders summing to 2 gives 18, above 17, so the atom is
        // refused; summing to 1 gives 17 and it is kept.
        if (columnNum + bindingElectrons > 17) {
            return false;
        }

        return true;
    }


    @Override
    public boolean isInitialAtom(int atomNum, int atomIdx) {
        // Hydrogen is exempt from the two-ring-bond minimum; for any other atom fewer than two
        // ring bonds means it is not a ring atom.
        int ringBondCount = homologySGSearch.countRingBonds(atomIdx, isQuery, getHomologySgSearchData());

        if (!HomologyMatcher.isAcceptedAtomTypeInHeteroRings(atomNum)) {
            return false;
        }

        if (ringBondCount < 2 && atomNum != 1) {
            return false;
        }

        // A monocyclic group allows at most two ring bonds per atom, and if aromatic too, any ring
        // atom must have an aromatic bond.
        if (fused.isFalse()) {
            if (ringBondCount > 2) {
                return false;
            }

            if (aromatic.isTrue() && ringBondCount > 0 && !hasAromaticBond(atomIdx, true)) {
                return false;
            }

        }

        if (aromatic.isFalse() && hasAromaticBond(atomIdx, false)) {
            return false;
        }


        return super.isInitialAtom(atomNum, atomIdx);
    }

    /**
     * For aromatic rings, also clears the critical part reached from the first
     * optional part of the prohibited atom if its critical atom has no aromatic bond.
     */
    @Override
    public void prohibitMatching(int q) {
        super.prohibitMatching(q);

        if (aromatic.isTrue()) {
            int[] opts = getAllOptional(q);

            if (opts.length > 0) {
                int critPart = opts[0];
                int[] pathToCrit = getPathToCrit(critPart, q);
                // The last path entry holds the critical atom encoded as -(index)-1, so an entry
                // of -4 decodes to atom 3.
                int critAtom = -pathToCrit[pathToCrit.length - 1] - 1;

                if (!hasAromaticBond(critAtom, true)) {
                    clearCriticalAndOptional(critPart); //The optional is not similar to the aromatic substructure, clear them
                }
            }
        }
    }

    /**
     * Part c is cleared ring-first through clearRing, then every atom of its optional part loses
     * its group mapping.
     */
    @Override
    void clearCriticalAndOptional(int c) {
        clearRing(criticalParts[c]);

        for (int oAtom = 0; oAtom < optionalParts[c].length; oAtom++) {
            clearHGMap(optionalParts[c][oAtom]);
        }
    }


    /**
     * Ordinary ring atoms are cleared first and atoms with four ring bonds are deferred when fused
     * is not FALSE. Their neighbour count is then read after the rest of the ring is cleared.
     * Example: a deferred atom with only one still-mappable neighbour is cleared, while one with
     * two or more stays mapped for its other ring.
     */
    private void clearRing(int[] ringAtoms) {
        IntVector spiroAtoms = new IntVector();
        for (int rInd = 0; rInd < ringAtoms.length; rInd++) {
            int cAtom = ringAtoms[rInd];
            if (!fused.isFalse() && (homologySGSearch.countRingBonds(cAtom, isQuery, getHomologySgSearchData()) == 4)) {
                spiroAtoms.add(cAtom);
            } else {
                clearHGMap(cAtom);
            }
        }

        while (spiroAtoms.size() > 0) {
            int spiroAtom = spiroAtoms.removeLast();
            int numOfmatchable = 0;
            int[] neigh = homologySGSearch.getNeighbors(spiroAtom, !isQuery);

            for (int n : neigh) {
                if (isHgMappable(n)) {
                    numOfmatchable++;
                }
            }

            if (numOfmatchable < 2) {
                clearHGMap(spiroAtom);
            }
        }
    }

}
