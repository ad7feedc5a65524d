/*
 * Stand-in for the renderer (beldetia.marvin.paint is a stand-in, see the README): colours of the
 * selection feedback on light and dark backgrounds.
 */
package beldetia.marvin.paint.constants;

import java.awt.Color;

/**
 * Colours of the selection feedback.
 */
public interface SelectionDisplayConstants {

    Color LIGHTBG_SELECTION_COLOR = new Color(153, 204, 255);
    Color LIGHTBG_RUBBER_COLOR = new Color(255, 153, 153);
    Color DARKBG_SELECTION_COLOR = new Color(0, 102, 204);
    Color DARKBG_RUBBER_COLOR = new Color(204, 0, 0);
}
