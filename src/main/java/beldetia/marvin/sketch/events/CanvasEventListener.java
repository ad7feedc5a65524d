package beldetia.marvin.sketch.events;

import java.util.EventListener;

/**
 * Listener of the mouse events on the sketch canvas, each wrapped in a {@link CanvasMouseEvent}.
 */
public interface CanvasEventListener extends EventListener {

    void mouseDragged(CanvasMouseEvent e);

    void mouseMoved(CanvasMouseEvent e);

    void mouseClicked(CanvasMouseEvent e);

    void mousePressed(CanvasMouseEvent e);

    void mouseReleased(CanvasMouseEvent e);

    void mouseEntered(CanvasMouseEvent e);

    void mouseExited(CanvasMouseEvent e);
}
