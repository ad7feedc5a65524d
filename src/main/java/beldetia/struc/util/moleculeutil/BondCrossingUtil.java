package beldetia.struc.util.moleculeutil;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;

import com.beldetia.common.annotations.PublicApi;

/**
 * Bonds crossing in the drawing plane.
 */
@PublicApi
public final class BondCrossingUtil {

    private BondCrossingUtil() {
    }

    /**
     * Puts the bond in front of (or behind) the bonds that cross it in the xy plane, by moving
     * the bond's atoms above (or below) the crossing bonds along z.
     *
     * @param bond the bond
     * @param mol the molecule
     * @param front true to bring the bond to the front
     */
    public static void arrangeCrossingBonds(MolBond bond, Molecule mol, boolean front) {
        MoleculeGraph g = mol.getGraphUnion();
        double z = front ? -Double.MAX_VALUE : Double.MAX_VALUE;
        boolean found = false;
        for (int i = 0; i < g.getBondCount(); i++) {
            MolBond b = g.getBond(i);
            if (b != bond && crosses(bond, b)) {
                found = true;
                for (MolAtom a : new MolAtom[] {b.getAtom1(), b.getAtom2()}) {
                    z = front ? Math.max(z, a.getZ()) : Math.min(z, a.getZ());
                }
            }
        }
        if (!found) {
            return;
        }
        double nz = front ? z + 0.1 : z - 0.1;
        for (MolAtom a : new MolAtom[] {bond.getAtom1(), bond.getAtom2()}) {
            a.setXYZ(a.getX(), a.getY(), nz);
        }
    }

    private static boolean crosses(MolBond b1, MolBond b2) {
        MolAtom p = b1.getAtom1();
        MolAtom q = b1.getAtom2();
        MolAtom r = b2.getAtom1();
        MolAtom s = b2.getAtom2();
        if (p == r || p == s || q == r || q == s) {
            return false;
        }
        double d1 = side(p, q, r);
        double d2 = side(p, q, s);
        double d3 = side(r, s, p);
        double d4 = side(r, s, q);
        return d1 * d2 < 0 && d3 * d4 < 0;
    }

    private static double side(MolAtom a, MolAtom b, MolAtom c) {
        return (b.getX() - a.getX()) * (c.getY() - a.getY()) - (b.getY() - a.getY()) * (c.getX() - a.getX());
    }
}
