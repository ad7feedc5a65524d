/*
 * Builds a per-molecule summary of element counts, bond-type counts and homology pseudo-atom
 * counts, plus per-element isotope and charge counts for search type 5. These let compare rule out
 * a query and target pair before an atom-by-atom search. Counts are gathered once in the
 * constructor. compare reads both summaries under the same search options and answers false only
 * when some count rules out a match, and true otherwise.
 */
package beldetia.sss.search;

import beldetia.enumeration.bracket.PolymerUtil;
import beldetia.enumeration.homology.HomologyUtil;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

public class AtomBondStat {

    private interface Checker {
        boolean compatible(int a, int b);
    }

    /**
     * Under the default rule the target needs at least as many of each counted item as the query,
     * so 2 query carbons pass against 3 target carbons. The perfect rule, used for search type 5,
     * demands equal counts and would reject that case.
     */
    private static final Checker DEFAULT_COMPATIBILITY_CHECKER = (q, t) -> q <= t;

    private static final Checker PERFECT_COMPATIBILITY_CHECKER = (q, t) -> q == t;

    private final int[] statAtomTypeCounts;

    /**
     * Highest atomic number counted, which bounds the compare loops. It stays 0 when no counted
     * atom exists.
     */
    private int statAtomTypeCountsLength;

    private final int[] statBondTypeCounts;

    private final boolean hasPolymerSgroup;

    private int[] isotopeCount;

    private int[] chargeCount;

    private final MolSearchOptions searchOptions;

    private int homologyAtomCount;

    private boolean hasQueryBonds = false;

    public AtomBondStat(Molecule molecule, MolSearchOptions searchOptions) {
        this.searchOptions = searchOptions;
        statAtomTypeCounts = new int[118];
        statAtomTypeCountsLength = 0;
        statBondTypeCounts = new int[5];

        molecule.atoms().forEach(atom -> {
            int atomType = atom.getAtno();
            if (atom.isPseudo()) {
                String alias = atom.getAliasstr();
                if (alias != null && HomologyUtil.isHomology(alias)) {
                    homologyAtomCount++;
                }
            }
            // Hydrogens and atomic numbers of 118 and above are left out of the element counts.
            if (1 < atomType && atomType < 118) {
                statAtomTypeCounts[atomType]++;
                if (statAtomTypeCountsLength < atomType) {
                    statAtomTypeCountsLength = atomType;
                }
            }
            // The isotope and charge arrays are allocated only once an atom with such a value
            // appears, so they stay null otherwise.
            if (useIsotopes(searchOptions) && atom.getMassno() != 0 && atomType < 118) {
                initIsotopeCountIfNeeded();
                isotopeCount[atomType]++;
            }
            if (useCharges(searchOptions) && atom.getCharge() != 0 && atomType < 118) {
                initChargeCountIfNeeded();
                chargeCount[atomType]++;
            }
        });

        molecule.bonds().forEach(bond -> {
            int bt = bond.getType();
            // Only types 1 to 4 between two counted non-hydrogen atoms feed the bond counts. Any
            // other type except coordination marks the molecule as having query bonds.
            if (1 <= bt && bt <= 4) {
                int at1 = bond.getAtom1().getAtno();
                int at2 = bond.getAtom2().getAtno();
                if (1 < at1 && at1 < 118 && 1 < at2 && at2 < 118) {
                    statBondTypeCounts[bt]++;
                }
            } else if (bt != MolBond.COORDINATION) {
                hasQueryBonds = true;
            }
        });

        hasPolymerSgroup = PolymerUtil.hasPolymerSgroup(molecule);
    }

    private void initChargeCountIfNeeded() {
        if (chargeCount == null) {
            chargeCount = new int[118];
        }
    }

    private void initIsotopeCountIfNeeded() {
        if (isotopeCount == null) {
            isotopeCount = new int[118];
        }
    }

    private static boolean useIsotopes(SearchOptions searchOptions) {
        if (searchOptions.getSearchType() != 5) {
            return false;
        }
        int isotopeMatching = searchOptions.getIsotopeMatching();
        return (isotopeMatching == 1) || (isotopeMatching == 0);
    }

    private static boolean useCharges(SearchOptions searchOptions) {
        if (searchOptions.getSearchType() != 5) {
            return false;
        }
        int chargeMatching = searchOptions.getChargeMatching();
        return (chargeMatching == 1) || (chargeMatching == 0);
    }

    public static boolean compare(AtomBondStat queryStat, AtomBondStat targetStat,
                                  MolSearchOptions searchOptions, int maxBondTypeToCheck) {
        // Both summaries must have been built with this options object, since which counts exist
        // depends on it.
        assert (queryStat.searchOptions == searchOptions);
        assert (targetStat.searchOptions == searchOptions);
        // When polymer sgroups are present and end groups are not matched, or monomers are
        // transformed, the counts are not compared at all.
        if ((!searchOptions.isEndgroupMatching() || searchOptions.areMonomersTransformed())
                && (queryStat.hasPolymerSgroup || targetStat.hasPolymerSgroup)) {
            return true;//cannot rule out -> must try to search
        }
        Checker checker = getCompatibilityChecker(searchOptions);
        if (searchOptions.getSearchType() == 5 && !checker.compatible(queryStat.homologyAtomCount, targetStat.homologyAtomCount)) {
            return false;
        }
        int maxLen = Math.max(queryStat.statAtomTypeCountsLength, targetStat.statAtomTypeCountsLength);
        for (int i = 1; i <= maxLen; i++) {
            if (!checker.compatible(queryStat.statAtomTypeCounts[i], targetStat.statAtomTypeCounts[i])) {
                return false;
            }
        }

        // A target holding query bonds skips the bond-type check. maxBondTypeToCheck indexes a
        // five-slot array, so it must not exceed 4.
        if (!targetStat.hasQueryBonds) {
            for (int i = 1; i <= maxBondTypeToCheck; i++) {
                if (!checker.compatible(queryStat.statBondTypeCounts[i], targetStat.statBondTypeCounts[i])) {
                    return false;
                }
            }
        }

        // If either side has isotope counts, the missing array is allocated as zeros so the loop
        // can index both. Matching mode 1 applies the exact rule here and mode 0 the at-least
        // rule.
        if (useIsotopes(searchOptions) && (queryStat.isotopeCount != null || targetStat.isotopeCount != null)) {
            queryStat.initIsotopeCountIfNeeded();
            targetStat.initIsotopeCountIfNeeded();
            int isotopeMatching = searchOptions.getIsotopeMatching();
            Checker isotopeChecker = isotopeMatching == 1 ?
                    checker : DEFAULT_COMPATIBILITY_CHECKER;
            for (int i = 1; i <= maxLen; i++) {
                if (!isotopeChecker.compatible(queryStat.isotopeCount[i], targetStat.isotopeCount[i])) {
                    return false;
                }
            }
        }

        // Charges follow the same pattern as isotopes, with mode 1 exact and mode 0 at-least.
        if (useCharges(searchOptions) && (queryStat.chargeCount != null || targetStat.chargeCount != null)) {
            queryStat.initChargeCountIfNeeded();
            targetStat.initChargeCountIfNeeded();
            int chargeMatching = searchOptions.getChargeMatching();
            Checker chargeChecker = chargeMatching == 1 ?
                    checker : DEFAULT_COMPATIBILITY_CHECKER;
            for (int i = 1; i <= maxLen; i++) {
                if (!chargeChecker.compatible(queryStat.chargeCount[i], targetStat.chargeCount[i])) {
                    return false;
                }
            }
        }

        return true;//possible searching
    }

    private static Checker getCompatibilityChecker(MolSearchOptions searchOptions) {
        return (searchOptions.getSearchType() == 5) ?
                PERFECT_COMPATIBILITY_CHECKER :
                DEFAULT_COMPATIBILITY_CHECKER;
    }
}
