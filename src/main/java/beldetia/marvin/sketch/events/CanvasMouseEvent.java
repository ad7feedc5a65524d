/*
 * Wraps one AWT MouseEvent and forwards every call to it unchanged. Canvas listeners get the
 * event's position, buttons, modifier keys, time and consumed state under their own type. The
 * calls that change state, namely consume, setSource and translatePoint, act on the wrapped event
 * itself, so any other code holding that MouseEvent sees the change.
 */
package beldetia.marvin.sketch.events;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;

public class CanvasMouseEvent {
	/**
	 * Every method delegates to this event, so a null event makes each call throw
	 * NullPointerException.
	 */
	private final MouseEvent wrappedMouseEvent;
	
	public CanvasMouseEvent(MouseEvent wrapEvent) {
		this.wrappedMouseEvent = wrapEvent;
	}

	public Object getSource() {
		return wrappedMouseEvent.getSource();
	}

	public Component getComponent() {
		return wrappedMouseEvent.getComponent();
	}

	public boolean isShiftDown() {
		return wrappedMouseEvent.isShiftDown();
	}

	public boolean isControlDown() {
		return wrappedMouseEvent.isControlDown();
	}

	public boolean isMetaDown() {
		return wrappedMouseEvent.isMetaDown();
	}

	public boolean isAltDown() {
		return wrappedMouseEvent.isAltDown();
	}

	public boolean isAltGraphDown() {
		return wrappedMouseEvent.isAltGraphDown();
	}

	public long getWhen() {
		return wrappedMouseEvent.getWhen();
	}

	/**
	 * Returns the old-style modifier mask from InputEvent; getModifiersEx below returns the
	 * extended mask that the DOWN_MASK constants are tested against.
	 */
	public int getModifiers() {
		return wrappedMouseEvent.getModifiers();
	}

	public int getModifiersEx() {
		return wrappedMouseEvent.getModifiersEx();
	}

	public void consume() {
		wrappedMouseEvent.consume();
	}

	public boolean isConsumed() {
		return wrappedMouseEvent.isConsumed();
	}

	public void setSource(Object newSource) {
		wrappedMouseEvent.setSource(newSource);
	}

	public int getID() {
		return wrappedMouseEvent.getID();
	}

	public String toString() {
		return wrappedMouseEvent.toString();
	}

	public Point getLocationOnScreen() {
		return wrappedMouseEvent.getLocationOnScreen();
	}

	public int getXOnScreen() {
		return wrappedMouseEvent.getXOnScreen();
	}

	public int getYOnScreen() {
		return wrappedMouseEvent.getYOnScreen();
	}

	/**
	 * These coordinates are relative to the source component, while the OnScreen getters above
	 * give absolute screen positions.
	 */
	public int getX() {
		return wrappedMouseEvent.getX();
	}

	public int getY() {
		return wrappedMouseEvent.getY();
	}

	public Point getPoint() {
		return wrappedMouseEvent.getPoint();
	}

	/**
	 * Shifts the wrapped event's stored x and y by the given offsets, so later getX, getY and
	 * getPoint calls on this wrapper and on the MouseEvent return the moved point.
	 */
	public void translatePoint(int x, int y) {
		wrappedMouseEvent.translatePoint(x, y);
	}

	public int getClickCount() {
		return wrappedMouseEvent.getClickCount();
	}

	public int getButton() {
		return wrappedMouseEvent.getButton();
	}

	/**
	 * Which events report a popup trigger depends on the platform, so listeners usually check this
	 * on both press and release.
	 */
	public boolean isPopupTrigger() {
		return wrappedMouseEvent.isPopupTrigger();
	}

	public String paramString() {
		return wrappedMouseEvent.paramString();
	}
}
