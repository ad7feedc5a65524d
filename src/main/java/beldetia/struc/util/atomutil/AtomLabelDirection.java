package beldetia.struc.util.atomutil;

import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;

/**
 * Chooses the side of an atom label on which its hydrogens are written: 0 towards +x, 1 towards
 * -x, 2 towards -y (above on screen), 3 towards +y, in the coordinates after the transformation.
 * The hydrogens go where no bond leaves the atom, +x preferred.
 */
public final class AtomLabelDirection {

    private AtomLabelDirection() {
    }

    /**
     * Returns the side of the hydrogens of the atom.
     *
     * @param atom the atom
     * @param t the transformation of the drawing, or null
     * @param hcount the number of hydrogens written
     * @return the side, see the class description
     */
    public static int calculate(MolAtom atom, CTransform3D t, int hcount) {
        return getPreferredLabelDir0(atom, t, hcount, false);
    }

    /**
     * Returns the side of the hydrogens of the atom.
     *
     * @param atom the atom
     * @param t the transformation of the drawing, or null
     * @param hcount the number of hydrogens written
     * @param explicitHVisible whether explicit hydrogens are drawn as atoms
     * @return the side, see the class description
     */
    public static int getPreferredLabelDir0(MolAtom atom, CTransform3D t, int hcount, boolean explicitHVisible) {
        int n = atom.getBondCount();
        if (hcount == 0 || n == 0) {
            return 0;
        }
        DPoint3 c = location(atom, t);
        boolean right = false;
        boolean left = false;
        boolean up = false;
        boolean down = false;
        for (int i = 0; i < n; i++) {
            MolAtom l = atom.getLigand(i);
            if (!explicitHVisible && l.getAtno() == 1 && l.getBondCount() == 1 && n > 1) {
                continue;
            }
            DPoint3 p = location(l, t);
            double dx = p.x - c.x;
            double dy = p.y - c.y;
            if (Math.abs(dx) >= Math.abs(dy) * 0.5) {
                if (dx > 0) {
                    right = true;
                } else {
                    left = true;
                }
            }
            if (Math.abs(dy) > Math.abs(dx) * 0.5) {
                if (dy < 0) {
                    up = true;
                } else {
                    down = true;
                }
            }
        }
        if (!right) {
            return 0;
        }
        if (!left) {
            return 1;
        }
        if (!up) {
            return 2;
        }
        return down ? 0 : 3;
    }

    private static DPoint3 location(MolAtom a, CTransform3D t) {
        DPoint3 p = new DPoint3(a.getX(), a.getY(), a.getZ());
        if (t != null) {
            t.transform(p);
        }
        return p;
    }
}
