package beldetia.marvin.sketch.swing;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

/**
 * The scroll pane of the sketcher canvas. It moves the visible part of the canvas by its center,
 * and tells (through {@link #pressing}) whether a scroll bar is being dragged.
 */
public class SketchScrollPane {

    /** True while the mouse button is held on a scroll bar of a sketcher. */
    static volatile boolean pressing;

    private final JScrollPane scrollPane;
    private final Component view;

    /**
     * @param view the canvas
     */
    public SketchScrollPane(Component view) {
        this.view = view;
        this.scrollPane = new JScrollPane(view);
        MouseAdapter press = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                pressing = true;
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                pressing = false;
            }
        };
        for (JScrollBar bar : new JScrollBar[]{scrollPane.getHorizontalScrollBar(), scrollPane.getVerticalScrollBar()}) {
            bar.addMouseListener(press);
        }
    }

    /**
     * @return the component to put in the panel
     */
    public JScrollPane getComponent() {
        return scrollPane;
    }

    /**
     * @return the visible part of the canvas, in canvas coordinates
     */
    public Rectangle getViewRect() {
        return scrollPane.getViewport().getViewRect();
    }

    /**
     * @return the center of the visible part of the canvas, in canvas coordinates
     */
    public Point2D getViewportCenter() {
        Rectangle r = getViewRect();
        return new Point2D.Double(r.getCenterX(), r.getCenterY());
    }

    /**
     * Scrolls so that the canvas point is in the middle of the visible part, as far as the canvas
     * reaches.
     *
     * @param center the canvas point
     */
    public void setCenter(Point2D center) {
        JViewport vp = scrollPane.getViewport();
        Dimension extent = vp.getExtentSize();
        Dimension size = view.getPreferredSize();
        int x = (int) Math.round(center.getX() - extent.width / 2.0);
        int y = (int) Math.round(center.getY() - extent.height / 2.0);
        x = Math.max(0, Math.min(x, Math.max(0, size.width - extent.width)));
        y = Math.max(0, Math.min(y, Math.max(0, size.height - extent.height)));
        vp.setViewPosition(new Point(x, y));
    }

    /**
     * Scrolls so that the center of the rectangle is in the middle of the visible part.
     *
     * @param r a rectangle of the canvas
     */
    public void setCenter(Rectangle2D r) {
        setCenter(new Point2D.Double(r.getCenterX(), r.getCenterY()));
    }

    /**
     * Scrolls to the middle of the canvas.
     */
    public void centralize() {
        Dimension size = view.getPreferredSize();
        setCenter(new Point2D.Double(size.width / 2.0, size.height / 2.0));
    }
}
