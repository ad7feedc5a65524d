package beldetia.marvin.common.swing.action;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.swing.MAction;
import beldetia.marvin.util.SwingUtil;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

/**
 * Cleans the wedge bonds in 2D.
 */
public class Clean2dWedgeBondsAction extends MAction {

    private static final long serialVersionUID = 2026128043454349841L;
    private final MolPanel molPanel;

    /**
     * Creates an <code>Clean2dWedgeBondsAction</code>
     * with the specified resource bundle and paint panel.
     *
     * @param rc resource bundle
     * @param panel paint panel
     */
    public Clean2dWedgeBondsAction(
        final ResourceBundle rc, final MolPanel panel
    ) {
        // Also binds the platform command modifier with B as the shortcut.
        super("clean2dWedgeBonds", rc.getString("clean2dWedgeBondsLabel"),
              SwingUtil.getCommandKeyStroke(KeyEvent.VK_B));
        // Kept so the action can reach the panel when triggered.
        molPanel = panel;
    }

    /**
     * Cleans the wedge bonds in 2D.
     *
     * @param ev action event
     */
    protected void doAction(final ActionEvent ev) {
        // Each trigger runs the panel's wedge-bond cleaning.
        molPanel.doClean2dWedgeBonds();
    }

}
