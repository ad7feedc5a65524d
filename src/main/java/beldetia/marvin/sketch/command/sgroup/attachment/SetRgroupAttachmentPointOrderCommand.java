/*
 * Changes an atom's R-group attachment point order, keeping the orders in its fragment gap-free.
 * Order 0 removes the atom after updating the remaining orders. Any other value shifts the orders
 * lying between the old and new values by one, then gives the atom its new order. Example: moving
 * from 1 to 3 gives from=1, to=3, value=-1, so orders 2 and 3 become 1 and 2; the atom itself
 * passes through 0 before it is set to 3.
 */
package beldetia.marvin.sketch.command.sgroup.attachment;

import beldetia.marvin.sketch.EditorContext;
import beldetia.marvin.sketch.command.DefaultRunnableSketchCommand;
import beldetia.marvin.sketch.modules.AtomActions;
import beldetia.struc.MolAtom;
import beldetia.struc.MoleculeGraph;

/**
 * Sets a new order for the given attachment point
 * * spent atoms are removed
 * * atoms with unchanged order left untouched
 * * atoms with increased order will get smaller
 * * atoms with decreased order will get bigger
 *
 */
public class SetRgroupAttachmentPointOrderCommand extends DefaultRunnableSketchCommand{
    
    private final MolAtom atom;
    private final int order;
    
    public SetRgroupAttachmentPointOrderCommand(MolAtom atom, int order) {
        this.atom = atom;
        this.order = order;
    }

    @Override
    public void execute(EditorContext context) { 
        if (order == 0) {
            MoleculeGraph molecule = atom.getParent();
            if (molecule != null) {
                // The order update runs while the atom is still in its parent. An atom with no
                // parent is not removed, but the valence check and history still run.
                AtomActions.updateAttachmentPointOrder(atom);
                molecule.removeAtom(atom);
            }
        } else {
            int oldOrder = atom.getRgroupAttachmentPointOrder();
            // Moving from 3 to 1 gives value +1, so orders 1 and 2 become 2 and 3; the atom
            // briefly holds 4 before it is set to 1.
            modifyOrders(Math.min(oldOrder, order), Math.max(oldOrder, order), oldOrder < order ? -1 : 1, atom);

            atom.setRgroupAttachmentPointOrder(order);
        }
        context.getContainedMolecule().valenceCheck();
        doHistorize(context);
    }

    private void modifyOrders(int from, int to, int value, MolAtom a) {
        for (MolAtom atom : AtomActions.findFragmentFromAtom(a).getAtomArray()) {
            int order = atom.getRgroupAttachmentPointOrder();
            // Only atoms with atomic number 138 in the fragment are shifted, and the range is
            // inclusive at both ends.
            if (atom.getAtno() == 138 && order >= from && order <= to) {
                atom.setRgroupAttachmentPointOrder(order + value);
            }
        }
    }
    
}
