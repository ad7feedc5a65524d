/*
 * Matches SMARTS atom expressions against target atoms during a substructure search.
 * prepareSMARTSTrees parses each query atom's query string into a parse tree stored at that atom's
 * index. analyseTrees walks those trees and sets flags on an InitializationIndicator naming the
 * target properties that must be computed first. evaluateSmartsAtomTree then walks one tree
 * recursively for a query and target atom pair and folds child results into an EvaluationResult,
 * which also records whether the isotope was settled and whether a chirality check is still owed.
 * Recursive SMARTS results are cached per string in a caller-supplied map, and chirality nodes are
 * resolved only when isLastAtomMatching is set, using the current search map.
 */
package beldetia.sss.search;

import beldetia.common.util.IntVector;
import beldetia.formats.MolImporter;
import beldetia.formats.MolInputStream;
import beldetia.marvin.modules.smarts.ParseException;
import beldetia.marvin.modules.smarts.SimpleNode;
import beldetia.marvin.modules.smarts.SmartsAtomTreeParser;
import beldetia.marvin.modules.smarts.SmartsAtomTreeParserTreeConstants;
import beldetia.sss.SearchConstants;
import beldetia.sss.search.model.ReadOnlySearchData;
import beldetia.sss.search.searchmap.ReadOnlySearchMap;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.PeriodicSystem;
import beldetia.struc.StereoConstants;

import com.beldetia.search.stereo.Parity;
import com.beldetia.search.stereo.ParityMatchTable;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.BitSet;
import java.util.Map;
import java.util.Set;

/**
 * Holds only static helpers; it implements the constant interfaces so their constants can be used
 * without qualification.
 */
class SmartsAtomMatcher implements SmartsAtomTreeParserTreeConstants, StereoConstants, SearchConstants {

    /**
     * Outcome of evaluating a tree node: FALSE, or a TRUE variant that also records whether a
     * positive symbol or mass test already covered isotope matching and whether a chirality test
     * was deferred until the whole mapping is known.
     */
    public enum EvaluationResult {
        FALSE,
        TRUE,
        TRUE_ISOTOPE_MATCHING_CHECKED,
        TRUE_BUT_NEEDS_CHIRAL_CHECK,
        TRUE_ISOTOPE_MATCHING_CHECKED_BUT_NEEDS_CHIRAL_CHECK;

        /**
         * Create a simple EvaluationResult instance
         * <code>TRUE</code> or <code>FALSE</code>
         *
         * @param result <code>true</code> or <code>false</code>
         * @return the corresponding enum
         */
        public static EvaluationResult getSimpleEvaluationResult(boolean result) {
            if (result) {
                return TRUE;
            } else {
                return FALSE;
            }
        }
    }

    /**
     * Matches the target atom against a recursive subquery (nested SMARTS).
     * The intermediary results (recursive call result plus associated target atom) are saved into the map
     * recursiveSmartsResults by subQuery. The search is done only if it is necessary, and returns a boolean.
     *
     * @param targetAtom           A target atom to check against subQuery
     * @param subQuery             The subQuery to be run against the target atom and its environment
     * @param recursiveSmartsResults Results of the recursive call if any
     * @param searchOptions        The SearchOptions object
     * @param target               The target molecule SearchData
     * @return <code>true</code> if the subQuery matched onto (in the proximity of) the target atom
     * @throws SearchException
     */
    static boolean isRecursiveMatching(int targetAtom,
            String subQuery,
            Map<String, BitSet> recursiveSmartsResults,
            MolSearchOptions searchOptions,
            ReadOnlySearchData target) throws SearchException {
        // A non-null entry for this exact subquery string means an earlier call already ran the
        // search, so the cached bit set is reused for every later target atom.
        boolean isSearchNeeded = true;
        BitSet subQueryResult = recursiveSmartsResults.get(subQuery);
        if (subQueryResult != null) {
            isSearchNeeded = false;
        }
        if (isSearchNeeded) {
            // Uses fresh options rather than the caller's, with order sensitivity, distinct
            // first-atom matching and kept query order, so that the result can be read for query
            // atom 0; only the verbose flag is copied over.
            MolSearchOptions recursiveOptions = new MolSearchOptions(2);
            recursiveOptions.setOrderSensitiveSearch(true);
            recursiveOptions.setDistinctFirstAtomMatching(true);
            recursiveOptions.setKeepQueryOrder(true);
            recursiveOptions.setVerbose(searchOptions.isVerbose());

            BaseMolSearch recursiveSearch = new BaseMolSearch(recursiveOptions);
            // The whole target molecule is searched, not only the region around targetAtom, so one
            // search answers for every target atom.
            recursiveSearch.setTarget(target.getMolecule());
            // The subquery is parsed again as a SMARTS molecule in query mode and aromatized
            // before it becomes the query.
            Molecule mol = readMolecule(subQuery);
            mol.aromatize(2);
            recursiveSearch.setQuery(mol);
            // Stores the result under the subquery string so the search runs at most once per
            // distinct string for the lifetime of the map.
            subQueryResult = recursiveSearch.getMatchingAtoms(0);
            recursiveSmartsResults.put(subQuery, subQueryResult);
        }
        // A mapped index of -1 marks a plain hydrogen that has no entry of its own; the answer is
        // read at its first neighbour's original index shifted by the atom count. Example: 10
        // atoms and a neighbour at original index 3 give bit 13. The hydrogen must have at least
        // one neighbour.
        if (-1 == target.getInnerToRearrangedMap(targetAtom)) { // Plain hydrogen
            int heavyNeighbour = target.getNeighbors(targetAtom)[0];
            int atomCount = target.getMolecule().getAtomCount();
            int origHeavyIdx = target.getInnerToRearrangedMap(heavyNeighbour);
            return subQueryResult.get(origHeavyIdx + atomCount);
        } else {
            // Heavy atoms are looked up directly by their original index in the molecule.
            return subQueryResult.get(target.getInnerToRearrangedMap(targetAtom));
        }
    }

    /**
     * Converts the SMARTS string with the platform default charset and reads only the first
     * molecule; try-with-resources closes all three streams, and an IOException is rethrown as a
     * SearchException that keeps the cause.
     */
    private static Molecule readMolecule(String subQuery) throws SearchException {

        byte[] bytes = subQuery.getBytes();
        try (InputStream is = new ByteArrayInputStream(bytes);
                MolInputStream mis = new MolInputStream(is, "smarts");
                MolImporter mi = new MolImporter(mis)) {
            mi.setQueryMode(true);
            return mi.read();
        } catch (IOException ex) {
            throw new SearchException(ex.toString(), ex);
        }
    }

    /**
     * SMARTS atom queries are stored internally in Molecule objects. These queries are converted into
     * parse tree.
     * The results are returned in a very simple array for performance reasons.
     * The undefined elements are <code>null</code>
     *
     * @param molecule the <code>Molecule</code> object holding the SMARTS queries
     * @return array of <code>SimpleNode</code> roots for SMARTS queries
     * @throws ParseException
     */
    static SimpleNode[] prepareSMARTSTrees(final Molecule molecule, final Set<Integer> excludedAtomIndices)
            throws ParseException {
        // The array is created lazily, so the method returns null when no atom has a query string
        // or every such atom is excluded; callers must allow for that.
        SmartsAtomTreeParser parser = null;
        SimpleNode[] returnedSmartsAtomTrees = null;
        // Indices follow the molecule's atom indices, so trees[i] belongs to atom i, and entries
        // for atoms without a query string stay null.
        for (int i = 0; i < molecule.getAtomCount(); i++) {
            MolAtom atom = molecule.getAtom(i);
            if (atom == null) { // Skip missing atoms
                continue;
            }
            String queryStr = atom.getQueryString();

            // The excluded set is only consulted for atoms that carry a query string, and a
            // ParseException from any string ends the whole preparation.
            if (queryStr != null && !excludedAtomIndices.contains(i)) {
                if (returnedSmartsAtomTrees == null) {
                    returnedSmartsAtomTrees = new SimpleNode[molecule.getAtomCount()];
                }
                // A new parser is built for each query string, so no parser state carries over
                // between atoms.
                StringReader sr = new StringReader(queryStr);
                parser = new SmartsAtomTreeParser(sr);
                returnedSmartsAtomTrees[i] = parser.parseSmartsAtomExpression();
            }
        }
        return returnedSmartsAtomTrees;
    }

    /**
     * An InitializationIndicator object is initialized via searching the query SMARTS for special
     * tree node types.
     * These tree node types require initialization.
     * These nodes have a character specification, stored as a tree node value.
     * The type of the character specification decides if the special atom property is required.
     */
    public static boolean analyseTrees(final SimpleNode[] smartsAtomTrees, final InitializationIndicator ii) {
        // Flags on ii are only ever set to true, never cleared, so one indicator can gather
        // requirements across several calls; the array itself must be non-null.
        boolean hasQueryProperty = false;
        for (int i = 0; i < smartsAtomTrees.length; i++) { // For each tree
            if (smartsAtomTrees[i] != null) {
                collectInitializationIndicator(smartsAtomTrees[i], ii);
                // The result is true as soon as one atom has a tree, whatever the tree holds.
                hasQueryProperty = true;
            }
        }
        return hasQueryProperty;
    }

    /**
     * Recursively visit each node of the query to determine which query properties and initialization levels
     * are required.
     *
     * @param node the root node of an atom expression
     * @param ii   The InitializationIndicator to be set
     */
    private static void collectInitializationIndicator(final SimpleNode node, final InitializationIndicator ii) {
        // Handles this node first and then always recurses into its children, so properties nested
        // under AND, OR and NOT nodes are also found.
        switch (node.getId()) {
            case 5: // Property
                switch (node.getValue().charAt(0)) {
                    case 'A':
                    case 'a':
                        ii.isAromaticityNeeded = true;
                        break;
                    case 'H':
                        ii.isHydrogenCountNeeded = true;
                        break;
                    case 'X':
                        ii.isConnectionNeeded = true;
                        break;
                    case 'D':
                        ii.isExplicitConnectionsNeeded = true;
                        break;
                    // A bare "r" needs only ring membership, while "r5" needs the smallest ring
                    // size.
                    case 'r':
                        if (node.getValue().length() == 1) {
                            ii.isRingMembershipNeeded = true;
                        } else {
                            ii.isRingSizeNeeded = true;
                        }
                        break;
                    case 'R':
                        // "R" and "R0" only ask whether the atom is in a ring; "R2" and the like
                        // need the ring count.
                        if (node.getValue().length() != 1 && !"R0".equals(node.getValue())) {
                            ii.isRingCountNeeded = true;
                        } else {
                            ii.isRingMembershipNeeded = true;
                        }
                        break;
                    case 'v':
                        ii.isValenceNeeded = true;
                        break;
                    case 'x':
                        // Ring bond counts are asked for together with ring membership.
                        ii.isRingBondCountNeeded = true;
                        ii.isRingMembershipNeeded = true;
                        break;
                    default:
                        break;
                } // switch
                break;
            case 6: // Symbol
                // A symbol starting with a letter is checked for aromaticity in evaluation, which
                // needs aromaticity data; an atomic number such as "#6" does not set the flag.
                char first = node.getValue().charAt(0);
                if (Character.isLowerCase(first) || Character.isUpperCase(first)) {
                    ii.isAromaticityNeeded = true;
                }
                // Only the exact values "#1" and "H" ask for all hydrogens, since evaluating them
                // needs the plain hydrogens present as atoms.
                if (node.getValue().equals("#1") || node.getValue().equals("H")) {
                    ii.isAllHydrogensNeeded = true;
                }
                break;
            case 9: // Mapper
                ii.isMapNeeded = true;
                break;
            case 7: // Chirality
                String value = node.getValue();
                // Any other chirality text only prints a warning; it still sets the chirality
                // flag, and evaluation later accepts it as TRUE.
                if (!value.equals("@")
                        && !value.equals("@@")
                        && !value.equals("@?")
                        && !value.equals("@@?")) {
                    System.err.println("Warning: unsupported chiral specification:" + node.getValue());
                    System.err.println("Will always be accepted.");
                }
                ii.isChiralityNeeded = true;
                break;
            case 8: // Recursive SMARTS, may reference 'plain' H's
                // The nested SMARTS is not parsed here, so a text scan decides whether it can
                // refer to plain hydrogens.
                String s = node.getValue();
                if (containsHydrogenReference(s)) {
                    ii.isAllHydrogensNeeded = true;
                }
                break;
            default:
                break;
        } // switch

        for (int i = 0; i < node.jjtGetNumChildren(); i++) {
            collectInitializationIndicator((SimpleNode) node.jjtGetChild(i), ii);
        }
    }

    /**
     * Gives info about existence of "[H" or "#1" in the SMARTS query.
     */
    static boolean containsHydrogenReference(String expr) {
        // Any occurrence of "[H" counts as a hydrogen reference at once.
        if (expr.contains("[H")) {
            return true;
        }
        int pos = expr.indexOf("#1");
        while (pos != -1) {
            // "#1" counts only when it is not followed by a digit. Example: "[#16]" has '6' after
            // "#1" and is skipped, while "[#1]" and a string ending in "#1" return true.
            if (pos + 2 == expr.length()
                    || !Character.isDigit(expr.charAt(pos + 2))) {
                return true;
            }
            // The scan resumes after the current match, so each later occurrence is tested in
            // turn.
            pos = expr.indexOf("#1", pos + 2);
        }
        return false;
    }

    /**
     * Evaluate the querySubTree, searching it against a molecule atom.
     *
     * @param querySearchData a SearchData object of the query molecule
     * @param node            A SimpleNode of the query
     * @param queryAtom       The query atom index, against which the querySubTree is searched
     * @param target          The target SearchData
     * @param targetAtom      The target atom index to check against querySubTree
     * @param searchOptions   The search options
     * @return The result of the querySubTree vs targetAtom comparison
     * @throws SearchException
     */
    public static EvaluationResult evaluateSmartsAtomTree(
            final ReadOnlySearchData querySearchData,
            final SimpleNode node,
            final int queryAtom,
            final ReadOnlySearchData target,
            final int targetAtom,
            final MolSearchOptions searchOptions,
            final boolean isLastAtomMatching,
            final ReadOnlySearchMap map,
            final Map<String, BitSet> recursiveSmartsResults) throws SearchException {

        // Each case returns directly, so control never falls through between node types.
        int qAtomNo;
        char label;
        int nChild;
        switch (node.getId()) {
            case 1: // AND
                // Starts at TRUE and can only be lowered to FALSE or raised by the isotope and
                // chirality markers. Example: children TRUE_ISOTOPE_MATCHING_CHECKED then
                // TRUE_BUT_NEEDS_CHIRAL_CHECK combine to
                // TRUE_ISOTOPE_MATCHING_CHECKED_BUT_NEEDS_CHIRAL_CHECK.
                EvaluationResult currentEvaluationResult = EvaluationResult.TRUE;
                nChild = node.jjtGetNumChildren();
                for (int i = 0; i < nChild; ++i) {
                    EvaluationResult evaluationResult = evaluateSmartsAtomTree(
                            querySearchData,
                            (SimpleNode) node.jjtGetChild(i),
                            queryAtom,
                            target,
                            targetAtom,
                            searchOptions,
                            isLastAtomMatching,
                            map,
                            recursiveSmartsResults);
                    switch (evaluationResult) { // Evaluate children
                        case FALSE:
                            // Any FALSE child ends the AND early, so later children, including
                            // costly recursive searches, are not evaluated.
                            return EvaluationResult.FALSE; // So far false, no better option -> immediately exit
                        case TRUE: // True so far, continue
                            break;
                        case TRUE_ISOTOPE_MATCHING_CHECKED:
                            if (currentEvaluationResult == EvaluationResult.TRUE) {
                                currentEvaluationResult = EvaluationResult.TRUE_ISOTOPE_MATCHING_CHECKED;
                            } else if (currentEvaluationResult == EvaluationResult.TRUE_BUT_NEEDS_CHIRAL_CHECK) {
                                currentEvaluationResult = EvaluationResult.TRUE_ISOTOPE_MATCHING_CHECKED_BUT_NEEDS_CHIRAL_CHECK;
                            }
                            break;
                        case TRUE_BUT_NEEDS_CHIRAL_CHECK:
                            if (currentEvaluationResult == EvaluationResult.TRUE) {
                                currentEvaluationResult = EvaluationResult.TRUE_BUT_NEEDS_CHIRAL_CHECK;
                            } else if (currentEvaluationResult == EvaluationResult.TRUE_ISOTOPE_MATCHING_CHECKED) {
                                currentEvaluationResult = EvaluationResult.TRUE_ISOTOPE_MATCHING_CHECKED_BUT_NEEDS_CHIRAL_CHECK;
                            }
                            break;
                        case TRUE_ISOTOPE_MATCHING_CHECKED_BUT_NEEDS_CHIRAL_CHECK:
                            currentEvaluationResult = EvaluationResult.TRUE_ISOTOPE_MATCHING_CHECKED_BUT_NEEDS_CHIRAL_CHECK;
                            break;
                        default: // Unexpected value when evaluating the result
                            break;
                    }
                }
                return currentEvaluationResult;
            case 2: // OR
                // Starts at FALSE; a later branch can replace a result that still needs a chiral
                // check with one that does not. Example: TRUE_BUT_NEEDS_CHIRAL_CHECK followed by
                // TRUE gives TRUE, because a branch without stereo has already matched.
                currentEvaluationResult = EvaluationResult.FALSE;
                nChild = node.jjtGetNumChildren();
                for (int i = 0; i < nChild; ++i) {
                    EvaluationResult evaluationResult = evaluateSmartsAtomTree(
                            querySearchData,
                            (SimpleNode) node.jjtGetChild(i),
                            queryAtom,
                            target,
                            targetAtom,
                            searchOptions,
                            isLastAtomMatching,
                            map,
                            recursiveSmartsResults);
                    switch (evaluationResult) { // Evaluate children
                        case FALSE:
                            break;
                        case TRUE:
                            if (currentEvaluationResult == EvaluationResult.FALSE) {
                                currentEvaluationResult = EvaluationResult.TRUE;
                            } else if (currentEvaluationResult == EvaluationResult.TRUE_BUT_NEEDS_CHIRAL_CHECK) {
                                currentEvaluationResult = EvaluationResult.TRUE;
                            }
                            break;
                        case TRUE_BUT_NEEDS_CHIRAL_CHECK:
                            if (currentEvaluationResult == EvaluationResult.FALSE) {
                                currentEvaluationResult = EvaluationResult.TRUE_BUT_NEEDS_CHIRAL_CHECK;
                            }
                            break;
                        case TRUE_ISOTOPE_MATCHING_CHECKED:
                            // A child that settled isotope matching without a chiral check is the
                            // strongest possible result, so the OR stops at once.
                            return EvaluationResult.TRUE_ISOTOPE_MATCHING_CHECKED;
                        case TRUE_ISOTOPE_MATCHING_CHECKED_BUT_NEEDS_CHIRAL_CHECK:
                            if (currentEvaluationResult == EvaluationResult.FALSE) {
                                currentEvaluationResult = EvaluationResult.TRUE_ISOTOPE_MATCHING_CHECKED_BUT_NEEDS_CHIRAL_CHECK;
                            } else if (currentEvaluationResult == EvaluationResult.TRUE_BUT_NEEDS_CHIRAL_CHECK) {
                                currentEvaluationResult = EvaluationResult.TRUE_ISOTOPE_MATCHING_CHECKED_BUT_NEEDS_CHIRAL_CHECK;
                            }
                            break;
                        default: // Unexpected value when evaluating the result
                            break;
                    }
                }
                return currentEvaluationResult;
            case 4: // NOT
                // A negated chirality can only be decided once the whole mapping is known, so
                // before the last atom it is deferred instead of being negated now.
                if (!isLastAtomMatching && ((SimpleNode) node.jjtGetChild(0)).getId() == 7) {
                    return EvaluationResult.TRUE_BUT_NEEDS_CHIRAL_CHECK;
                }
                EvaluationResult evaluationResult = evaluateSmartsAtomTree(
                        querySearchData,
                        (SimpleNode) node.jjtGetChild(0),
                        queryAtom,
                        target,
                        targetAtom,
                        searchOptions,
                        isLastAtomMatching,
                        map,
                        recursiveSmartsResults);
                // Negation collapses every TRUE variant to FALSE and FALSE to TRUE, so isotope and
                // chirality markers from the child are dropped.
                return EvaluationResult.getSimpleEvaluationResult(evaluationResult == EvaluationResult.FALSE); // NOT
            case 6: // Symbol
                String qAtom = node.getValue();
                qAtomNo = -1;

                // The wildcard tests nothing else: no aromaticity, no mass.
                if (qAtom.equals("*")) { // Wildcard - match atom except 'plain' H
                    return EvaluationResult.getSimpleEvaluationResult(!StructureSearchUtils.isPlainH(target, targetAtom));
                } else if (qAtom.charAt(0) == '#') { // Atomic number
                    // "#n" compares only the atomic number and skips the aromaticity test that
                    // letter symbols apply.
                    qAtomNo = Integer.parseInt(qAtom.substring(1));
                } else { // Case sensitive element symbol definitions
                    // Letter case selects the required aromaticity code, 1 for lowercase and 2 for
                    // uppercase, and a mismatch fails before the element is looked up.
                    int qAromaticity = Character.isLowerCase(qAtom.charAt(0)) ? 1 : 2;
                    if (target.getAromatic(targetAtom) != qAromaticity) {
                        return EvaluationResult.FALSE;
                    }
                    qAtomNo = PeriodicSystem.getAtomicNumber(qAtom); // Can handle lower case, too
                }
                // A query atomic number of 0 matches only a target whose atomic number is 131.
                if (qAtomNo == 0) { // No atom label
                    return EvaluationResult.getSimpleEvaluationResult(target.getAtno(targetAtom) == 131);
                }

                if (target.getAtno(targetAtom) != qAtomNo) {
                    return EvaluationResult.FALSE;
                }

                // With isotope matching mode 1, an atom that has a mass number fails here unless
                // the symbol has an AND sibling starting with a digit, which decides the mass.
                if (searchOptions.getIsotopeMatching() == 1
                        && hasNotIsotopeSibling(node)
                        && target.getMassno(targetAtom) != 0) {
                    return EvaluationResult.FALSE;
                }
                // A positive symbol match under no NOT reports that isotope matching is settled;
                // under a NOT it reports a plain TRUE, because the NOT will invert it anyway.
                if (!negated(node)) { // One 'physical' atom property fulfilled, no need for one more 'isotope' check
                    return EvaluationResult.TRUE_ISOTOPE_MATCHING_CHECKED;
                } else {
                    return EvaluationResult.TRUE;
                }
            case 5: // Property
                label = node.getValue().charAt(0);
                int qH;
                switch (label) {
                    case '0':
                    case '1':
                    case '2':
                    case '3':
                    case '4':
                    case '5':
                    case '6':
                    case '7':
                    case '8':
                    case '9': // Isotope mass
                        // With isotope matching option 2, mass numbers are ignored and always
                        // match.
                        if (searchOptions.getIsotopeMatching() == 2) {
                            return EvaluationResult.TRUE;
                        }
                        // The whole value is read as the mass. Example: "13" requires a target
                        // mass number of 13.
                        int qMass = Integer.parseInt(node.getValue());
                        if (target.getMassno(targetAtom) != qMass) {
                            return EvaluationResult.FALSE;
                        } else {
                            if (!negated(node)) { // One 'physical' atom property fulfilled, no need for one more 'isotope' check
                                return EvaluationResult.TRUE_ISOTOPE_MATCHING_CHECKED;
                            } else {
                                return EvaluationResult.TRUE;
                            }
                        }
                    case 'D': { // Explicit connections
                        int qD;
                        // A bare "D" means one connection, while "D3" means three.
                        if (node.getValue().length() == 1) {
                            qD = 1;
                        } else {
                            qD = Integer.parseInt(node.getValue().substring(1));
                        }

                        int atomsIdx = target.getInnerToRearrangedMap(targetAtom);
                        // A plain hydrogen has no mapped index and counts as having exactly one
                        // connection.
                        if (atomsIdx < 0) {
                            return EvaluationResult.getSimpleEvaluationResult(qD == 1);
                        }

                        int edgeCount = StructureSearchUtils.getSubstitutionCountFromNeighbors(target, targetAtom);
                        return EvaluationResult.getSimpleEvaluationResult(qD == edgeCount);
                    }
                    case 'h': // Implicit hydrogens
                        // A bare "h" or "H" means one hydrogen; when the target's implicit
                        // hydrogen count cannot be determined, the test passes instead of failing.
                        qH = node.getValue().length() == 1 ? 1 : Integer.parseInt(node.getValue().substring(1));
                        return EvaluationResult.getSimpleEvaluationResult(
                                !target.getQueryProperties().isImplicitHCountDeterminable(targetAtom)
                                || target.getImplicitHcount(targetAtom) == qH);
                    case 'H': // Any hydrogens
                        qH = node.getValue().length() == 1 ? 1 : Integer.parseInt(node.getValue().substring(1));
                        return EvaluationResult.getSimpleEvaluationResult(
                                !target.getQueryProperties().isImplicitHCountDeterminable(targetAtom)
                                || target.getQueryProperties().getHydrogenCount(targetAtom) == qH);
                    case 'X': // Any connections: r + d
                        int qX;
                        // A bare "X" means one connection, compared with the connection count held
                        // in the target's query properties.
                        if (node.getValue().length() == 1) {
                            qX = 1;
                        } else {
                            qX = Integer.parseInt(node.getValue().substring(1));
                        }
                        return EvaluationResult.getSimpleEvaluationResult(
                                qX == target.getQueryProperties().getConnectionCount(targetAtom));
                    case 'x':
                        // A bare "x" asks for at least one ring bond, while "x2" asks for exactly
                        // two.
                        if (node.getValue().length() == 1) { // Any ring bond
                            return EvaluationResult.getSimpleEvaluationResult(
                                    target.getQueryProperties().getRingBondCount(targetAtom) > 0);
                        } else {
                            int qRBondCount = Integer.parseInt(node.getValue().substring(1));
                            return EvaluationResult.getSimpleEvaluationResult(
                                    target.getQueryProperties().getRingBondCount(targetAtom) == qRBondCount);
                        }
                    case 'a':
                    case 'A':
                        // Lowercase 'a' requires aromaticity code 1 and uppercase 'A' requires
                        // code 2, the same codes used for element symbols.
                        int qAromaticity = label == 'a' ? 1 : 2;
                        return EvaluationResult.getSimpleEvaluationResult(
                                target.getAromatic(targetAtom) == qAromaticity);
                    case 'v':
                        // When valence matching is off, every valence query passes; otherwise the
                        // query valence must lie in the target's allowed [min, max] range.
                        if (!searchOptions.isValenceMatching()) {
                            return EvaluationResult.TRUE;
                        } else {
                            int qV;
                            if (node.getValue().length() == 1) {
                                qV = 1;
                            } else {
                                qV = Integer.parseInt(node.getValue().substring(1));
                            }
                            int valenceMin = target.getQueryProperties().getValenceMin(targetAtom);
                            int valenceMax = target.getQueryProperties().getValenceMax(targetAtom);
                            return EvaluationResult.getSimpleEvaluationResult(qV >= valenceMin && qV <= valenceMax);
                        }
                    case 'R':
                        if (node.getValue().length() == 1) { // Any ring
                            int atomsIdx = target.getInnerToRearrangedMap(targetAtom);
                            // A plain hydrogen is never in a ring, so it fails "R" and passes
                            // "R0".
                            if (-1 == atomsIdx) {
                                return EvaluationResult.FALSE; // It's a plain Hydrogen atom
                            }

                            return EvaluationResult.getSimpleEvaluationResult(
                                    target.getQueryProperties().isInRing(targetAtom));
                        } else if ("R0".equals(node.getValue())) {
                            int atomsIdx = target.getInnerToRearrangedMap(targetAtom);
                            if (-1 == atomsIdx) {
                                return EvaluationResult.TRUE; // It's a plain Hydrogen atom
                            }
                            return EvaluationResult.getSimpleEvaluationResult(
                                    !target.getQueryProperties().isInRing(targetAtom));
                        } else {
                            // Any other "R" value, such as "R2", is compared exactly with the
                            // target's ring count.
                            int qRcount = Integer.parseInt(node.getValue().substring(1));
                            return EvaluationResult.getSimpleEvaluationResult(
                                    target.getQueryProperties().getRingCount(targetAtom) == qRcount);
                        }
                    case 'r':
                        if (node.getValue().length() == 1) { // Any ring
                            int atomsIdx = target.getInnerToRearrangedMap(targetAtom);
                            // As with "R", a plain hydrogen fails a bare "r"; "r6" compares with
                            // the smallest ring size.
                            if (atomsIdx < 0) {
                                return EvaluationResult.FALSE; // It's a plain Hydrogen atom
                            }
                            return EvaluationResult.getSimpleEvaluationResult(
                                    target.getQueryProperties().isInRing(targetAtom));
                        } else {
                            int qRSize = Integer.parseInt(node.getValue().substring(1));
                            return EvaluationResult.getSimpleEvaluationResult(
                                    target.getQueryProperties().getSmallestRingSize(targetAtom) == qRSize);
                        }
                    case '+':
                    case '-':
                        // The sign comes from the first character and any following text scales
                        // it. Example: "+" gives 1, "--" gives -1 times length 2, so -2, and "+3"
                        // gives 3.
                        int qCharge = (label == '+' ? 1 : -1);
                        // With charge matching option 2, charge queries are ignored and always
                        // match.
                        if (searchOptions.getChargeMatching() == 2) {
                            return EvaluationResult.TRUE;
                        }
                        if (node.getValue().length() != 1) {
                            if ("+-".indexOf(node.getValue().charAt(1)) != -1) { // '--' -> -2
                                qCharge *= node.getValue().length();
                            } else {             // '+2' or '-3'
                                qCharge *= Integer.parseInt(node.getValue().substring(1));
                            }
                        }
                        return EvaluationResult.getSimpleEvaluationResult(
                                qCharge == target.getCharge(targetAtom));
                    default:
                        // Only digits and the letters handled above are valid property labels;
                        // anything else aborts the search.
                        throw new SearchException("Invalid query treenode value:\"" + node + "\"");
                }
            case 7: // Chirality
                // Before the last atom is matched, the neighbours needed to compare parity are not
                // all mapped yet, so the test is deferred to the caller.
                if (!isLastAtomMatching) {
                    return EvaluationResult.TRUE_BUT_NEEDS_CHIRAL_CHECK;
                }
                int queryParity = -1;

                // Each supported chirality text becomes a parity code the match table understands.
                String qValue = node.getValue();
                if (qValue.equals("@")) {
                    queryParity = 2;
                } else if (qValue.equals("@@")) {
                    queryParity = 1;
                } else if (qValue.equals("@?")) {
                    queryParity = 6;
                } else if (qValue.equals("@@?")) {
                    queryParity = 5;
                } else {    // unsupported chiral specification
                    return EvaluationResult.TRUE;
                }
                // Plain hydrogen neighbours and missing positions are filled with
                // Integer.MAX_VALUE, so parity is computed over four slots ordered by heavy
                // neighbour index.
                int[] parityNeighbours = new int[4];
                int[] neighbors = querySearchData.getNeighbors(queryAtom);
                int i;
                for (i = 0; i < neighbors.length; i++) {
                    int neighborIndex = neighbors[i];
                    boolean isPlainH = querySearchData.getAtno(neighborIndex) == 1
                            && querySearchData.getMassno(neighborIndex) == 0;
                    parityNeighbours[i] = isPlainH ? Integer.MAX_VALUE : neighborIndex;
                }
                if (i < parityNeighbours.length) {
                    for (; i < parityNeighbours.length; i++) {
                        parityNeighbours[i] = Integer.MAX_VALUE;
                    }
                }
                // A parity sign of -1 means the neighbour order is the opposite permutation, so
                // the two basic codes are swapped to express the same configuration in index
                // order.
                int parityClass = MolAtom.paritySign(
                        parityNeighbours[0], parityNeighbours[1],
                        parityNeighbours[2], parityNeighbours[3]);
                if (parityClass == -1) {
                    if (queryParity == 1) {
                        queryParity = 2;
                    } else if (queryParity == 2) {
                        queryParity = 1;
                    }
                }

                // The match table is chosen by the stereo search type, and it decides whether the
                // query parity may match the target parity as seen from the query's neighbour
                // order.
                ParityMatchTable parityMatchTable = ParityMatchTable.get(SearchUtil.convertStereoSearchType(searchOptions.getStereoSearchType()));
                Parity[] qParity = new Parity[1];
                qParity[0] = Parity.fromParityInfo(queryParity, true);

                Parity[] tParities = new Parity[1];
                Parity tParity = getSwitchedTParity(querySearchData, queryAtom, target, targetAtom, map, searchOptions);
                tParities[0] = tParity;

                return EvaluationResult.getSimpleEvaluationResult(parityMatchTable.canMatchLocal(qParity, tParities));
            case 9: // Mapper
                return EvaluationResult.TRUE;
            case 8: // Recursive SMARTS
                // The result of a recursive SMARTS node is always plain TRUE or FALSE.
                return EvaluationResult.getSimpleEvaluationResult(
                        isRecursiveMatching(targetAtom, node.getValue(), recursiveSmartsResults, searchOptions, target));

            default:
                throw new SearchException("Invalid treenode type: " + node);

        } // switch (node.getId())
    }//evaluateSMARTSAtomTree

    /**
     * Computes the target atom's tetrahedral parity and flips it when the target neighbours,
     * ordered to match the query neighbours through the search map, form the opposite permutation
     * of the query's order.
     */
    protected static Parity getSwitchedTParity(ReadOnlySearchData querySearchData, int queryAtom, ReadOnlySearchData tSearchData, int targetAtom, ReadOnlySearchMap map, MolSearchOptions searchOptions) {
        // Both neighbour arrays are cloned because getOrigIndexes below rewrites the query array
        // in place.
        int[] targetNeighbourCopy = tSearchData.getNeighbors(targetAtom).clone();
        int[] qNeighbours = querySearchData.getNeighbors(queryAtom).clone();
        int[] tNeighbours = SearchUtil.getMatchingTargetIndexes(qNeighbours, targetNeighbourCopy, map);

        // Converts query neighbours to original indices, with plain hydrogens as
        // Integer.MAX_VALUE, so both sides use the same sentinel before the permutations are
        // compared.
        getOrigIndexes(qNeighbours, querySearchData);

        qNeighbours = extendToLength4(qNeighbours);
        tNeighbours = extendToLength4(tNeighbours);
        // Parity is computed on the target molecule itself, so the inner target index is first
        // converted to the molecule's own index.
        int tParityInt = StructureSearchUtils.getTetrahedralParity(
                tSearchData.getMolecule(),
                tSearchData.getInnerToRearrangedMap(targetAtom),
                searchOptions);
        Parity tParity = Parity.fromParityInfo(tParityInt, true);
        if (!MolAtom.isSameParityClass(
                qNeighbours[0], qNeighbours[1],
                qNeighbours[2], qNeighbours[3],
                tNeighbours[0], tNeighbours[1],
                tNeighbours[2], tNeighbours[3])) {
            tParity = tParity.getOpposite();
        }
        return tParity;
    }

    /**
     * Rewrites the array in place: each entry becomes its original index, and -1, a plain
     * hydrogen, becomes Integer.MAX_VALUE.
     */
    private static void getOrigIndexes(int[] atoms, ReadOnlySearchData searchData) {
        for (int i = 0; i < atoms.length; i++) {
            atoms[i] = searchData.getInnerToRearrangedMap(atoms[i]);
            if (atoms[i] == -1) {
                atoms[i] = Integer.MAX_VALUE;
            }
        }
    }

    /**
     * Pads to at least four entries with Integer.MAX_VALUE and leaves longer arrays unchanged.
     * Example: [3, 7] becomes [3, 7, MAX, MAX].
     */
    protected static int[] extendToLength4(int[] qNeighbours) {
        IntVector qVect = new IntVector(qNeighbours);
        for (int i = qVect.size(); i < 4; i++) {
            qVect.add(Integer.MAX_VALUE);
        }
        qNeighbours = qVect.toArray();
        return qNeighbours;
    }

    /**
     * Check if node has a NOT parent
     */
    private static boolean negated(SimpleNode node) {
        SimpleNode parent = (SimpleNode) node.jjtGetParent();
        // Only the direct parent is checked, so a NOT higher up in the tree does not count.
        return parent == null ? false : parent.getId() == 4;
    }

    /**
     * Search the parent node for an explicit atom isotope in a subtree: &#10085;atom&#10086;|'&amp;' &#10085;number&#10086;
     * Returns true if parent is not an AND node so it does not deactivate isotope comparison
     */
    private static boolean hasNotIsotopeSibling(SimpleNode node) {
        SimpleNode parent = (SimpleNode) node.jjtGetParent();
        // Returns true when the parent is not an AND node. Under an AND, it returns false only when
        // some child, possibly the node itself, is a property starting with a digit.
        if (parent != null && parent.getId() == 1) {
            int n = parent.jjtGetNumChildren();
            for (int i = 0; i < n; i++) {
                SimpleNode sibling = (SimpleNode) parent.jjtGetChild(i);
                // A digit property is a mass query, which decides the isotope on its own, so the
                // symbol then skips the mass-number rejection that isotope matching mode 1
                // applies.
                if (sibling.getId() == 5
                        && Character.isDigit(sibling.getValue().charAt(0))) {
                    return false;
                }
            }
            return true;
        }
        return true;
    }

}//end of SMARTSAtomMatcher class
