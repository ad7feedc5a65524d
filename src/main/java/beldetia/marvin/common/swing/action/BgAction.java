package beldetia.marvin.common.swing.action;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.swing.MAction;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

/**
 * Sets the given color as the background color of the edit panel component.
 */
public class BgAction extends MAction {

    private static final long serialVersionUID = -1815629961946450071L;

    /**
     * COLORS, CMDS and LABELKEY are parallel arrays indexed by WHITE and BLACK.
     */
    private static final Color[] COLORS = new Color[2];
    private static final String[] CMDS = new String[COLORS.length];
    private static final String[] LABELKEY = new String[COLORS.length];

    /**
     * Valid colorIndex values are WHITE and BLACK only; any other value throws
     * ArrayIndexOutOfBoundsException in the constructor.
     */
    public static final int WHITE = 0;
    public static final int BLACK = 1;

    static {
        COLORS[WHITE] = Color.white;
        COLORS[BLACK] = Color.black;
        CMDS[WHITE] = "whitebg";
        CMDS[BLACK] = "blackbg";
        LABELKEY[WHITE] = "whitebg";
        LABELKEY[BLACK] = "blackbg";
    }

    private final MolPanel molPanel;
    private final int which;

    /**
     * Creates a <code>BgAction</code> with
     * the specified resource bundle, paint panel and color index.
     *
     * @param rc resource bundle
     * @param panel paint panel
     * @param colorIndex index of the color:
     *                   white (<code>BgAction.WHITE</code>) or black
     *                   (<code>BgAction.BLACK</code>)
     */
    public BgAction(
        final ResourceBundle rc, final MolPanel panel, final int colorIndex
    ) {
        // The command and the label key share the same string for each color.
        super(CMDS[colorIndex], rc.getString(LABELKEY[colorIndex]));
        molPanel = panel;
        which = colorIndex;
    }

    /**
     * Sets the background color of the edit panel component.
     *
     * @param ev action event
     */
    protected void doAction(final ActionEvent ev) {
        // Uses the index stored at construction, so each instance always sets the same color.
        molPanel.doBg(COLORS[which]);
    }

}
