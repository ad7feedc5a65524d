package beldetia.marvin.common.swing;

import java.awt.Component;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.util.logging.Logger;

/**
 * Drop support of a panel: structures, texts and files dropped on the component are handed to
 * the handler, which puts them into the panel.
 */
public class DnD {

    private static final Logger LOG = Logger.getLogger(DnD.class.getName());

    /**
     * Puts dropped data into a panel.
     */
    public interface Handler {

        /**
         * @param panel the panel that receives the data
         * @param transferable the dropped data
         * @return true if the data was taken
         */
        boolean importData(MolPanel panel, Transferable transferable);
    }

    private final Handler handler;
    private final MolPanel panel;
    private final Component errorParent;
    private final int actions;
    private final String actionsName;
    private int debug;

    /**
     * @param handler puts the dropped data into the panel
     * @param comp the component that accepts drops
     * @param panel the panel that receives the data
     * @param errorParent the component errors are reported over
     * @param actions the accepted drop actions ({@link DnDConstants})
     * @param actionsName the name of the actions, for the debug output
     * @param debug the debug level; above 0 the drops are logged
     */
    public DnD(Handler handler, Component comp, MolPanel panel, Component errorParent, int actions,
            String actionsName, int debug) {
        this.handler = handler;
        this.panel = panel;
        this.errorParent = errorParent;
        this.actions = actions;
        this.actionsName = actionsName;
        this.debug = debug;
        new DropTarget(comp, actions, new DropTargetAdapter() {
            @Override
            public void drop(DropTargetDropEvent e) {
                DnD.this.drop(e);
            }
        }, true);
    }

    private void drop(DropTargetDropEvent e) {
        if ((e.getSourceActions() & actions) == 0) {
            e.rejectDrop();
            return;
        }
        e.acceptDrop(e.getDropAction() & actions);
        if (debug > 0) {
            LOG.info("drop (" + actionsName + "): " + e.getDropAction());
        }
        boolean done = false;
        try {
            done = handler.importData(panel, e.getTransferable());
        } catch (RuntimeException ex) {
            panel.getErrorDisplay().error("Cannot import the dropped data", ex);
        }
        e.dropComplete(done);
    }

    public Component getErrorParent() {
        return errorParent;
    }

    public void setDebug(int debug) {
        this.debug = debug;
    }
}
