package beldetia.marvin.sketch.swing;

import java.util.EventListener;

import javax.swing.JDialog;

/**
 * Told when a dialog of the sketcher is shown and when it closes.
 */
public interface DialogListener extends EventListener {

    void dialogShowing(JDialog dialog);

    void dialogClosing(JDialog dialog);
}
