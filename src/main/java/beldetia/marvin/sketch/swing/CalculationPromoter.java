package beldetia.marvin.sketch.swing;

import beldetia.marvin.paint.internal.MouseStateProvider;
import beldetia.marvin.paint.internal.atom.label.alternate.map.calculation.position.AtomMappingPositionCalculator;
import beldetia.marvin.sketch.hit.AtomPO;
import beldetia.marvin.sketch.hit.BondPO;
import beldetia.marvin.sketch.hit.PointedObject;
import beldetia.marvin.sketch.tool.AbstractSelectSM;
import beldetia.marvin.sketch.tool.EditorTool;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;

/**
 * A holder class for mouse states provided to the painting code.
 */
public class CalculationPromoter implements MouseStateProvider {
    /**
     * All state is static, so every instance and every editor shares a single mouse state.
     */
    private static boolean pressing;
    private static boolean selecting;
    private static boolean hoverChanged;
    private static PointedObject pointing;
    private static PointedObject hover;

    /**
     * Stores the current hover of a mouse event.
     * @param pointedObject object under the mouse cursor
     */
    public static void mouseMoved(PointedObject pointedObject) {
        // When hover is null the first check is skipped; when pointedObject is null the second is.
        // If both are null hoverChanged keeps its old value.
        if (hover != null) {
            hoverChanged = !hover.equals(pointedObject);
        }
        if (pointedObject != null) {
            // When both are set this overrides the first result; equals is applied in both
            // directions.
            hoverChanged = !pointedObject.equals(hover);
        }
        hover = pointedObject;
    }

    /**
     * Stores the current state of a mouse event.
     * @param tool the currently used tool in the editor
     * @param pointedObject object under the mouse cursor
     */
    public static void mousePressed(EditorTool tool, PointedObject pointedObject) {
        pressing = true;
        pointing = pointedObject;
        selecting = tool instanceof AbstractSelectSM;
    }
    
    /**
     * Reset the mouse states.
     */
    public static void mouseReleased() {
        // Clearing the cache on release makes atom-map label positions recalculate after the edit.
        AtomMappingPositionCalculator.clearCache();
        // Marked as changed so the next paint recalculates hover-dependent drawing.
        hoverChanged = true;
        pressing = false;
        selecting = false;
        pointing = null;
    }
    
    public static void mouseWheelMoved() {
        hoverChanged = true;
    }
    
    public static void initDrag() {
        // Once a drag starts the press no longer counts as a selection.
        selecting = false;
    }
    
    public static void dragDropEnd() {
        pressing = false;
    }
    
    @Override
    public boolean isMousePressing() {
        // A press in the scroll pane counts as pressing too.
        return pressing || SketchScrollPane.pressing;
    }

    @Override
    public boolean isPointingToAtomPO() {
        return pointing instanceof AtomPO;
    }
    
    @Override
    public boolean isPointingToBondPO() {
        return pointing instanceof BondPO;
    }
    
    public boolean isSelecting() {
        return selecting;
    }
    
    @Override
    public boolean isHoverChanged() {
        return hoverChanged;
    }
    
    @Override
    public MolAtom getAtom() {
        // Call only when isPointingToAtomPO is true; otherwise the cast throws ClassCastException.
        return ((AtomPO)pointing).getAtom();
    }
    
    @Override
    public MolBond getBond() {
        // Call only when isPointingToBondPO is true; otherwise the cast throws ClassCastException.
        return ((BondPO)pointing).getBond();
    }
}
