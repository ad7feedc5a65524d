package beldetia.marvin.sketch.command.sgroup.creation;

import beldetia.marvin.sketch.EditorContext;
import beldetia.marvin.sketch.command.DefaultRunnableSketchCommand;
import beldetia.struc.Molecule;

/**
 * Base of the commands that create an S-group (or R-group) from the selection. The creation runs
 * under the lock of the molecule and is recorded in the history when it happened; the creation of
 * an R-group is told to the editor's listener first.
 */
public abstract class AbstractSgroupCreationCommand extends DefaultRunnableSketchCommand {

    @Override
    public void execute(EditorContext context) {
        Molecule mol = context.getContainedMolecule();
        boolean created;
        synchronized (mol.getLock()) {
            created = executeSpecificCommand(context);
        }
        if (created) {
            if (this instanceof CreateRgroupCommand) {
                // the panel brings a reaction in line with the new R-group before it is recorded
                context.getEditor().fireRgroupCreated();
            }
            doHistorize(context);
        }
    }

    /**
     * Creates the group from the selection.
     *
     * @param context the context of the editor
     * @return true if a group was created
     */
    abstract boolean executeSpecificCommand(EditorContext context);
}
