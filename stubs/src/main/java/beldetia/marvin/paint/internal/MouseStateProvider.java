/*
 * Stand-in for the renderer (beldetia.marvin.paint is a stand-in, see the README): the mouse
 * state the painting code may depend on.
 */
package beldetia.marvin.paint.internal;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;

/**
 * Provides the state of the mouse to the painters.
 */
public interface MouseStateProvider {

    boolean isMousePressing();

    boolean isPointingToAtomPO();

    boolean isPointingToBondPO();

    boolean isHoverChanged();

    /**
     * @return the atom pressed on; only if {@link #isPointingToAtomPO()}
     */
    MolAtom getAtom();

    /**
     * @return the bond pressed on; only if {@link #isPointingToBondPO()}
     */
    MolBond getBond();
}
