package beldetia.sss.search.homology;

import beldetia.sss.search.HomologySGSearch;

/**
 * Superclass for the chain homology matcher classes. <br>
 * Sets the general rules for atoms in chains.
 */
abstract class HomologyChainMatcher extends LazyInitHomologyMatcher {

    /** 
     * 
     * @param hgIdx Index of homology group
     * @param structureSearch Pair of structures to search original H group in
     * @param isQuery The query is the original homology structure?
     */
    HomologyChainMatcher(int hgIdx, HomologySGSearch structureSearch, boolean isQuery) {
        // Chains do not treat neighbouring atoms as critical, and ligands may sit on optional
        // atoms.
        super(hgIdx, structureSearch, isQuery);
        neighboringCritical = false;
        ligandOnOptional = true;
    }

    @Override
    public boolean isInitialAtom(int atomNum, int atomIdx) {
        // A chain start must not be part of any ring, and must not carry an aromatic bond.
        if (homologySGSearch.countRingBonds(atomIdx, isQuery, getHomologySgSearchData()) > 0) {
            return false;
        }
        if (hasAromaticBond(atomIdx, false)) {
            return false;
        }
        if (!checkHMatching(atomIdx, false)) {
            return false;
        }
        return super.isInitialAtom(atomNum, atomIdx);
    }

}
