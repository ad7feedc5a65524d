package beldetia.marvin.modules;

import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MObject;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.MoleculeGraph;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 *  <p>
 *    This class provides methods for 3D graphics.
 *  </p>
 */
public class Threedim {

    /*
     *  Number of bits used by current atom index. Note that 31 bits are still 
     *  enough for indexing millions of atoms.
     */
    private static final int INDEX_NBITS = 31;
    /*
     *  Atom index is stored as defined by INDEX_MASK.
     */
    private static final long INDEX_MASK = (1L << INDEX_NBITS) - 1;
    /*
     *  The most negative number we assume is Z_MIN (instead of 
     *  Integer.MIN_VALUE). Z values are shifted by Z_MIN before storage.
     */
    private static final double Z_MIN = -1.0737418245E9;
    /*
     *  Z values are stored as defined by Z_MASK.
     */
    private static final long Z_MASK = (1L << INDEX_NBITS) - 1;

    /**
     * @param mol molecule
     * @param screenCoords coordinates projected to screen in three dimensions
     * @param objs molecular objects (atoms, bonds)
     * @param tscr screen transformation
     * 
     * @return list of objects sorted by z coordinate
     */
    public static List<Object> zsort(final MoleculeGraph mol, final DPoint3[] screenCoords, final List<Object> objs, CTransform3D tscr) {
        /* 
         *  Each rank holds the shifted z value in its high bits and the
         *  object's index in objs in its low INDEX_NBITS bits.
         */
        final long[] ranks = new long[objs.size()];
        // Rank layout: the z value sits above bit 32, bit 31 is 0 for atoms and molecule graphs
        // and 1 for bonds and objects, and the low 31 bits hold the index into objs.
        final int nobjs = objs.size();

        for (int i = 0; i < nobjs; ++i) {
            final Object obj = objs.get(i);
            if (obj instanceof MolAtom) {
                ranks[i] = getMolAtomRank(mol, screenCoords, i, obj);
            } else if (obj instanceof MolBond || obj instanceof MolAtom[]) {
                MolAtom a1 = null;
                MolAtom a2 = null;
                if (obj instanceof MolBond) {
                    MolBond b = (MolBond) obj;
                    a1 = b.getAtom1();
                    a2 = b.getAtom2();
                } else {
                    MolAtom[] atoms = (MolAtom[]) obj;
                    a1 = atoms[0];
                    a2 = atoms[1];
                }
                ranks[i] = getMolBondRank(mol, screenCoords, i, a1, a2);
            } else if (obj instanceof MObject) {
                ranks[i] = getMObjRank(tscr, i, obj);
            } else {
                ranks[i] = getMolGraphRank(tscr, i, obj);
            }
        }

        // Sorting the packed longs orders by z first, then by the type bit, then by index, so ties
        // keep the input order; the result runs from smallest to largest z.
        Arrays.sort(ranks);
        final List<Object> zobjtmp = new ArrayList<Object>(nobjs);
        for (int i = 0; i < nobjs; ++i) {
            // Masking recovers the original index into objs; this requires fewer than 2^31
            // objects.
            zobjtmp.add(objs.get((int) (ranks[i] & INDEX_MASK)));
        }
        return zobjtmp;
    }

    private static long getMolGraphRank(CTransform3D tscr, int i, Object obj) {
        long iz;
        /* ranked by the transformed center of the MoleculeGraph */
        final DPoint3 pscr = new DPoint3();
        final MoleculeGraph molg = (MoleculeGraph) obj;
        molg.calcCenter(pscr);
        tscr.transform(pscr);
        // Shifting by Z_MIN makes the z value non-negative before truncation; values outside the
        // 31-bit range wrap around because of the mask.
        iz = ((long) (pscr.z - Z_MIN)) & Z_MASK;
        return ((iz << (INDEX_NBITS + 1))) | i;
    }

    private static long getMObjRank(CTransform3D tscr, int i, Object obj) {
        long iz;
        final DPoint3 pscr = new DPoint3();
        final MObject mo = ((MObject) obj);
        mo.calcCenter(pscr, tscr);
        iz = ((long) (pscr.z - Z_MIN)) & Z_MASK;

        // The extra 1 bit places objects after atoms that have the same truncated z.
        return (((iz << 1) | 1) << (INDEX_NBITS)) | i;
    }

    private static long getMolBondRank(final MoleculeGraph mol, final DPoint3[] screenCoords, final int i, MolAtom a1, MolAtom a2) {
        long iz;
        double z = 0.0;
        int nz = 0;
        if (a1 != null) {
            final DPoint3 p1 = screenCoords[mol.indexOf(a1)];
            z += p1.z;
            ++nz;
        }
        if (a2 != null) {
            final DPoint3 p2 = screenCoords[mol.indexOf(a2)];
            z += p2.z;
            ++nz;
        }
        // With neither atom present, nz stays 0 and the z value used is 0.
        if (nz != 0) {
            z /= (double) nz;
        }
        iz = ((long) (z - Z_MIN)) & Z_MASK;
        // Bonds and atom pairs are ranked by the mean z of their ends, with the type bit set so
        // they follow atoms at equal z.
        return (((iz << 1) | 1) << (INDEX_NBITS)) | i;
    }

    private static long getMolAtomRank(final MoleculeGraph mol, final DPoint3[] screenCoords, final int i, Object obj) {
        long iz;
        final MolAtom a = (MolAtom) obj;
        final DPoint3 p = screenCoords[mol.indexOf(a)];
        iz = ((long) (p.z - Z_MIN)) & Z_MASK;
        /* the bit above the index stays 0, so atoms sort before bonds at equal z */
        return ((iz << (INDEX_NBITS + 1))) | i;
    }
}
