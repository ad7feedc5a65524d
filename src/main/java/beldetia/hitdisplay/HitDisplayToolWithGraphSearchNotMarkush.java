/*
 * Graph search display tool for non-Markush targets. The constructor adjusts the search options,
 * clones and standardizes the molecule to be searched, and sets up an iterator over enumerants and
 * their hits. For type 6 the roles are reversed: the target is enumerated and the query is
 * searched. Each getNextHit call clones the prepared display molecule and takes the next hit, or
 * for ROTATE best-fit the best-aligned one. It maps the hit back to the original atom order,
 * records it in hitIndexes, and then aligns or cleans, colors and optionally prunes R-group
 * definitions. getNextEnumeration and queryForGraphSearch carry state between calls, and null is
 * returned once the enumerants run out.
 */
package beldetia.hitdisplay;

import beldetia.calculations.clean.Cleaner;
import beldetia.enumeration.AromUtil;
import beldetia.enumeration.SearchEnumerator;
import beldetia.enumeration.supergraph.Supergraph;
import beldetia.hitdisplay.pipeline.SgroupExpander;
import beldetia.marvin.alignment.MolAligner;
import beldetia.marvin.util.CleanUtil;
import beldetia.sss.search.BaseMolSearch;
import beldetia.sss.search.SearchException;
import beldetia.sss.search.SearchHit;
import beldetia.sss.search.SearchHitUtils;
import beldetia.sss.search.SearchUtil;
import beldetia.sss.search.pipeline.SearchSettings;
import beldetia.standardizer.Standardizer;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;
import beldetia.util.HitColoringAndAlignmentOptions;
import beldetia.util.HitDisplayUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

class HitDisplayToolWithGraphSearchNotMarkush extends AbstractHitDisplayTool {
    private final SearchEnumerator enumerator;
    private final AlignmentMode alignmentMode;
    private final int maxHitCount;
    private final Molecule query;
    private final Molecule targetForDisplayOrig;
    /**
     * True when no enumerant has been taken yet or the current one yielded no more hits. It starts
     * true so that the first call advances the iterator.
     */
    private boolean getNextEnumeration = true;
    private final QueryEnumerantHitIterator iterator;
    private Molecule queryForGraphSearch;
    /**
     * New-to-old atom index map from standardization, used to convert hit indexes back to the
     * numbering of the unstandardized display copy.
     */
    private final int[] standOrder;
    private final HitColoringAndAlignmentOptions displayOptions;
    /**
     * Set when the caller passes maxHitCount -1.
     */
    private boolean bestFit = false;

    HitDisplayToolWithGraphSearchNotMarkush(final SearchSettings searchSettings, final HitColoringAndAlignmentOptions hitOptions, final AlignmentMode alignmentMode, final Standardizer standardizer, Molecule query, Molecule target, final boolean swapQueryAndTarget, int maxHitCount) throws SearchException {
        super(standardizer);
        assert standardizer != null;
        // Replaces the list created in the base class with a new empty one.
        setHitIndexes(new ArrayList<int[]>());
        this.displayOptions = hitOptions;
        this.alignmentMode = alignmentMode;

        boolean enumerateTautomers = searchSettings.isTautomerEnumerationNeeded();

        // When tautomers must be enumerated, the enumerator receives that flag and the searcher's
        // own tautomer search is set to 0.
        if (enumerateTautomers) {
            searchSettings.getSearchOptions().setTautomerSearch(0);
        }
        searchSettings.getSearchOptions().setHitIndexType(0);
        searchSettings.getSearchOptions().setChemTermsFilter(null);

        // -1 selects best fit among at most 20 hits per enumerant and, with ROTATE, turns on
        // order-sensitive search. 0 means no limit (Integer.MAX_VALUE). Any other value is used as
        // the cap.
        switch (maxHitCount) {
            case -1:
                if (alignmentMode == AlignmentMode.ROTATE) {
                    searchSettings.getSearchOptions().setOrderSensitiveSearch(true);
                }
                bestFit = true;
                this.maxHitCount = 20;
                break;
            case 0:
                this.maxHitCount = Integer.MAX_VALUE;
                break;
            default:
                this.maxHitCount = maxHitCount;
                break;
        }

        searcher = new BaseMolSearch(searchSettings);
        final int searchType = searchSettings.getSearchOptions().getSearchType();

        // 8 is always OR'ed with the option bits that SearchUtil derives from exact atom and bond
        // matching, tautomers and the vague bond level.
        int enumeratedFeatures = 8 | SearchUtil.getEnumerationOption(searchSettings.getSearchOptions().isExactQueryAtomMatching(), searchSettings.getSearchOptions().isExactBondMatching(), enumerateTautomers, searchSettings.getSearchOptions().getVagueBondLevel());

        // Cloned so that standardization and display changes never touch the caller's molecules.
        this.target = target.cloneMoleculeWithDocument();
        this.query = query.cloneMoleculeWithDocument();
        if (searchType == 6) {
            enumerator = new SearchEnumerator(enumeratedFeatures, this.target);
            if (swapQueryAndTarget) {
                // The display copy is cloned before standardizeTarget runs, so it keeps the
                // original atom order that standOrder maps back to.
                targetForDisplayOrig = this.query.cloneMoleculeWithDocument();
            } else {
                targetForDisplayOrig = this.target.cloneMoleculeWithDocument();

            }
            standOrder = standardizeTarget(this.query);
        } else {
            // For other search types the query is enumerated. The display copy of the target has
            // its properties and supergraph markers cleared before the target itself is
            // standardized.
            enumerator = new SearchEnumerator(enumeratedFeatures, this.query);
            targetForDisplayOrig = this.target.cloneMoleculeWithDocument();
            targetForDisplayOrig.clearProperties();
            Supergraph.clearMarkers(targetForDisplayOrig);
            standOrder = standardizeTarget(this.target);
        }
        // The iterator is capped at the effective maxHitCount, for example 20 in best-fit mode.
        iterator = new QueryEnumerantHitIterator(enumerator, this.standardizer, searcher, this.maxHitCount);
        if (searchType == 6)
            iterator.setTarget(this.query);
        else
            iterator.setTarget(this.target);

    }

    private int[] standardizeTarget(Molecule mol) throws SearchException {
        standardizer.standardize(mol);
        return standardizer.getNewToOld();
    }

    @Override
    public Molecule getNextHit() throws SearchException {
        SearchHit hit = null;
        // Cloned once per call. If the current enumerant yields no hit, the loop keeps working on
        // this same copy with the next enumerant.
        Molecule targetForDisplay = targetForDisplayOrig.cloneMoleculeWithDocument();
        int[] extendedHit;
        while (hit == null) {
            if (getNextEnumeration) {
                // When the iterator has no further enumerant, the method returns null, which ends
                // the sequence of hits.
                if (iterator.nextEnumerant()) {
                    queryForGraphSearch = iterator.getCurrentQuery();
                } else return null;
                getNextEnumeration = false;
            }
            extendedHit = null;
            if (alignmentMode == AlignmentMode.ROTATE) {
                double lowestError = Double.MAX_VALUE;
                // S-groups of the display copy are expanded for alignment and collapsed and
                // rearranged afterwards, whether or not a hit was found.
                SgroupExpander sgroupExpander = new SgroupExpander(targetForDisplay);
                sgroupExpander.expandSgroup();

                MolAligner aligner = new MolAligner(queryForGraphSearch, targetForDisplay);
                // Consumes all remaining hits of the current enumerant and keeps the one with the
                // lowest alignment error. Ties go to the later hit, so errors 0.5, 0.2, 0.2 pick
                // the third. The next call then finds no hits left and moves on to the next
                // enumerant.
                if (bestFit) {
                    // keep the hit with the lowest alignment error
                    while (iterator.hasNext()) {
                        SearchHit hitToTry = iterator.next().getSearchHit();
                        aligner.calculate(hitToTry.getSingleHit());
                        double error = aligner.getError();
                        if (error <= lowestError) {
                            lowestError = error;
                            hit = hitToTry;
                        }
                    }
                } else {
                    if (iterator.hasNext()) {
                        hit = iterator.next().getSearchHit();
                    }
                }
                if (hit != null) {
                    // Recalculated for the chosen hit, because the last calculate call was for
                    // whichever hit was tried last.
                    aligner.calculate(hit.getSingleHit());
                    aligner.align();
                }
                sgroupExpander.collapseSgroups();
                sgroupExpander.arrangeComponents();
            } else {
                // One hit per call. A null Hit marks the enumerant as exhausted and sends the loop
                // to the next enumerant.
                Hit hdtHit = iterator.next();
                if (hdtHit != null) {
                    hit = hdtHit.getSearchHit();
                }
            }
            if (hit != null) {
                // Converts standardized atom indexes to original ones before extending, so both
                // hitIndexes and the coloring use display-copy numbering.
                hit = rearrangeHitIfNeeded(hit, standOrder, false);
                extendedHit = SearchHitUtils.getExtendedSingleHit(hit);
                hit = new SearchHit(extendedHit);
                hitIndexes.add(extendedHit);
                // Partial clean adjusts the display coordinates using the query and the extended
                // hit before coloring.
                if (alignmentMode == AlignmentMode.PARTIAL_CLEAN) {
                    Cleaner.partialClean(targetForDisplay, queryForGraphSearch, extendedHit, null);
                }
                targetForDisplay = HitDisplayUtil.colorHit(queryForGraphSearch, targetForDisplay, extendedHit, displayOptions);
                if (displayOptions.isRemoveUnusedDefitions()) {
                    removeUnusedDefinitions(targetForDisplay, hit);
                }

            } else
                getNextEnumeration = true;
        }
        return clearProperties(targetForDisplay);
    }

    private Molecule clearProperties(Molecule targetForDisplay) {
        if (targetForDisplay != null) {
            targetForDisplay.setPropertyObject("SG_STRUCTURE", null);
            AromUtil.clearAmbigAromRingMarkers(targetForDisplay);
        }
        return targetForDisplay;
    }


    /**
     * Only acts on RgMolecule. An R-group member counts as used when any of its atoms, looked up
     * by its index in the root atom array, appears in the hit. Members are walked from last to
     * first so that removals do not shift indexes still to be visited. For an unused member, atoms
     * from the last down to index 1 are removed from the member, then its atom 0 is removed
     * through the root. The layout is rearranged at the end.
     */
    private void removeUnusedDefinitions(Molecule mol, SearchHit hit) {
        if (mol instanceof RgMolecule) {
            RgMolecule rgmol = (RgMolecule) mol;
            HashSet<Integer> hitIndices = new HashSet<Integer>();
            int[][] groupHit = hit.getGroupHit();
            for (int[] line : groupHit) {
                for (int index : line) {
                    hitIndices.add(index);
                }
            }
            MolAtom[] atomsInOrig = rgmol.getAtomArray();
            HashMap<MolAtom, Integer> atomIndexesInOrig = new HashMap<MolAtom, Integer>(atomsInOrig.length * 2);
            for (int atomIndex = 0; atomIndex < atomsInOrig.length; atomIndex++) {
                atomIndexesInOrig.put(atomsInOrig[atomIndex], atomIndex);
            }
            for (int rgIndex = rgmol.getRgroupCount() - 1; rgIndex >= 0; rgIndex--) {
                for (int rmIndex = rgmol.getRgroupMemberCount(rgIndex) - 1; rmIndex >= 0; rmIndex--) {
                    Molecule rmmol = rgmol.getRgroupMember(rgIndex, rmIndex);
                    boolean unused = true;
                    MolAtom[] atomsInRDef = rmmol.getAtomArray();
                    for (int atomIndex = 0; atomIndex < atomsInRDef.length; atomIndex++) {
                        // An atom missing from the root array maps to null, which is never in
                        // hitIndices, so it counts as unused.
                        if (hitIndices.contains(atomIndexesInOrig.get(atomsInRDef[atomIndex]))) {
                            unused = false;
                        }
                    }
                    if (unused) {
                        for (int atomIndex = rmmol.getAtomCount() - 1; atomIndex > 0; atomIndex--) {
                            rmmol.removeAtom(atomIndex);
                        }
                        rgmol.removeAtom(rmmol.getAtom(0));
                    }
                }
            }
            CleanUtil.arrangeComponents(mol);
        }
    }


    /**
     * Negative entries are kept as they are, and every other index g becomes standOrder[g]. For
     * example, standOrder {2,0,1} turns {{1,-1}} into {{0,-1}}. With isMarkush true the hit is
     * returned unchanged.
     */
    private static SearchHit rearrangeHitIfNeeded(SearchHit originalHit, int[] standOrder, boolean isMarkush) {
        if (!isMarkush) {
            int[][] ghit = originalHit.getGroupHit();
            int[][] ghitForOriginal = new int[ghit.length][];
            for (int y = 0; y < ghit.length; y++) {
                ghitForOriginal[y] = new int[ghit[y].length];
                for (int x = 0; x < ghit[y].length; x++) {
                    int g = ghit[y][x];
                    if (g < 0) {
                        ghitForOriginal[y][x] = g;
                    } else {
                        ghitForOriginal[y][x] = standOrder[g];
                    }
                }
            }
            return new SearchHit(ghitForOriginal);
        } else {
            return originalHit;
        }
    }

    /**
     * Returns the effective cap: 20 when -1 was passed and Integer.MAX_VALUE when 0 was passed.
     */
    @Override
    public int getADeprecatedMaxHitCountValue() {
        return maxHitCount;
    }

}
