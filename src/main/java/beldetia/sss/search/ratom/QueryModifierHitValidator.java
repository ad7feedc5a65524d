/*
 * Extends one substructure hit, found for a modified query, to hits of the original query. Each
 * original atom marked -1 in queryOrigToModified is given a connected component of the target
 * atoms the hit leaves uncovered. extendHitToGroups drives the work: it labels the uncovered atoms
 * with component ids, builds candidate lists per removed atom in findQueryOrigToCompIds, then
 * enumerates one choice per atom. Each choice is written to the shared field queryOrigToCompId and
 * must pass the component-map, transition-count and neighbourhood checks before getGroupHit
 * assembles it for the GroupHitHandler. The private checks read targetToCompId and
 * queryOrigToCompId, so they depend on extendHitToGroups having filled those fields first.
 */
package beldetia.sss.search.ratom;

import beldetia.common.util.IntVector;
import beldetia.common.util.StringTools;
import beldetia.sss.search.SearchException;
import beldetia.sss.search.SearchUtil;
import beldetia.sss.search.util.Backtrack;
import beldetia.sss.search.util.EmptyArrays;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.lang.System.Logger.Level;

/**
 * An instance holds one hit and its search context; the working arrays are overwritten on each
 * call to extendHitToGroups, so concurrent calls on one instance would interfere.
 */
public class QueryModifierHitValidator {

    private static final System.Logger logger = System.getLogger(QueryModifierHitValidator.class.getName());

    /**
     * TODO: in case we search for many multicentered Rgroups at once, the maximum number of component
     * map options may significantly increase, possibly resulting in significantly longer runtime.
     */
    private final static int MAX_GROUPHIT_COUNT = 5000;

    // parameters
    private int undefinedRAtom = 2;
    /**
     * Indexed by original query atom; holds that atom's row index in hit2D, or -1 for atoms absent
     * from the modified query, which are the atoms that receive components here.
     */
    private final int[] queryOrigToModified;
    private final Molecule target;
    private final int[] targetExclude;
    private final Molecule origQuery;
    private final boolean bridgingRAllowed;
    private final boolean keepGroupOrder;
    private final boolean hasQueryProps;
    /**
     * One row per modified query atom, listing target atom indices; a negative entry -i stands for
     * an implicit hydrogen of target atom i, and Integer.MIN_VALUE stands for atom 0 because -0
     * equals 0.
     */
    private final int[][] hit2D;
    private final GroupHitHandler groupHitHandler;

    // working variables
    private int[] targetToCompId;
    /**
     * One chosen value per original query atom, rewritten for each enumerated combination and read
     * by every check and by getGroupHit.
     */
    private int[] queryOrigToCompId;

    /**
     * Stores the arrays by reference, so later changes a caller makes to hit2D or
     * queryOrigToModified are seen by this instance.
     */
    public QueryModifierHitValidator(int undefinedRAtom, int[] queryOrigToModified, Molecule target, 
                                        int[] targetExclude, Molecule origQuery, boolean bridgingRAllowed,
                                        boolean keepGroupOrder, boolean hasQueryProps, GroupHitHandler groupHitHandler, int[][] hit2D) {
        this.undefinedRAtom = undefinedRAtom;
        this.queryOrigToModified = queryOrigToModified;
        this.target = target;
        this.targetExclude = targetExclude;
        this.origQuery = origQuery;
        this.bridgingRAllowed = bridgingRAllowed;
        this.keepGroupOrder = keepGroupOrder;
        this.hasQueryProps = hasQueryProps;
        this.groupHitHandler = groupHitHandler;
        this.hit2D = hit2D;
    }

    /**
     * assembly correct QueryModifier.getHit2D() in 2D array
     *
     * @return true if found at least 1.
     */
    public boolean extendHitToGroups(HeavyMatchFirstSorter result) throws SearchException {
        if (logger.isLoggable(Level.DEBUG)) {
            logger.log(Level.DEBUG, "-------------> HIT: " + QueryModifierUtil.arrayTo1BasedString(hit2D, ",", " "));
            logger.log(Level.DEBUG, "queryOrigToModified: " + StringTools.arrayToString(queryOrigToModified, 1, " "));
            logger.log(Level.DEBUG, "ORIG HIT: " + getOrigHitString());
        }

        // Only target atoms that appear in no hit row and are not excluded may form groups.
        int[] inds = QueryModifierUtil.getUncoveredAtomIndexes(hit2D, targetExclude, target.getAtomCount());

        // The ids assigned here feed every later step, including the neighbour lookups in
        // findQueryOrigToCompIds and the checks.
        targetToCompId = QueryModifierUtil.findTargetToCompId(target, inds);
        if (logger.isLoggable(Level.DEBUG)) {
            logger.log(Level.DEBUG, "targetToCompId: " + StringTools.arrayToString(targetToCompId, " "));
        }

        ComponentCollector componentCollector = new ComponentCollector(target, targetToCompId);
        IntVector isolatedCompIds = componentCollector.getIsolatedCompIds();
        IntVector connectedCompIds = componentCollector.getConnectedCompIds();
        IntVector explicitHCompIds = componentCollector.getExplicitHCompIds();

        if (logger.isLoggable(Level.DEBUG)) {
            logger.log(Level.DEBUG, "isolatedCompIds: " + isolatedCompIds);
            logger.log(Level.DEBUG, "connectedCompIds: " + connectedCompIds);
            logger.log(Level.DEBUG, "explicitHCompIds: " + explicitHCompIds);
        }

        // Removed query atoms get lists of candidate component ids or marker values; kept atoms
        // get a single placeholder entry.
        int[][] queryOrigToCompIds = findQueryOrigToCompIds(isolatedCompIds);
        if (logger.isLoggable(Level.DEBUG)) {
            logger.log(Level.DEBUG, "queryOrigToCompIds: " + QueryModifierUtil.getCompIdString(queryOrigToCompIds));
        }

        /* TODO: replace this simple check with a more sophisticated one:
           don't require all component id's in the query to be represented in the map of queryOrigToCompIds,
           if the total number of query components < the number of target components
        */
        if (!QueryModifierUtil.fullFragmentMatchPossible(queryOrigToCompIds, connectedCompIds)) {
            logger.log(Level.DEBUG, "fullFragmentMatchPossible() failed");
            return false;
        }

        // k counts accepted group hits only, so rejected combinations don't use up
        // MAX_GROUPHIT_COUNT; the loop also ends when the enumerator runs out.
        int k = 0;
        queryOrigToCompId = new int[queryOrigToCompIds.length];
        Backtrack indexEnumerator = new Backtrack(queryOrigToCompIds);

        while(indexEnumerator.hasMoreElements() && k < MAX_GROUPHIT_COUNT) {
            int[] index = indexEnumerator.nextElement();
            // Entry i of the tuple selects a position in row i; for example index {1,0} over rows
            // {{3,5},{Integer.MIN_VALUE+6}} sets queryOrigToCompId to {5, Integer.MIN_VALUE+6}.
            for (int i = 0; i < index.length; i++) {
                queryOrigToCompId[i] = queryOrigToCompIds[i][index[i]];
            }

            if (logger.isLoggable(Level.DEBUG)) {
                logger.log(Level.DEBUG, "Processing queryOrigToCompId: " + QueryModifierUtil.getCompIdString(queryOrigToCompId));
            }

            // Each failed check drops just this combination through continue, leaving k unchanged.
            if (!QueryModifierUtil.checkQueryCompIdMaps(queryOrigToCompId, connectedCompIds, bridgingRAllowed)) {
                logger.log(Level.DEBUG, "checkQueryCompIdMaps() failed");
                continue;
            }
            if (!checkExtraGroupConnections()) {
                logger.log(Level.DEBUG, "checkExtraGroupConnections() failed");
                continue;
            }
            if (!checkRNeighborhoods(explicitHCompIds)) {
                logger.log(Level.DEBUG, "checkRNeighborhoods() failed");
                continue;
            }

            // Built only after every check has passed, because the checks read the same field that
            // getGroupHit turns into the hit.
            int[][] groupHit = getGroupHit();
            if (groupHitHandler.isValidGroupHit(groupHit, hasQueryProps)) {
                if (logger.isLoggable(Level.DEBUG)) {
                    logger.log(Level.DEBUG, "A VALID GROUP HIT HAS BEEN FOUND\n");
                    logger.log(Level.DEBUG, QueryModifierUtil.getGroupHitString(groupHit) + "\n");
                }

                // Reordering happens after validation, so the handler validates the hit in
                // original query atom order.
                if (!keepGroupOrder) {
                    groupHitHandler.reorderGroups(groupHit);
                }

                result.push(groupHit);
                k++;

            } else {
                logger.log(Level.DEBUG, "groupHitHandler.isValidGroupHit() failed");
            }
        }

        // True if at least one combination passed every check and the handler.
        return k > 0;
    }

    /**
     * Debug text only: lays hit2D out in original query order, and shows each removed atom as a
     * one-element marker row because its group is not known yet.
     */
    private String getOrigHitString() {
        int[][] origHit2D = new int[queryOrigToModified.length][];
        for (int i = 0; i < queryOrigToModified.length; i++){
            origHit2D[i] = queryOrigToModified[i] != -1 ? hit2D[queryOrigToModified[i]] : new int[] { Integer.MIN_VALUE + 1 };
        }
        return QueryModifierUtil.arrayTo1BasedString(origHit2D, ",", " ");
    }

    /**
     * Each removed atom keeps only the component ids reachable through all of its bonds. The first
     * bond seeds global, and each later bond intersects global with that bond's own candidates;
     * for example, {2,5} from bond 0 and {5,8} from bond 1 leave {5}.
     */
    private int[][] findQueryOrigToCompIds(IntVector isolatedCompIds) {
        IntVector global = new IntVector();
        IntVector local = new IntVector();
        IntVector localH = new IntVector();
        IntVector localAll = new IntVector();

        int[][] queryOrigToCompIds = new int[origQuery.getAtomCount()][];
        for (int i = 0; i < queryOrigToCompIds.length; i++){
            if (queryOrigToModified[i] == -1) {
                global.clear();
                MolAtom queryAtom = origQuery.getAtom(i);
                int queryBondCount = queryAtom.getBondCount();
                for (int j = 0; j < queryBondCount; j++) {
                    local.clear();
                    localH.clear();
                    MolBond  qBond = queryAtom.getBond(j);
                    MolAtom qLigand = qBond.getOtherAtom(queryAtom);
                    // Every neighbour of a removed atom must be in the modified query, since its
                    // mapped index is used to read hit2D.
                    int modifiedQueryLigandIndex = queryOrigToModified[origQuery.indexOf(qLigand)];
                    assert hit2D[modifiedQueryLigandIndex].length == 1 ||
                            QueryModifierUtil.getNumberOfNonRGroups(target, hit2D[modifiedQueryLigandIndex]) == 1;
                    // Only the first entry of the ligand's row is used; the assert requires the
                    // row to hold one entry, or one entry that is not an R-group match.
                    int ligandIndexInTarget = hit2D[modifiedQueryLigandIndex][0];
                    // A negative entry means the ligand matched an implicit hydrogen, so the only
                    // candidate is the component of the heavy atom carrying it, and only through a
                    // query bond compatible with single.
                    if (ligandIndexInTarget < 0){
                        // R-match is fixed: original R atoms & hydrogens
                        if (SearchUtil.areMatchingBondTypes(qBond.getType(), MolBond.SINGLE)) {
                            // Decodes the implicit-H encoding: -3 gives atom 3 and
                            // Integer.MIN_VALUE gives atom 0.
                            int heavyTargetAtomIndex = ligandIndexInTarget == Integer.MIN_VALUE ? 0 : -ligandIndexInTarget;
                            int compId = targetToCompId[heavyTargetAtomIndex];
                            if (compId >= 0) {
                                local.add(compId);
                            }
                        }
                    } else {
                        // ok; this is a group query, or a non-hydrogen atom
                        localAll.clear();
                        MolAtom targetLigand = target.getAtom(ligandIndexInTarget);
                        // localAll lets each component be judged once per ligand even when several
                        // bonds lead into it; the first such bond met in this reverse walk decides
                        // the bond-type test.
                        for (int k = targetLigand.getBondCount() - 1; k >= 0; k--) {
                            MolBond bond = targetLigand.getBond(k);
                            MolAtom targetAtom = bond.getOtherAtom(targetLigand);
                            int indexInTarget = target.indexOf(targetAtom);
                            if (indexInTarget < targetToCompId.length) {
                                int compId = targetToCompId[indexInTarget];
                                if (compId < 0 || localAll.contains(compId)) {
                                    continue; // negative or already seen compIds are ignored
                                }
                                localAll.add(compId);
                                if (SearchUtil.areMatchingBondTypes(qBond.getType(), bond.getType())) {
                                    if (!QueryModifierUtil.isH(targetAtom)) { // hydrogen deficient compIds cannot be matched through a proper hydrogen
                                        local.add(compId);
                                    } else {
                                        // With undefinedRAtom equal to 2, hydrogen neighbours
                                        // never yield candidates.
                                        if (undefinedRAtom != 2) {
                                            localH.add(compId);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Now put all proper H compIds right after all other compsIds for later prioritization:
                    local.addAll(localH);
                    if (j == 0) {
                        global.addAll(local);
                    } else {
                        // Removing from the back keeps the indices of entries not yet visited
                        // valid and preserves the order of the survivors.
                        for (int k = global.size() - 1; k >= 0; k--) {
                            if (!local.contains(global.get(k))) {
                                global.remove(k);
                            }
                        }
                    }
                    // The break skips the remaining bonds, but the isolated, implicit-H and
                    // terminal options below can still be added, so the row need not end up empty.
                    if (global.isEmpty()) { // no hope to fulfill the requirements
                        break;
                    }
                }

                // An atom with no bonds may take any isolated component.
                if (queryBondCount == 0) {
                    global.addAll(isolatedCompIds);
                }

                if (undefinedRAtom != 2) {
                    int implHMatch = getImplicitHMatch(queryAtom);
                    if (implHMatch != -1) {
                        // Uses the same encoding as hit2D: target atom 0 becomes
                        // Integer.MIN_VALUE, because -0 would read as component id 0.
                        global.add(implHMatch == 0 ? Integer.MIN_VALUE : -implHMatch);
                    }

                    if (undefinedRAtom == 4
                            && queryAtom.getBondCount() <= 1) {
                        global.add(Integer.MIN_VALUE + 5); // a unique id for "H-deficient terminal R ligand"
                    }
                }

                // The row is empty when no candidate survives and no extra option applies.
                queryOrigToCompIds[i] = global.toArray();
            } else {
                queryOrigToCompIds[i] = new int[] { Integer.MIN_VALUE + 6 };
            }
        }
        return queryOrigToCompIds;
    }

    /**
     * when multicentered Rgroup matches, don't allow the terminal R atoms match any implicit hydrogen
     * of an impl H deficient target atom connected to the Rgroup
     */
    private int getImplicitHMatch(MolAtom queryAtom) {
        // Looks for exactly one non-hydrogen neighbour joined by a bond compatible with single;
        // zero or two such neighbours give -1. Example: an R bonded to C and H, with C mapped to
        // target atom 4 that has implicit hydrogens, yields 4.
        MolAtom heavyQueryLigand = null;
        for (int j = queryAtom.getBondCount() - 1; j >= 0; j--) {
            MolBond  qBond = queryAtom.getBond(j);
            MolAtom qLigand = qBond.getOtherAtom(queryAtom);
            if (qLigand.getAtno() != 1
                    && SearchUtil.areMatchingBondTypes(qBond.getType(), MolBond.SINGLE)) {
                if (heavyQueryLigand != null){
                    return -1;
                }
                heavyQueryLigand = qLigand;
            }
        }
        if (heavyQueryLigand == null){
            return -1;
        }
        int modifiedHeavyQueryLigandIndex = queryOrigToModified[origQuery.indexOf(heavyQueryLigand)];
        assert hit2D[modifiedHeavyQueryLigandIndex].length == 1 ||
                QueryModifierUtil.getNumberOfNonRGroups(target, hit2D[modifiedHeavyQueryLigandIndex]) == 1;
        // the lucky case, which is solely heavy atom; there cannot be a Rgroup match on this atom
        int heavyLigandIndexInTarget = hit2D[modifiedHeavyQueryLigandIndex][0];
        // The first row entry is taken as a real target atom here, so it must be non-negative.
        MolAtom heavyTargetLigand = target.getAtom(heavyLigandIndexInTarget);
        // 0 is a valid result, which is why callers compare with -1 instead of testing the sign.
        return heavyTargetLigand.getImplicitHcount() > 0 ? heavyLigandIndexInTarget : -1;
    }

    /**
     * Builds the hit in original query order. Kept atoms reuse their hit2D row as the same array,
     * not a copy. Removed atoms get every target atom in their chosen component; the H-deficient
     * terminal marker becomes an empty row, and other negative values stay as one-element rows.
     */
    private int[][] getGroupHit(){
        int[][] groupHit = new int[queryOrigToCompId.length][];
        for (int i = 0; i < groupHit.length; i++) {
            int m = queryOrigToModified[i];
            if (m >= 0) {
                groupHit[i] = hit2D[m];
            } else {
                int compId = queryOrigToCompId[i];
                if (compId >= 0) {
                    groupHit[i] = QueryModifierUtil.getIndexesMappedTo(targetToCompId, compId);
                } else {
                    groupHit[i] = compId == Integer.MIN_VALUE + 5 ? EmptyArrays.INT : new int[]{compId};
                }
            }
        }
        return groupHit;
    }

    /**
     * Requires the count of target bonds crossing between different labels to equal the total bond
     * count of query atoms given a real component. For example, two R atoms with one bond each, on
     * components 3 and 4, need exactly two crossing target bonds.
     */
    private boolean checkExtraGroupConnections(){
        if (!QueryModifierUtil.hasDefinedRgroup(origQuery)){
            return true;
        }
        int c1 = getTargetTransitionCount();
        int c2 = getQueryTransitionCount();
        if (logger.isLoggable(Level.DEBUG) && c1 != c2) {
            logger.log(Level.DEBUG, "target transition count: " + c1 + "\nquery transition count: " + c2);
        }
        return c1 == c2;
    }

    /**
     * Both bond ends index into targetToCompId, so it must cover every target atom.
     */
    private int getTargetTransitionCount(){
        int c = 0;
        for (MolBond bond : target.bonds()) {
            int i1 = target.indexOf(bond.getAtom1());
            int i2 = target.indexOf(bond.getAtom2());
            if (targetToCompId[i1] != targetToCompId[i2]) {
                c++;
            }
        }
        return c;
    }

    /**
     * Sums the bonds of atoms with a non-negative choice; a bond joining two such atoms is counted
     * from both ends.
     */
    private int getQueryTransitionCount(){
        int k = 0;
        for (int i = 0; i < queryOrigToCompId.length; i++){
            if (queryOrigToCompId[i] >= 0){
                k += origQuery.getAtom(i).getBondCount();
            }
        }
        return k;
    }

    /**
     * In the first pass, run only when undefinedRAtom is not 2, each kept atom next to an
     * undefined R is checked against its target image. The image needs enough implicit hydrogens
     * and heavy bonds for what its query ligands claim. The second pass checks the kept neighbours
     * of every removed atom with checkConnections. The first failure returns false.
     */
    private boolean checkRNeighborhoods(IntVector explicitHCompIds){
        if (undefinedRAtom != 2){
            // Case when one query ligand can match part of a target structure tightly defined by map closure:

            /* Hydrogen deficiency count is not simply computable from target.getImplicitHCount()
               because such target H may have been incorporated in a component with a proper
               atom of the same component.
               To put it simple, the number of components to be matched on a terminal R atom is 0 or 1.
               But subsequent hydrogens can be matched if 1 and only 1 compId is available for terminal R-H
               which effectively means a single H can be mapped between terminal R and a target H after the
               terminal R fully exhausted its free connectivity.
               This way, extra hydrogen connectivity of a target atom may be 1 at most. */

            for (int i = origQuery.getAtomCount() - 1; i >= 0; i--) {
                int modifiedQueryAtomIndex = queryOrigToModified[i];
                if (modifiedQueryAtomIndex != -1) {
                    // check only the R-neighborhoods:
                    MolAtom queryAtom = origQuery.getAtom(i);
                    if (hasRLigand(queryAtom)) {
                        assert hit2D[modifiedQueryAtomIndex].length == 1 ||
                                QueryModifierUtil.getNumberOfNonRGroups(target, hit2D[modifiedQueryAtomIndex]) == 1;
                        // the lucky case, which is solely heavy atom; there cannot be a Rgroup match on this atom
                        int targetAtomIndex = hit2D[modifiedQueryAtomIndex][0];
                        // Images given as implicit-H encodings are not checked here.
                        if (targetAtomIndex >= 0) {
            //-----------------------------------------------------------------------------------------------
            // TODO: prepare everything in advance:
                            MolAtom targetAtom = target.getAtom(targetAtomIndex);

                            // How many heavy ligands does the query want to match on the target atom as opposed
                            // to hydrogens:
                            int heavyMatchCount = 0;

                            // How many H ligands does the query atom match: H|R_H|compId?
                            int implHMatchCount = 0;

                            // Go through the query neighborhood and count matching ligands:
                            for (MolAtom queryLigand : queryAtom.ligands()) {
                                int queryLigandIndex = origQuery.indexOf(queryLigand);
                                if (isUndefR(queryLigand)) {
                                    int compId = queryOrigToCompId[queryLigandIndex];
                                    // The H-deficient terminal marker claims neither a hydrogen
                                    // nor a heavy slot.
                                    if (compId == Integer.MIN_VALUE + 5) {
                                        continue;
                                    } else if (compId >= 0) {
                                        // A component made of explicit hydrogens does not use a
                                        // heavy slot.
                                        if (!explicitHCompIds.contains(compId)) { // if the compId is not an explicit H component
                                            heavyMatchCount++;
                                        }
                                    } else {
                                        // Any other negative value is an implicit-H choice.
                                        implHMatchCount++;
                                    }
                                } else {
                                    int modifiedQueryLigandIndex = queryOrigToModified[queryLigandIndex];
                                    // A ligand with an empty row claims nothing; a single explicit
                                    // hydrogen claims nothing either; a row with several entries
                                    // counts as one heavy match.
                                    if (hit2D[modifiedQueryLigandIndex].length == 0) {
                                        continue;
                                    } else if (hit2D[modifiedQueryLigandIndex].length == 1) {
                                        int targetLigandIndex = hit2D[modifiedQueryLigandIndex][0];
                                        if (targetLigandIndex < 0) {
                                            implHMatchCount++;
                                        } else {
                                            if (!QueryModifierUtil.isH(target.getAtom(targetLigandIndex))) {
                                                heavyMatchCount++;
                                            }
                                        }
                                    } else {
                                        heavyMatchCount++;
                                    }
                                }
                            }

                            // First check: does the target atom have sufficient extra implicit H connectivity?
                            if (targetAtom.getImplicitHcount() < implHMatchCount) {
                                // Example: a target atom with one implicit hydrogen cannot host
                                // two R ligands that both chose implicit hydrogens.
                                return false;
                            }
                            // Second check: are there enough heavy atom connections left after removal of hydrogens?
                            if (targetAtom.getBondCount() -
                                    QueryModifierUtil.getExplicitHcount(targetAtom) < heavyMatchCount) {
                                // Explicit hydrogen bonds are subtracted because heavy matches
                                // cannot use them: 4 bonds with 2 explicit hydrogens leave 2 heavy
                                // slots, so 3 heavy matches fail.
                                return false;
                            }
                        }
                    }
                }
            }
        }

        // check all query connections through Rgroups:
        for (int i = 0; i < queryOrigToModified.length; i++) {
            // Only removed atoms are walked; each of their kept neighbours with a real target
            // image is verified.
            if (queryOrigToModified[i] == -1){
                MolAtom r = origQuery.getAtom(i);
                for(int j = r.getBondCount() - 1; j >= 0; j--){
                    MolBond  qBond = r.getBond(j);
                    MolAtom queryAtom = qBond.getOtherAtom(r);

                    int modifiedQueryAtomIndex = queryOrigToModified[origQuery.indexOf(queryAtom)];
                    assert hit2D[modifiedQueryAtomIndex].length == 1 ||
                            QueryModifierUtil.getNumberOfNonRGroups(target, hit2D[modifiedQueryAtomIndex]) == 1;
                    // the lucky case, which is solely heavy atom; there cannot be a Rgroup match on this atom
                    int targetAtomIndex = hit2D[modifiedQueryAtomIndex][0];
                    if (targetAtomIndex >= 0) {
                        MolAtom targetAtom = target.getAtom(targetAtomIndex);
                        if (!checkConnections(queryAtom, targetAtom)) {
                            logger.log(Level.DEBUG, "checkConnections() failed");
                            return false;
                        }
                    }
                }
            }
        }

        return true;
    }

    /**
     * Succeeds only if the heavy ligands claimed by queryAtom's neighbours equal the target atom's
     * bond count minus its explicit hydrogens, and every labelled non-hydrogen neighbour component
     * is used up. Example: 3 bonds with 1 explicit H, one kept heavy ligand plus an R on component
     * 4 give s = 2 and an empty compIds.
     */
    private boolean checkConnections(MolAtom queryAtom, MolAtom targetAtom) {
        IntVector compIds = new IntVector();
        for(MolAtom targetLigand : targetAtom.ligands()){
            if (QueryModifierUtil.isH(targetLigand)){
                continue;
            }
            int targetLigandIndex = target.indexOf(targetLigand);
            // Neighbours labelled -1 are not collected, so they never need to be consumed.
            if (targetToCompId[targetLigandIndex] != -1) {
                compIds.add(targetToCompId[targetLigandIndex]);
            }
        }
        // The explicit hydrogens of the target atom are the hydrogen slots that removed ligands
        // may claim before counting as heavy.
        int maxHMatchCount = QueryModifierUtil.getExplicitHcount(targetAtom);
        int h = 0;
        int s = 0;
        for (MolAtom queryLigand : queryAtom.ligands()) {
            int queryLigandIndex = origQuery.indexOf(queryLigand);
            int modifiedQueryLigandIndex = queryOrigToModified[queryLigandIndex];
            if (modifiedQueryLigandIndex >= 0) {
                // A kept ligand contributes each real target atom in its row that is bonded to
                // targetAtom, as a hydrogen or a heavy match.
                for(int targetLigandIndex : hit2D[modifiedQueryLigandIndex]) {
                    if (targetLigandIndex >= 0) {
                        MolAtom targetLigand = target.getAtom(targetLigandIndex);
                        if (targetLigand.isBoundTo(targetAtom)) {
                            if (QueryModifierUtil.isH(targetLigand)) {
                                h++;
                            } else {
                                s++;
                            }
                        }
                    }
                }
            } else {
                int compId = queryOrigToCompId[queryLigandIndex];
                if (compId >= 0) {
                    // While hydrogen slots remain, the first neighbour found in the chosen
                    // component decides whether the R takes a hydrogen or a heavy slot; once the
                    // slots are used, the R counts as heavy directly.
                    if (h < maxHMatchCount) {
                        for (MolAtom targetLigand : targetAtom.ligands()) {
                            int targetLigandIndex = target.indexOf(targetLigand);
                            if (targetToCompId[targetLigandIndex] == compId) {
                                if (QueryModifierUtil.isH(targetLigand)) {
                                    h++;
                                } else {
                                    s++;
                                    // A heavy claim must consume its component from the collected
                                    // neighbour ids; if the component is not found there, the
                                    // check fails.
                                    if (!compIds.removeElement(compId)){
                                        return false;
                                    }
                                }
                                break;
                            }
                        }
                    } else {
                        s++;
                        if (!compIds.removeElement(compId)){
                            return false;
                        }
                    }
                }
            }
        }
        int heavyTargetLigandCount = targetAtom.getBondCount() - maxHMatchCount;
        return s == heavyTargetLigandCount && compIds.isEmpty();
    }

    private boolean hasRLigand(MolAtom atom){
        for (MolAtom ligand : atom.ligands()) {
            if (isUndefR(ligand)) {
                return true;
            }
        }
        return false;
    }

    private boolean isUndefR(MolAtom atom){
        // True only for atoms with atomic number 134 that are absent from the modified query.
        if (atom.getAtno() == 134 && queryOrigToModified[origQuery.indexOf(atom)] == -1) {
            return true;
        }
        return false;
    }

}
