/*
 * Static helpers for substructure search: they build an enumeration-option bit mask from matching
 * flags, resolve and convert stereo codes, compare query and target bond types, and read unique
 * atom assignments out of a search map. They also check query and target structures for null or
 * emptiness, and complete the atom mapping of reaction results. invokeSearchWithExceptionWrapping
 * runs a search callable and turns its failures into SearchException messages that carry a short
 * text form of the query and target, and it logs them. The hit-report methods hand their work to
 * SearchHitPrinter. The only shared state is static constants, one of them read from a system
 * property when the class loads.
 */
package beldetia.sss.search;

import beldetia.core.calculations.BondClassifier;
import beldetia.formats.MolExporter;
import beldetia.license.HasSpecialLicenseRule;
import beldetia.license.LicenseException;
import beldetia.sss.SearchConstants;
import beldetia.sss.search.pipeline.SearchSettings;
import beldetia.sss.search.searchmap.ReadOnlySearchMap;
import beldetia.sss.search.util.LocalReactionUtil;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;
import beldetia.struc.RxnMolecule;

import com.beldetia.common.annotations.Beta;
import com.beldetia.mapper.AutoMapper;
import com.beldetia.mapper.Mapper;
import com.beldetia.search.model.ChemicalStructure;
import com.beldetia.search.stereo.StereoModel;
import com.beldetia.search.stereo.StereoSearchType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

@HasSpecialLicenseRule
public class SearchUtil implements SearchConstants {
    private static final String REACTION_MAPPING_TIMEOUT_KEY = "reaction.mapping.timeout.ms";
    private static final int DEFAULT_REACTION_MAPPING_TIMEOUT_MS = 3000;
    /**
     * Read once, when the class is initialized, from the system property; a value that is not an
     * integer makes Integer.parseInt throw and the class fails to initialize. For example, setting
     * the property to 500 gives 500, and leaving it unset gives 3000.
     */
    public static final int REACTION_MAPPING_TIMEOUT_MS = Integer.parseInt(System.getProperty(REACTION_MAPPING_TIMEOUT_KEY, String.valueOf(DEFAULT_REACTION_MAPPING_TIMEOUT_MS)));
    /**
     * The logger is named after BaseMolSearch, so messages from this class appear under that name.
     */
    private static final System.Logger LOGGER = System.getLogger(BaseMolSearch.class.getName());

    /**
     * Traced through getEnumerationOption: bit 1 stays set, no tautomer bit is added, level 5 adds
     * 4, and the non-exact bond branch adds 0x800, giving 0x805 (2053).
     */
    public static final int DEFAULT_ENUMERATION = getEnumerationOption(false, false, false, 5);
    public static final int SEARCHHIT_CACHE_SIZE = 100;

    public static int getEnumerationOption(
        boolean exactQueryAtomMatching, boolean exactBondMatching, boolean tautomerSearch, int vagueBondLevel) {
        return getEnumerationOption(exactQueryAtomMatching, exactBondMatching, tautomerSearch, vagueBondLevel, false);
    }

    /**
     * The mask starts at 1 and exactQueryAtomMatching clears that bit. All bond-related bits are
     * added only when exactBondMatching is false, so with exact bond matching vagueBondLevel and
     * queryOptimizing have no effect. A level outside 1 to 5 adds no level bits but still receives
     * 0x800.
     */
    public static int getEnumerationOption(
        boolean exactQueryAtomMatching, boolean exactBondMatching, boolean tautomerSearch, int vagueBondLevel, boolean queryOptimizing) {
        int enOptions = 1;  // set atom mode to query

        if (exactQueryAtomMatching) {
            enOptions &= ~1;
        }

        if (tautomerSearch) {
            enOptions |= 2;
        }

        if (!exactBondMatching) {
            if (vagueBondLevel == 5) {
                enOptions |= 4;
            } else if (vagueBondLevel == 1) {
                enOptions |= (4 | 0x4000);
            } else if (vagueBondLevel == 2) {
                enOptions |= (4 | 0x4000 | 0x40);
            } else if (vagueBondLevel == 3) {
                enOptions |= 0xc0;
            } else if (vagueBondLevel == 4) {
                enOptions |= 0x140;
            }

            // Example: (false, false, false, 1, true) gives 1, then 4 | 0x4000, then 0x200, then
            // 0x800, which is 0x4A05.
            if (queryOptimizing && !exactQueryAtomMatching && !tautomerSearch) {
                enOptions |= 0x200;
            }

            enOptions |= 0x800;
        }

        return enOptions;
    }

    /**
     * Checks whether the molecule contains an R atom (atomic number 134) that has no
     * R-group definition in the molecule.
     *
     * @param mol  the molecule to check
     * @return boolean of whether the molecule has any undefined R atoms or not.
     */
    public static boolean hasUndefinedRAtom(Molecule mol) {
        // For a plain Molecule rgmol stays null, so every atom with atomic number 134 counts as
        // undefined; the scan runs from the last atom and stops at the first hit.
        RgMolecule rgmol = mol instanceof RgMolecule ? (RgMolecule)mol : null;
        for (int i = mol.getAtomCount() - 1; i >= 0; i--) {
            if (isUndefinedRAtom(mol.getAtom(i), rgmol)) return true;
        }
        return false;
    }

    public static boolean isUndefinedRAtom(MolAtom atom, RgMolecule rgmol) {
        // When an R-group molecule is given, the atom is undefined only if findRgroupIndex returns
        // -1 for its R-group number.
        return atom.getAtno() == 134 &&
                (rgmol == null || rgmol.findRgroupIndex(atom.getRgroup()) == -1);
    }

    public static String getHitReportHeader(int matchCount) {
        return SearchHitPrinter.getHitReportHeader(matchCount);
    }


    public static String getHitReportHeader(int matchCount, int queryIndex) {
        return SearchHitPrinter.getHitReportHeader(matchCount, queryIndex);
    }


    /**
     * Generates a String representation of a hit.
     *
     * @param hit the hit flags
     * @param hitIndex the hit index
     */

    public static void printSearchHit(StringBuilder sb, SearchHit hit, int hitIndex) {
        SearchHitPrinter.printSearchHit(sb, hit, hitIndex);
    }


    /**
     * Generates a String representation of a hit.
     *
     * @param hit the hit flags
     */
    public static void printSearchHit(StringBuilder sb, SearchHit hit) {
        SearchHitPrinter.printSearchHit(sb, hit);
    }


    public static String getHitSymbol(int value) {
        return SearchHitPrinter.getHitSymbol(value);
    }


    /**
     * Calculates which StereoModel to use.
     *
     * @param searchOptions  SearchOptions object
     * @param isMarkushSearch Markush search
     * @return int stereo model code
     * @see SearchOptions#setStereoModel(int)
     */
    public static int selectStereoModel(SearchOptions searchOptions, boolean isMarkushSearch) {
        // Only the stored value 3 is resolved here; every other value is returned unchanged.
        // Example: 3 with a Markush search gives 0 whatever the search type, a non-Markush search
        // of type 5 gives 2, and any other type gives 1.
        int result = searchOptions.getStereoModel();
        int searchType = searchOptions.getSearchType();
        if (result == 3) {
            if (isMarkushSearch) {
                result = 0;
            } else if (searchType != 5) {
                result = 1;
            } else {
                result = 2;
            }
        }
        return result;
    }


    /**
     * Extracts and returns the "must" fragment from a molecule, which has Rgroups defined.
     *
     * @param mol  The whole structure.
     * @return  Returns the <code>root</code> fragment of an rgmolecule, otherwise the whole <code>mol</code>.
     */
    public static Molecule getMustFragment(Molecule mol) {
        if (mol instanceof RgMolecule) {
            return (((RgMolecule)mol).getRoot());
        }
        return mol;
    }

    /**
     * Returns whether the query bond type and the target bond type match each other.
     * Bond types:
     * 0  Any
     * 1  Single bond
     * 2  Double bond
     * 4  Aromatic bond
     * 5  Single or double
     * 6  Single or aromatic
     * 7  Double or aromatic
     *
     * @param q query bond type
     * @param t target bond type
     * @return boolean matches or not
     */
    public static boolean areMatchingBondTypes(int q, int t) {
        // The match is not symmetric, because only the query side may be a compound type. For
        // example, q=SINGLE_OR_DOUBLE with t=SINGLE is true, but q=SINGLE with t=SINGLE_OR_DOUBLE
        // falls to the default case and is false.
        if ((q == MolBond.ANY) || (t == MolBond.ANY)) {
            return true;
        } else {
            switch (q) {
                case MolBond.SINGLE_OR_DOUBLE:
                    return (t == MolBond.SINGLE) || (t == MolBond.DOUBLE);
                case MolBond.SINGLE_OR_AROMATIC:
                    return (t == MolBond.SINGLE) || (t == MolBond.AROMATIC);
                case MolBond.DOUBLE_OR_AROMATIC:
                    return (t == MolBond.DOUBLE) || (t == MolBond.AROMATIC);
                default:
                    return q == t;
            }
        }
    }
    
    protected static boolean areMatchingBondTypes(int q, int t, boolean exactMatch){
    	// In exact mode the integers are compared directly, so ANY matches only ANY and a compound
    	// query type matches only the same compound type.
    	if (exactMatch) {
    		return t == q;
    	} else {
    		return areMatchingBondTypes(q, t);
    	}
    }

    protected static final System.Logger.Level MRV_OUTPUT_LEVEL = System.Logger.Level.DEBUG;

    /**
     * For each query index, exactly one of the listed target indexes must be true in the map, and
     * no two query indexes may take the same target; otherwise the method returns null. Example:
     * for queries [0,1] and targets [3,4], where 0 maps only to 3 and 1 only to 4, the result is
     * [3,4]. If 1 mapped to 3 as well, the result would be null. An empty queryIndexes array gives
     * an empty result.
     */
    public static int[] getMatchingTargetIndexes(int[] queryIndexes, int[] targetIndexes,
                                                 ReadOnlySearchMap map) {
        HashSet<Integer> set = new HashSet<>();
        int[] result = new int[queryIndexes.length];
        for (int i = 0; i < queryIndexes.length; i++) {
            int queryIndex = queryIndexes[i];
            Integer match = null;
            for (int targetIndex : targetIndexes) {
                if (map.getMap(queryIndex, targetIndex)) {
                    if (match != null) {
                        return null;
                    } else {
                        match = targetIndex;
                    }
                }
            }
            if (match == null) {
                return null;
            }

            if (set.contains(match)){
                // two query atoms must not match the same target atom
                return null;
            }

            set.add(match);
            result[i] = match;
        }

        return result;
    }

    static List<Integer> getMappableTargets(int queryInd, ReadOnlySearchMap map) {
        List<Integer> result = new ArrayList<>();

        // Each lookup restarts one past the previous hit until getNextTrue returns -1, so every
        // true entry in the query's row is collected once.
        for (int targetIndex = map.getNextTrue(queryInd, 0);
             targetIndex != -1; targetIndex = map.getNextTrue(queryInd, targetIndex + 1)) {
            result.add(targetIndex);
        }

        return result;
    }

    public static boolean isSmartsQuery(SearchOptions searchOptions) {
        return isSmartsQuery(searchOptions, false);
    }

    public static boolean isSmartsQuery(SearchOptions searchOptions, boolean targetsAreInQueryMode) {
        int searchType = searchOptions.getSearchType();
        int tau = searchOptions.getTautomerSearch();
        boolean tautomerSearch = tau == 1 || tau == 3;

        // targetsAreInQueryMode only lifts the exclusion of search type 5; search types 6 and 3
        // and tautomer settings 1 or 3 give false in every case.
        return (searchType != 5 || targetsAreInQueryMode)
            && searchType != 6
            && searchType != 3
            && !tautomerSearch;
    }

    /**
     * A timeout produces null unless throw-on-timeout is set, in which case a new
     * SearchTimeoutException is thrown whose message holds the limit and a short query and target.
     * SearchException, LicenseException and UnsupportedQueryException are rethrown unchanged, and
     * any other exception is logged and wrapped. The query and target are read only on these error
     * paths.
     */
    public static <T> T invokeSearchWithExceptionWrapping(
        Callable<T> search, ChemicalStructure query, ChemicalStructure target, SearchSettings settings
    ) throws SearchException {
        try {
            return search.call();
        } catch (SearchTimeoutException ste) {
            if (settings.getSearchOptions().isThrowExceptionOnTimeout()) {
                String message = "Search.findNext(): Timed out at " + settings.getSearchOptions().getTimeoutLimitMilliseconds() + " milliseconds.";
                String messageWithShortQueryTarget = getSearchErrorMessageWithShortQueryTarget(message, query.asMolecule(), target.asMolecule());
                throw new SearchTimeoutException(messageWithShortQueryTarget);
            }
            return null;
        } catch (SearchException | LicenseException | UnsupportedQueryException se) {
            throw se;
        } catch (Exception e) {
            throw getWrapperSearchException(e, query.asMolecule(), target.asMolecule());
        }
    }

    private static SearchException getWrapperSearchException(Exception e, Molecule queryParam, Molecule targetParam) {
        // The message is logged before the wrapper is built, and the original exception is kept as
        // its cause.
        String exceptionMessage = getSearchErrorMessageWithShortQueryTarget(e, queryParam, targetParam);
        logException(LOGGER, exceptionMessage, queryParam, targetParam);

        return new SearchException(exceptionMessage, e);
    }

    public static String getSearchErrorMessageWithShortQueryTarget(
        Exception origException, Molecule queryParam, Molecule targetParam
    ) {
        String message = origException.getClass().getName() + ": " + origException.getMessage();
        return getSearchErrorMessageWithShortQueryTarget(message, queryParam, targetParam);
    }

    public static String getSearchErrorMessageWithShortQueryTarget(
        String origMessage, Molecule queryParam, Molecule targetParam
    ) {
        // The trailing newline combined with the format's leading newline leaves a blank line
        // between the error text and the Query line.
        String exceptionMessage = "An error occurred during search: " + origMessage + "\n";
        exceptionMessage = String.format("%s\nQuery: %s\nTarget: %s", exceptionMessage, getShortString(queryParam, true), getShortString(targetParam, false));
        return exceptionMessage;
    }

    protected static void logException(System.Logger logger, String shortMessage, Molecule queryParam, Molecule targetParam) {
        // The short message goes out at INFO. At the detail level the full query and target
        // strings are logged only when at least one of them differs from its short form, so text
        // the short message already holds is not repeated.
        if (logger.isLoggable(System.Logger.Level.INFO) || logger.isLoggable(Search.MRV_OUTPUT_LEVEL)) {
            if (logger.isLoggable(System.Logger.Level.INFO)) logger.log(System.Logger.Level.INFO, shortMessage);

            if (logger.isLoggable(Search.MRV_OUTPUT_LEVEL)) {
                String queryShortString = getShortString(queryParam, true);
                String targetShortString = getShortString(targetParam, false);
                String queryString = Search.getQueryAsString(queryParam);
                String targetString = Search.getTargetAsString(targetParam);
                if (!targetString.equals(targetShortString) || !queryString.equals(queryShortString)) {
                    logger.log(Search.MRV_OUTPUT_LEVEL, shortMessage + "\nQuery:" + queryString + "\n  Target:" + targetString);
                }
            }
        }
    }

    public static void checkNotNullQuery(Molecule query) {
        // A null Molecule query raises UnsupportedQueryException, whereas the ChemicalStructure
        // overload raises IllegalArgumentException.
        if (query == null) {
            throw new UnsupportedQueryException("Query structure must not be null");
        }
    }

    public static void checkNotNullTarget(Molecule target) {
        if (target == null) {
            throw new IllegalArgumentException("Target structure must not be null");
        }
    }

    public static boolean isEmptyQuery(Molecule query) {
        checkNotNullQuery(query);

        boolean isEmpty = query.isEmpty();
        // If isEmpty reports false but the scaffold has no atoms, the method throws instead of
        // returning false.
        if (!isEmpty && query.getAtomCount() == 0) {
            throw new UnsupportedQueryException("Your query is not empty and has 0 atoms in the scaffold");
        }

        return isEmpty;
    }

    public static boolean isEmptyTarget(Molecule target) {
        checkNotNullTarget(target);

        boolean isEmpty = target.isEmpty();
        // Same rule as for queries, but the failure is an IllegalArgumentException.
        if (!isEmpty && target.getAtomCount() == 0) {
            throw new IllegalArgumentException("Your target is not empty and has 0 atoms in the scaffold");
        }

        return isEmpty;
    }

    /**
     * The molecule's name is preferred; without one, queries are exported as cxsmarts and targets
     * as cxsmiles. If the name lookup or the export fails, the text points to the logger level
     * instead, and a null molecule gives "null".
     */
    static String getShortString(Molecule mol, boolean isQuery) {
        if (mol == null) return "null";
        String molStr;
        try {
            molStr = mol.getName();
            if (molStr == null || molStr.isEmpty()) {
                if (isQuery) {
                    molStr = MolExporter.exportToFormat(mol, "cxsmarts");
                } else {
                    molStr = MolExporter.exportToFormat(mol, "cxsmiles");
                }
            }
        } catch (Exception e) {
            molStr = "Molecule can be seen on the logger output at level " + Search.MRV_OUTPUT_LEVEL;
        }
        return molStr;
    }

    @Beta
    public static int getActualQueryRingBondCount(
        BondClassifier bondClassifier, MolAtom atom, Molecule molecule
    ) {
        int ringBondCount = 0;

        // counts ring bonds, including bonds whose ring descriptor flag (0xc00) is 1024
        int atomIndex = molecule.indexOf(atom);
        // This relies on row atomIndex of the connection table listing neighbours in the same
        // order as atom.getBond, so that ligandIndex addresses both; the atom must belong to the
        // molecule.
        int[] ctabForAtom = molecule.getCtab()[atomIndex];
        for (int ligandIndex = 0; ligandIndex < ctabForAtom.length; ligandIndex++) {
            int ligand = ctabForAtom[ligandIndex];
            MolBond bond = atom.getBond(ligandIndex);
            int ringFlags = bond.getFlags() & MolBond.TOPOLOGY_MASK;
            // A bond counts if the classifier reports it as a ring bond, or if its topology bits
            // equal 1024 even though the classifier does not.
            if (bondClassifier.isRingBond(atomIndex, ligand) ||
                (ringFlags == 1024)) {
                ringBondCount++;
            }
        }

        return ringBondCount;
    }

    public static void checkNotNullTarget(ChemicalStructure target) {
        if (target == null) {
            throw new IllegalArgumentException("Target structure must not be null");
        }
    }

    public static void checkNotNullQuery(ChemicalStructure query) {
        if (query == null) {
            throw new IllegalArgumentException("Query structure must not be null");
        }
    }

    public static void calculateReactionMapping(Molecule transformedMolecule) {
        calculateReactionMapping(transformedMolecule, null);
    }

    public static void calculateReactionMapping(Molecule transformedMolecule, ExecutorService executor) {
        // Only an RxnMolecule with some component not fully mapped is processed; any other input
        // is left untouched.
        if (transformedMolecule instanceof RxnMolecule
            && !LocalReactionUtil.areAllComponentsFullyMapped((RxnMolecule) transformedMolecule)) {
            RxnMolecule rxnMolecule = (RxnMolecule) transformedMolecule;
            AutoMapper mapper = new AutoMapper();
            // Existing atom maps are kept and complete mapping is requested, and S-groups are
            // expanded before mapping starts.
            mapper.setKeepMapping(true);
            mapper.setMappingStyle(Mapper.MappingStyle.COMPLETE);
            transformedMolecule.expandSgroups();

            Runnable mappingRunnable = () -> mapper.map(rxnMolecule);
            // With no executor, mapping runs on the calling thread with no time limit; with one,
            // it is bounded by REACTION_MAPPING_TIMEOUT_MS.
            if (executor == null) {
                mappingRunnable.run();
            } else {
                mapWithTimeoutChecking(executor, mappingRunnable);
            }

            // Mapping may end partially done, after a timeout or a failure, so atoms that are
            // still unmapped receive a fallback number.
            if (!LocalReactionUtil.areAllComponentsFullyMapped(rxnMolecule)) {
                mapUnmappedAtoms(rxnMolecule);
            }
        }
    }

    private static void mapWithTimeoutChecking(ExecutorService executor, Runnable mappingRunnable) {
        // The method waits up to the timeout. A timeout is logged as a warning, and interruption
        // or a mapping failure is printed. A task that is still unfinished is then cancelled with
        // interruption, so the reaction may be left partly mapped.
        Future<?> future = executor.submit(mappingRunnable);
        try {
            future.get(REACTION_MAPPING_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            LOGGER.log(System.Logger.Level.WARNING, "Reaction mapping timed out.");
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }
        if (!future.isDone()) {
            future.cancel(true);
        }
    }

    private static void mapUnmappedAtoms(RxnMolecule rxnMolecule) {
        List<MolAtom> rxnAtoms = rxnMolecule.getGraphUnion().atoms();
        // unmapped atoms get the map number following the highest one in use
        int maxMap = rxnAtoms.stream().mapToInt(a -> a.getAtomMap()).max().orElse(0);
        // All unmapped atoms receive the same number. Example: with maps 1 to 5 in use they all
        // get 6, and with no mapped atoms orElse(0) gives them 1.
        rxnAtoms.forEach(a -> {
            if (a.getAtomMap() == 0) {
                a.setAtomMap(maxMap + 1);
            }
        });
    }

    public static boolean hasAnyBond(MolAtom atom) {
        // An atom with no bonds returns false.
        for (int i = 0; i < atom.getBondCount(); i++) {
            MolBond bond = atom.getBond(i);
            if (bond.getType() == MolBond.ANY) {
                return true;
            }
        }
        return false;
    }

    static StereoModel convertStereoModel(int stereoModel) {
        final StereoModel model;
        // The unresolved code 3 is rejected here, so callers pass the result of selectStereoModel.
        switch (stereoModel) {
            case 0:
                model = StereoModel.LOCAL;
                break;
            case 1:
                model = StereoModel.COMPREHENSIVE;
                break;
            case 2:
                model = StereoModel.GLOBAL;
                break;
            default:
                throw new IllegalArgumentException("Illegal stereo model: " + stereoModel);
        }
        return model;
    }

    static StereoSearchType convertStereoSearchType(int stereoSearchType) {
        final StereoSearchType type;
        // Only codes 0 to 4 are accepted; any other value throws.
        switch (stereoSearchType) {
            case 0:
                type = StereoSearchType.SPECIFIC;
                break;
            case 1:
                type = StereoSearchType.IGNORED;
                break;
            case 2:
                type = StereoSearchType.EXACT;
                break;
            case 3:
                type = StereoSearchType.DIASTEREOMER;
                break;
            case 4:
                type = StereoSearchType.ENANTIOMER;
                break;
            default:
                throw new IllegalArgumentException("Illegal stereo search type: " + stereoSearchType);
        }
        return type;
    }
}
