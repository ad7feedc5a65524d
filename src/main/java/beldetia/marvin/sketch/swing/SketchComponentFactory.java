package beldetia.marvin.sketch.swing;

import beldetia.marvin.sketch.swing.templates.TemplateAction;

import java.awt.Component;
import java.awt.Insets;

import javax.swing.Action;
import javax.swing.JToggleButton;

/**
 * Makes the buttons of the sketcher's toolbars. Pressing one gives the keyboard focus back to the
 * canvas, so typed tool names keep working.
 */
public class SketchComponentFactory {

    private final Component canvas;

    public SketchComponentFactory(Component canvas) {
        this.canvas = canvas;
    }

    /**
     * @return a toggle button choosing the template, its name as tooltip
     */
    public JToggleButton createTemplateButton(TemplateAction action) {
        JToggleButton button = new JToggleButton(action);
        button.setMargin(new Insets(1, 1, 1, 1));
        Object name = action.getValue(Action.NAME);
        button.setToolTipText(name != null ? name.toString() : null);
        button.addActionListener(e -> canvas.requestFocusInWindow());
        return button;
    }
}
