package beldetia.struc;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Static helpers for atoms.
 */
public final class MolAtomUtil {

    private MolAtomUtil() {
    }

    /**
     * @return the number of bonds of the atom with the given type
     */
    public static int getBondCountWithType(MolAtom a, int type) {
        int n = 0;
        for (int i = 0; i < a.getBondCount(); i++) {
            if (a.getBond(i).getType() == type) {
                n++;
            }
        }
        return n;
    }

    public static boolean hasBondWithType(MolAtom a, int type) {
        return getBondCountWithType(a, type) > 0;
    }

    /**
     * @return true if a bond of the atom is wiggly
     */
    public static boolean hasAtomWigglyBond(MolAtom a) {
        for (int i = 0; i < a.getBondCount(); i++) {
            if ((a.getBond(i).getFlags() & MolBond.STEREO1_MASK) == MolBond.WIGGLY) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the atoms of the molecule with the given atomic number
     */
    public static List<MolAtom> getAtomsWithAtno(Molecule mol, int atno) {
        List<MolAtom> r = new ArrayList<MolAtom>();
        for (int i = 0; i < mol.getAtomCount(); i++) {
            if (mol.getAtom(i).getAtno() == atno) {
                r.add(mol.getAtom(i));
            }
        }
        return r;
    }

    /**
     * @return true if any of the atoms has query properties
     */
    public static boolean hasAnyOfAtomsQProps(Collection<MolAtom> atoms) {
        for (MolAtom a : atoms) {
            if (a.hasQProps()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Smallest valence the atom can take: the valence property if set; for an atom list the
     * smallest default valence of its members; otherwise the atom's own valence.
     */
    public static int getValenceMin(MolAtom a) {
        return valenceBound(a, true);
    }

    /**
     * Largest valence the atom can take, see {@link #getValenceMin(MolAtom)}.
     */
    public static int getValenceMax(MolAtom a) {
        return valenceBound(a, false);
    }

    private static int valenceBound(MolAtom a, boolean min) {
        int vp = a.getValenceProp();
        if (vp >= 0 && vp <= ExtraAtomProperties.Q_MAX) {
            return vp;
        }
        int[] list = a.getList();
        if (a.getAtno() == 128 && list != null) {
            int r = min ? Integer.MAX_VALUE : 0;
            for (int z : list) {
                int v = MolAtom.numoxstatesOf(z) > 0 ? Math.abs(MolAtom.oxstateOf(z, 0)) : 0;
                r = min ? Math.min(r, v) : Math.max(r, v);
            }
            return r;
        }
        return a.getValence();
    }
}
