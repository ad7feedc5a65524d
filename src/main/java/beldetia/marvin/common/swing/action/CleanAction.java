package beldetia.marvin.common.swing.action;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.swing.MAction;
import beldetia.marvin.util.SwingUtil;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.KeyStroke;

/**
 * Cleans up a molecule in the 2D or 3D space.
 */
public class CleanAction extends MAction {

    /**
     * Sized 4 so the dimension can be used directly as the index; only slots 2 and 3 are filled.
     */
    private static final String[] ACTIONCMD = new String[4];
    private static final String[] LABELKEY = new String[ACTIONCMD.length];
    private static final KeyStroke[] STROKES = new KeyStroke[ACTIONCMD.length];

    static {
        ACTIONCMD[2] = "clean2d";
        ACTIONCMD[3] = "clean3d";
        LABELKEY[2] = "clean2dLabel";
        LABELKEY[3] = "clean3dLabel";
        // Uses the platform command modifier with the digit that matches the dimension.
        STROKES[2] = SwingUtil.getCommandKeyStroke(KeyEvent.VK_2);
        STROKES[3] = SwingUtil.getCommandKeyStroke(KeyEvent.VK_3);
    }

    private static final long serialVersionUID = 2468115951088931480L;
    private final MolPanel molPanel;
    private final int dimension;

    /**
     * Creates a <code>CleanAction</code>
     * with the specified resource bundle, paint panel and desired
     * dimension.
     *
     * @param rc resource bundle
     * @param panel paint panel
     * @param dim cleaning dimension, can be either <code>2</code> or <code>3</code>
     */
    public CleanAction(
        final ResourceBundle rc, final MolPanel panel, final int dim
    ) {
        // A dim other than 2 or 3 reaches null entries; 0 or 1 gives a null key to getString,
        // which throws, and anything outside 0 to 3 is out of bounds.
        super(ACTIONCMD[dim], rc.getString(LABELKEY[dim]), STROKES[dim]);
        molPanel = panel;
        dimension = dim;
    }

    /**
     * Cleans a molecule in the given dimension.
     *
     * @param ev action event
     */
    protected void doAction(final ActionEvent ev) {
        // The stored dimension, 2 or 3, is passed straight to the panel.
        molPanel.doClean(dimension);
    }

}
