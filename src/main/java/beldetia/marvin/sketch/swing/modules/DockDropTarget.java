package beldetia.marvin.sketch.swing.modules;

import beldetia.marvin.common.swing.DnD;
import beldetia.marvin.sketch.swing.SketchPanel;

import java.awt.dnd.DnDConstants;

import javax.swing.JComponent;

/**
 * Makes the dock pane around the canvas and the canvas' scroll component accept drops too, so
 * data dropped beside the canvas reaches the sketch as if it were dropped on the canvas.
 */
public class DockDropTarget {

    public DockDropTarget(SketchPanel panel, JComponent dockPane, JComponent canvasComponent) {
        SketchDnD handler = new SketchDnD();
        for (JComponent c : new JComponent[] {dockPane, canvasComponent}) {
            new DnD(handler, c, panel, panel, DnDConstants.ACTION_COPY_OR_MOVE,
                    "ACTION_COPY | ACTION_MOVE", panel.getDebug());
        }
    }
}
