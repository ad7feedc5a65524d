/*
 * Adapts target property building to a Markush supergraph. Bonds are classified with a
 * SupergraphBondClassifier, and rings come from the base class only in query homology mode. Each
 * atom's valence limits are read from the supergraph rather than from the atom.
 */
package beldetia.sss.search.model;

import beldetia.core.calculations.RingClassifier;
import beldetia.enumeration.supergraph.Supergraph;
import beldetia.enumeration.supergraph.util.SupergraphBondClassifier;
import beldetia.sss.search.InitializationIndicator;
import beldetia.sss.search.MolSearchOptions;
import beldetia.struc.MolAtom;

import java.util.Optional;

public class MarkushTargetQueryPropertiesBuilder extends TargetQueryPropertiesBuilder {

    private final Supergraph supergraph;

    /**
     * Decides in getRings whether the base class ring data is returned or an empty Optional.
     */
    private final boolean isQueryHomologyMode;

    public MarkushTargetQueryPropertiesBuilder(Supergraph supergraph, SearchDataAtomMapper innerToRearrangedMapper, QueryProperties queryProperties, InitializationIndicator targetInitializationIndicator, MolSearchOptions searchOptions, boolean hasTautomerComparator, boolean isQueryHomologyMode) {
        super(supergraph, innerToRearrangedMapper, queryProperties, targetInitializationIndicator, searchOptions, hasTautomerComparator);
        this.supergraph = supergraph;
        this.isQueryHomologyMode = isQueryHomologyMode;
    }

    @Override
    protected RingClassifier createBondClassifier() {
        return new SupergraphBondClassifier();
    }

    /**
     * Rings of markush targets are only provided in query homology mode.
     */
    @Override
    protected Optional<int[][]> getRings() {
        if (isQueryHomologyMode) {
            return super.getRings();
        } else {
            return Optional.empty();
        }
    }

    @Override
    protected int getValenceMin(int atomIndex, MolAtom atom) {
        // Min and max both return the supergraph valence at the atom index, so the allowed range
        // collapses to that single value. The atom argument is not used.
        return supergraph.getValence(atomIndex);
    }

    @Override
    protected int getValenceMax(int atomIndex, MolAtom atom) {
        return supergraph.getValence(atomIndex);
    }
}
