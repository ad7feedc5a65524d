/*
 * Decides whether a query and a target are the same Markush structure. For each side, the top
 * molecule of its stack gets its atoms tagged with their original indexes. It is then turned into
 * a diagram: homology R-atoms are deconverted, multicenters are expanded into explicit bonds and
 * superatom S-groups are ungrouped. The diagram is stored as a SEARCHER_INPUT layer with forward
 * and inverse index maps, and the tags are removed again. Matching adds a comparator that demands
 * equal R-group membership, repeating-unit labels, repetition bounds and attachment orders, plus
 * link-node and R-atom attachment-order checks. When both sides are R-group molecules with
 * R-groups and either is large, roots and members are matched pairwise by a separate searcher;
 * every hit is mapped back to original indexes through the stack mappers.
 */
package beldetia.sss.search;

import beldetia.common.util.ArrayTools;
import beldetia.enumeration.bracket.PolymerUtil;
import beldetia.enumeration.homology.HomologyConversionUtil;
import beldetia.enumeration.homology.HomologyProperties;
import beldetia.formats.MolExporter;
import beldetia.marvin.util.MolImportUtil;
import beldetia.sss.search.model.ReadOnlySearchData;
import beldetia.sss.search.molstack.MolStack;
import beldetia.sss.search.molstack.MolStackMapper;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RgMolecule;
import beldetia.struc.Sgroup;
import beldetia.struc.SgroupType;
import beldetia.struc.sgroup.MulticenterSgroup;
import beldetia.struc.sgroup.RepeatingUnitSgroup;

import java.io.IOException;
import java.lang.System.Logger.Level;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiFunction;

/**
 * This class decides if a target molecule and a query molecule are identical as Markush structures.
 * In this search if there are no attributes then a possible (but really infrequent) false positive
 * hit is when for example the target
 * contains a group hydrogen3 alias and the query contains an atom group attached to the same bonds
 * with all hydrogens as the group hydrogen3.
 */
class MarkushDuplicateSearch extends StructureSearch {
  /**
   * The converted diagrams hold the result of createMarkushDiagram, while the NonConv fields keep
   * the molecule taken from the stack; the comparator reads S-group labels from NonConv and
   * R-group numbers and attachment orders from the converted diagram.
   */
  private Molecule targetMarkushDiagram = null;
  private Molecule targetMarkushDiagramNonConv = null;
  private Molecule queryMarkushDiagram = null;
  private Molecule queryMarkushDiagramNonConv = null;

    /**
     * Tags atoms, builds the diagram and pushes the SEARCHER_INPUT layer before the superclass
     * runs, so the superclass sees the new layer; the finally block strips the tags from the stack
     * molecule even when conversion throws.
     */
    @Override
    protected void reallySetTargetMolStack(MolStack targetMolStack) {
        Molecule mol = targetMolStack.peekMol().asMolecule();
        targetMarkushDiagramNonConv = mol;
        try {
            markOrigIndexes(mol);
            // May return mol itself when no conversion applies, so the tags are then read straight
            // from the stack molecule.
            targetMarkushDiagram = createMarkushDiagram(mol);
            // The forward map is sized by the atom count of the unconverted graph union, i.e. the
            // range of the tags written by markOrigIndexes.
            setSearcherInputLayer(targetMolStack, targetMarkushDiagram, targetMarkushDiagramNonConv.getGraphUnion().getAtomCount());
            super.reallySetTargetMolStack(targetMolStack);
        } finally {
            unmarkOrigIndexes(mol);
        }

    }

    /**
     * Same steps as for the target, except the new layer molecule also becomes queryMol for the
     * inherited search.
     */
    @Override
    protected void reallySetQueryMolStack(MolStack queryMolStack) {
        Molecule mol = queryMolStack.peekMol().asMolecule();
        queryMarkushDiagramNonConv = mol;
        try {
            markOrigIndexes(mol);
            queryMarkushDiagram = createMarkushDiagram(mol);
            queryMol = setSearcherInputLayer(queryMolStack, queryMarkushDiagram, queryMarkushDiagramNonConv.getGraphUnion().getAtomCount());
            super.reallySetQueryMolStack(queryMolStack);
        } finally {
            unmarkOrigIndexes(mol);
        }
    }

    /**
     * Numbers atoms 0, 1, 2, … in atoms() order; the AtomicInteger serves as a mutable counter
     * because a lambda can only capture effectively final locals.
     */
    private static void markOrigIndexes(Molecule mol) {
        final AtomicInteger atomCounter = new AtomicInteger(0);
        mol.atoms().forEach(atom -> atom.putProperty(ORIG_INDEX_PROP, atomCounter.getAndIncrement()));
    }

    /**
     * Must run after the diagram and layer are built, since setSearcherInputLayer still reads the
     * property.
     */
    private static void unmarkOrigIndexes(Molecule mol) {
        mol.atoms().forEach((atom) -> atom.removeProperty(ORIG_INDEX_PROP));
    }

    /**
     * Copies the diagram's graph union into a fresh Molecule and reads each atom's tag to get the
     * inverse map; atoms created during conversion carry no tag and get -1. Used for the target
     * stack as well, despite the parameter name.
     */
    private Molecule setSearcherInputLayer(MolStack queryMolStack, Molecule markushDiagram, int origAtomCount) {
        Molecule newLayerMol = markushDiagram == null ? null : makeMolecule(markushDiagram.getGraphUnion());
        // Example: layer atoms tagged 0, 2 and one untagged atom give inverseMap [0, 2, -1].
        int[] inverseMap = newLayerMol.atoms().stream().mapToInt( atom -> {
            Object idxProp = atom.getProperty(ORIG_INDEX_PROP);
            return idxProp != null ? (Integer)idxProp : -1;
        }).toArray();
        // Continuing the example with origAtomCount 3, mapping becomes [0, -1, 1]; original atom 1
        // has no counterpart in the layer.
        int[] mapping = reverseMap(inverseMap, origAtomCount);
        queryMolStack.addLayer(MolStack.LayerName.SEARCHER_INPUT, newLayerMol, mapping, inverseMap);
        return newLayerMol;
    }

    /**
     * Inverts new→original into original→new, starting from all -1 so original atoms missing in
     * the layer (for example a removed multicenter atom) stay unmapped. If two layer atoms carry
     * the same tag the later one wins; every tag must be below origAtomCount or the write goes out
     * of bounds.
     */
    private int[] reverseMap(int[] inverseMap, int origAtomCount) {
        int[] mapping = ArrayTools.createArray(origAtomCount, -1);
        for (int newInd = 0; newInd < inverseMap.length; ++newInd) {
            if (inverseMap[newInd] != -1) {
                mapping[inverseMap[newInd]] = newInd;
            }
        }
        return mapping;
    }

    /**
     * Returns null for null input. All three flags are computed on the unmodified molecule first;
     * if any is set the work is done on a clone so the stack's molecule keeps its form, otherwise
     * the same instance is returned. Steps run in a fixed order: homology deconversion,
     * multicenter expansion, superatom ungrouping.
     */
    private Molecule createMarkushDiagram(Molecule mol) {
        Molecule markushDiagram = null;
        if (mol != null) {
            boolean molHasHomologyRatom = hasHomologyRatom(mol);
            boolean molHasMulticenters = hasMulticenters(mol);
            boolean molHasSuperatomSgroup = hasSuperatomSgroup(mol);
            if (molHasHomologyRatom || molHasMulticenters || molHasSuperatomSgroup){
                markushDiagram = mol.clone();
            }else{
                markushDiagram = mol;
            }
            if(molHasHomologyRatom){
                HomologyConversionUtil.deconvertHomologies(markushDiagram,true);
            }
            if(molHasMulticenters){
                transformMulticenters(markushDiagram);
            }
            if(molHasSuperatomSgroup){
                markushDiagram.ungroupSgroups(EnumSet.of(SgroupType.SUPERATOM));
            }
        }
        return markushDiagram;
    }


    /**
     * clonecopy fills a new plain Molecule, so the layer molecule is never an RgMolecule even when
     * the union comes from one.
     */
    private Molecule makeMolecule(MoleculeGraph oldUnion) {
        Molecule newUnion = new Molecule();
        oldUnion.clonecopy(newUnion);
        return newUnion;
    }


    /**
     * Scans the graph union, so atoms in R-group members count as well as root atoms.
     */
    private boolean hasHomologyRatom(Molecule mol){
        for(MolAtom atom: mol.getGraphUnion().getAtomArray()){
            if(HomologyConversionUtil.isHomologyRatom(atom)){
               return true;
            }
        }
        return false;
    }

    /**
     * Only the S-groups returned by getSgroupArray of this molecule are checked.
     */
    private boolean hasSuperatomSgroup(Molecule markushDiagram) {
        for(Sgroup sg:markushDiagram.getSgroupArray()){
            if(sg.getSgroupType() == SgroupType.SUPERATOM){
               return true;
            }
        }
        return false;
    }

    /**
     * Rewrites every multicenter atom in place; the returned flag is ignored by
     * createMarkushDiagram.
     */
    private boolean transformMulticenters(Molecule molToProc){
        return handleMulticenters(molToProc, this::processMulticenterAtom);
    }

    /**
     * Passing FUNC_TRUE turns the same traversal into a read-only test, since that function
     * changes nothing.
     */
    private boolean hasMulticenters(Molecule molToProc){
        return handleMulticenters(molToProc, FUNC_TRUE);
    }

    /**
     * For an RgMolecule the root and every member of every R-group are visited, and the flags are
     * ORed; any other molecule is handled as a whole.
     */
    private boolean handleMulticenters(Molecule molToProc, BiFunction<Molecule, MolAtom, Boolean> functionality){
        boolean hasMulticenters = false;
        if (molToProc instanceof RgMolecule) {
            RgMolecule rgMol = (RgMolecule) molToProc;
            hasMulticenters = handleMulticentersInMol(rgMol.getRoot(), functionality);
            for(int r = 0; r < rgMol.getRgroupCount(); ++r){
                for(int rM = 0; rM < rgMol.getRgroupMemberCount(r); ++rM){
                    hasMulticenters |= handleMulticentersInMol(rgMol.getRgroupMember(r, rM), functionality);
                }
            }
        }else{
            hasMulticenters = handleMulticentersInMol(molToProc, functionality);
        }
        return hasMulticenters;
    }

    /**
     * Iterates over a copy of the atom list because processMulticenterAtom can remove atoms while
     * the loop runs. The flag is overwritten per atom rather than ORed, but both functions passed
     * here always return true, so the result is true exactly when some atom has number 137.
     */
    private boolean handleMulticentersInMol(Molecule molToProc, BiFunction<Molecule, MolAtom, Boolean> functionality) {
        boolean hasMultipos = false;
        for(MolAtom multiCenterA:new ArrayList<>(molToProc.atoms())){
            // 137: multicenter atom
            if(multiCenterA.getAtno() == 137){
                hasMultipos = functionality.apply(molToProc, multiCenterA);
            }
        }
        // The valence check runs only after a real rewrite; the test relies on identity with the
        // FUNC_TRUE field, which hasMulticenters passes as that same object.
        if(hasMultipos && functionality != FUNC_TRUE){
            molToProc.valenceCheck();
        }
        return hasMultipos;
    }

    /**
     * Relabels the atom as a pseudo atom with the MULTIPOS_PSEUDO alias, then bonds every atom of
     * its containing multicenter S-group. Without a coordinate bond, the pseudo atom itself gets a
     * single bond to each S-group atom. With one, the other end of that bond gets a coordinate
     * bond to each S-group atom, after which the pseudo atom is removed and the S-group ungrouped.
     * If several coordinate bonds exist, the last one scanned is used.
     */
    private boolean processMulticenterAtom(Molecule molToProc, MolAtom multiCenterA) {
        int bondType = MolBond.SINGLE;
        // turn the multicenter atom into a pseudo atom (136)
        multiCenterA.setAtno(136);
        multiCenterA.setAliasstr(MULTIPOS_PSEUDO);
        boolean isCoord = false;
        MolAtom bondOtherEnd = multiCenterA;
        for(int b = 0; b < multiCenterA.getBondCount(); ++b){
            // 9: coordinate bond
            if(multiCenterA.getBond(b).getType() == MolBond.COORDINATION){
                isCoord = true;
                bondOtherEnd = multiCenterA.getBond(b).getOtherAtom(multiCenterA);
                bondType = MolBond.COORDINATION;
            }
        }
        // Example: a multicenter atom coordinated to a metal, with a five-atom S-group, leaves
        // five new metal–ring coordinate bonds and no multicenter atom.
        MulticenterSgroup msg = molToProc.findContainingMulticenterSgroup(multiCenterA);
        for(int msgI = 0; msgI < msg.getAtomCount(); ++msgI){
            MolAtom msgA = msg.getAtom(msgI);
            MolBond bond = new MolBond(bondOtherEnd, msgA, bondType);
            molToProc.add(bond);
        }
        if(isCoord){
            molToProc.removeAtom(multiCenterA);
            molToProc.ungroupSgroup(msg);
        }
        return true;
    }

    /**
     * Alias that marks converted multicenter atoms left in the diagram as pseudo atoms.
     */
    final String MULTIPOS_PSEUDO = "multipos_multicenter";
    /**
     * Kept as one field instance because handleMulticentersInMol tells the read-only pass apart by
     * reference comparison.
     */
    private final BiFunction<Molecule, MolAtom, Boolean> FUNC_TRUE = (mol, atom) -> true;

    /**
     * Compares pseudo atoms.
     * If the parent comparison succeeds and the search type is 5,
     * the HomologyProperties of the two atoms are compared as well.
     * @param queryAlias the alias of the pseudo atom in the query molecule
     * @param targetAlias the alias of the pseudo atom in the target molecule
     * @param queryAtom the index of the queryAtom
     * @param targetAtom  the index of the targetAtom
     * @return true if the atoms are compatible
     */
    @Override
    protected boolean comparePseudoAtoms(String queryAlias, String targetAlias, final int queryAtom, final int targetAtom) {
        if (!super.comparePseudoAtoms(queryAlias, targetAlias, queryAtom, targetAtom)) {
            return false;
        }
        if (searchOptionsAlgOnly.getSearchType() == 5) {
            // Both property objects are built from the search-data atoms at the given inner
            // indexes, and their equality alone decides the result.
            final HomologyProperties qProp = new HomologyProperties(querySearchData.getAtom(queryAtom));
            final HomologyProperties tProp = new HomologyProperties(targetSearchData.getAtom(targetAtom));
            return qProp.equals(tProp);
        }
        return true;
    }

    /**
     * Uses the same hydrogen mode for query and target, whatever isAllHydrogensNeeded says.
     */
    @Override
    protected HydrogenInitModes selectInitMode(boolean isAllHydrogensNeeded) {
        final HydrogenInitMode im = HydrogenInitMode.INITMODE_SPECIAL_HYDROGENS_ONLY;
        return new HydrogenInitModes(im, im);
    }

    /**
     * Rewrites stereo model 3 to 0 on the options object from getSearchOptions; every other value
     * is left unchanged.
     */
    @Override
    protected void selectStereoModel() {
        final MolSearchOptions mso = getSearchOptions();
        if (mso.getStereoModel() == 3) {
            mso.setStereoModel(0);
        }
    }

    /**
     * The Markush comparator is added after the inherited ones, so an atom pair must pass all of
     * them.
     */
    @Override
    protected void createMolComparators() {
        super.createMolComparators();
        addComparator(new MarkushPerfectComparator());
    }

    /**
     * Set before super.initSearch so the initialisation sees it; checkRatomAttachmentOrder indexes
     * queryMarkushDiagram by hit position, which relies on hit positions following query atom
     * order.
     */
    @Override
    protected void initSearch() throws SearchException {
        searchOptionsAlgOnly.setKeepQueryOrder(true);
        super.initSearch();
    }

    /**
     * The chosen path only produces indexes in SEARCHER_INPUT terms, so the hit is then restored
     * to original indexes.
     */
    @Override
    protected SearchHit findFirst0() throws SearchException {
        if (logger.isLoggable(Level.DEBUG)) {
            logger.log(Level.DEBUG, "Markush duplicate search started.");
        }
        SearchHit hit = isLargeSearch() ? findLargeHit() : super.findFirst0();
        return restoreHitIndexesTransformation(hit);
    }

    /**
     * Runs only for a non-null hit when a hit array is wanted; otherwise the hit is returned
     * unchanged. For each original query atom it finds its converted index, takes that row of the
     * group hit and maps its target indexes back to the original target layer.
     */
    private SearchHit restoreHitIndexesTransformation(SearchHit hit) {
        if (hit != null && isHitArrayNeeded) {
            MolStackMapper fwdMapQ = queryMolStack.getMapper(MolStack.LayerName.SEARCHER_ORIG_INPUT, MolStack.LayerName.SEARCHER_INPUT);
            MolStackMapper bwdMapT = targetMolStack.getMapper(MolStack.LayerName.SEARCHER_INPUT, MolStack.LayerName.SEARCHER_ORIG_INPUT);
            // A large-search hit is a root hit, so its size is the root atom count of the original
            // query rather than the whole layer.
            int hitSize = !isLargeSearch() ? fwdMapQ.getSourceLayerSize() : ((RgMolecule) queryMolStack
                    .getMol(MolStack.LayerName.SEARCHER_ORIG_INPUT).asMolecule()).getRoot().getAtomCount();
            int[][] restoredGroupHit = new int[hitSize][];
            // Arrays.fill stores one shared one-element array in every slot; this is harmless
            // because slots are replaced, never written into, and original query atoms with no
            // converted counterpart keep this marker.
            Arrays.fill(restoredGroupHit, ArrayTools.createArray(1, -2147483646));
            for (int qOrig = 0; qOrig < restoredGroupHit.length; ++qOrig) {
                int qTr = fwdMapQ.getIndex(qOrig);
                if (qTr != -1) {
                    int[] atomHitTr = hit.getGroupHit()[qTr];
                    // Rows containing any negative value are copied as they are, because negatives
                    // are not indexes the backward mapper could translate. Example: qOrig 4 maps
                    // to qTr 3, whose row [7] becomes the original target index of converted atom
                    // 7.
                    restoredGroupHit[qOrig] = Arrays.stream(atomHitTr).anyMatch(ah -> ah < 0) ? atomHitTr : bwdMapT.getIndexes(atomHitTr);
                }
            }
            return new SearchHit(restoredGroupHit);
        }
        return hit;
    }

    /**
     * Handles only the case where both diagrams are R-group molecules and throws otherwise. The
     * R-group layout must agree, the roots must match, and then member j of group i in the query
     * must match member j of group i in the target, so a reordered but otherwise equal member list
     * fails.
     */
    private SearchHit findLargeHit() throws SearchException {
        final BaseMolSearch largeSearcher = initLargeSearcher();
        if (logger.isLoggable(Level.DEBUG)) {
            logger.log(Level.DEBUG, "Large search started.");
        }

        if (((queryMarkushDiagram instanceof RgMolecule)) && (targetMarkushDiagram instanceof RgMolecule)) {
            RgMolecule qRgMol = (RgMolecule) queryMarkushDiagram;
            RgMolecule tRgMol = (RgMolecule) targetMarkushDiagram;
            // Cheap structural test first, so the costly searches are skipped when the layouts
            // differ.
            if (!haveSameNumberOfRgroups(qRgMol, tRgMol)) {
                return null;
            }
            if (logger.isLoggable(Level.DEBUG)) {
                logger.log(Level.DEBUG, "Checking root hit.");
            }
            largeSearcher.setQuery(qRgMol.getRoot());
            largeSearcher.setTarget(tRgMol.getRoot());
            final SearchHit rootHit = largeSearcher.findFirstHit();
            if (rootHit == null) {
                return null;
            }
            if (logger.isLoggable(Level.DEBUG)) {
                logger.log(Level.DEBUG, "Root has been hit.");
            }
            final int rgNum = qRgMol.getRgroupCount();
            for (int i = 0; i < rgNum; ++i) {
                final int rgMemNum = qRgMol.getRgroupMemberCount(i);
                for (int j = 0; j < rgMemNum; ++j) {
                    // Member positions are matched one to one; haveSameNumberOfRgroups already
                    // guarantees that index (i, j) exists on both sides.
                    largeSearcher.setQuery(qRgMol.getRgroupMember(i, j));
                    largeSearcher.setTarget(tRgMol.getRgroupMember(i, j));
                    final SearchHit memberHit = largeSearcher.findFirstHit();
                    if (memberHit != null) {
                        if (logger.isLoggable(Level.TRACE)) {
                            logger.log(Level.TRACE, "rgInd: " + i + " memberInd: " + j
                                            + " is matching.");
                        }
                    } else {
                        if (logger.isLoggable(Level.DEBUG)) {
                            logger.log(Level.DEBUG, "rgInd: " + i + " memberInd: " + j
                                    + " is not matching.");
                            // Molecule export happens only when TRACE is enabled as well, and an
                            // export failure is merely logged.
                            if (logger.isLoggable(Level.TRACE)) {
                                try {
                                    logger.log(Level.TRACE, "Query\n: "
                                            + MolExporter.exportToFormat(qRgMol.getRgroupMember(i, j), "mrv"));
                                    logger.log(Level.TRACE, "Target\n: "
                                            + MolExporter.exportToFormat(tRgMol.getRgroupMember(i, j), "mrv"));
                                } catch (IOException e) {
                                    logger.log(Level.TRACE, e.toString());
                                }
                            }
                        }
                        return null;
                    }

                }
            }
            // Member hits only confirm a match; the returned hit holds just the root mapping.
            return rootHit;
        } else {
            throw new IllegalArgumentException("Search can not handle non Rgroup molecules above size: 1000");
        }

    }

    /**
     * Beyond equal R-group counts, each position must have the same member count and the same
     * R-group id, compared in group order.
     */
    private boolean haveSameNumberOfRgroups(RgMolecule qRgMol, RgMolecule tRgMol) {
        if (qRgMol.getRgroupCount() != tRgMol.getRgroupCount()) {
            return false;
        }
        final int n = qRgMol.getRgroupCount();
        for (int i = 0; i < n; ++i) {
            if (qRgMol.getRgroupMemberCount(i) != tRgMol.getRgroupMemberCount(i) || qRgMol.getRgroupId(i) != tRgMol.getRgroupId(i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Markush handling is switched off on the options from getSearchOptions before the plain
     * BaseMolSearch is built, so roots and members are matched as ordinary molecules.
     */
    private BaseMolSearch initLargeSearcher() throws SearchException {
        final MolSearchOptions searchOptions = getSearchOptions();
        searchOptions.setMarkushEnabled(false);
        return new BaseMolSearch(searchOptions);
    }

    /**
     * All of these must hold: both diagrams are RgMolecules, both have at least one R-group, and
     * at least one is large. Before both sides are set the fields are null and the result is
     * false.
     */
    private boolean isLargeSearch() {
        return (this.targetMarkushDiagram instanceof RgMolecule) && (this.queryMarkushDiagram instanceof RgMolecule)
                && ((RgMolecule) this.targetMarkushDiagram).getRgroupCount() != 0
                && ((RgMolecule) this.queryMarkushDiagram).getRgroupCount() != 0
              && (this.targetMarkushDiagram.isLargeMolecule() || this.queryMarkushDiagram.isLargeMolecule());
    }

    /**
     * Creates MoleculeMatcher instances.
     */
    @Override
    protected void createMoleculeMatchers() {
        // The inherited matcher list is replaced by the external matchers alone, each switched to
        // the algorithm-only options.
        moleculeMatchers = new MatcherList();
        this.moleculeMatchers.addAll(this.externalMatchers);
        for (final MoleculeMatcher moleculeMatcher : this.moleculeMatchers) {
            moleculeMatcher.setSearchOptions(this.searchOptionsAlgOnly);
        }
    }

    /**
     * Checks compatibility up to the given depth, including the link node outer atoms.
     *
     * @param depth recursive depth within the Ullmann algorithm
     * @return success or not
     */
    @Override
    protected boolean isCompatibleIdx(final int depth) {
        // Short-circuits, so link-node outer atoms are checked only when the inherited
        // compatibility check passes.
        return super.isCompatibleIdx(depth) && checkLinkNodeOuterAtoms(depth);
    }

    /**
     * Checks validity of hosted NodeLink repetition atoms up to a given
     * depth.
     *
     * @param depth recursive depth within the Ullmann algorithm
     * @return success or not
     */
    private boolean checkLinkNodeOuterAtoms(int depth) {
        // Checks only query positions up to depth that are already mapped and whose maximum
        // repetition differs from 1.
        for (int i = 0; i <= depth; ++i) {
            if ((this.querySearchData.getMaxRepetitions(i) != 1) && (this.idx[i] != -1)) {
                if (!checkLinkNodeOuterAtomPair(i, this.idx[i])) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Checks validity of the first and second hosted NodeLink repetition atoms
     * in case of linkable atoms.
     *
     * @param queryAtomIndex  current query atom inner index
     * @param targetAtomIndex current target atom inner index
     * @return success or not
     */
    private boolean checkLinkNodeOuterAtomPair(final int queryAtomIndex, final int targetAtomIndex) {
        // Any missing outer atom, on either side, counts as compatible instead of a mismatch.
        final boolean retValueForNegativeIndex = true;
        final int queryOuterAtom0 = getLinkNodeOuterAtom(this.querySearchData, queryAtomIndex, 0);
        if (queryOuterAtom0 == -1) {
            return retValueForNegativeIndex;
        }
        final int queryOuterAtom1 = getLinkNodeOuterAtom(this.querySearchData, queryAtomIndex, 1);
        if (queryOuterAtom1 == -1) {
            return retValueForNegativeIndex;
        }
        final int targetOuterAtom0 = getLinkNodeOuterAtom(this.targetSearchData, targetAtomIndex, 0);
        if (targetOuterAtom0 == -1) {
            return retValueForNegativeIndex;
        }
        final int targetOuterAtom1 = getLinkNodeOuterAtom(this.targetSearchData, targetAtomIndex, 1);
        if (targetOuterAtom1 == -1) {
            return retValueForNegativeIndex;
        }
        // Each query outer atom must be unmapped or mapped to one of the two target outer atoms,
        // in either order. Example: target outer atoms 10 and 11; idx 11 or -1 passes, idx 12
        // fails.
        return canMatchAnyTargetIndex(queryOuterAtom0, targetOuterAtom0, targetOuterAtom1)
                && canMatchAnyTargetIndex(queryOuterAtom1, targetOuterAtom0, targetOuterAtom1);
    }

    /**
     * Returns the linked outer atom of the given NodeLink repetition atom.
     *
     * @param searchData    search data representation of the molecule
     * @param atomIndex     inner atom index of the repetition atom
     * @param linkNodeIndex index of the link order of the repetition atom
     * @return inner atom index of the linked outer atom
     */
    private static int getLinkNodeOuterAtom(final ReadOnlySearchData searchData, final int atomIndex, final int linkNodeIndex) {
        // Converts the inner index to the molecule's rearranged index, picks the ligand at the
        // link node's recorded position and converts the ligand's index back to an inner index;
        // atoms with no rearranged index give -1.
        final int rearrangedAtomIndex = searchData.getInnerToRearrangedMap(atomIndex);
        if (rearrangedAtomIndex < 0) {
            return -1;
        }
        final Molecule mol = searchData.getMolecule();
        final MolAtom atom = mol.getAtom(rearrangedAtomIndex);
        final MolAtom ligand = atom.getLigand(searchData.getLinkNodeOuterAtom(atomIndex, linkNodeIndex));
        final int ligandIndex = mol.indexOf(ligand);
        return searchData.getRearrangedToInnerMap(ligandIndex);
    }

    /**
     * An unmapped query atom (-1) counts as matching either target atom.
     */
    private boolean canMatchAnyTargetIndex(int queryAtomIndex, int targetAtomIndex1, int targetAtomIndex2) {
        int matchedAtomIndex = this.idx[queryAtomIndex];
        return matchedAtomIndex == -1 || matchedAtomIndex == targetAtomIndex1 || matchedAtomIndex == targetAtomIndex2;
    }

    /**
     * final check used at the end of the algorithm
     */
    @Override
    protected boolean isValidHitInner(final SearchHit hit) throws SearchException {
        // The inherited validity test must pass first; the single-hit array is then checked for
        // R-atom attachment order.
        if (!super.isValidHit(hit)) {
            return false;
        }
        return checkRatomAttachmentOrder(hit.getSingleHit());
    }

    /**
     * For each mapped query position that holds an R-atom with at least two ligands whose R-group
     * is defined in the query, the query ligand indexes mapped through the hit must equal the
     * target atom's ligand indexes in the same order. Example: ligands [3, 7] with hit[3]=12 and
     * hit[7]=9 give [12, 9]; target ligands [12, 9] pass, [9, 12] fail.
     */
    private boolean checkRatomAttachmentOrder(final int hit[]) {
        Set<Integer> rgroupIds = getDefinedRgroupIds(this.queryMarkushDiagram);
        for (int i = 0; i < hit.length; i++) {
            MolAtom queryAtom = this.queryMarkushDiagram.getAtom(i);
            // 134: R-group atom
            if ((queryAtom != null) && (queryAtom.getAtno() == 134) && rgroupIds.contains(queryAtom.getRgroup())) {
                MolAtom[] ligands = queryAtom.getLigands();
                if (ligands.length >= 2) {
                    int[] queryIndexes = getLigandIndexesInOrder(ligands, this.queryMarkushDiagram);
                    int[] targetIndexes = getLigandIndexesInOrder(this.targetMarkushDiagram.getAtom(hit[i]).getLigands(),
                            this.targetMarkushDiagram);
                    int[] mappedQueryIndexes = map(queryIndexes, hit);
                    if (!Arrays.equals(mappedQueryIndexes, targetIndexes)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Negative indexes are copied unchanged instead of being used as hit positions.
     */
    private int[] map(int[] queryIndexes, int[] hit) {
        int[] mapped = new int[queryIndexes.length];
        for (int i = 0; i < queryIndexes.length; i++) {
            mapped[i] = queryIndexes[i] >= 0 ? hit[queryIndexes[i]] : queryIndexes[i];
        }
        return mapped;
    }

    /**
     * Returns an empty set for a molecule that is not an RgMolecule, which turns the
     * attachment-order check into a no-op.
     */
    private Set<Integer> getDefinedRgroupIds(Molecule queryMolecule) {
        Set<Integer> rgroupIds = new HashSet<>();
        if (queryMolecule instanceof RgMolecule) {
            RgMolecule rgQueryMolecule = (RgMolecule) queryMolecule;
            for (int i = 0; i < rgQueryMolecule.getRgroupCount(); i++) {
                rgroupIds.add(rgQueryMolecule.getRgroupId(i));
            }
        }
        return rgroupIds;
    }

    /**
     * Keeps the ligand order returned by getLigands, since that order is what the attachment check
     * compares.
     */
    private int[] getLigandIndexesInOrder(MolAtom[] ligands, Molecule molecule) {
        int[] ret = new int[ligands.length];
        for (int j = 0; j < ligands.length; j++) {
            ret[j] = molecule.indexOf(ligands[j]);
        }
        return ret;
    }

    /**
     * Keeps per-atom arrays indexed by original atom index, rebuilt whenever the comparator gets a
     * different query or target molecule.
     */
    private class MarkushPerfectComparator extends MolComparator {

        /**
         * Paired query/target arrays: R-group number, repeating-unit label string and attachment
         * orders for each atom.
         */
        int[] qRgNo = null, tRgNo = null;
        String[] qSg = null, tSg = null;
        int[][] qAtt = null, tAtt = null;

        @Override
        public boolean compareAtoms(int queryAtomIndex, int targetAtomIndex) {
            // Inner indexes are translated to original indexes for the array lookups, but
            // repetition bounds are read from search data by inner index. Labels compare
            // case-insensitively; attachment arrays must match element by element.
            int origQueryIndex = getOrigQueryAtom(queryAtomIndex);
            int origTargetIndex = getOrigTargetAtom(targetAtomIndex);
            return qRgNo[origQueryIndex] == tRgNo[origTargetIndex]
                    && qSg[origQueryIndex].equalsIgnoreCase(tSg[origTargetIndex])
                    && (querySearchData.getMaxRepetitions(queryAtomIndex) == targetSearchData
                            .getMaxRepetitions(targetAtomIndex))
                    && (querySearchData.getMinRepetitions(queryAtomIndex) == targetSearchData
                            .getMinRepetitions(targetAtomIndex))
                    && compareSubArrays(qAtt, tAtt, origQueryIndex, origTargetIndex);
        }

        /**
         * Two non-null tables are compared row by row; otherwise the result is true only when both
         * are null.
         */
        private boolean compareSubArrays(int[][] qArrayArray, int[][] tArrayArray, int q, int t) {
            if (qArrayArray != null && tArrayArray != null) {
                return Arrays.equals(qArrayArray[q], tArrayArray[t]);
            }
            return qArrayArray == tArrayArray;
        }

        @Override
        public void setQuery(Molecule q) {
            // Rebuilding is skipped for the same query object; the arrays are sized by the query's
            // atom count but filled from the Markush diagrams.
            if (q != query) {
                super.setQuery(q);
                qRgNo = getRgroupNumbers(MarkushDuplicateSearch.this.queryMarkushDiagram, query.getAtomCount());
                qSg = getSgroupProperties(MarkushDuplicateSearch.this.queryMarkushDiagramNonConv, query.getAtomCount());
                qAtt = getAttachmentNumbers(MarkushDuplicateSearch.this.queryMarkushDiagram, query.getAtomCount());
            }
        }

        @Override
        public void setTarget(Molecule t) {
            if (t != target) {
                super.setTarget(t);
                // A null target leaves the previous target arrays in place.
                if (target != null) {
                    tRgNo = getRgroupNumbers(MarkushDuplicateSearch.this.targetMarkushDiagram, target.getAtomCount());
                    tSg = getSgroupProperties(MarkushDuplicateSearch.this.targetMarkushDiagramNonConv, target.getAtomCount());
                    tAtt = getAttachmentNumbers(MarkushDuplicateSearch.this.targetMarkushDiagram, target.getAtomCount());
                }
            }
        }

        /**
         * Reads each atom's attachment orders from MolImportUtil; used for the query diagram as
         * well, despite the parameter name.
         */
        private int[][] getAttachmentNumbers(Molecule targetMarkushDiagram, final int atomCount) {
            final int[][] att = new int[atomCount][];
            for (int i = 0; i < atomCount; ++i) {
                att[i] = MolImportUtil.getAttachmentOrders(targetMarkushDiagram.getAtom(i));
            }
            return att;
        }

        /**
         * Returns Rgroup number for each atom of the given molecule.
         *
         * @param m molecule
         * @return array of Rgroup numbers
         */
        private int[] getRgroupNumbers(Molecule m, final int atomCount) {
            // Lays out root atoms first, marked -2, then each member's atoms in group and member
            // order, marked with their R-group id. Example: a 5-atom root, two members of group id
            // 1 with 2 and 3 atoms, and one 1-atom member of id 2 give five -2 entries, five 1
            // entries and one 2; atomCount must cover the total.
            final int[] rgNums = new int[atomCount];
            int totalAtoms = 0;

            Molecule root;

            if (m instanceof RgMolecule) {
                root = ((RgMolecule) m).getRoot();
            } else {
                root = m;
            }

            totalAtoms += setMolRno(rgNums, root, 0, -2);

            if (m instanceof RgMolecule) {
                final RgMolecule rgm = (RgMolecule) m;
                final int rgroupCount = rgm.getRgroupCount();

                for (int i = 0; i < rgroupCount; ++i) {
                    final int id = rgm.getRgroupId(i);
                    final int rgroupMemberCount = rgm.getRgroupMemberCount(i);
                    for (int j = 0; j < rgroupMemberCount; ++j) {
                        final Molecule rdef = rgm.getRgroupMember(i, j);
                        totalAtoms += setMolRno(rgNums, rdef, totalAtoms, id);
                    }
                }
            }

            return rgNums;
        }

        /**
         * Sets Rgroup number to an array.
         *
         * @param rgNums
         *            output array of Rgroup numbers
         * @param m
         *            input molecule
         * @param startIdx
         *            start index in the array
         * @param rgNo
         *            Rgroup number
         * @return number of atoms
         */
        private int setMolRno(final int[] rgNums, final Molecule m, final int startIdx, final int rgNo) {
            // Returning the count lets the caller move its offset past this molecule.
            final int atomCount = m.getAtomCount();
            for (int j = 0; j < atomCount; ++j) {
                rgNums[startIdx + j] = rgNo;
            }
            return atomCount;
        }

        /**
         * Returns sort of concatenated SGroup labels (SRU only) for an atom.
         *
         * @param m molecule
         * @param aCount number of atoms
         * @return concatenated SGroup labels for each atom
         */
        private String[] getSgroupProperties(Molecule m, final int aCount) {
            // Only repeating-unit S-groups that PolymerUtil does not treat as polymer S-groups
            // count. An atom's label is its S-group labels (subscript plus connectivity) sorted
            // and joined, followed by their count.
            final String[] ret = new String[aCount];
            final ArrayList<Sgroup> sgl = new ArrayList<Sgroup>();
            for (int i = 0; i < m.getSgroupCount(); ++i) {
                final Sgroup sg = m.getSgroup(i);
                if (sg instanceof RepeatingUnitSgroup && !PolymerUtil.isPolymerSgroup(sg)) {
                    sgl.add(m.getSgroup(i));
                }
            }
            final Sgroup[] sg = new Sgroup[sgl.size()];
            sgl.toArray(sg);

            for (int j = 0; j < aCount; ++j) {
                final MolAtom ma = m.getAtom(j);
                final ArrayList<String> sgroupLabels = new ArrayList<String>();
                for (int i = 0; i < sg.length; ++i) {
                    if (sg[i].hasAtom(ma)) {
                        // Example: an atom in S-groups labelled "nht" and "mht" gets "mhtnht2".
                        sgroupLabels.add(sg[i].getSubscript() + sg[i].getConnectivity());
                    }
                }

                // Atoms in no counted S-group get the empty string, so compareAtoms never calls
                // equalsIgnoreCase on null.
                ret[j] = "";
                if (sgroupLabels.size() > 0) {
                    Collections.sort(sgroupLabels);
                    for (int i = 0; i < sgroupLabels.size(); ++i) {
                        ret[j] += sgroupLabels.get(i);
                    }
                    ret[j] += sgroupLabels.size();
                }
            }
            return ret;
        }
    }

  static final System.Logger logger =  System.getLogger(MarkushDuplicateSearch.class.getName());

  /**
   * Property key written by markOrigIndexes, read back in setSearcherInputLayer and removed by
   * unmarkOrigIndexes.
   */
  private static final String ORIG_INDEX_PROP = "ORIG_INDEX";
}
