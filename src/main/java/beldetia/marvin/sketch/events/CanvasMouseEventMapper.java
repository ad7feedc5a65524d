/*
 * Bridges AWT mouse and mouse-motion callbacks to a CanvasEventListener. Each callback wraps the
 * incoming MouseEvent in a fresh CanvasMouseEvent and passes it to the listener method of the same
 * name, keeping nothing between events.
 */
package beldetia.marvin.sketch.events;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

public class CanvasMouseEventMapper implements MouseListener, MouseMotionListener {

	private final CanvasEventListener listener;

	public CanvasMouseEventMapper(CanvasEventListener canvasListener) {
		this.listener = canvasListener;
	}

	public void mouseDragged(MouseEvent e) {
		listener.mouseDragged(new CanvasMouseEvent(e));
	}

	public void mouseMoved(MouseEvent e) {
		listener.mouseMoved(new CanvasMouseEvent(e));
	}

	public void mouseClicked(MouseEvent e) {
		listener.mouseClicked(new CanvasMouseEvent(e));
	}

	public void mousePressed(MouseEvent e) {
		listener.mousePressed(new CanvasMouseEvent(e));
	}

	public void mouseReleased(MouseEvent e) {
		// A release is forwarded to mouseReleased, so the listener can tell a release from a
		// press.
		listener.mouseReleased(new CanvasMouseEvent(e));
	}

	public void mouseEntered(MouseEvent e) {
		listener.mouseEntered(new CanvasMouseEvent(e));
	}

	public void mouseExited(MouseEvent e) {
		listener.mouseExited(new CanvasMouseEvent(e));
	}

	/**
	 * Hash and equality depend only on the wrapped listener, so two mappers built over the same
	 * listener instance are equal and hash alike. A null listener gives 31 * 1 + 0 = 31.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((listener == null) ? 0 : listener.hashCode());
		return result;
	}

	/**
	 * Compares listeners by reference rather than by equals; this stays consistent with hashCode,
	 * because the same instance always yields the same hash.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof CanvasMouseEventMapper &&
				((CanvasMouseEventMapper) obj).listener == this.listener) {
			return true;
		} else {
			return false;
		}
	}
}
