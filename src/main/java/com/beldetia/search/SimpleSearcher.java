package com.beldetia.search;

import beldetia.sss.search.SearchException;
import beldetia.sss.search.SearchHit;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

/**
 * It is for searching substructure of target molecules.
 */
@PublicApi
public interface SimpleSearcher {
    /**
     * Sets the query molecule.
     * 
     * @param query the query molecule.
     */
    void setQuery(Molecule query);

    /**
     * Sets the query molecule together with atom indices of the query.
     * 
     * @param query the query molecule.
     * @param include Indices of atoms.
     */
    void setQuery(Molecule query, int[] include);

    /**
     * Sets the target molecule.
     * 
     * @param target the target molecule.
     */
    void setTarget(Molecule target);

    /**
     * Sets the target molecule together with atom indices of the target.
     * 
     * @param target the target molecule.
     * @param include Indices of atoms.
     */
    void setTarget(Molecule target, int[] include);

    /**
     * Marks the atoms to match.
     * @param queryAtomIndex The atom index in the query molecule to match.
     * @param targetAtomIndex The atom index in the target molecule to match.
     */
    void addMatch(int queryAtomIndex, int targetAtomIndex);

    /**
     * Finds the next match.
     * @return SearchHit which contains for each query atom index one target atom of the match.
     * @throws SearchException if the molecules cannot be checked on each other.
     */
    SearchHit findNextHit() throws SearchException;

    /**
     * @return True if the query have match.
     * @throws SearchException if the molecules cannot be checked on each other.
     */
    boolean isMatching() throws SearchException;
}
