package beldetia.marvin.view;

import beldetia.marvin.common.ParameterConstants;

import com.beldetia.common.annotations.PublicApi;

/**
 * This class provides view related parameter constants. For general parameter
 * constants, see the beldetia.marvin.common.ParameterConstants class.
 */
@PublicApi
public class ViewParameterConstants extends ParameterConstants {

    /**
     * This saves the auto tab scaling in the MarvinView.
     */
    public static final String AUTO_TAB_SCALE = "autoTabScale";

    /**
     * This saves the background color of a MarvinBeanChemView.
     */
    public static final String BACKGROUND = "background";

    /**
     * This saves the confirm transfer in the MarvinView.
     */
    public static final String CONFIRM_TRANSFER = "confirmTransfer";

    /**
     * This saves the detachable flag of the MarvinView. Detachable tells the
     * view to set the parameters of the MarvinCardControl's frame.
     */
    public static final String DETACHABLE = "detachable";

    /**
     * This saves the selected index in a tabbed document view.
     */
    public static final String SELECTED_INDEX = "selectedIndex";

    /**
     * This saves the tab scale of a tabbed document view.
     */
    public static final String TAB_SCALE = "tabScale";

    /**
     * Meant to save the scale of a document view, the implementation is left to
     * its extenders.
     */
    public static final String WINDOW_SCALE = "winScale";

    /**
     * This saves the graph invariant of an appropriate document view.
     */
    public static final String GRAPH_INVARIANTS = "grinv";

    /**
     * This saves the selection of the appropriate document view.
     */
    public static final String SELECTION = "selection";

    /**
     * Shows if a potential valence error on a molecule drawn onto the MarvinView should be shown.
     */
    public static final String VALENCE_ERROR_VISIBLE_IN_VIEW = "valenceErrorVisibleInView";

    /**
     * This saves the carbon visibility of a MolPainter.
     */
    public static final String VIEW_CARBON_VISIBILITY = "viewCarbonVisibility";

    /**
     * This saves the ligand order visibility of a MolPainter.
     */
    public static final String VIEW_LIGAND_ORDER_VISIBILITY = "viewLigandOrderVisibility";

    /**
     * This save ChemView's atom set.
     */
    public static final String ATOM_SET = "atomSet";

    /**
     * This save ChemView's bond set.
     */
    public static final String BOND_SET = "bondSet";

    /**
     * This saves the draggable property of a MolPainter.
     */
    public static final String DRAGGABLE = "draggable";

    /**
     * This saves the editable property of a MolPainter.
     */
    public static final String EDITABLE = "editable";

    /**
     * The string value is the key itself. Changing it means parameters written under the old value
     * are no longer matched.
     */
    public static final String IMPORT_ENABLED = "importEnabled";

    /**
     * This saves MolPainter's navigation mode.
     */
    public static final String NAVIGATION_MODE = "navmode";

    /**
     * This saves the selectable property of a MolPainter.
     */
    public static final String SELECTABLE = "selectable";

    // RasMol related

    /**
     * This contains the RasMol animation state.
     */
    public static final String ANIMATE = "animate";

    /**
     * This saves the animation frames per seconds parameter.
     */
    public static final String ANIMATION_FPS = "animFPS";

    /**
     * This save the animation delay parameter.
     */
    public static final String ANIMATION_DELAY = "animDelay";

    /**
     * This saves the synchronized animation state of RasMol.
     */
    public static final String ANIMATION_SYNCHRONIZATION = "animSync";

    /**
     * This saves the script content of RasMol.
     */
    public static final String SCRIPT = "script";

    /**
     * This saves the spin state of RasMol.
     */
    public static final String SPIN = "spin";

    /**
     * This saves the MarvinViewPanel's rows.
     */
    public static final String ROWS = "rows";

    /**
     * This saves the MarvinViewPanel's cols.
     */
    public static final String COLS = "cols";

    /**
     * This saves the MarvinSheetView's visible rows.
     */
    public static final String VISIBLE_ROWS = "visibleRows";

    /**
     * This saves the MarvinSheetView's visible columns.
     */
    public static final String VISIBLE_COLS = "visibleCols";

    /**
     * This saves the MarvinSlideView's (internal) layout.
     */
    public static final String LAYOUT = "layout";

    /**
     * This stores the header of a layout.
     */
    public static final String LAYOUT_HEADER = "layoutH";

    /**
     * This saves the parameters of the current layout.
     */
    public static final String PARAMETERS = "param";

    /**
     * This saves the header of the parameters.
     */
    public static final String PARAMETERS_HEADER = "paramH";

    /**
     * This saves the MarvinFormView's individual cells.
     */
    public static final String CELL = "cell";

    /**
     * This saves the MarvinFormView's cell border type.
     */
    public static final String BORDER = "border";

    /**
     * This is to notify the MarvinFormView's main view to set the molecule
     * changed state.
     */
    public static final String MOLECULE_CHANGED = "molChanged";

    /**
     * Unlike most keys here, this value is all lower case. Keys are plain strings, so it must be
     * spelled exactly this way wherever it is used.
     */
    public static final String LISTEN_MOUSE_EVENT = "listenmouseevent";

    /**
     * Paired with VIEW_PANEL_LAST_HEIGHT, these two keys hold the view panel's last known width
     * and height.
     */
    public static final String VIEW_PANEL_LAST_WIDTH = "viewLastWidth";

    public static final String VIEW_PANEL_LAST_HEIGHT = "viewLastHeight";

    /**
     * The constructor is private, so the class cannot be instantiated or extended from outside.
     * The constants are meant to be used statically.
     */
    private ViewParameterConstants() {
        // Throwing here also stops instances being made from inside the class or through
        // reflection.
        throw new AssertionError("Do not instantiate utility class.");
    }
}
