package beldetia.marvin.sketch.swing;

/**
 * The dialog that lists the abbreviated groups by name, for placing one on the sketch.
 */
public interface AbbrevGroupsDialog {

    void setNames(String[] names);

    void open();
}
