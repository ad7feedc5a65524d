/*
 * Finds non-overlapping matches of a reactant in a target molecule and prepares or cleans up the
 * target around them. findAllHits drives a searcher built by createSearcher and turns each hit
 * into an array of target indices. It keeps only hits that share no atom with hits accepted
 * earlier. Negative entries in a hit stand for implicit hydrogens. explicitizeHitHydrogens turns
 * those entries into real hydrogen atoms and tags them, and removeTemporaryHydrogens is the
 * counterpart that later removes those hydrogens or their tag.
 */
package com.beldetia.transformer;

import beldetia.common.util.ArrayTools;
import beldetia.license.HasSpecialLicenseRule;
import beldetia.sss.search.MolSearchOptions;
import beldetia.sss.search.SearchException;
import beldetia.sss.search.SearchHit;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import com.beldetia.search.AromatizationMethod;
import com.beldetia.search.SimpleSearcher;
import com.beldetia.search.SimpleSearcherFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Provides functions for reactant and target molecule matching.
 */
@HasSpecialLicenseRule
final class ReactantSearcher {
    
    /**
     * Property key that tags hydrogens added by explicitizeHitHydrogens, so
     * removeTemporaryHydrogens can find them later.
     */
    private static final String
            PROP_TEMP_HYDROGEN = "TEMP_HYDROGEN";
    
    private ReactantSearcher() {
    }
    
    /**
     * Finds all hits of the fused reactant in the target.
     *
     * @param fusedReactant Fused reactant.
     * @param target Target molecule.
     * @param searchOptions Search options.
     * @return All valid hits of the fused reactant in the target.
     */
    static List<int[]> findAllHits(
            final Molecule fusedReactant,
            final Molecule target,
            final MolSearchOptions searchOptions
    ) {
        final SimpleSearcher searcher = createSearcher(fusedReactant, target, searchOptions);
        
        final ArrayList<int[]> hits = new ArrayList<>();
        // Target indices claimed by accepted hits. A later hit touching any of them is skipped, so
        // the returned hits never overlap.
        final HashSet<Integer> matchedTargetAtoms = new HashSet<>();
        try {
            SearchHit hit;
            while ((hit = searcher.findNextHit()) != null) {
                final int[] currentHit = convertHit(hit);
                
                if (!isValidNewHit(matchedTargetAtoms, currentHit)) {
                    continue;
                }
                
                addAllIndices(matchedTargetAtoms, currentHit);
                // After each accepted hit, the claimed atoms are passed again as the second
                // argument of setTarget, so the searcher continues with the growing set.
                searcher.setTarget(target, ArrayTools.toIntArray(matchedTargetAtoms));
                
                hits.add(currentHit);
            }
            return hits;
            
        } catch (SearchException e) {
            // A search failure discards any hits already collected and returns an empty list, not
            // a partial result.
            return Collections.emptyList();
        }
    }
    
    private static int[] convertHit(final SearchHit hit) {
        final int[][] groupHit = hit.getGroupHit();
        final int[] result = hit.getSingleHit().clone();
        for (int i = 0; i < result.length; i++) {
            // atoms matching a group get a negative index that points to no target atom
            if (groupHit[i].length > 1) {
                // Negating Integer.MIN_VALUE + 1 gives Integer.MAX_VALUE, which is never below the
                // atom count, so explicitizeHitHydrogens leaves these entries negative. Plain
                // MIN_VALUE is kept for the implicit hydrogens of atom 0.
                result[i] = Integer.MIN_VALUE + 1;
            }
        }
        return result;
    }
    
    private static boolean isValidNewHit(final Set<Integer> matchedTargetAtoms, final int[] hit) {
        // A hit is accepted only if none of its indices is already claimed and at least one is a
        // real target index. Negative entries are never claimed, so they never block a hit.
        // Example: with {3,4} claimed, [5,-2] is accepted, [4,6] is rejected and [-2] is rejected.
        return Arrays.stream(hit).noneMatch(matchedTargetAtoms::contains)
                && Arrays.stream(hit).anyMatch(x -> x >= 0);
    }
    
    private static void addAllIndices(final Collection<Integer> collection, final int[] hit) {
        // Only non-negative entries are real target atoms, so only those are claimed.
        Arrays.stream(hit)
                .filter(x -> x >= 0)
                .forEach(collection::add);
    }
    
    static SimpleSearcher createSearcher(
            final Molecule query,
            final Molecule target,
            final MolSearchOptions searchOptions
    ) {
        // A null options argument falls back to the defaults built by getDefaultSearchOptions.
        final MolSearchOptions options =
                searchOptions == null? getDefaultSearchOptions() : searchOptions;
        final SimpleSearcher searcher =
                SimpleSearcherFactory.createAromatizedSearcher(AromatizationMethod.GENERAL, options);
        
        searcher.setQuery(query);
        searcher.setTarget(target);
        return searcher;
    }
    
    private static MolSearchOptions getDefaultSearchOptions() {
        MolSearchOptions searchOptions = new MolSearchOptions(2);
        searchOptions.setOrderSensitiveSearch(true);
        searchOptions.setUndefinedRAtom(0);
        return searchOptions;
    }
    
    /**
     * Explicitizes the hydrogens of the target atoms. This function turns the minus sign of the hits
     * representing implicit hydrogens into a positive valued index of the given atoms on the target.
     */
    static void explicitizeHitHydrogens(
            final Molecule target,
            final List<int[]> searchHits
    ) {
        // Captured before any hydrogen is added, so parent indices are checked only against atoms
        // that existed when the hits were found.
        final int atomCount = target.getAtomCount();
        
        for (final int[] hit : searchHits) {
            for (int i = 0; i < hit.length; i++) {
                if (hit[i] < 0) {
                    // An entry -n names atom n as the parent. Atom 0 cannot be written as -0, so
                    // Integer.MIN_VALUE stands for it. Example: -5 adds a hydrogen to atom 5,
                    // while the group marker MIN_VALUE + 1 gives a parent index past the atom
                    // count and is skipped.
                    final int parentAtomIndex =
                            hit[i] == Integer.MIN_VALUE ? 0 : -hit[i];
                    if (parentAtomIndex < atomCount) {
                        final MolAtom parentAtom = target.getAtom(parentAtomIndex);
                        final int implHCount = parentAtom.getImplicitHcount();
                        final MolAtom expH = new MolAtom(1);
                        
                        target.add(expH);
                        target.add(new MolBond(parentAtom, expH));
                        // One implicit hydrogen is now explicit, so the implicit count drops by
                        // one, never below zero.
                        parentAtom.setImplicitHcount(Math.max(implHCount - 1, 0));
                        // The entry becomes the new atom's index, which is non-negative, so the
                        // entry is not processed again.
                        hit[i] = target.indexOf(expH);
                        expH.putProperty(PROP_TEMP_HYDROGEN, true);
                    }
                }
            }
        }
    }
    
    /**
     * Removes the explicitized temporary hydrogens or the temporary hydrogen property from the
     * given atoms.
     */
    static void removeTemporaryHydrogens(
            final Molecule target,
            final Set<MolAtom> changedAtoms
    ) {
        // Walks from the highest index down, so removing atom i leaves the indices of atoms not
        // yet visited unchanged.
        for (int i = target.getGraphUnion().getAtomCount() - 1; i >= 0; i--) {
            final MolAtom atom = target.getAtom(i);
            if (isTemporaryHydrogen(atom)) {
                // Hydrogens that can be implicitized are removed. Others stay in the molecule but
                // lose the tag.
                if (atom.isImplicitizableH(0)) {
                    target.removeAtom(i);
                } else {
                    atom.removeProperty(PROP_TEMP_HYDROGEN);
                }
            }
        }
        // At this point only the removed hydrogens still carry the tag, so they are dropped from
        // the changed set while kept hydrogens stay in it.
        changedAtoms.removeIf(ReactantSearcher::isTemporaryHydrogen);
    }
    
    private static boolean isTemporaryHydrogen(MolAtom atom) {
        return atom.containsPropertyKey(ReactantSearcher.PROP_TEMP_HYDROGEN);
    }
    
}
