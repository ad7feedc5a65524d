/*
 * Stand-in for the renderer (beldetia.marvin.paint is a stand-in, see the README): switches the
 * displayed state of the S-groups of a molecule.
 */
package beldetia.marvin.paint.internal.util;

import beldetia.struc.Molecule;

/**
 * Expands or contracts the S-groups of a molecule for display.
 */
public final class GUIContracter {

    private GUIContracter() {
    }

    /**
     * Shows the S-groups of the molecule expanded.
     */
    @SuppressWarnings("deprecation")
    public static void setExpanded(Molecule m) {
        m.setGUIContracted(false);
    }

    /**
     * Shows the S-groups of the molecule contracted.
     */
    @SuppressWarnings("deprecation")
    public static void setContracted(Molecule m) {
        m.setGUIContracted(true);
    }
}
