package beldetia.sss.search.pipeline;

import beldetia.sss.search.molstack.MolStack;
import beldetia.struc.Molecule;

import com.beldetia.search.model.ChemicalStructure;
import com.beldetia.search.model.Feature;

/**
 * Expands the contracted S-groups (abbreviated groups) of the query and the target before the
 * search, on copies pushed as new layers, so abbreviations are searched by their atoms.
 * Expansion keeps the atom indexes, so the new layers map one to one.
 */
public class SgroupExpander extends AbstractDelegatorSearchElement {

    private final SearchSettings settings;

    public SgroupExpander(SearchSettings settings, BaseMolSearchPipelineElement delegate) {
        super(delegate);
        this.settings = settings;
    }

    @Override
    public void setQueryMolStack(MolStack queryMolStack) {
        expand(queryMolStack);
        delegate.setQueryMolStack(queryMolStack);
    }

    @Override
    public void setTargetMolStack(MolStack targetMolStack) {
        expand(targetMolStack);
        delegate.setTargetMolStack(targetMolStack);
    }

    private void expand(MolStack molStack) {
        ChemicalStructure structure = molStack.peekMol();
        if (structure == null || !structure.canRepresent(Feature.SUPERATOM_SGROUP)) {
            return;
        }
        Molecule mol = structure.asMolecule();
        if (mol.getSgroupCount() == 0) {
            return;
        }
        Molecule expanded = mol.clone();
        if (expanded.expandSgroups() && expanded.getAtomCount() == mol.getAtomCount()) {
            molStack.addLayer(expanded, null, null);
        }
    }
}
