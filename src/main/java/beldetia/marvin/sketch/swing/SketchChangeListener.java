package beldetia.marvin.sketch.swing;

import java.util.EventListener;

/**
 * Listens to the state changes of the sketcher panel.
 */
public interface SketchChangeListener extends EventListener {

    void stateChanged(SketchChangeEvent e);
}
