package beldetia.marvin.sketch.swing;

/**
 * Makes a dialog of the sketcher. The panel must be set before the dialog is made, since the
 * dialog belongs to the panel's window and acts on the panel.
 *
 * @param <T> the dialog type
 */
public interface DialogFactory<T> {

    void setSketchPanel(SketchPanel panel);

    T createDialog();

    /**
     * Makes the dialog and shows it.
     */
    void showDialog();
}
