package com.beldetia.search.mcs.util;

import beldetia.struc.Molecule;

import com.beldetia.search.mcs.McsCustomMatcherFactory;
import com.beldetia.search.mcs.McsSearchOptions;
import com.beldetia.search.mcs.McsSearchResult;
import com.beldetia.search.mcs.RingHandlingMode;
import com.beldetia.search.mcs.matchers.RingMatcherFactory;
import com.beldetia.search.mcs.matchers.Vf2MatcherAggregateFactory;
import com.beldetia.search.vf2.MatchingMode;
import com.beldetia.search.vf2.Vf2CustomMatcherFactory;
import com.beldetia.search.vf2.Vf2Matcher;
import com.beldetia.search.vf2.Vf2SearchOptions;

import java.util.concurrent.CancellationException;

/**
 * Internal utility class for storing reusable code elements that are specific to a small number of algorithm steps in MCS search.
 */
public final class McsSearchUtil {
    private McsSearchUtil() {
    }

    /**
     * Returns the VF2 substructure search options that are compatible with MCS search options.
     *
     * @param opts the given MCS search options
     * @return the derived substructure search options
     */
    public static Vf2SearchOptions createCompatibleSssSearchOptions(McsSearchOptions opts) {
        Vf2CustomMatcherFactory customMatching = null;
        // The ring matcher is added whenever rings are not ignored, so ring membership constrains
        // atom matching during the VF2 search as well.
        if (opts.getCustomMatching().isEmpty()) {
            if (opts.getRingHandlingMode() == RingHandlingMode.IGNORE) {
                customMatching = null;
            } else {
                customMatching = new Vf2MatcherAggregateFactory(new RingMatcherFactory(opts.getMaxConsideredRingSize()));
            }
        } else {
            if (opts.getRingHandlingMode() == RingHandlingMode.IGNORE) {
                customMatching = new Vf2MatcherAggregateFactory((McsCustomMatcherFactory) opts.getCustomMatching().get());
            } else {
                customMatching = new Vf2MatcherAggregateFactory((McsCustomMatcherFactory) opts.getCustomMatching().get(), new RingMatcherFactory(opts.getMaxConsideredRingSize()));
            }

        }
        return new Vf2SearchOptions.Builder()
                .atomTypeMatching(opts.isAtomTypeMatching())
                .bondTypeMatching(opts.isBondTypeMatching())
                .chargeMatching(opts.isChargeMatching() ? MatchingMode.EXACT : MatchingMode.IGNORED)
                .isotopeMatching(opts.isIsotopeMatching() ? MatchingMode.EXACT : MatchingMode.IGNORED)
                .radicalMatching(opts.isRadicalMatching() ? MatchingMode.EXACT : MatchingMode.IGNORED)
                .tetrahedralStereoMatching(MatchingMode.IGNORED)
                .doubleBondStereoMatching(MatchingMode.IGNORED)
                .atomMapMatching(opts.isAtomMapMatching() ? MatchingMode.EXACT : MatchingMode.IGNORED)
                .implicitHMatchingEnabled(false)
                .queryPropertyMatching(false)
                .exactQueryAtomMatching(opts.isExactQueryAtomMatching())
                .exactQueryBondMatching(opts.isExactQueryBondMatching())
                .orderSensitive(opts.isOrderSensitiveSearch())
                .customMatching(customMatching)
                .build();
    }

    /**
     * Returns a satisfactory MCS result that is built on the given bond mapping by extending the result and adjusting it
     * to the conditions specified by search options.
     *
     * @param matcher the VF2 matcher
     * @param searchOpts the search options
     * @param bondMap the given bond mapping
     * @return the derived MCS search result
     */
    public static McsSearchResult createFeasibleResult(Vf2Matcher matcher, McsSearchOptions searchOpts, int[] bondMap) {
        int[] atomMap = MappingUtil.createAtomMapping(matcher, bondMap);
        // Fragment pruning runs before expansion, so the expansion can regrow the kept fragment
        // into atoms that the pruning freed.
        removeUnwantedFragments(matcher, searchOpts, atomMap, bondMap);
        //try expanding solutions that are modified in earlier step
        MappingUtil.expandSubstructure(matcher, atomMap, bondMap);
        // Removing broken rings can split the mapping into pieces, so the fragment rules have to
        // be applied again. No further expansion follows, because it could map partial rings
        // again.
        if (searchOpts.getRingHandlingMode() == RingHandlingMode.KEEP_RINGS) { //broken query rings up to the specified ring size are unmapped
            boolean modified = MappingUtil.removeBrokenRings(matcher, atomMap, bondMap, searchOpts.getMaxConsideredRingSize());
            if (modified) { //fragments need to be checked again
                removeUnwantedFragments(matcher, searchOpts, atomMap, bondMap);
            }
        }
        return new McsSearchResult(matcher.getTarget(), atomMap, bondMap, MappingUtil.countFragments(matcher.getQuery(), bondMap));
    }

    //Removes fragments from the mapping that are too small for settings given by search options.
    private static void removeUnwantedFragments(Vf2Matcher matcher, McsSearchOptions searchOpts, int[] atomMap, int[] bondMap) {
        if (searchOpts.isConnectedMode()) {
            MappingUtil.removeAllExtraFragments(matcher, atomMap, bondMap);
        } else {
            MappingUtil.removeSmallExtraFragments(matcher, atomMap, bondMap, searchOpts.getMinFragmentSize());
        }
    }

    /**
     * Derives a molecule that only contains atoms and bonds that are specified by the given atom-bond mapping.
     * The name, the comment and the properties of the molecule are cleared.
     *
     * @param mol the input molecule
     * @param atomMap the atom mapping
     * @param bondMap the bond mapping
     * @return the derived molecule
     */
    public static Molecule getMatchingSubstructure(Molecule mol, int[] atomMap, int[] bondMap) {
        // Index-based removal on the clone relies on the bond and atom indices matching the
        // mapping arrays, so the maps must have been built for this same molecule.
        Molecule result = mol.clone();
        //removing from last to first keeps the indices of the not yet visited items valid
        for (int j = bondMap.length - 1; j >= 0; j--) {
            if (bondMap[j] == -1) {
                result.removeBond(j);
            }
        }
        // Bonds are removed first, while the atom indices are still unchanged.
        for (int i = atomMap.length - 1; i >= 0; i--) {
            if (atomMap[i] == -1) {
                result.removeAtom(i);
            }
        }
        result.setName("");
        result.setComment("");
        result.properties().clear();
        return result;
    }

    /**
     * Checks if the current thread has been interrupted and if so, throws a {@link CancellationException}.
     */
    public static void checkThreadInterrupted() {
        // The interrupt flag is only read, not cleared, so callers further up still see the
        // interruption.
        if (Thread.currentThread().isInterrupted()) {
            throw new CancellationException("The thread was interrupted.");
        }
    }
}
