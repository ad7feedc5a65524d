package beldetia.hitdisplay;

import beldetia.calculations.clean.Cleaner;
import beldetia.enumeration.AromUtil;
import beldetia.enumeration.SearchEnumerator;
import beldetia.enumeration.homology.HomologyConversionUtil;
import beldetia.enumeration.supergraph.MarkushAromata;
import beldetia.enumeration.supergraph.Supergraph;
import beldetia.enumeration.supergraph.SupergraphException;
import beldetia.hitdisplay.pipeline.SgroupExpander;
import beldetia.marvin.alignment.MolAligner;
import beldetia.marvin.util.CleanUtil;
import beldetia.sss.search.BaseMolSearch;
import beldetia.sss.search.MolSearchOptions;
import beldetia.sss.search.SearchException;
import beldetia.sss.search.SearchHit;
import beldetia.sss.search.SearchHitUtils;
import beldetia.sss.search.SearchUtil;
import beldetia.standardizer.Standardizer;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;
import beldetia.util.HitColoringAndAlignmentOptions;
import beldetia.util.HitDisplayUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Tool for displaying structures having  hits with graph and markush search.
 */
class HitDisplayToolWithGraphSearchWithMarkush extends AbstractHitDisplayTool {
    private final Supergraph target;

    private int searchType = 0;

    /** used alignment mode in alignment after hit calculation. */
    private final AlignmentMode alignmentMode;

    private final int maxHitCount;

    private boolean getNextEnumeration = true;

    private final SearchEnumerator enumerator;
     /**  The iterator for hits  **/
    private final QueryEnumerantHitIterator iterator;

    private final Molecule query;

    private final Molecule targetForDisplayOrig;

    private Molecule queryForGraphSearch;

    private final HitColoringAndAlignmentOptions displayOptions;

    //is search performed in compressed space
    private final boolean markushReduction;

    /**
     * Creates the tool for given hit.
     * @param searchOptions search options for search
     * @param hitOptions hit display options for display and alignment
     * @param alignmentMode alignment mode
     * @param query the query structure
     * @param target the target structure
     * @param standardizer the standardizer object for hit display
     * @param maxHitCount the maximum shown hit count
     * @param markushSupergraph the supergraph of the target, or null to build it from the target
     */
    HitDisplayToolWithGraphSearchWithMarkush(MolSearchOptions searchOptions,
            HitColoringAndAlignmentOptions hitOptions,
            AlignmentMode alignmentMode, Standardizer standardizer,
            Molecule query, Molecule target, int maxHitCount,
            Supergraph markushSupergraph) throws SearchException {
        super(standardizer);
        assert (standardizer != null);
        if (target == null) {
            throw new IllegalArgumentException("No target specified for hit display.");
        }
        if (query == null) {
            throw new IllegalArgumentException("No query specified for hit display.");
        }

        setHitIndexes(new ArrayList<>());

        displayOptions = hitOptions;

        this.alignmentMode = alignmentMode;

        MolSearchOptions mso = new MolSearchOptions(searchOptions.getSearchType());
        searchOptions.clonecopy(mso);
        // The caller's options are copied so the tautomer, hit index and filter overrides below
        // never leak back to the caller.
        assert(searchOptions != mso);
        searchType = mso.getSearchType();
        assert (searchType != 6);

        // Markush reduction is on when any Markush display mode is set or enumeration is
        // requested; it then drives the hit index type and whether the hit is expanded.
        markushReduction = displayOptions.getMarkushDisplayMode() != 0
                        || displayOptions.getEnumerateMarkush();
        mso.setTautomerSearch(0);
        mso.setHitIndexType(markushReduction ? 1 : 0);
        mso.setChemTermsFilter(null);
        this.searcher = new BaseMolSearch(mso);

        // A maxHitCount of -1 limits display to one hit, 0 means unlimited, and any other value is
        // used as given.
        switch (maxHitCount) {
        case -1:
            this.maxHitCount = 1;
            break;
        case 0:
            this.maxHitCount = Integer.MAX_VALUE;
            break;
        default:
            this.maxHitCount = maxHitCount;
            break;
        }

        this.query = query.cloneMoleculeWithDocument();

        Molecule workingTarget = target.cloneMoleculeWithDocument();
        // Homologies are deconverted only when the hit is not going to be expanded from the
        // supergraph, since expansion deconverts them itself.
        if (!markushReduction) {
            HomologyConversionUtil.deconvertHomologies(workingTarget, true);
        }
        // The display copy is taken before aromatization, so the displayed structure keeps the
        // target's original bond forms.
        this.targetForDisplayOrig = workingTarget.cloneMoleculeWithDocument();

        // clear properties and markers of the display copy
        targetForDisplayOrig.clearProperties();
        Supergraph.clearMarkers(targetForDisplayOrig);

        // A supplied supergraph is used as is; only a missing one is built from the aromatized
        // working target.
        if (markushSupergraph == null) {
            // the target is aromatized before building its supergraph
            MarkushAromata ma = new MarkushAromata();
            ma.aromatize(workingTarget);
            try {
                markushSupergraph = new Supergraph(workingTarget);
            } catch (SupergraphException e) {
                throw new SearchException("Target structure couldn't be prepared for Markush search!");
            }
        }

        this.target = markushSupergraph;

        // Only tautomer modes 1 and 3 count as tautomer search for the enumeration options, even
        // though tautomer search itself is switched off on the searcher.
        boolean tautomerSearch = (searchOptions.getTautomerSearch() == 1) ||
                                  (searchOptions.getTautomerSearch() == 3);
        // Bit 8 is always added to the enumeration option bits computed from the search options.
        int enumeratedFeatures = 8
                                  | SearchUtil.getEnumerationOption(searchOptions.isExactQueryAtomMatching(), searchOptions.isExactBondMatching(),
                                                                    tautomerSearch, searchOptions.getVagueBondLevel());

        enumerator = new SearchEnumerator(enumeratedFeatures, this.query);

        iterator = new QueryEnumerantHitIterator(enumerator, this.standardizer, searcher, this.maxHitCount);
        // The target must be set after the iterator is built, because nextEnumerant only replaces
        // the query side of the search.
        iterator.setTarget(this.target);
    }

    /**
     * Iterates over target structure parts mapped by query to target supergraph and returns
     * the next structure on which another hit is found.
     * @return the next structure on which another hit is found
     * @throws SearchException if error occured during search
     */
    @Override
    public Molecule getNextHit() throws SearchException {
        SearchHit hit = null;

        // A fresh clone is taken on every call, so alignment, coloring and expansion never change
        // the stored display copy.
        Molecule targetForDisplay = targetForDisplayOrig.cloneMoleculeWithDocument();
        int[] extendedHit = null;

        // The loop moves to the next query enumerant whenever the current one yields no hit, and
        // returns null only when all enumerants are used up.
        while (hit == null) {
            // Get next query enumerator
            if (getNextEnumeration) {
                if (!iterator.nextEnumerant()) {
                    // No more enumeration
                    return null;
                }
                queryForGraphSearch = iterator.getCurrentQuery();
                getNextEnumeration = false;
            }

            // Get next hit
            Hit hdtHit = iterator.next();
            if (hdtHit != null) {
                hit = hdtHit.getSearchHit();
            }
            if (hit == null) {
                getNextEnumeration = true;
            }
        }

        //Markush expansion for hit display
        if (markushReduction) {
            extendedHit = hit.getSingleHit();
            try {
                targetForDisplay = expandMarkush(iterator.getCurrentTarget(), iterator.getCurrentQuery(), extendedHit);
            } catch (SupergraphException e) {
                throw new SearchException(e);
            }
        } else {
            // extension for possible homologies
            extendedHit = SearchHitUtils.getExtendedSingleHit(hit);
        }

        // The index array is stored before alignment and coloring; partial clean and coloring
        // below use this same array.
        hitIndexes.add(extendedHit);

        // Align the hit according to the alignment mode
        switch (alignmentMode) {
        case ROTATE:
            // S-groups are expanded during alignment so the hit atom indexes address real atoms,
            // then collapsed again.
            SgroupExpander sgroupExpander = new SgroupExpander(targetForDisplay);
            sgroupExpander.expandSgroup();

            MolAligner aligner = new MolAligner(queryForGraphSearch, targetForDisplay);
            // Alignment uses the raw single hit rather than extendedHit.
            aligner.calculate(hit.getSingleHit());
            aligner.align();
            sgroupExpander.collapseSgroups();
            sgroupExpander.arrangeComponents();
            break;
        case PARTIAL_CLEAN:
            Cleaner.partialClean(targetForDisplay, queryForGraphSearch, extendedHit, null);
            break;
        default:
            break;
        }

        targetForDisplay = HitDisplayUtil.colorHit(queryForGraphSearch, targetForDisplay, extendedHit, displayOptions);
        // Remove unused r-group definitions if needed.
        if (displayOptions.isRemoveUnusedDefitions()) {
            removeUnusedDefinitions(targetForDisplay, extendedHit);
        }

        clearProperties(targetForDisplay);
        return targetForDisplay;
    }

    /**
     * Expands markush molecule's pseudo atom part as normal components of the molecule.
     * @param mol - supergraph molecule to expand
     * @param queryForGraphSearch - the query
     * @param hit - current hit to mark
     * @return - markush expanded molecule
     * @throws SupergraphException if the supergraph cannot be expanded
     */
    private Molecule expandMarkush(Molecule mol, Molecule queryForGraphSearch, int[] hit) throws SupergraphException {
        final boolean expandHomology = displayOptions.getMarkushDisplayMode() == 2;
        final boolean deconvertHomologies = true;
        Molecule expanded = ((Supergraph) mol).expand(hit, expandHomology, deconvertHomologies);
        HomologyConversionUtil.removeMarkerProperties(expanded);
        if (expandHomology) {
            HomologyExpansionUtil.expand(expanded, queryForGraphSearch, hit);
        }
        Cleaner.clean(expanded, 2, null);
        return expanded;
    }

    /**
     * The SG_STRUCTURE property and ambiguous aromatic ring markers are cleared so they do not
     * show up on the returned molecule.
     */
    private void clearProperties(Molecule targetForDisplay) {
        // remove the aromaticity marker property
        targetForDisplay.setPropertyObject("SG_STRUCTURE", null);

        AromUtil.clearAmbigAromRingMarkers(targetForDisplay);
    }

    /**
     *  Removes such RGD defitions which are not contain any attachment atom which
     *  corresponds to an atom of the molecules which matches on the query
     * @param mol - target molecule
     * @param hit - hit indexes on the target molecule
     */
    private void removeUnusedDefinitions(Molecule mol, int[] hit) {
        // Only R-group molecules are changed; any other molecule is returned untouched and is not
        // rearranged.
        if (mol instanceof RgMolecule) {
            RgMolecule rgmol = (RgMolecule) mol;
            HashSet<Integer> hitIndices = new HashSet<Integer>();
            for (int i: hit) {
                hitIndices.add(i);
            }

            // Atom identity is mapped to its index in the full atom array, which is how hit
            // indexes address R-group member atoms.
            MolAtom[] atomsInOrig = rgmol.getAtomArray();
            HashMap<MolAtom, Integer> atomIndexesInOrig = new HashMap<MolAtom, Integer>(atomsInOrig.length * 2);
            for (int atomIndex = 0; atomIndex < atomsInOrig.length; atomIndex++) {
                atomIndexesInOrig.put(atomsInOrig[atomIndex], atomIndex);
            }

            // Groups and members are walked backwards so removals do not shift indexes still to be
            // visited.
            for (int rgIndex = rgmol.getRgroupCount()  - 1; rgIndex >= 0; rgIndex--) {
                for (int rmIndex = rgmol.getRgroupMemberCount(rgIndex) - 1; rmIndex >= 0; rmIndex--) {
                    Molecule rmmol = rgmol.getRgroupMember(rgIndex, rmIndex);
                    boolean unused = true;

                    //atoms in r-group definition
                    MolAtom[] atomsInRDef = rmmol.getAtomArray();
                    for (int atomIndex = 0; atomIndex < atomsInRDef.length; atomIndex++) {
                        if (hitIndices.contains(atomIndexesInOrig.get(atomsInRDef[atomIndex]))) {
                            unused = false;
                        }
                    }
                    if (unused) {
                        // All atoms but the first are removed from the member, then the first is
                        // removed through the parent molecule.
                        for (int atomIndex = rmmol.getAtomCount() - 1; atomIndex > 0; atomIndex--) {
                            rmmol.removeAtom(atomIndex);
                        }
                        rgmol.removeAtom(rmmol.getAtom(0));
                    }
                }
            }
            // Components are rearranged after removal to close gaps left by dropped definitions.
            CleanUtil.arrangeComponents(mol);
        }
    }

    /**
     * Returns the maximum hit count.
     * @return - the maximum hit count
     */
    @Override
    public int getADeprecatedMaxHitCountValue() {
        return maxHitCount;
    }

}
