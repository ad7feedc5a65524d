/*
 * Rejects a molecule when it matches one that this instance has already accepted. A hash code puts
 * molecules into buckets, and a duplicate search on the shared searcher confirms each match. Every
 * accepted molecule is stored and never removed, so the state grows across all calls on one
 * instance.
 */
package com.beldetia.marvin.service.markush;

import beldetia.sss.screen.HashCode;
import beldetia.sss.search.MolSearchOptions;
import beldetia.sss.search.SearchException;
import beldetia.sss.search.StandardizedMolSearch;
import beldetia.struc.Molecule;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;

public class DuplicateFilter implements MoleculeFilter {

    /**
     * Molecules with the same hash that did not match each other are all kept under one key.
     */
    ListMultimap<Integer, Molecule> molCache = ArrayListMultimap.create();
    private final StandardizedMolSearch searcher = createSearcher();

    @Override
    public boolean test(Molecule candidateMol) {
        int hashCode = toHashCode(candidateMol);
        // An equal hash alone does not reject a molecule; it is rejected only if the search
        // matches it against a stored molecule in that bucket.
        if (isAlreadyAccepted(candidateMol, hashCode))
            return false;

        molCache.put(hashCode, candidateMol);
        return true;
    }

    private int toHashCode(Molecule candidateMol) {
        return new HashCode().getHashCode(candidateMol);
    }

    private boolean isAlreadyAccepted(Molecule candidateMol, int hashCode) {
        // The query is set once per candidate and only the target changes in the loop below. An
        // empty bucket returns false without running any search.
        searcher.setQuery(candidateMol);
        for (Molecule molecule : molCache.get(hashCode)) {
            if (testDuplicationWithMolSearch(molecule))
                return true;
        }
        return false;
    }

    private boolean testDuplicationWithMolSearch(Molecule mol) {
        searcher.setTarget(mol);
        try {
            return searcher.isMatching();
        } catch (SearchException e) {
            // A failed search aborts the whole test instead of counting as a match or a non-match.
            throw new MarkushServiceException(e);
        }
    }

    private StandardizedMolSearch createSearcher() {
        StandardizedMolSearch searcher = new StandardizedMolSearch();
        // search type 5: duplicate search
        searcher.setSearchOptions(new MolSearchOptions(5));
        return searcher;
    }
}
