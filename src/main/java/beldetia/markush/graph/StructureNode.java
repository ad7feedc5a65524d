package beldetia.markush.graph;

import beldetia.struc.MolAtom;
import beldetia.struc.SelectionMolecule;

import java.util.ArrayList;
import java.util.List;

/**
 * A part of a Markush structure in the {@link ExpansionGraph}: its fixed atoms and bonds, and the
 * feature nodes of the varying parts attached to it.
 */
public class StructureNode {

    private final SelectionMolecule originalFixedPart;
    private SelectionMolecule fixedPart;
    private final List<FeatureNode> featureNodes = new ArrayList<FeatureNode>();

    StructureNode(SelectionMolecule fixedPart) {
        this.originalFixedPart = fixedPart;
        this.fixedPart = fixedPart;
    }

    void addFeatureNode(FeatureNode node) {
        featureNodes.add(node);
    }

    /**
     * @return the atoms and bonds of the part that do not vary, taken from the standardized
     * Markush
     */
    public SelectionMolecule getFixedPart() {
        return fixedPart;
    }

    public int getFeatureNodeCount() {
        return featureNodes.size();
    }

    public FeatureNode getFeatureNode(int i) {
        return featureNodes.get(i);
    }

    /**
     * Leaves an atom, with its bonds, out of the fixed part until
     * {@link #revertAtomToFixedPart()}.
     */
    public void deleteAtomFromFixedPart(MolAtom atom) {
        if (fixedPart == originalFixedPart) {
            fixedPart = new SelectionMolecule();
            for (int i = 0; i < originalFixedPart.getAtomCount(); i++) {
                fixedPart.add(originalFixedPart.getAtom(i));
            }
            for (int i = 0; i < originalFixedPart.getBondCount(); i++) {
                fixedPart.add(originalFixedPart.getBond(i));
            }
        }
        fixedPart.removeAtom(atom);
    }

    /**
     * Restores the fixed part with all atoms deleted by
     * {@link #deleteAtomFromFixedPart(MolAtom)}.
     */
    public void revertAtomToFixedPart() {
        fixedPart = originalFixedPart;
    }

    @Override
    public String toString() {
        return fixedPart.getAtomCount() + " atoms" + featureNodes;
    }
}
