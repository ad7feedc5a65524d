package beldetia.marvin.sketch.command.sgroup;

import beldetia.marvin.sketch.EditorContext;
import beldetia.marvin.sketch.command.DefaultRunnableSketchCommand;
import beldetia.marvin.sketch.hit.SgroupPO;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;

/**
 * Removes the pointed S-group from its molecule. The atoms and bonds of the S-group stay in the
 * molecule; the S-groups inside it become children of its parent S-group.
 */
public class RemoveSgroupCommand extends DefaultRunnableSketchCommand {

    private final SgroupPO pointer;

    public RemoveSgroupCommand(SgroupPO pointer) {
        this.pointer = pointer;
    }

    @Override
    public void execute(EditorContext context) {
        Sgroup sgroup = pointer.getSgroup();
        Molecule mol = sgroup != null ? sgroup.getParentMolecule() : null;
        if (mol == null) {
            return;
        }
        context.unselect();
        if (mol.ungroupSgroup(sgroup, 0)) {
            doHistorize(context);
        }
    }
}
