package beldetia.marvin.sketch.swing;

import beldetia.marvin.uif.util.swing.AbstractDialog;
import beldetia.struc.sgroup.DataSgroup;

import java.awt.Window;

/**
 * The modal Attach Data dialog of the sketcher: it attaches a named data field to the selected
 * atoms or bonds, or to the whole structure, as a data S-group.
 */
public abstract class AttachDataDialog extends AbstractDialog {

    private static final long serialVersionUID = 1L;

    /** Editor action: insert new data. */
    public static final int INSERT_DATA = 12;
    /** Editor action: update the data of the selection. */
    public static final int UPDATE_DATA = 32;

    protected AttachDataDialog(Window owner, String title) {
        super(owner, title, true);
    }

    /**
     * @param dataSgroup the data S-group edited, or null to make a new one
     */
    public abstract void setDataSgroup(DataSgroup dataSgroup);

    /**
     * @param selObject the bracket, bracket point, atom or bond the data belongs to, or null
     */
    public abstract void setSelection(Object selObject);

    /**
     * @param editorAction {@link #INSERT_DATA} or {@link #UPDATE_DATA}
     */
    public abstract void setEditorAction(int editorAction);
}
