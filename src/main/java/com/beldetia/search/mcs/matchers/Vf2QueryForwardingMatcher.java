/*
 * Lets a VF2 match run on the query molecule used while building the clique, while the custom
 * checks judge the matching elements of a second query molecule. Each atom or bond is first turned
 * into its index in query. That index is mapped through atomMap or bondMap, and the element at the
 * mapped index in queryToMatch goes to the wrapped matcher. The target element is passed through
 * unchanged.
 */
package com.beldetia.search.mcs.matchers;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import com.beldetia.search.vf2.Vf2CustomMatcher;

/**
 * Matcher for helping in-clique vf2 matching
 */
public final class Vf2QueryForwardingMatcher implements Vf2CustomMatcher {
    private final Vf2CustomMatcher matcher;
    //query molecule used during clique construction
    private final Molecule query;
    //query molecule used during final vf2 matching
    private final Molecule queryToMatch;
    /**
     * atomMap[i] is the queryToMatch atom index for atom i of query, and bondMap works the same
     * way for bonds. Both are cloned, so the caller may reuse its arrays.
     */
    private final int[] atomMap;
    private final int[] bondMap;

    public Vf2QueryForwardingMatcher(
            Vf2CustomMatcher matcher,
            Molecule query,
            Molecule queryToMatch,
            int[] atomMap,
            int[] bondMap
    ) {
        this.matcher = matcher;
        this.query = query;
        this.queryToMatch = queryToMatch;
        this.atomMap = atomMap.clone();
        this.bondMap = bondMap.clone();
    }

    @Override
    public boolean match(MolAtom queryAtom, MolAtom targetAtom) {
        // Example: if queryAtom has index 3 in query and atomMap[3] is 7, the wrapped matcher sees
        // atom 7 of queryToMatch. An index outside the map throws.
        return matcher.match(queryToMatch.getAtom(atomMap[query.indexOf(queryAtom)]), targetAtom);
    }

    @Override
    public boolean match(MolBond queryBond, MolBond targetBond) {
        return matcher.match(queryToMatch.getBond(bondMap[query.indexOf(queryBond)]), targetBond);
    }
}
