/*
 * Finds hits of an R-group query's root structure in a target with one BaseMolSearch; the R-group
 * definitions play no part, and findNext simply advances that search.
 */
package beldetia.sss.search;

import beldetia.sss.search.rg.RgSearcher;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import com.beldetia.search.model.ChemicalStructure;

public class UnusedRgSearcher implements RgSearcher {
    private final BaseMolSearch rootSearcher;

    public UnusedRgSearcher(RgMolecule query, ChemicalStructure target, MolSearchOptions searchOptions) throws SearchException {
        rootSearcher = new BaseMolSearch(searchOptions);
        // The target is set here with no excluded atoms; setTarget can replace it later with
        // exclusions.
        rootSearcher.setTarget(target, null);
        rootSearcher.setQuery(query.getRoot());
    }

    @Override
    public SearchHit findNext() throws SearchException {
        return rootSearcher.findNextHit();
    }

    @Override
    public void setTarget(Molecule target, int[] excludedTargetAtoms) {
        rootSearcher.setTarget(target, excludedTargetAtoms);
    }
}
