/*
 * Toggle group of navigation modes for a MolPanel, built from a caller-supplied list of indices
 * into MM_MODES. That list decides which modes appear and in what order. The constructor derives
 * the mode names, labels and function-key accelerators from it. Each selection is then sent to the
 * panel as a mode name.
 */
package beldetia.marvin.common.swing.action;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.paint.DispOptConsts;
import beldetia.marvin.paint.internal.util.MStringTokenizer;
import beldetia.marvin.swing.ToggleButtonActionGroup;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.KeyStroke;

public class NavmodeActions extends ToggleButtonActionGroup implements ActionListener,
        DispOptConsts {

    private static final long serialVersionUID = -369604018321431107L;

    private final MolPanel molPanel;

    /**
     * Every modeMap entry must be a valid index into MM_MODES and into the navmodeLabels array, or
     * array indexing throws.
     */
    public NavmodeActions(ResourceBundle rc, MolPanel panel, String none, int[] modeMap) {
        super("navmode", getModes(modeMap), getLabels(MStringTokenizer.getStringArrayRC("navmodeLabels",
                rc), none, modeMap));
        for (int i = 0; i < modeMap.length; i++) {
            // Shifting left by 3 multiplies by 8, so modes 0, 1, 3 and 4 map to F5, F6, F7 and F8,
            // and mode 2 (k = 16) maps to Shift+F7. Any other mode gets no accelerator.
            int k = modeMap[i] << 3;
            KeyStroke key = null;
            if (k == 0) {
                key = KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0);
            } else if (k == 8) {
                key = KeyStroke.getKeyStroke(KeyEvent.VK_F6, 0);
            } else if (k == 24) {
                key = KeyStroke.getKeyStroke(KeyEvent.VK_F7, 0);
            } else if (k == 32) {
                key = KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0);
            } else if (k == 16) {
                key = KeyStroke.getKeyStroke(KeyEvent.VK_F7, KeyEvent.SHIFT_DOWN_MASK);
            }
            if (key != null) {
                // Accelerators are set by position i in the group, which is the mode's position in
                // modeMap.
                setAccelerator(i, key);
            }
        }
        // The panel is stored before this object registers as its own listener, so actionPerformed
        // has a panel to call.
        molPanel = panel;
        addActionListener(this);
    }

    private static String[] getModes(int[] modeMap) {
        String[] modes = new String[modeMap.length];
        for (int i = 0; i < modeMap.length; i++) {
            int k = modeMap[i];
            modes[i] = MM_MODES[k];
        }
        return modes;
    }

    private static String[] getLabels(String[] labels0, String none, int[] modeMap) {
        String[] labels = new String[modeMap.length];
        for (int i = 0; i < modeMap.length; i++) {
            int k = modeMap[i];
            // Example: with modeMap {0, 1} and none = "Off", the labels become "Off" and
            // labels0[1]. With none null, mode 0 uses labels0[0].
            if (k == 0 && none != null) {
                labels[i] = none;
            } else {
                labels[i] = labels0[k];
            }
        }
        return labels;
    }

    public void actionPerformed(ActionEvent ev) {
        // The group's current value is cast to String and passed on as the mode name.
        molPanel.doSetNavmode((String) getValue());
    }

}
