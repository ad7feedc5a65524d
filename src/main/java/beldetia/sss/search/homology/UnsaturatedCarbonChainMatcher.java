package beldetia.sss.search.homology;

import beldetia.common.util.IntVector;
import beldetia.enumeration.homology.HomologyPropertyStructureClassifier;
import beldetia.sss.search.HomologySGSearch;

import java.util.Arrays;

/**
 * Extends on <tt>HomologyChainMatcher</tt>, by considering carbon atoms as chain elements. The algorithm tries
 * to locate critical bonds while collecting appropriate matches to the chain.
 */
abstract class UnsaturatedCarbonChainMatcher extends HomologyChainMatcher {
    static final System.Logger logger = System.getLogger(UnsaturatedCarbonChainMatcher.class.getName());
    /**
     * A pair of atoms
     */
    protected IntVector critBondA1 = null, critBondA2 = null;
    /**
     * MAX_VALUE means unset; expandCritical and isExpansionBond reset it to this value.
     */
    protected int lastToProcLen = 0;
    int compulsoryBondType = 2;


    // ------------------------------- Constructor(s) -------------------------------


    /**
     * Parametrized constructor.
     *
     * @param hgIdx           Homology group index
     * @param structureSearch Search object instance
     * @param isQuery         True, if it is for a query, False, if it is for a target
     */
    UnsaturatedCarbonChainMatcher(final int hgIdx, final HomologySGSearch structureSearch, final boolean isQuery) {
        super(hgIdx, structureSearch, isQuery);
    }


    @Override
    public boolean isInitialAtom(final int atomNum, final int atomIdx) {
        // The cheap atom-type check comes first so the other tests run only for carbon-like atoms.
        return isAcceptedCarbonicAtomType(atomNum)
                && super.isInitialAtom(atomNum, atomIdx)
                && !hasIncompatibleTripleBond(atomIdx);
    }

    abstract boolean hasIncompatibleTripleBond(int atomIdx);


    /**
     * * After building up the alkene/chain:
     * * If no crit bond atom pair is found -> reject from mapping.
     * * If one crit bond atom pair is found (and no overlap to initial alkene/chain) -> all atoms from
     * crit bond atom to initial alkene/chain diffused atom are allowed.
     *
     * @param critInd Index of the critical elements
     */
    @Override
    protected void expandCritical(final int critInd) {
        // Reset before super.expandCritical, which calls isExpansionBond and so fills critBondA1
        // and critBondA2.
        lastToProcLen = Integer.MAX_VALUE;
        critBondA1 = new IntVector();
        critBondA2 = new IntVector();
        super.expandCritical(critInd);

        logger.log(System.Logger.Level.TRACE, "Expanding critical for alkenyl.");

        if (!isMatchingOnSameHg(criticalParts[critInd][0])) {
            // Zero recorded critical bonds clears the group mapping. Exactly one opens the path
            // from it to the critical atom. Two or more change nothing.
            switch (critBondA1.size()) {
                case 0:
                    logger.log(System.Logger.Level.DEBUG, "No attainable double bond -> reject.");
                    clearHGMap(criticalParts[0][0]);
                    break;
                case 1:
                    int[] path = getPathToCrit(0, critBondA2.lastElement());

                    if (logger.isLoggable(System.Logger.Level.TRACE)) {
                        logger.log(System.Logger.Level.TRACE, "Clearing path to double bond: " + Arrays.toString(path));
                    }
                    // The last path element is excluded from allowOnlyHGMap.
                    for (int j = 0; j < path.length - 1; j++) {
                        allowOnlyHGMap(path[j]);
                    }
                    break;
            }
        }
    }

    /**
     * Determines whether the bond between <tt>parent</tt> and <tt>currAtom</tt> can be used for expansion.
     * A negative <tt>parent</tt> stands for the atom index <tt>-parent - 1</tt>.
     *
     * @param parent   int
     * @param currAtom int
     * @return boolean
     */
    @Override
    protected boolean isExpansionBond(int parent, final int currAtom) {
        // A shrunken process queue, or a negative parent that encodes a start atom, resets the
        // tracked length.
        if (toProcessExp.size() < lastToProcLen || parent < 0) {
            lastToProcLen = Integer.MAX_VALUE;
        }
        parent = parent < 0 ? -parent - 1 : parent;
        final int bondType = getBondType(parent, currAtom);
        // Bond types 1 and 6 are always allowed for expansion; all other types go to
        // checkEssentialBond.
        if (bondType == 1 || bondType == 6) {
            return true;
        }
        return checkEssentialBond(parent, currAtom, bondType);
    }

    abstract boolean checkEssentialBond(int parent, int currAtom, int bondType);



    /**
     * The same as the overridden method, but also clears <tt>critBondA*</tt> when the first critical atom
     * is cleared after atoms have been added.
     *
     * @param atom int
     */
    @Override
    protected void clearHGMap(final int atom) {
        super.clearHGMap(atom);
        // Clearing the first critical atom after atoms were added drops all recorded critical
        // bonds.
        if (atomsAdded > 0 && atom == criticalParts[0][0]) {
            critBondA1.clear();
            critBondA2.clear();
        }
        // critBondA1 may still be null if expandCritical has not run yet.
        if (critBondA1 != null && critBondA1.size() > 0 && (critBondA1.contains(atom) || critBondA2.contains(atom))) {
            int num = 0;
            for (int i = 0; i < critBondA1.size(); i++) {
                if (isHgMappable(critBondA1.get(i)) && isHgMappable(critBondA2.get(i))) num++;
            }
            // When no recorded critical bond has both ends mappable, the first critical atom is
            // prohibited.
            if (num == 0 && isHgMappable(criticalParts[0][0])) prohibitMatching(criticalParts[0][0]);
        }
    }


    /**
     * Clears the inherited structures and the critical bond atom lists.
     *
     * @see beldetia.sss.search.homology.HomologyMatcher#clearStructures()
     */
    @Override
    protected void clearStructures() {
        super.clearStructures();
        critBondA1.clear();
        critBondA2.clear();
    }

    @Override
    boolean isPropertyViolated(int critInd, PropertyCheckingStage propertyCheckingStage, HomologyPropertyStructureClassifier structureClassifier) {
        // For queries, a critical part with no bond of compulsoryBondType violates the property.
        return structureClassifier.getQuantityOfBonds(critInd, compulsoryBondType) == 0 && isQuery
                || super.isPropertyViolated(critInd, propertyCheckingStage, structureClassifier);
    }
}
