/*
 * Stand-in for the renderer (beldetia.marvin.paint is a stand-in, see the README): depth fog of
 * 3D drawings.
 */
package beldetia.marvin.paint.internal.colors;

import java.awt.Color;

/**
 * Fades colours of far objects towards the background.
 */
public interface FogCalculator {

    /**
     * @param c the colour of the object
     * @param z the depth of the object in screen coordinates
     * @return the fogged colour
     */
    Color fog(Color c, double z);
}
