/*
 * Sets an atom's R-group attachment point order to a fixed value by running
 * SetRgroupAttachmentPointOrderCommand on the sketch panel. Both the constructor and setAtom
 * refresh the enabled and selected state from the current atom.
 */
package beldetia.marvin.sketch.swing.actions.atom;

import beldetia.marvin.sketch.command.RunnableSketchCommand;
import beldetia.marvin.sketch.command.sgroup.attachment.SetRgroupAttachmentPointOrderCommand;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.uif.action.support.AbstractStateAction;
import beldetia.struc.MolAtom;

import java.awt.event.ActionEvent;

class RgroupAttachmentAction extends AbstractStateAction {

    private final SketchPanel panel;
    private final int order;
    private MolAtom atom;

    RgroupAttachmentAction(SketchPanel panel, MolAtom atom, String name, int order) {
        super(name);
        this.panel = panel;
        this.order = order;
        setRadio(true);
        this.atom = atom;
        update();
    }

    private void update() {
        // Enabled only for an atom whose current order is positive; order 0 or below disables it.
        setEnabled(atom != null && atom.getRgroupAttachmentPointOrder() > 0);
        // Example: an atom with order 2 selects the instance built with order 2.
        setSelected(isEnabled() && atom.getRgroupAttachmentPointOrder() == order);
    }

    void setAtom(MolAtom atom) {
        this.atom = atom;
        update();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        RunnableSketchCommand cmd = new SetRgroupAttachmentPointOrderCommand(atom, order);
        panel.execute(cmd);
    }
}
