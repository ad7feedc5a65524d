package beldetia.marvin.sketch.swing;

import beldetia.marvin.common.swing.CommonStatusBar;
import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.marvin.sketch.swing.actions.ZoomModel;

import java.awt.Component;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;

/**
 * Status bar of the sketch panel: the dimension of the structure (2D/3D), the zoom level, and
 * the module's zoom out and zoom in actions when the configuration has them.
 */
public class SketchStatusBar extends CommonStatusBar {

    private static final long serialVersionUID = 1L;

    private final JLabel dimLabel = new JLabel();
    private final JLabel zoomLabel = new JLabel();
    private final ZoomModel zoomModel;

    public SketchStatusBar(SketchPanel panel, SketchGUIModule module) {
        this.zoomModel = new ZoomModel(panel, MolPainterCommon.DEFAULT_PAINT_SCALE);
        add(dimLabel);
        addAction(module, "zoomOut");
        add(zoomLabel);
        addAction(module, "zoomIn");
        setDim(2);
    }

    private void addAction(SketchGUIModule module, String id) {
        Action action = module != null ? module.getActions().getAction(id) : null;
        if (action != null) {
            JButton button = new JButton(action);
            button.setFocusable(false);
            button.setHideActionText(action.getValue(Action.SMALL_ICON) != null);
            add(button);
        }
    }

    /**
     * Shows the dimension of the structure.
     */
    public void setDim(int dim) {
        dimLabel.setText(dim == 0 ? "0D" : dim + "D");
    }

    /**
     * Shows the current zoom level.
     */
    public void update() {
        zoomLabel.setText(zoomModel.getSelectedItem());
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (Component c : getComponents()) {
            c.setEnabled(enabled);
        }
    }
}
