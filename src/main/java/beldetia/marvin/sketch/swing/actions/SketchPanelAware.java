package beldetia.marvin.sketch.swing.actions;

import beldetia.marvin.sketch.swing.SketchPanel;

/**
 * An object that acts on a sketch panel handed to it after it is made (see
 * {@link SketchPanelSetter}).
 */
public interface SketchPanelAware {

    void setSketchPanel(SketchPanel panel);
}
