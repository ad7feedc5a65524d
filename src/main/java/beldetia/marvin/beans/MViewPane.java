package beldetia.marvin.beans;

import beldetia.marvin.common.swing.action.CommonActions;

import beldetia.marvin.common.UserSettings;
import beldetia.marvin.view.swing.TableSupport;
import beldetia.marvin.view.swing.ViewPanel;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

import javax.swing.JMenu;

/**
 * The molecule viewer bean: a {@link ViewPanel} that shows molecules in a grid or a table.
 */
@PublicApi
public class MViewPane extends MarvinPane {

    private static final long serialVersionUID = 1L;

    /**
     * Creates a viewer with the user's settings.
     */
    public MViewPane() {
        this(null);
    }

    /**
     * @param settings the user settings, or null to read the user's settings file
     */
    public MViewPane(UserSettings settings) {
        ViewPanel p = new ViewPanel(null, 2, settings);
        init(p);
        p.addPropertyChangeListener(this);
    }

    private ViewPanel panel() {
        return (ViewPanel) molPanel;
    }

    @Override
    public ViewPanel getMolPanel() {
        return (ViewPanel) super.getMolPanel();
    }

    /**
     * @return the common actions of the viewer panel
     */
    @Override
    @Deprecated
    public CommonActions getCommonActions() {
        return panel().getCommonActions();
    }

    /**
     * @return the table support that loads files into the viewer
     */
    public TableSupport getTableSupport() {
        return panel().getTableSupport();
    }

    /**
     * @return the molecule of a cell, or null
     */
    public Molecule getM(int i) {
        return panel().getM(i);
    }

    /**
     * Sets the molecule of a cell.
     */
    public void setM(int i, Molecule m) {
        panel().setM(i, m);
    }

    /**
     * Sets the width of the border around the cells.
     */
    public void setBorderWidth(int w) {
        panel().setBorderWidth(w);
    }

    /**
     * @param e 0: the cells cannot be edited, 1: a cell opens in a sketcher window, 2: a cell is
     *        edited in place
     */
    public void setEditable(int e) {
        panel().setEditable(e);
    }

    /**
     * @return the editing mode of the cells, see {@link #setEditable(int)}
     */
    public int getEditable() {
        return panel().getEditable();
    }

    /**
     * @param s the scale of every cell, or a negative number to fit each molecule into its cell
     */
    public void setTabScale(double s) {
        panel().setTabScale(s);
    }

    public void makeRecentFileListMenu(JMenu menu) {
        panel().makeRecentFileListMenu(menu);
    }

    public void makeSaveAsMenu(JMenu menu) {
        panel().makeSaveAsMenu(menu, false, null);
    }

    public void makeEditMenu(JMenu menu) {
        panel().makeEditMenu(menu, false, null);
    }

    public void makeViewMenu(JMenu menu) {
        panel().addViewSubmenus(menu, false);
        JMenu transform = panel().createTransformMenu(false);
        panel().addTransformViewMenuItems(transform, false, null);
        menu.add(transform);
    }

    public void makeStructureMenu(JMenu menu) {
        panel().makeStructureMenu(menu, false, null);
    }

    /**
     * Prints the visible cells.
     */
    public void print() {
        panel().print();
    }

    @Override
    public void doPaste() {
        panel().doPaste();
    }
}
