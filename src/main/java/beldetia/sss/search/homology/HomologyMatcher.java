/*
 * Matches one homology (generic group) atom of a query or target structure against atoms of the
 * opposite structure during substructure search. A static factory reads the atom's alias, picks a
 * concrete matcher for the named group, then attaches the atom and its property set. Each matcher
 * keeps cores of candidate atoms (criticalParts) and grows optional atoms around them in
 * expandCritical, recording for each optional atom the neighbor it was reached from and the border
 * atoms where growth stopped. As the search approves or rejects mappings, add and prohibitMatching
 * narrow the per-atom homology map held by HomologySGSearch, and finalCheck and the property
 * checks decide whether the remaining mapping still meets the group's properties. A static table
 * of parent and child groups decides which homology types may match each other under the
 * translation options.
 */
package beldetia.sss.search.homology;

import beldetia.common.util.ArrayTools;
import beldetia.common.util.IntVector;
import beldetia.common.util.TernaryBoolean;
import beldetia.enumeration.homology.HomologyGroup;
import beldetia.enumeration.homology.HomologyProperties;
import beldetia.enumeration.homology.HomologyPropertyChecker;
import beldetia.enumeration.homology.HomologyPropertyStructureClassifier;
import beldetia.sss.search.HomologySGSearch;
import beldetia.sss.search.MolSearchOptions;
import beldetia.sss.search.homology.atomic.ActinideMatcher;
import beldetia.sss.search.homology.atomic.AlkaliMetalMatcher;
import beldetia.sss.search.homology.atomic.AnyAtomMatcher;
import beldetia.sss.search.homology.atomic.HalogenMatcher;
import beldetia.sss.search.homology.atomic.LanthanideMatcher;
import beldetia.sss.search.homology.atomic.MetalMatcher;
import beldetia.sss.search.homology.atomic.OtherMetalMatcher;
import beldetia.sss.search.homology.atomic.TransitionMetalMatcher;
import beldetia.sss.search.model.DirectedEdge;
import beldetia.sss.search.model.ReadOnlySearchData;
import beldetia.sss.search.options.HomologyTranslationOption;
import beldetia.sss.search.util.EmptyArrays;
import beldetia.struc.MolAtom;
import beldetia.struc.PeriodicSystem;

import java.util.Arrays;
import java.util.Optional;
import java.util.function.Function;

/**
 * Implements the structure classifier through the matchable atoms of a critical part, so property
 * checkers count atoms and bonds only among atoms still mapped to this group.
 */
public abstract class HomologyMatcher implements HomologyPropertyStructureClassifier {

    /**
     * Used only for trace output when an atom's mapping to this group is cleared.
     */
    private static final System.Logger logger = System.getLogger(HomologyMatcher.class.getName());
    /**
     * Only an unhomologic substituent can intervene between the initial atom and the critical chain. 
     */
    private static final boolean FLEXIBLE_STRAIGHT_DEF = true;
    /**
     * Returned by lookups when an atom or part is absent; also the value homologyType starts with.
     */
    private static final int NOT_FOUND_INDEX = -1;
    /**
     * Tells checkLazyInitProperties and checkTextNotes which step calls them: add passes ADD,
     * prohibitMatching passes PROHIBIT and finalCheck passes FINAL; in checkTextNotes EXPANSION
     * selects the minimum-occurrence note check and FINAL the contains check.
     */
    protected enum PropertyCheckingStage{
        ADD,
        EXPANSION,
        PROHIBIT,
        FINAL
    }
    /**
     * The index of the homology group on the query/target side
     */
    protected final int hgIndex;
    /**
     * Search state for both sides: the per-atom homology map, neighbor lists and bond data are
     * read and changed through it.
     */
    protected final HomologySGSearch homologySGSearch;
    /**
     * Set by setProperties; left empty when the translation option for this side is NONE.
     */
    protected HomologyProperties homologyProperties = null;
    /**
     * Computed once in setProperties; when true, isInitialAtom rejects every start atom.
     */
    private boolean hasNonApplicableProperties;
    /**
     * Structure and atom index this matcher was created for; setAtom fills them before
     * setProperties reads the alias through them.
     */
    private ReadOnlySearchData searchData;
    private int atomIndex;
    /**
     * Stays -1 unless changed elsewhere; isMatchingOnSameHg compares it with the cached type of an
     * atom on the other side.
     */
    protected int homologyType = NOT_FOUND_INDEX;
    /**
     * True when the homology atom sits on the query side; the atoms examined by the matching
     * methods then come from the opposite side (!isQuery).
     */
    protected final boolean isQuery;
    /**
     * One row per core, each listing atoms of the opposite structure; row i pairs with row i of
     * optionalParts, innerNeighbor and borderAtoms.
     */
    protected int[][] criticalParts = null;
    /**
     * optionalParts[i][k] is an atom reached from core i and innerNeighbor[i][k] the atom it was
     * reached from; a negative value v there stands for core atom -v-1, e.g. -4 means atom 3.
     */
    protected int[][] optionalParts = null;
    protected int[][] innerNeighbor = null;
    /**
     * Atoms where expandCritical stopped growing core i; entries may use the same negative
     * encoding for core atoms.
     */
    protected int[][] borderAtoms = null;
    /**
     * Work stack of expandCritical, replaced by a new vector on each call.
     */
    protected IntVector toProcessExp = null;
    /**
     * When true, a branch that meets a blocking atom keeps its optional atoms and the parent
     * becomes a border; when false, the branch is rolled back and the core atom becomes the
     * border.
     */
    protected boolean ligandOnOptional = true;
    /**
     * When true, add keeps alternative cores instead of clearing them.
     */
    protected boolean neighboringCritical = false;
    /**
     * initialChainCheck and latterBranchingCheck are chosen by setProperties from the branching
     * property.
     */
    protected boolean initialChainCheck = false;
    protected boolean latterBranchingCheck = false;
    /**
     * Holds the query atom's integer "H" query property; stays empty on the target side.
     */
    protected Optional<Integer> HProperty = Optional.empty();
    
    /**
     * Check, if M and Q is compatible on atom level when atoms are connected with an unknown bond.
     *
     * @param externallyConnectingBonds contains M and Q index of the atoms that connect the two elements
     * @return true, when M and Q respects the property sets when connected with an unknown bond.
     */
    public boolean checkExternalConnections(DirectedEdge[] externallyConnectingBonds) {
        // Returns true for every input at this level.
        return true;
    }
    
    /**
     * Side and index are stored before initHProperty, which reads the homology atom through them.
     */
    protected HomologyMatcher(int hgIdx, HomologySGSearch homologySGSearch, boolean isQuery) {
        this.hgIndex = hgIdx;
        this.homologySGSearch = homologySGSearch;
        this.isQuery = isQuery;
        initHProperty();
    }
    
    private void initHProperty() {
        // Target-side matchers keep HProperty empty, so isHPropOK accepts every atom for them.
        if (!isQuery) {
            return;
        }
        MolAtom atom = getHomologyAtom();        
        HProperty = Optional.of( atom.getQPropAsInt("H") );
    }

    /**
     * @return the atom of the current homology atom
     */
    MolAtom getHomologyAtom() {
        // Reads the atom from the homology atom's own side, unlike most lookups here, which use
        // the opposite side.
        ReadOnlySearchData searchData = homologySGSearch.getSearchData(isQuery);
        return searchData.getAtom(hgIndex);
    }
    
    /**
     * Homology data of this matcher's own side; used when counting ring bonds.
     */
    protected HomologySGSearch.HomologySGSearchData getHomologySgSearchData() {
        return isQuery
                ? homologySGSearch.getHomologySGSearchQueryData()
                : homologySGSearch.getHomologySGSearchTargetData();
    }

    /**
     * Homology data of the opposite side; allowOnlyHGMap uses it to tell whether an atom there is
     * itself a homology atom.
     */
    protected HomologySGSearch.HomologySGSearchData getOtherHomologySgSearchData() {
        return isQuery 
                ? homologySGSearch.getHomologySGSearchTargetData()
                : homologySGSearch.getHomologySGSearchQueryData();
    }

    /**
     * Creates the according @HomologyMatcher for a homology atom
     *
     * @param searchData contains the data to be matched
     * @param hgIdx the index of the homology atom
     * @param searchObj the actual search object
     * @param isQuery indicates if the given structure is the Q side
     * @return a {@link HomologyMatcher matcher} object responsible for the matching involving  the given object
     */
    public static HomologyMatcher createMatcher(ReadOnlySearchData searchData, int hgIdx, HomologySGSearch searchObj, boolean isQuery) {
        // A negative index is rejected before any lookup.
        if (hgIdx < 0) {
            throw new IllegalArgumentException("Invalid atom index given on HomologyMatcher creation.");
        }
        // Removes every space from the alias, scanning backward so deletions do not shift
        // unvisited characters; e.g. "a b c" becomes "abc" before HomologyGroup.get.
        StringBuilder sb = new StringBuilder();
        sb.append(searchData.getAliasStr(hgIdx));
        for (int sIndex = sb.length() - 1; sIndex >= 0; sIndex--) {
            if (' ' == sb.charAt(sIndex)) {
                sb.deleteCharAt(sIndex);
            }
        }
        String pseudoStr = sb.toString();
        HomologyMatcher matcher = createMatcher(hgIdx, searchObj, isQuery, HomologyGroup.get(pseudoStr));
        // An alias that names no known group yields no matcher.
        if (matcher == null) {
            return null;
        }

        if (matcher != null) {
            MolSearchOptions opts = searchObj.getSearchOptions();
            // Query atoms use the narrow translation option and target atoms the broad one; NONE
            // leaves the property set empty, so no property restricts matching.
            HomologyTranslationOption translation = isQuery ? opts.getHomologyNarrowTranslation() : opts.getHomologyBroadTranslation();
            boolean checkProps = translation != HomologyTranslationOption.NONE;
            HomologyProperties prop = 
                checkProps ? new HomologyProperties(searchData.getPropertySet(hgIdx)) : new HomologyProperties();
            // setAtom must run before setProperties, which reads the alias through the stored
            // search data and atom index.
            matcher.setAtom(searchData, hgIdx);
            matcher.setProperties(prop);
        }

        return matcher;
    }

    /**
     * Maps each group to its matcher class. The cyclic hetero groups share three classes and
     * differ by the TernaryBoolean argument: UNKNOWN for the plain group, TRUE for the FUSED_
     * variants and FALSE for the MONO_ variants. ANY_GROUP and UNKNOWN_GROUP share one matcher;
     * any other group gets null.
     */
    private static HomologyMatcher createMatcher(int hgIdx, HomologySGSearch searchObj, boolean isQuery, HomologyGroup hg) {
        if (hg == null) {
            return null;
        }
        HomologyMatcher matcher;
        switch (hg) {
            case ALKYL:
                matcher = new AlkylMatcher(hgIdx, searchObj, isQuery);
                break;
            case ALKENYL:
                matcher = new AlkenylMatcher(hgIdx, searchObj, isQuery);
                break;
            case ALKYNYL:
                matcher = new AlkynylMatcher(hgIdx, searchObj, isQuery);
                break;
            case CARBON_TREE:
                matcher = new CarbonChainMatcher(hgIdx, searchObj, isQuery);
                break;
            case HETERO_SUBSTITUTED_ALKYL:
                matcher = new HeteroSubstitutedAlkylMatcher(hgIdx, searchObj, isQuery);
                break;
            case HYDROXY_ALKYL:
                matcher = new HydroxyAlkylMatcher(hgIdx, searchObj, isQuery);
                break;
            case HALO_ALKYL:
                matcher = new HaloAlkylMatcher(hgIdx, searchObj, isQuery);
                break;
            case CYCLYL:
                matcher = new CyclylMatcher(hgIdx, searchObj, isQuery);
                break;
            case ARYL:
                matcher = new ArylMatcher(hgIdx, searchObj, isQuery);
                break;
            case CARBO_CYCLYL:
                matcher = new CarboCyclylMatcher(hgIdx, searchObj, isQuery);
                break;
            case CARBO_ARYL:
                matcher = new CarboArylMatcher(hgIdx, searchObj, isQuery);
                break;
            case CARBO_ALICYCLYL:
                matcher = new CarboAlicyclylMatcher(hgIdx, searchObj, isQuery);
                break;
            case HETERO_CYCLYL:
                matcher = new HeteroCyclylMatcher(hgIdx, searchObj, isQuery, TernaryBoolean.UNKNOWN);
                break;
            case HETERO_ARYL:
                matcher = new HeteroArylMatcher(hgIdx, searchObj, isQuery, TernaryBoolean.UNKNOWN);
                break;
            case HETERO_ALICYCLYL:
                matcher = new HeteroAlicyclylMatcher(hgIdx, searchObj, isQuery, TernaryBoolean.UNKNOWN);
                break;
            case FUSED_HETERO_CYCLYL:
                matcher = new HeteroCyclylMatcher(hgIdx, searchObj, isQuery, TernaryBoolean.TRUE);
                break;
            case FUSED_HETERO_ARYL:
                matcher = new HeteroArylMatcher(hgIdx, searchObj, isQuery, TernaryBoolean.TRUE);
                break;
            case FUSED_HETERO_ALICYCLYL:
                matcher = new HeteroAlicyclylMatcher(hgIdx, searchObj, isQuery, TernaryBoolean.TRUE);
                break;
            case HETERO_MONO_CYCLYL:
                matcher = new HeteroCyclylMatcher(hgIdx, searchObj, isQuery, TernaryBoolean.FALSE);
                break;
            case HETERO_MONO_ARYL:
                matcher = new HeteroArylMatcher(hgIdx, searchObj, isQuery, TernaryBoolean.FALSE);
                break;
            case HETERO_MONO_ALICYCLYL:
                matcher = new HeteroAlicyclylMatcher(hgIdx, searchObj, isQuery, TernaryBoolean.FALSE);
                break;
            case ANY_ATOM:
                matcher = new AnyAtomMatcher(hgIdx, searchObj, isQuery);
                break;
            case HALOGEN:
                matcher = new HalogenMatcher(hgIdx, searchObj, isQuery);
                break;
            case METAL:
                matcher = new MetalMatcher(hgIdx, searchObj, isQuery);
                break;
            case ALKALI_METAL:
                matcher = new AlkaliMetalMatcher(hgIdx, searchObj, isQuery);
                break;
            case TRANSITION_METAL:
                matcher = new TransitionMetalMatcher(hgIdx, searchObj, isQuery);
                break;
            case LANTHANIDE:
                matcher = new LanthanideMatcher(hgIdx, searchObj, isQuery);
                break;
            case ACTINIDE:
                matcher = new ActinideMatcher(hgIdx, searchObj, isQuery);
                break;
            case OTHER_METAL:
                matcher = new OtherMetalMatcher(hgIdx, searchObj, isQuery);
                break;
            case RING_SEGMENT:
                matcher = new RingSegmentMatcher(hgIdx, searchObj, isQuery);
                break;
            case ANY_GROUP:
            case UNKNOWN_GROUP:
                matcher = new AnyGroupMatcher(hgIdx, searchObj, isQuery);
                break;
            default:
                matcher = null;
        }
        return matcher;
    }

    private void setAtom(ReadOnlySearchData searchData, int atomIndex) {
        this.searchData = searchData;
        this.atomIndex = atomIndex;
    }

    /**
     * Decides how branching is checked. Because isFlexibleStraightDef returns true,
     * initialChainCheck is never set here and any non-null branching sets latterBranchingCheck;
     * the Markush bond count is read only when branching is STRAIGHT.
     */
    protected void setProperties(HomologyProperties prop) {
        this.homologyProperties = prop;
        if (prop.getBranching() != null) {
            if (prop.getBranching() == HomologyProperties.BranchingType.STRAIGHT
                    && homologySGSearch.getMarkushBondCount(hgIndex, isQuery) < 3 && !isFlexibleStraightDef()) {
                this.initialChainCheck = true;
            } else {
                this.latterBranchingCheck = true;
            }
        }
        // Needs searchData and atomIndex from setAtom; the alias decides which properties do not
        // apply to this group.
        this.hasNonApplicableProperties = 
            HomologyPropertyChecker.hasNonApplicableProperties(homologyProperties, searchData.getAliasStr(atomIndex));
    }

    /**
     * @param atomNum The atom type of the matched structure
     * @param atomIdx The atom index of the matched structure
     * @return true if the concerning atom is an acceptable start point of a
     * HomologyGroup match attempt
     */
    public boolean isInitialAtom(int atomNum, int atomIdx) {

        // A candidate with more than two bonds on the opposite side cannot start a straight chain;
        // skipped while isFlexibleStraightDef returns true.
        if (initialChainCheck && !isFlexibleStraightDef()) {
            if (homologySGSearch.getBondCount(atomIdx, !isQuery) > 2) {
                return false;
            }
        }
        // Any failing check below rejects the candidate as a start atom.
        if (hasNonApplicableProperties) {
            return false;
        }
        if (!isAtomTypeConsistentWithProperties(atomNum)) {
            return false;
        }

        if( !isHPropOK(atomIdx) ) {
            return false;
        }

        return true;
    }

    /**
     * @param atomIdx atom index on the other side
     * @return true if atom has the required H property
     */
    private boolean isHPropOK(int atomIdx) {
        
        // Empty on the target side: no hydrogen limit.
        if (HProperty.isEmpty()) {
            return true;
        }
        
        int hCount = homologySGSearch.getSearchData(!isQuery).getHCount(atomIdx);
        // Only a property value of 0 restricts: the candidate must then carry no hydrogens.
        // Example: property 0 with hCount 2 gives false; property 1 with hCount 2 gives true.
        return !HProperty.get().equals(0) || hCount <= 0;
        
    }

    /**
     * Assumption: some property types require the homology group structure itself 
     * but some doesn't require any real structure on that position
     * so it is enough to check the existence of these properties this way
     *
     * @return false either if the atom itself is not acceptable or not possible
     * the "real" structure exist by the disjoint carbon and hydrogen properties
     */
    boolean isAtomTypeConsistentWithProperties(int atomNum) {

        // A type constraint whose maximum is 0 forbids this atom type outright.
        if (homologyProperties.getAtomTypeConstraint(atomNum) != null
                && homologyProperties.getAtomTypeConstraint(atomNum).max() == 0) {
            return false;
        }
        if(!checkHeteroAtomsNotDefinedElsewhereProperty(atomNum)){
            return false;
        }
        if(!checkAllHeteroAtomsProperty(atomNum)){
            return false;
        }
        return true;
    }

    /**
     * Rejects a non-C/H atom that has no generic constraint of its own when undefined hetero atoms
     * may number at most 0.
     */
    private boolean checkHeteroAtomsNotDefinedElsewhereProperty(int atomNum) {
        if (isNotCarbonOrHydrogen(atomNum)
                && homologyProperties.getNumberOfUndefinedHeteroAtoms() != null
                && !homologyProperties.getAtomTypesWithGenericConstraint().contains(atomNum)
                && homologyProperties.getNumberOfUndefinedHeteroAtoms().max() == 0) {
            return false;
        }
        return true;
    }

    /**
     * Rejects any non-C/H atom when the total hetero atom count may be at most 0.
     */
    private boolean checkAllHeteroAtomsProperty(int atomNum) {
        if (isNotCarbonOrHydrogen(atomNum)
                && homologyProperties.getNumberOfAllHeteroAtoms() != null
                && homologyProperties.getNumberOfAllHeteroAtoms().max() == 0) {
            return false;
        }
        return true;
    }

    /**
     * 6 and 1 are the atomic numbers of carbon and hydrogen.
     */
    private boolean isNotCarbonOrHydrogen(int atomNum) {
        return atomNum != 6 && atomNum != 1;
    }

    /**
     * Based on the original homology group structures(critical) this function
     * builds up the optional part of them.
     *
     * @param i the index of one of the critical part
     */
    protected void expandCritical(int i) {

        // Depth-first walk from every neighbor of every atom of core i. nodes and nodeParents
        // collect optional atoms and their parents in step; branchAtomNum counts how many were
        // added since the current starting neighbor, so that branch alone can be rolled back.
        IntVector nodes = new IntVector();
        IntVector nodeParents = new IntVector();
        IntVector borderAtomV = new IntVector();
        toProcessExp = new IntVector();
        IntVector toProcessParents = new IntVector();

        for (int c = 0; c < criticalParts[i].length; c++) {
            int critA = criticalParts[i][c];
            // Core atoms are pushed as parents in negative form so they can be told apart from
            // optional atoms: atom 0 becomes -1, atom 5 becomes -6.
            int critAMinus = -critA - 1;
            int[] neighV = homologySGSearch.getNeighbors(critA, !isQuery);
            for (int neighI = 0; neighI < neighV.length; neighI++) {
                int branchAtomNum = 0;
                // Each neighbor starts a fresh branch with empty stacks.
                toProcessExp.clear();
                toProcessParents.clear();
                toProcessExp.add(neighV[neighI]);
                toProcessParents.add(critAMinus);

                while (toProcessExp.size() > 0) {
                    int currAtom = toProcessExp.removeLast();
                    int parent = toProcessParents.removeLast();
                    // Growth stops at atoms outside the segment; a blocking atom that may stay
                    // unmapped ends the branch with no border recorded.
                    if (isOutWardConnection(parent, currAtom, i)) {
                        if (!homologySGSearch.canBeNonMapped(currAtom)) {

                            // ligandOnOptional true: the parent before the blocking atom, optional
                            // atom or encoded core atom, becomes a border.
                            if (ligandOnOptional) {
                                //continue branching
                                borderAtomV.add(parent);
                            } else {
                                //eliminate branching start
                                //clean up of branch
                                for (int bi = 0; bi < branchAtomNum; bi++) {
                                    // ligandOnOptional false: the atoms added for this branch are
                                    // popped from nodes and unmapped from this group, the rest of
                                    // the branch is dropped, and the encoded core atom is the
                                    // border.
                                    clearHGMap(nodes.removeLast());
                                    nodeParents.removeLast();
                                }
                                toProcessExp.clear();
                                borderAtomV.add(critAMinus);
                            }
                        }
                    } else { //not outward connection
                        // Atoms of core i are skipped here; atoms of other cores were already
                        // caught as outward connections.
                        if (getCritical(currAtom) < 0) {
                            // An atom with ring bonds is added only once, so a ring closure does
                            // not walk it again; atoms without ring bonds are added each time they
                            // are reached.
                            boolean add = !(homologySGSearch.countRingBonds(currAtom, isQuery, getHomologySgSearchData()) > 0) || !nodes.contains(currAtom); //ring closure
                            if (add) {
                                nodes.add(currAtom);
                                nodeParents.add(parent);
                                branchAtomNum++;
                                int[] neighVCurr = homologySGSearch.getNeighbors(currAtom, !isQuery);
                                for (int neighIc = 0; neighIc < neighVCurr.length; neighIc++) {
                                    // Skips the parent in either form: a plain atom index or the
                                    // decoded core atom (-parent-1).
                                    if (neighVCurr[neighIc] != parent && neighVCurr[neighIc] != (-parent) - 1) {
                                        toProcessExp.add(neighVCurr[neighIc]);
                                        toProcessParents.add(currAtom);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        assert optionalParts != null;
        // createNonCritStructures sizes the arrays from criticalParts when they are not yet built.
        if (optionalParts == null) {
            createNonCritStructures();
        }
        // Row i of the three parallel arrays is replaced as a whole; nodes[k] pairs with
        // nodeParents[k].
        optionalParts[i] = nodes.toArray();
        innerNeighbor[i] = nodeParents.toArray();
        borderAtoms[i] = borderAtomV.toArray();

    }

    /**
     * @param parent the parent atom on the query side
     * @param currAtom the current atom on the query side
     * @param c the index of the base criticals
     * @return either the traversal would exceed the homology group segment
     */
    protected boolean isOutWardConnection(int parent, int currAtom, int c) {

        // Atoms of core c are never outward. Otherwise the walk stops at an atom no longer
        // mappable to this group, reached by a bond isExpansionBond refuses, belonging to another
        // core, or carrying ring bonds.
        int critInd = getCritical(currAtom);
        if (critInd == c) {
            return false;
        }
        boolean res = !isHgMappable(currAtom) || !isExpansionBond(parent, currAtom);
        res = res || (critInd != c && critInd > -1);
        res = res || (homologySGSearch.countRingBonds(currAtom, isQuery, getHomologySgSearchData()) > 0);
        return res;
    }

    /**
     * @param parent the parent atom on the query side
     * @param currAtom the current atom on the query side
     * @return the bond type is proper for extending the homology group
     */
    protected boolean isExpansionBond(int parent, int currAtom) {
        // Decodes a core parent before reading the bond; only bond codes 1, 5 and 6 extend the
        // group.
        parent = parent < 0 ? -parent - 1 : parent;
        int bondType = getBondType(parent, currAtom);
        if (bondType != 1 && bondType != 6 && bondType != 5) {
            return false;
        }
        return true;
    }

    protected void clearHGMap(int atom) {
        
        // The guard avoids building the message when trace logging is off.
        if(logger.isLoggable(System.Logger.Level.TRACE)){
            logger.log(System.Logger.Level.TRACE, "Clearing: "+atom+ " for hgAtom: "+hgIndex+" on q-side:"+isQuery);
        }
        
        homologySGSearch.clearMapToHomology(atom, hgIndex, isQuery);
    }

    /**
     * @param currAtom the atom to be checked on the query side
     * @return currAtom is mappable to the process homology group
     */
    protected boolean isHgMappable(int currAtom) {
        // Whether the atom may still map to homology atom hgIndex in the shared map.
        return homologySGSearch.getMapToHomology(currAtom, hgIndex, isQuery);
    }

    /**
     * @param atomInd the atom index on the query side to be inspected
     * @return the index of the critical part containing the atom, else -1
     */
    public int getCritical(int atomInd) {

        // Before cores exist every atom is outside them.
        if (criticalParts == null) {
            return NOT_FOUND_INDEX;
        }

        // Returns the first core containing the atom; getAllCritical lists every one.
        for (int i = 0; i < criticalParts.length; i++) {
            if (ArrayTools.contains(criticalParts[i], atomInd)) {
                return i;
            }
        }
        return NOT_FOUND_INDEX;
    }

    /**
     * @param atomInd the atom index on the query side to be inspected
     * @return the index of the first optional part containing the atom, else -1
     */
    public int getOptional(int atomInd) {

        if (optionalParts == null) {
            return NOT_FOUND_INDEX;
        }

        // An atom can lie in the optional parts of several cores, since each core is expanded on
        // its own; this returns the lowest index.
        for (int i = 0; i < optionalParts.length; i++) {
            if (ArrayTools.contains(optionalParts[i], atomInd)) {
                return i;
            }
        }
        return NOT_FOUND_INDEX;
    }

    /**
     * @param atomInd the atom index on the query side to be inspected
     * @return the indexes of optional part in which the atom can belong to
     */
    protected final int[] getAllOptional(int atomInd) {
        IntVector optV = new IntVector();

        if (optionalParts == null) {
            return optV.toArray();
        }

        for (int i = 0; i < optionalParts.length; i++) {
            if (ArrayTools.contains(optionalParts[i], atomInd)) {
                optV.add(i);
            }
        }
        return optV.toArray();
    }

    /**
     * @param atomInd the atom index on the query side to be inspected
     * @return the indexes of critical part in which the atom can belong to
     */
    private int[] getAllCritical(int atomInd) {

        if (criticalParts == null) {
            return EmptyArrays.INT;
        }

        IntVector critV = new IntVector();

        for (int i = 0; i < criticalParts.length; i++) {
            if (ArrayTools.contains(criticalParts[i], atomInd)) {
                critV.add(i);
            }
        }
        return critV.toArray();
    }

    /**
     * Does nothing at this level.
     */
    public void buildUpStructures() {
    }

    void clearNonStructAtoms() {
        // Scans every atom of the opposite side and unmaps from this group those still mapped but
        // lying in no core and no optional part.
        for (int i = 0; i < homologySGSearch.getAtomCount(!isQuery); i++) {
            if (homologySGSearch.getMapToHomology(i, hgIndex, isQuery)) {
                if (getCritical(i) < 0 && getOptional(i) < 0) {
                    clearHGMap(i);
                }
            }
        }
    }

    void createNonCritStructures() {
        if (criticalParts == null) {
            return;
        }
        // One empty row per core, so expandCritical can fill rows by index.
        optionalParts = new int[criticalParts.length][0];
        innerNeighbor = new int[criticalParts.length][0];
        borderAtoms = new int[criticalParts.length][0];
    }

    /**
     * Basic mapping is done, Edge is approved but non-involved branches should
     * be cut.
     *
     * @param q atom index on the query side
     */
    public void add(int q) {


        // crit becomes the part used below: the first optional part holding q, or else the first
        // core holding q; q must lie in one of them, since crits[0] is read otherwise.
        int crit;
        boolean clearDone = false;
        boolean clearDoneForOptional = false;
        /*clears optional aways from core if on optional or related optional 
         * existing critical */
        int[] crits = getAllCritical(q);
        int[] opts = getAllOptional(q);
        if (opts.length > 0) {
            // The path runs from q back through inner neighbors and ends with the encoded core
            // atom, e.g. [8, 7, -3] for core atom 2.
            int[] path = getPathToCrit(opts[0], q);
            crit = opts[0];
            for (int i = 0; i < path.length; i++) {

                // Only real optional atoms on the path are pinned to this group; the encoded core
                // entry is skipped.
                if (path[i] > -1) {
                    allowOnlyHGMap(path[i]);
                    // Property-level matching. Eg. If alkyl had CH4 as min occurrence, then this function enforces
                    // that a C atom be matched with CH4 by allowing only the first (C) atom to match by removing
                    // other atoms in this branch from this optional part's atoms.
                    enforceChainProperty(path, i);
                }

                // Decodes the core entry so its matched state is checked too; clearDoneForOptional
                // records a match on an optional atom itself.
                int pathA = path[i] >= 0 ? path[i] : -path[i] - 1;
                if (homologySGSearch.isAtomAlreadyMatched(pathA, isQuery)) {
                    clearDone = true;
                    if (path[i] > -1) {
                        clearDoneForOptional = true;
                    }
                }
            }
            // When ligands may not hang on optional atoms and no optional atom on the path is
            // matched yet, the whole branch beyond q is pinned to this group.
            if (!clearDoneForOptional && !ligandOnOptional) {
                int[] outerBranch = getOuterBranch(crit, q);
                for (int i = 0; i < outerBranch.length; i++) {
                    allowOnlyHGMap(outerBranch[i]);
                }
            }
            /*check lazy init properties*/


            if (!checkLazyInitProperties(opts[0], PropertyCheckingStage.ADD)) {
                clearCriticalAndOptional(opts[0]);
            }
        } else {
            crit = crits[0];
        }

        // Pins core atoms one by one and stops at the first already matched one; a matched atom on
        // the path skips this step.
        if (!clearDone) {
            for (int cAtom = 0; cAtom < criticalParts[crit].length; cAtom++) {
                /*in case of querygroup q-group may be multiple in critical we can't clear only own kith'n'kin*/
                allowOnlyHGMap(criticalParts[crit][cAtom]);
                if (homologySGSearch.isAtomAlreadyMatched(criticalParts[crit][cAtom], isQuery)) {
                    clearDone = true;
                    break;
                }
            }
        }

        // With nothing matched yet and neighboring cores not allowed, the chosen core wins and
        // every other core loses its atoms.
        if (!clearDone) {
            if (!neighboringCritical) {
                for (int c = 0; c < criticalParts.length; c++) {
                    if (c != crit) //remove of alternative cores, just ifb one have priority
                    {
                        clearCriticalAndOptional(c);
                    }
                }
            }
        }


    }

    /**
     * Accepts at every stage at this level; add, prohibitMatching and finalCheck rely on its
     * result.
     */
    boolean checkLazyInitProperties(int critInd, PropertyCheckingStage propertyCheckingStage) {
        return true;
    }

    /**
     * ADD and PROHIBIT always pass; only FINAL and EXPANSION run text-note checks against the
     * classifier.
     */
    protected boolean checkTextNotes(int critInd, PropertyCheckingStage propertyCheckingStage, HomologyPropertyStructureClassifier structureClassifier) {
        if(propertyCheckingStage==PropertyCheckingStage.FINAL){
            if(!HomologyPropertyChecker.isTextNoteOK(homologyProperties, structureClassifier, critInd, HomologyPropertyChecker.CONTAINS_CHECKER)){
                return false;
            }
        }
        if(propertyCheckingStage==PropertyCheckingStage.EXPANSION){
            if(!HomologyPropertyChecker.isTextNoteOK(homologyProperties, structureClassifier, critInd, HomologyPropertyChecker.MIN_OCCURRENCE_CHECKER)){
                return false;
            }
        }
        return true;
    }
        
    /**
     * Atoms still mappable to this group, critical ones before optional ones.
     */
    @Override
    public int[] getMatchableAtoms(int critInd) {
        return getMatchableAtomsVector(critInd).toArray();
    }

    IntVector getMatchableAtomsVector(int critInd) {
        IntVector matchables = new IntVector();
        for (int a : criticalParts[critInd]) {
            if (isHgMappable(a)) {
                matchables.add(a);
            }
        }
        for (int a : optionalParts[critInd]) {
            if (isHgMappable(a)) {
                matchables.add(a);
            }
        }
        return matchables;
    }   

    /**
     * Counts matchable atoms whose matched atom type on the opposite side equals type.
     */
    @Override
    public int getQuantityOfAtomType(int critInd, int type) {
        IntVector matchables = getMatchableAtomsVector(critInd);
        int num = 0;
        for (int i = 0; i < matchables.size(); i++) {
            int m = matchables.get(i);
            if (homologySGSearch.getAtomTypeMatched(m, !isQuery) == type) {
                num++;
            }
        }
        return num;
    }

    @Override
    public int getQuantityOfBonds(int strIndex, int type) {
        int[] matchables = getMatchableAtoms(strIndex);
        return getQuantityOfBondsOnMatchables(type, matchables, this::getHgMappableNeighbors);
    }

    /**
     * Counts each bond once by taking only the neighbor with the larger index: for bonded atoms 3
     * and 5 the pair counts at m=3, n=5, not at m=5. Neighbors come from neighborhoodFun, so a
     * neighbor outside the matchables counts if the function returns it.
     */
    int getQuantityOfBondsOnMatchables(int type, int[] matchables, Function<Integer, int[]> neighborhoodFun) {
        int num = 0;
        for (int m : matchables) {
            int[] neigh = neighborhoodFun.apply(m);
            for (int n : neigh) {
                if (n > m) {
                    int btype = getBondType(n, m);
                    if (btype == type) {
                        num++;
                    }
                }
            }
        }
        return num;
    }

    /**
     * Atom type and isotope are read from the opposite side's matched data.
     */
    public int getAtNoOfAtom(int m) {
        return homologySGSearch.getAtomTypeMatched(m, !isQuery);
    }

    public int getIsotopeOfAtom(int m) {
        return homologySGSearch.getIsotopeMatched(m, !isQuery);
    }

    void enforceChainProperty(int[] path, int atomOnThePath) {
    }

    boolean checkHMatching(int q, boolean enforceMatching) {
        // An atom of type 1 (hydrogen) must hang on exactly one mappable neighbor, else it is
        // unmapped and false is returned; enforceMatching also pins that neighbor to this group.
        // Other types pass unchanged.
        if (homologySGSearch.getAtomTypeMatched(q, !isQuery) == 1) {
            if (homologySGSearch.getBondCount(q, !isQuery) != 1) {
                clearHGMap(q);
                return false;
            } else {
                int neigh = homologySGSearch.getNeighbors(q, !isQuery)[0];
                if (!isHgMappable(neigh)) {
                    clearHGMap(q);
                    return false;
                } else if(enforceMatching){
                    allowOnlyHGMap(neigh);
                }
            }
        }
        return true;
    }

    boolean isMatchingOnSameHg(int i) {
        // -1 means no homology type is cached for atom i on the other side.
        int otherHomologyTypeIndex = homologySGSearch.getCachedHomologyType(i, !isQuery);
        if(otherHomologyTypeIndex==NOT_FOUND_INDEX){
            return false;
        }
        final HomologyTranslationOption homologyBroadTranslation = homologySGSearch.getSearchOptions().getHomologyBroadTranslation();
        final HomologyTranslationOption homologyNarrowTranslation = homologySGSearch.getSearchOptions().getHomologyNarrowTranslation();
        // Puts the two types in target and query order for the rule, whichever side this matcher
        // is on.
        int targetType = isQuery ? otherHomologyTypeIndex : getHomologyType();
        int queryType = isQuery ? getHomologyType() : otherHomologyTypeIndex;
        return areHomologyTypeIndexesMatching(homologyBroadTranslation, homologyNarrowTranslation, targetType, queryType);
    }

    void clearCriticalAndOptional(int c) {
        // Unmaps every core and optional atom of part c from this group.
        for (int cAtom = 0; cAtom < criticalParts[c].length; cAtom++) {
            clearHGMap(criticalParts[c][cAtom]);
        }
        for (int oAtom = 0; oAtom < optionalParts[c].length; oAtom++) {
            clearHGMap(optionalParts[c][oAtom]);
        }
    }

    /**
     * Atom maped straight on the other matcher not involved
     *
     * @param atomMatchingOnHG the atom having plain matching
     */
    protected void allowOnlyHGMap(int atomMatchingOnHG) {
        // An atom that is itself a homology atom on the other side keeps all its mappings.
        if (homologySGSearch.isAtomHomology(atomMatchingOnHG,getOtherHomologySgSearchData())) {
            return;
        }
        // Unmaps the atom from every homology index t in [0, atom count of this side) except
        // hgIndex; homology indexes are atom indexes of this side.
        for (int t = 0; t < hgIndex; t++) {
            homologySGSearch.clearMapToHomology(atomMatchingOnHG, t, isQuery);
        }
        for (int t = hgIndex + 1, atomCount = homologySGSearch.getAtomCount(isQuery); t < atomCount; t++) {
            homologySGSearch.clearMapToHomology(atomMatchingOnHG, t, isQuery);
        }
    }

    public void prohibitMatching(int q) {
        // Before cores exist only the atom itself is unmapped.
        if (criticalParts == null) {
            clearHGMap(q);
            return;
        }
        int[] crits = getAllCritical(q);
        int[] opts = getAllOptional(q);
        // An atom in a core discards every core containing it, with their optional atoms.
        if (crits.length > 0) {
            for (int c = 0; c < crits.length; c++) {
                clearCriticalAndOptional(crits[c]);
            }
        } else if (opts.length > 0) {
            // An optional atom takes its branch away from the core with it.
            int[] outerBranch = getOuterBranch(opts[0], q);
            for (int i = 0; i < outerBranch.length; i++) {
                clearHGMap(outerBranch[i]);
            }
            if (!ligandOnOptional) {
                /*clearing of optional with empty mapping*/
                int[] pathToCrit = getPathToCrit(opts[0], q);
                // Unmapping first atoms outside core
                if(pathToCrit.length > 2){
                    // When ligands may not hang on optional atoms, the optional atom next to the
                    // core on q's path is prohibited too, recursively; a path of length 2 means q
                    // is already that atom.
                    prohibitMatching(pathToCrit[pathToCrit.length - 2]);
                }
            }
            // A failed PROHIBIT property check drops the whole part.
            if (!checkLazyInitProperties(opts[0], PropertyCheckingStage.PROHIBIT)) {
                clearCriticalAndOptional(opts[0]);
            }
        }
    }

    /**
     * @param q atom index on the query side to be removed
     */
    public void removeFromHit(int q) {
    }

    /**
     * @param a an atom matchable to the process homology group
     * @return a collection of the homology-matchable neighbor of the atom
     */
    public int[] getHgMappableNeighbors(int a) {
        // Neighbors of a on the opposite side, kept only while still mappable to this group.
        int[] neigh = homologySGSearch.getNeighbors(a, !isQuery);
        IntVector mappables = new IntVector();
        for (int n : neigh) {
            if (isHgMappable(n)) {
                mappables.add(n);
            }
        }
        return mappables.toArray();
    }

    public int[] getNeighbors(int a) {
        return homologySGSearch.getNeighbors(a, !isQuery);
    }

    protected int getBondType(int fro, int to) {
        return homologySGSearch.getBTypeBetweenAtomsMatched(fro, to, !isQuery);
    }

    /**
     * Follows innerNeighbor links inside optional part crit until an entry is not found in the
     * part or is a negative core entry. Example: optional [7, 8] with innerNeighbor [-3, 7]; from
     * 8 the path is [8, 7, -3]; an atom outside the part gives just [atom].
     */
    protected int[] getPathToCrit(int crit, int atom) {
        IntVector pathV = new IntVector();
        pathV.add(atom);
        while (atom > -1) {
            int ind = ArrayTools.indexOf(optionalParts[crit], atom);
            if (ind > -1) {
                atom = innerNeighbor[crit][ind];
                pathV.add(atom);
            } else {
                atom = -1;
            }
        }
        return pathV.toArray();
    }

    /**
     * Collects q and, transitively, every still-mapped neighbor whose recorded inner neighbor in
     * part crit is the current atom: the subtree hanging off q away from the core.
     */
    private int[] getOuterBranch(int crit, int q) {
        IntVector branch = new IntVector();
        IntVector toProcess = new IntVector();
        toProcess.add(q);
        while (toProcess.size() > 0) {
            int currAtom = toProcess.removeLast();
            branch.add(currAtom);
            int[] neighV = homologySGSearch.getNeighbors(currAtom, !isQuery);
            for (int i = 0; i < neighV.length; i++) {
                if (getInnerNeighbor(crit, neighV[i]) == currAtom
                        && homologySGSearch.getMapToHomology(neighV[i], hgIndex, isQuery)) {
                    toProcess.add(neighV[i]);
                }
            }
        }
        return branch.toArray();
    }

    /**
     * Integer.MIN_VALUE marks an atom outside the part; it never equals a real atom index, so
     * getOuterBranch does not follow such neighbors.
     */
    private int getInnerNeighbor(int crit, int q) {
        //better to find a more effective solution
        int ind = ArrayTools.indexOf(optionalParts[crit], q);
        if (ind == -1) {
            return Integer.MIN_VALUE;
        }
        return innerNeighbor[crit][ind];
    }

    /*******************called on VALUES/FILTERS********************************/
    /**
     * @param atomIdx atom index on the query side
     * @param checkQuery check also for 'AROMATIC QUERY' and 'ALIPHATIC QUERY'
     * @return has any aromatic bond
     */
    boolean hasAromaticBond(int atomIdx, boolean checkQuery) {
        // Bond code 4 counts as aromatic; with checkQuery, codes 6, 7 and 0 count too.
        int bondNum = homologySGSearch.getBondCount(atomIdx, !isQuery);
        boolean hasAromatic = false;
        for (int i = 0; i < bondNum; i++) {
            int btyp = homologySGSearch.getBondType(atomIdx, i, !isQuery);
            if (btyp == 4) {
                hasAromatic = true;
            } else if (checkQuery && (btyp == 6 || btyp == 7 || btyp == 0)) {
                hasAromatic = true;
            }

        }
        return hasAromatic;
    }

    /**
     * The side comes from the parameter, not the field; bond code 2 is searched here and code 3 in
     * hasTripleBond.
     */
    boolean hasDoubleBond(int atomIdx, boolean isQuery) {
        int bondNum = homologySGSearch.getBondCount(atomIdx, isQuery);
        for (int i = 0; i < bondNum; i++) {
            if (homologySGSearch.getBondType(atomIdx, i, isQuery) == 2) {
                return true;
            }
        }
        return false;
    }

    boolean hasTripleBond(int atomIdx, boolean isQuery) {
        int bondNum = homologySGSearch.getBondCount(atomIdx, isQuery);
        for (int i = 0; i < bondNum; i++) {
            if (homologySGSearch.getBondType(atomIdx, i, isQuery) == 3) {
                return true;
            }
        }
        return false;
    }

    public int getNumberOfCriticalParts() {
        return criticalParts == null ? 0 : criticalParts.length;
    }

    /**
     * @param critInd critical part index
     * @param atomInd atom index
     * @return the atom of the critical part at the given position, else -1
     */
    public int getCriticalAtom(int critInd, int atomInd) {
        // Out-of-range part or position, or no cores at all, yields -1.
        if (criticalParts != null && criticalParts.length > critInd && criticalParts[critInd].length > atomInd) {
            return criticalParts[critInd][atomInd];
        }
        return NOT_FOUND_INDEX;
    }

    /**
     * using in bond assignments
     *
     * @param critInd the weight index of critical part (!)
     * @return [crit/opt a\t they nb\]
     */
    public int[][] getPossibleBorderAtoms(int critInd) {

        // Returns null with no cores, an index past the end, an empty core, or a core whose first
        // atom is no longer mappable.
        if (criticalParts == null || criticalParts.length <= critInd || criticalParts[critInd].length == 0
                || !isHgMappable(criticalParts[critInd][0])) {
            return null;
        }

        int[] candidates;
        // With ligands allowed on optional atoms, candidates are the first core atom and every
        // optional atom; otherwise the border atoms stored by expandCritical.
        if (ligandOnOptional) {
            //all optionals can be candidates
            candidates = new int[optionalParts[critInd].length + 1];
            candidates[0] = criticalParts[critInd][0];
            System.arraycopy(optionalParts[critInd], 0, candidates, 1, candidates.length - 1);
        } else {
            //indirect way
            //they are already filtered
            candidates = new int[borderAtoms[critInd].length];
            System.arraycopy(borderAtoms[critInd], 0, candidates, 0, candidates.length);
        }
        IntVector borderV = new IntVector();
        IntVector externalV = new IntVector();
        //first of all we add those parts who's inner neighbors are on critical

        if (!ligandOnOptional) {
            // Optional atoms next to the core that lost their mapping pair with the decoded core
            // atom as a border.
            for (int i = 0; i < innerNeighbor[critInd].length; i++) {
                if (innerNeighbor[critInd][i] < 0 && !isHgMappable(optionalParts[critInd][i])) {
                    borderV.add((-innerNeighbor[critInd][i]) - 1);
                    externalV.add(optionalParts[critInd][i]);
                }
            }
        }
        // Sorting brings equal entries together; after decoding, a candidate equal to the previous
        // border atom is skipped, as is an unmappable one. Each remaining candidate pairs with
        // every unmappable neighbor.
        Arrays.sort(candidates);
        int prevBorderAtom = -1;
        for (int i = 0; i < candidates.length; i++) {
            int currA = candidates[i];
            currA = currA < 0 ? -currA - 1 : currA;
            int[] neighB = homologySGSearch.getNeighbors(currA, !isQuery);
            if (currA == prevBorderAtom || !isHgMappable(currA)) {
                continue;
            }
            for (int j = 0; j < neighB.length; j++) {
                if (!isHgMappable(neighB[j])) {
                    borderV.add(currA);
                    externalV.add(neighB[j]);
                }
            }
            prevBorderAtom = currA;
        }
        // Row 0 holds border atoms and row 1 the external atoms they bond to, index by index.
        int[][] ret = new int[2][];
        ret[0] = borderV.toArray();
        ret[1] = externalV.toArray();
        return ret;
    }

    public boolean hasLigandOnOptional() {
        return ligandOnOptional;
    }

    public boolean finalCheck() {
        // Runs the FINAL property check on the first core whose first atom is still mappable;
        // passes when there is none.
        if (criticalParts == null) {
            return true;
        }
        for (int i = 0; i <criticalParts.length; i++){
            if (isHgMappable(criticalParts[i][0])) {
                return checkLazyInitProperties(i, PropertyCheckingStage.FINAL);
            }
        }
        return true;
        
        
    }

    /**
     * Row 0 of getPossibleBorderAtoms: the border atoms only.
     */
    public int[] getAttachAtoms(int strIndex) {
        return getPossibleBorderAtoms(strIndex)[0];
    }

    public static boolean isAcceptedCarbonicAtomType(int atomNum) {
        // Accepts only atom types 6, 1 and 131.
        if (atomNum != 6 && atomNum != 1 && atomNum != 131) {
            return false;
        }
        return true;
    }

    public static boolean isAcceptedAtomTypeInHeteroRings(int atomNum) {
        // Rejects alkali metals and noble gases.
        return !PeriodicSystem.isAlkaliMetal(atomNum) && !PeriodicSystem.isNobleGas(atomNum);
    }
    
    /**
     * Equal types always match. Under broad ALL a query type that is a child of the target type
     * matches; under narrow ALL a target type that is a child of the query type. Example: query
     * ALKYL on target CARBON_TREE needs broad ALL; query CARBON_TREE on target ALKYL needs narrow
     * ALL.
     */
    public static boolean areHomologyTypeIndexesMatching(HomologyTranslationOption homologyBroadTranslation, HomologyTranslationOption homologyNarrowTranslation, int targetType, int queryType) {
        if(targetType==queryType){
            return true;
        }
        if(homologyBroadTranslation==HomologyTranslationOption.ALL && areInSubSetRelation(queryType, targetType)){
            return true;
        }
        if(homologyNarrowTranslation==HomologyTranslationOption.ALL && areInSubSetRelation(targetType, queryType)){
            return true;
        }
        return false;
    }

    private static boolean areInSubSetRelation(int queryType, int targetType) {
        // Row is the child type and column the parent type, both by enum ordinal.
        return compatibilityMap[queryType][targetType];
    }
    
    /**
     * Queries should be labeled with its father group and not subtypes
     */
    private static final boolean[][] compatibilityMap;
    
    static {
        // Every group is compatible with itself.
        int NUMBER_OF_TYPES = HomologyGroup.values().length;
        compatibilityMap = new boolean[NUMBER_OF_TYPES][NUMBER_OF_TYPES];
        for (int i = 0; i < NUMBER_OF_TYPES; i++) {
            compatibilityMap[i][i] = true;
        }
        // Chain groups are children of CARBON_TREE; halo and hydroxy alkyl are children of
        // HETERO_SUBSTITUTED_ALKYL.
        compatibilityMap[HomologyGroup.ALKYL.ordinal()][HomologyGroup.CARBON_TREE.ordinal()] = true;
        compatibilityMap[HomologyGroup.ALKENYL.ordinal()][HomologyGroup.CARBON_TREE.ordinal()] = true;
        compatibilityMap[HomologyGroup.ALKYNYL.ordinal()][HomologyGroup.CARBON_TREE.ordinal()] = true;
        compatibilityMap[HomologyGroup.HALO_ALKYL.ordinal()][HomologyGroup.HETERO_SUBSTITUTED_ALKYL.ordinal()] = true;
        compatibilityMap[HomologyGroup.HYDROXY_ALKYL.ordinal()][HomologyGroup.HETERO_SUBSTITUTED_ALKYL.ordinal()] = true;

        // Fully cyclic groups get CYCLYL, aromatic ones also ARYL; carbonic rings get
        // CARBO_CYCLYL, and rings whose name contains HETERO get HETERO_CYCLYL plus the aromatic
        // or aliphatic and the monocyclic or fused hetero parent. Atomic groups get ANY_ATOM,
        // metals also METAL, and every group gets ANY_GROUP and UNKNOWN_GROUP.
        for (HomologyGroup g : HomologyGroup.values()) {
            if (g.isFullCyclic()) {
                compatibilityMap[g.ordinal()][HomologyGroup.CYCLYL.ordinal()] = true;
                if (g.isAromatic()) {
                    compatibilityMap[g.ordinal()][HomologyGroup.ARYL.ordinal()] = true;
                }
                if (g.isCarbonic()) {
                    compatibilityMap[g.ordinal()][HomologyGroup.CARBO_CYCLYL.ordinal()] = true;
                } else if (g.name().contains("HETERO")) {
                    compatibilityMap[g.ordinal()][HomologyGroup.HETERO_CYCLYL.ordinal()] = true;
                    if (g.isAromatic()) {
                        compatibilityMap[g.ordinal()][HomologyGroup.HETERO_ARYL.ordinal()] = true;
                    } else if (g.isAliphatic()) {
                        compatibilityMap[g.ordinal()][HomologyGroup.HETERO_ALICYCLYL.ordinal()] = true;
                    }
                    HomologyGroup.RingTopology ringTopology = g.getRingTopolgy();
                    if (ringTopology == HomologyGroup.RingTopology.MONOCYCLIC) {
                        compatibilityMap[g.ordinal()][HomologyGroup.HETERO_MONO_CYCLYL.ordinal()] = true;
                    } else if (ringTopology == HomologyGroup.RingTopology.FUSED) {
                        compatibilityMap[g.ordinal()][HomologyGroup.FUSED_HETERO_CYCLYL.ordinal()] = true;
                    }

                }
            }
            if (g.isAtomic()) {
                compatibilityMap[g.ordinal()][HomologyGroup.ANY_ATOM.ordinal()] = true;
                if (g.isMetallic()) {
                    compatibilityMap[g.ordinal()][HomologyGroup.METAL.ordinal()] = true;
                }
            }
            compatibilityMap[g.ordinal()][HomologyGroup.ANY_GROUP.ordinal()] = true;
            compatibilityMap[g.ordinal()][HomologyGroup.UNKNOWN_GROUP.ordinal()] = true;
        }
    }

    /**
     * Returns the stored homology type, -1 when never set.
     */
    public final int getHomologyType() {
        return homologyType;
    }
    
    /**
     * Returns true here, so every check guarded by !isFlexibleStraightDef() is skipped.
     */
    static boolean isFlexibleStraightDef() {
        return FLEXIBLE_STRAIGHT_DEF;
    }
}
