package beldetia.marvin.common.swing.action;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.paint.internal.util.MStringTokenizer;
import beldetia.marvin.swing.ToggleButtonActionGroup;
import beldetia.marvin.view.swing.ViewPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

/**
 * Selects the default aromatization method.
 */
public class AromatizeMethodActions extends ToggleButtonActionGroup implements ActionListener {

    /**
     * These are the option values the group shows; METHOD maps the selected index to the method
     * number passed to the panel.
     */
    private static final Integer[] OPTS = {1, 2, 3};
    /**
     * Must have the same length and order as OPTS, or the selected index will point to the wrong
     * method or run past the end.
     */
    private static final int[] METHOD = {1, 2, 3};

    private static final long serialVersionUID = -5117278811811554386L;
    private final MolPanel molPanel;

    /**
     * Creates an <code>AromatizeMethodActions</code> with
     * the specified resource bundle and paint panel.
     *
     * @param rc resource bundle
     * @param panel paint panel
     */
    public AromatizeMethodActions(final ResourceBundle rc, final MolPanel panel) {
        // The labels read from the bundle are expected to line up one-to-one with OPTS.
        super("aromatize", OPTS, MStringTokenizer.getStringArrayRC("aromatizeMethodLabels", rc));
        molPanel = panel;
        // The group listens to itself, so any selection change calls actionPerformed.
        addActionListener(this);
    }

    /**
     * Sets the default aromatization method.
     *
     * @param ev action event
     */
    public void actionPerformed(final ActionEvent ev) {
        ((ViewPanel) molPanel).doAromatizeMethod(METHOD[getSelectedIndex()]);
    }

}
