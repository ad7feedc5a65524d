package beldetia.marvin.sketch;

import beldetia.struc.DPoint3;

/**
 * The state of the pointer input of the editor: where the pointer is in molecule coordinates,
 * whether it moved since the button went down and whether a drag is in progress.
 */
public class InputState {

    private final DPoint3 pointerLocation = new DPoint3();
    private final DPoint3 pressLocation = new DPoint3();
    private boolean dragged;
    private boolean pointerMoved;

    /**
     * @return the pointer location in molecule coordinates (the live object, not a copy)
     */
    public DPoint3 getPointerLocation() {
        return pointerLocation;
    }

    void setPointerLocation(DPoint3 p) {
        if (p.x != pointerLocation.x || p.y != pointerLocation.y || p.z != pointerLocation.z) {
            pointerMoved = true;
        }
        pointerLocation.set(p);
    }

    /**
     * Called when a mouse button goes down: the pointer counts as not moved from here on.
     */
    void press() {
        pressLocation.set(pointerLocation);
        pointerMoved = false;
    }

    /**
     * @return true if the pointer moved since the last button press
     */
    public boolean isPointerMoved() {
        return pointerMoved;
    }

    public boolean isDragged() {
        return dragged;
    }

    public void setDragged(boolean dragged) {
        this.dragged = dragged;
    }
}
