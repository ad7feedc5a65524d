/*
 * Bond and geometry helpers for CDX import. Given ring atom indexes, they collect the bonds among
 * those atoms and can set them aromatic. Given points, they scan the molecule's SSSR for the first
 * ring whose approximate enclosing circle holds all the points, using the private center and
 * radius helpers.
 */
package beldetia.marvin.io.formats.cdx;

import beldetia.struc.BondType;
import beldetia.struc.DPoint3;
import beldetia.struc.MPoint;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.HashSet;
import java.util.Set;

public class CDXImportUtil {

    /**
     * Changes the bonds between the given ring atoms to aromatic.
     * @param mol molecule
     * @param ringAtomIndexes the indexes of atoms in the ring
     */
    static void convertRingBondsToAromatic(final Molecule mol, int[] ringAtomIndexes) {
        final Set<MolBond> ringBonds = getRingBonds(mol, ringAtomIndexes);
        for (final MolBond bond : ringBonds) {
            bond.setType(BondType.AROMATIC.ordinal());
        }
    }

    /**
     * Every ordered pair of ring atoms is tried, so each pair is checked in both directions and
     * the HashSet drops the repeats. Pairs with no bond between them are skipped.
     */
    static Set<MolBond> getRingBonds(final Molecule mol, int[] ringAtomIndexes) {
        final Set<MolBond> ringBonds = new HashSet<>();
        for (final int ai1 : ringAtomIndexes) {
            for (final int ai2 : ringAtomIndexes) {
                final MolBond bond = mol.getAtom(ai1).getBondTo(mol.getAtom(ai2));
                if (bond != null) {
                    ringBonds.add(bond);
                }
            }
        }
        return ringBonds;
    }
    
    /**
     * Returns null when no ring qualifies or the molecule has no rings. With an empty points array
     * the first ring wins, since no point can fail the test. The 1e-7 slack keeps points that lie
     * on the circle from being rejected by rounding.
     */
    static int[] calculateContainingRing(final Molecule mol, final MPoint[] points) {
        final int[][] sssr = mol.getSSSR();
        for (int[] ints : sssr) {
            final DPoint3 center = calcCenter(ints, mol);
            double radius = calcRadius(ints, mol, center);
            boolean allIn = true;
            for (final MPoint mPoint : points) {
                final double distance = center.distance(mPoint.getLocation());
                if (distance > radius + 0.0000001) {
                    allIn = false;
                    break;
                }
            }
            if (allIn) {
                return ints;
            }
        }
        return null;
    }

    private static DPoint3 calcCenter(final int[] ring, final Molecule mol) {
        double x = 0;
        double y = 0;
        double z = 0;
        for (final int an : ring) {
            final MolAtom ma = mol.getAtom(an);
            x += ma.getX();
            y += ma.getY();
            z += ma.getZ();
        }
        x /= ring.length;
        y /= ring.length;
        z /= ring.length;
        return new DPoint3(x, y, z);
    }

    /**
     * Combines the largest per-axis offsets from the center into one vector and scales its length
     * by √2. For atoms at (±1,±1,0) the offsets are 1, 1 and 0, the length is √2 and the radius is
     * 2, so the point (1.9,0,0) counts as inside.
     */
    private static double calcRadius(final int[] ring, final Molecule mol, final DPoint3 center) {
        double x = 0;
        double y = 0;
        double z = 0;
        for (final int an : ring) {
            final MolAtom ma = mol.getAtom(an);
            x = Math.max(x, Math.abs(ma.getX() - center.x));
            y = Math.max(y, Math.abs(ma.getY() - center.y));
            z = Math.max(z, Math.abs(ma.getZ() - center.z));
        }
        return Math.sqrt(2) * Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2) + Math.pow(z, 2));
    }
}
