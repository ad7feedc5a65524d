/*
 * Sits in the query path of a search pipeline and decides whether a homology-converted copy of the
 * query is pushed onto the query stack before the delegate sees it. The converted molecule becomes
 * a new top layer, stored with the converter's atom map, so later elements work on it while the
 * stack still links it to the original. The delegate receives the stack whether or not a layer was
 * added.
 */
package beldetia.sss.search.pipeline;

import beldetia.enumeration.homology.HomologyConversionUtil;
import beldetia.enumeration.homology.HomologyUtil;
import beldetia.sss.search.molstack.MolStack;
import beldetia.sss.search.options.HomologyTranslationOption;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;

import com.beldetia.search.model.ChemicalStructure;

/**
 * This class is responsible for converting homologies when needed.
 * If there are convertible homologies in the query and the narrow homology translation is ALL,
 * they are converted.
 */
public class HomologyConverterElement extends AbstractDelegatorSearchElement {

    private final SearchSettings settings;

    public HomologyConverterElement(SearchSettings settings, BaseMolSearchPipelineElement delegate) {
        super(delegate);
        this.settings = settings;
        // With assertions enabled, construction with search type 5 fails.
        assert settings.getSearchOptions().getSearchType() != 5;
    }

    @Override
    public void setQueryMolStack(MolStack queryMolStack) {
        final ChemicalStructure queryMol = queryMolStack.peekMol();
        // The option is checked first, so the atom scan and the full homology check run only when
        // a conversion could actually happen.
        if(settings.getSearchOptions().getHomologyNarrowTranslation() == HomologyTranslationOption.ALL
                && containsConvertibleHomology(queryMol)) {
            final HomologyConversionUtil converter = new HomologyConversionUtil(queryMol.asMolecule(), false);
            final Molecule convertedQueryMol = converter.getConvertedMol();
            // The converter's map goes with the new layer, so atoms of the converted molecule can
            // be related back to the query they came from.
            queryMolStack.addLayer(convertedQueryMol, null, converter.getMap());
        }
        delegate.setQueryMolStack(queryMolStack);
    }

    private boolean containsConvertibleHomology(ChemicalStructure queryMol) {
        // the full check runs only when an atom with atomic number 136 is present
        for(int atomInd = 0; atomInd < queryMol.getTotalNodeCount(); ++atomInd) {
            if(queryMol.getAtomicNumber(atomInd) == 136) {
                return containsQueryConvertibleHomology(queryMol.asMolecule());
            }
        }
        return false;
    }

    /**
     * Scans every atom of the query's graph union and returns true at the first pseudo atom that
     * lacks an equal translation property and whose alias string is a convertible homology; false
     * when no atom qualifies.
     */
    public static boolean containsQueryConvertibleHomology(Molecule query) {
        final MoleculeGraph union = query.getGraphUnion();
        final int n = union.getAtomCount();
        for (int i = 0; i < n; ++i) {
            final MolAtom atom = union.getAtom(i);
            if (atom.isPseudo() && !HomologyConversionUtil.hasEqualTranslationProperty(atom) && HomologyUtil.isConvertibleHomology(atom.getAliasstr()))
                return true;
        }
        return false;
    }

}
