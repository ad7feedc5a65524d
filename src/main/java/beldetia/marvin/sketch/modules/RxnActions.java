package beldetia.marvin.sketch.modules;

import beldetia.marvin.sketch.EditorContext;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RxnMolecule;

/**
 * Reaction related edits of the sketch.
 */
public final class RxnActions {

    private RxnActions() {
    }

    /**
     * Turns the sketched reaction back into a plain molecule when nothing is left of the reaction:
     * it has no arrow object and at most one component (for example after the user joined the
     * reactant and the product with a bond). Otherwise the document is left as it is.
     *
     * @param context the editor's context
     * @return true if the reaction was turned into a molecule
     */
    public static boolean restoreNonReactionIfPossible(EditorContext context) {
        MDocument doc = context.getDocument();
        MoleculeGraph main = doc != null ? doc.getMainMoleculeGraph() : null;
        if (!(main instanceof RxnMolecule)) {
            return false;
        }
        RxnMolecule rxn = (RxnMolecule) main;
        if (rxn.getReactionArrow(false) != null
                || rxn.getReactantCount() + rxn.getProductCount() + rxn.getAgentCount() > 1) {
            return false;
        }
        Molecule mol = new Molecule();
        for (int type = 0; type < 3; type++) {
            for (int i = 0; i < rxn.getComponentCount(type); i++) {
                mol.fuse(rxn.getComponent(type, i).cloneMolecule(), false);
            }
        }
        doc.setMainMoleculeGraph(mol);
        return true;
    }
}
