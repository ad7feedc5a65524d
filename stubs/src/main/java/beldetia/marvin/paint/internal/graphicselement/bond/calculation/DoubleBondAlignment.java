/*
 * Stand-in for the renderer (beldetia.marvin.paint is a stand-in, see the README): the positions
 * of the second line of a double bond, stored on bonds as a graphical property.
 */
package beldetia.marvin.paint.internal.graphicselement.bond.calculation;

/**
 * Double bond alignment.
 */
public final class DoubleBondAlignment {

    /**
     * Where the second line of a double bond goes, in the order the editor steps through them.
     */
    public enum Value {
        ALIGN_CENTER,
        ALIGN_LEFT,
        ALIGN_RIGHT
    }

    private DoubleBondAlignment() {
    }
}
