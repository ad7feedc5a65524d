/*
 * Supplies the searched structure and the non-tautomerized structure for one side of a match. They
 * are either given directly or read lazily from two layers of a MolStack on first request and then
 * cached.
 */
package beldetia.sss.search.matcher;

import beldetia.sss.search.molstack.MolStack;

import com.beldetia.search.model.ChemicalStructure;

public class StructureCarrier {
    private static final MolStack.LayerName TAUTOMERIZED_LAYER = MolStack.LayerName.SEARCHER_ORIG_INPUT;
    static final MolStack.LayerName NON_TAUTOMERIZED_LAYER = MolStack.LayerName.TRANSFORMED;


    private ChemicalStructure searchedStructure;
    private ChemicalStructure nonTautStructure;
    private final MolStack ms;

    public StructureCarrier(MolStack molStack) {
        this.ms = molStack;
    }

    public StructureCarrier(ChemicalStructure searchedStructure, ChemicalStructure nonTautStructure) {
        this.searchedStructure = searchedStructure;
        this.nonTautStructure = nonTautStructure;
        this.ms = null;
    }

    /**
     * When built from a MolStack, the first call reads the layer and later calls return the cached
     * value. When built from two structures, ms is null, so a structure passed as null stays null.
     */
    public ChemicalStructure getStructure() {
        if (searchedStructure == null && ms != null) {
            searchedStructure = ms.getMol(TAUTOMERIZED_LAYER);
        }
        return searchedStructure;
    }

    public ChemicalStructure getNonTautomerizedStructure() {
        if (nonTautStructure == null && ms != null) {
            nonTautStructure = ms.getMol(NON_TAUTOMERIZED_LAYER);
        }
        return nonTautStructure;
    }


}
