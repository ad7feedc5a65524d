/*
 * Stand-in for the renderer (beldetia.marvin.paint is a stand-in, see the README): colours of the
 * highlight feedback.
 */
package beldetia.marvin.paint.constants;

import java.awt.Color;

/**
 * Colours used when highlighting graphical objects.
 */
public interface HighlightDisplayConstants {

    /** Colour of a control point under the pointer. */
    Color MOBJECT_CONTROLPOINT_HIT_COLOR = new Color(255, 128, 0);
}
