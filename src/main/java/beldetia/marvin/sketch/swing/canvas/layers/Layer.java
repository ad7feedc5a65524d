package beldetia.marvin.sketch.swing.canvas.layers;

import beldetia.marvin.paint.internal.PaintSettings;

import java.awt.Graphics2D;

/**
 * A layer painted over the document on the sketcher canvas.
 */
public interface Layer {

    /**
     * @param g the graphics of the canvas
     * @param settings the paint settings of the painter
     */
    void paintToGraphics(Graphics2D g, PaintSettings settings);
}
