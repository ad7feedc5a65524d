package beldetia.marvin.sketch.swing.modules.propertyeditor;

/**
 * A dialog that edits the properties of an atom, bond or molecule.
 */
public interface PropertyEditorDialog {

    void showDialog();

    /**
     * @return true if the user changed the properties, so the change goes to the history
     */
    boolean needHistorize();
}
