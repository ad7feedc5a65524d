package beldetia.marvin.sketch.swing;

import java.util.EventObject;

/**
 * A change of the sketcher's state, told to the actions so they update themselves. The type says
 * what changed: 0 the structure (and with it the undo state), 5 the sketch mode; the panel uses
 * further numbers for its other changes.
 */
public class SketchChangeEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final int type;

    /**
     * Creates a structure change event (type 0).
     *
     * @param source the panel
     */
    public SketchChangeEvent(Object source) {
        this(source, 0);
    }

    /**
     * @param source the panel
     * @param type what changed
     */
    public SketchChangeEvent(Object source, int type) {
        super(source);
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
