package beldetia.marvin.util;

import beldetia.core.util.BondTable;
import beldetia.core.util.GeomUtil;
import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.HybridizationStateConsts;
import beldetia.struc.MolAtom;
import beldetia.struc.MolAtomUtil;
import beldetia.struc.MolBond;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RxnMolecule;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.SgroupBracketGenerator;

import com.beldetia.common.annotations.PublicApi;

import java.util.BitSet;

/**
 * A utility class for arranging reactants, products and agents. Itprovides
 * also some molecule cleaning functions.
 */
@PublicApi
public class CleanUtil implements HybridizationStateConsts {

    private static final int CISTRANS = 192;
    private static final int CTUMASK = 448;
    private static final int PARITY_EITHER = 3;
    private static final int STEREO1_MASK = 48;

    /**
     * Calculates new coordinates, for a Molecule, to separate molecular
     * fragments.
     *
     * @param mol a Molecule
     *
     * @return true when the arrangement was successful, false otherwise
     */
    public static boolean arrangeComponents(MoleculeGraph mol) {
        return GeomUtil.arrangeComponents(mol);
    }

    public static boolean arrangeComponents(MoleculeGraph mol, boolean objects) {
        return GeomUtil.arrangeComponents(mol, objects);
    }

    public static boolean arrangeComponents(MoleculeGraph mol, boolean objects, boolean frags) {
        return GeomUtil.arrangeComponents(mol, objects, frags);
    }
    
    /**
     * Arrange the reactants, products and agents of a reaction that they
     * won't not disturb each other.
     *
     * @param m a RxnMolecule
     */
    public static void arrangeReaction(RxnMolecule m) {
        GeomUtil.arrangeReaction(m);
    }

    /**
     * Arranges the given molecules that they will not disturb each other.
     *
     * @param mo the molecules to arrange
     * @param distance gap between ADJACENT molecule
     * @param column number of molecules in each column
     */
    public static void arrangeMolecules(MoleculeGraph[] mo, int distance,
            int column) {
        GeomUtil.arrangeMolecules(mo, distance, column);
    }

    /**
     * Calculates the coordinates of data sgroups.
     *
     * @param m a MoleculeGraph whose data sgroups should be evaluated.
     */
    public static void arrangeDataSgroupData(MoleculeGraph m) {
        GeomUtil.arrangeDataSgroupData(m);
    }

    /**
     * Calculates the coordinates of data sgroups given in relative
     * coordinates.
     *
     * @param m a MoleculeGraph whose data sgroups should be evaluated.
     */
    public static void arrangeRelativeDataSgroupData(MoleculeGraph m) {
        GeomUtil.arrangeRelativeDataSgroupData(m);
    }

    /**
     * Calculates the brackets of the sgroups.
     * @param m MoleculeGraph that the bracket coordinates have to be
     * calculated.
     */
    public static void arrangeSgBrackets(MoleculeGraph m) {
        GeomUtil.arrangeSgBrackets(m);
    }

    /**
     * Calculates the sum of the squared distances of the atoms from a point.
     *
     * @param mol a MoleculeGraph
     * @param p a point
     *
     * @return the sum of the squared distances
     */
    public static double sumDistanceSquare(MoleculeGraph mol, DPoint3 p) {
        double sum = 0;

        for (int i = 0; i < mol.getAtomCount(); i++) {
            MolAtom a = mol.getAtom(i);
            double dx = a.getX() - p.x;
            double dy = a.getY() - p.y;
            double dz = a.getZ() - p.z;
            sum += (dx * dx) + (dy * dy) + (dz * dz);
        }

        return sum;
    }

    /**
     * Calculates the "badness" of the atom sa attached via bonds
     * xbonds to ligand molecule mol1 and to target molecule mol2.<BR>
     * Formula:<BR>
     * "badness" = sum of the square of the distances from the atom sa<BR>
     * to all fixed atoms of mol1 and mol2 except to the atoms connected
     * to sa by xbonds.<BR>
     *
     * @param mol1 the molecule the atom sa will be moved
     * @param mol2 the second molecule, it does not move
     * @param sa the moving atom from mol1 to the optimal position
     * @param xbonds the connection bonds of the two molecules
     *
     * @return a value measuring the placement of sa
     */
    public static double calcBadness(MoleculeGraph mol1, MoleculeGraph mol2,
            MolAtom sa, MolBond[] xbonds) {
        return GeomUtil.calcBadness(mol1, mol2, sa, xbonds);
    }

    /**
     * Creates an array for saving the coordinates of the MoleculeGraph.
     *
     * @param g a MoleculeGraph whose atoms' coordinates should be saved
     * @return the array
     */
    public static double[] createSavedCoordsArray(MoleculeGraph g) {
        return GeomUtil.createSavedCoordsArray(g);
    }

    public static void saveCoords(MoleculeGraph g, double[] coords) {
        GeomUtil.saveCoords(g, coords);
    }

    /**
     * Sets the coordinates of a MoleculeGraph from the given array.
     *
     * @param g a MoleculeGraph whose atoms' coordinates should be set
     */
    public static void restoreCoords(MoleculeGraph g, double[] coords) {
        GeomUtil.restoreCoords(g, coords);
    }

    /**
     * Returns the rotation transform about a MolBond.
     * The result can be used to rotate the coordinates
     * of the atoms of one of the two atomsets a spare connected by this
     * bond around the connecting bond.
     *
     * @param b MolBond about with we have to rotate
     * @param phi the angle in radians
     *
     * @return a CTransform3D
     */
    public static CTransform3D createRotationAboutBond(MolBond b, double phi) {
        DPoint3 p1 = b.getAtom1().getLocation();
        DPoint3 p2 = b.getAtom2().getLocation();
        DPoint3 center = new DPoint3((p1.x + p2.x) / 2, (p1.y + p2.y) / 2, (p1.z + p2.z) / 2);
        double dx = p2.x - p1.x;
        double dy = p2.y - p1.y;
        double dz = p2.z - p1.z;
        double r12 = Math.sqrt(dx * dx + dy * dy + dz * dz);
        double ex = dx / r12;
        double ey = dy / r12;
        double ez = dz / r12;

        CTransform3D t = new CTransform3D();
        t.setRotation(ex, ey, ez, phi);
        t.setRotationCenter(center);
        setSmallToZero(t, 0.000000000001);

        return t;
    }

    /**
     * Sets small matrix elements to zero.
     *
     * @param t a rotation matrix as a CTransform3D
     * @param epsilon "small" limit
     */
    private static void setSmallToZero(CTransform3D t, double epsilon) {
        t.m00 = setSmallToZero(t.m00, epsilon);
        t.m01 = setSmallToZero(t.m01, epsilon);
        t.m02 = setSmallToZero(t.m02, epsilon);
        t.m03 = setSmallToZero(t.m03, epsilon);
        t.m10 = setSmallToZero(t.m10, epsilon);
        t.m11 = setSmallToZero(t.m11, epsilon);
        t.m12 = setSmallToZero(t.m12, epsilon);
        t.m13 = setSmallToZero(t.m13, epsilon);
        t.m20 = setSmallToZero(t.m20, epsilon);
        t.m21 = setSmallToZero(t.m21, epsilon);
        t.m22 = setSmallToZero(t.m22, epsilon);
        t.m23 = setSmallToZero(t.m23, epsilon);
        t.m30 = setSmallToZero(t.m30, epsilon);
        t.m31 = setSmallToZero(t.m31, epsilon);
        t.m32 = setSmallToZero(t.m32, epsilon);
        t.m33 = setSmallToZero(t.m33, epsilon);
    }

    private static double setSmallToZero(double x, double epsilon) {
        return (Math.abs(x) > epsilon) ? x : 0;
    }

    /**
     * For every double bond flagged as cis/trans, sets a wiggly ligand bond
     * and clears the cis/trans flags of the double bond.
     *
     * @param m a MoleculeGraph that contains the stereobonds whose flags
     * should be changed
     * @return the flag has been set at least for one bond
     */
    public static boolean setCTWigglyBond(MoleculeGraph m) {
        boolean changed = false;
        int bc = m.getBondCount();
        int[][] ctab = m.getCtab();

        for (int i = 0; i < bc; i++) {
            MolBond b = m.getBond(i);
            int stereo = (b.getFlags() & CTUMASK);

            if (stereo == CISTRANS) {
                if (setCTWigglyBond(m, m.indexOf(b.getAtom1()), m.indexOf(b.getAtom2()), ctab)) {
                    b.setFlags(0, CTUMASK);
                    changed = true;
                }
            }
        }

        return changed;
    }

    /**
     * Set appropriate configuration flags on the bond with the index bond, that
     * it will be displayed as wiggly bond.
     *
     * @param m a MoleculeGraph that contains the stereobonds whose flags
     * should be changed
     * @param bond index of the bond whose flag shoul be changed.
     * Works only for double bonds.
     * @return false if the bond is not a double bond or the wiggly bond
     * could not be set, true otherwise
     */
    public static boolean setCTWigglyBond(MoleculeGraph m, int bond) {
        MolBond b = m.getBond(bond);

        if (b.getType() != MolBond.DOUBLE) {
            return false;
        }

        boolean result = true;
        int stereo = (b.getFlags() & CTUMASK);

        if (stereo == CISTRANS) {
            if (setCTWigglyBond(m, m.indexOf(b.getAtom1()), m.indexOf(b.getAtom2()), m.getCtab())) {
                b.setFlags(0, CTUMASK);
            } else {
                result = false;
            }
        }

        return result;
    }

    /**
     * Sets a wiggly flag on a single bond of one of the atoms with indexes
     * i1 and i2, the bond starting at that atom.
     * @return true if a wiggly bond exists, is not needed or has been set,
     * false if no suitable bond was found
     */
    static boolean setCTWigglyBond(MoleculeGraph m, int i1, int i2, int[][] ct) {
        MolAtom a1 = m.getAtom(i1);
        MolAtom a2 = m.getAtom(i2);
        int[] sssrSize = m.getSmallestRingSizeForIdx();
        //if one of the atom has already wiggly always bond: do not modify
        if (hasWiggly(a1)) {
            return true;
        }
        if (hasWiggly(a2)) {
            return true;
        }

        //if the double bond is in a common ring smaller than 8: do not modify.
        if ((sssrSize[i1] > 0) && (sssrSize[i2] > 0) && (sssrSize[i1] < 8) && (sssrSize[i2] < 8) && (! isSameSSSR(i1, i2, m))) {
            return true;
        }
        MolBond b = null;

        //exactly one of the atoms has two neighbours: use its single bond
        //to a ligand without defined parity
        if ((ct[i1].length == 2) && (ct[i2].length != 2)) {
            //ligand of a1
            int ll = ct[i1].length;

            for (int i = 0; i < ll; i++) {
                MolBond b1 = a1.getBond(i);
                int p = m.getLocalParity(ct[i1][i]);

                if ((b1.getType() == MolBond.SINGLE) && (p == 0 || p == PARITY_EITHER) && ((b1.getFlags() & STEREO1_MASK) != STEREO1_MASK)) {
                    b = b1;

                    break;
                }
            }
        } else if ((ct[i2].length == 2) && (ct[i1].length != 2)) {
            //ligand of a2
            int ll = ct[i2].length;

            for (int i = 0; i < ll; i++) {
                MolBond b1 = a2.getBond(i);
                int p = m.getLocalParity(ct[i2][i]);

                if ((b1.getType() == MolBond.SINGLE) && (p == 0 || p == PARITY_EITHER) && ((b1.getFlags() & STEREO1_MASK) != STEREO1_MASK)) {
                    b = b1;

                    break;
                }
            }
        }

        if (b != null) {
            //make the bond wiggly, starting at the double bond atom
            b.setFlags(STEREO1_MASK, STEREO1_MASK);

            if ((b.getAtom1() != a1) && (b.getAtom1() != a2)) {
                b.swap();
            }

            return true;
        }

        //if any of the atoms has a ligand which is peripherial: substitue on this bond.
        int ll = ct[i1].length;

        for (int i = 0; i < ll; i++) {
            MolBond b1 = a1.getBond(i);

            if ((b1.getType() == MolBond.SINGLE) && (ct[ct[i1][i]].length == 1)) {
                b = b1;

                break;
            }
        }

        if (b != null) {
            b.setFlags(STEREO1_MASK, STEREO1_MASK);

            if (b.getAtom1() != a1) {
                b.swap();
            }

            return true;
        }

        ll = ct[i2].length;

        for (int i = 0; i < ll; i++) {
            MolBond b2 = a2.getBond(i);

            if ((b2.getType() == MolBond.SINGLE) && (ct[ct[i2][i]].length == 1)) {
                b = b2;

                break;
            }
        }

        if (b != null) {
            b.setFlags(STEREO1_MASK, STEREO1_MASK);

            if (b.getAtom1() != a2) {
                b.swap();
            }

            return true;
        }

        //otherwise use a single bond to a ligand without defined parity.
        ll = ct[i1].length;

        for (int i = 0; i < ll; i++) {
            MolBond b1 = a1.getBond(i);
            int p = m.getLocalParity(ct[i1][i]);

            if ((b1.getType() == MolBond.SINGLE) && (p == 0 || p == PARITY_EITHER) && ((b1.getFlags() & STEREO1_MASK) != STEREO1_MASK)) {
                b = b1;

                break;
            }
        }

        if (b != null) {
            b.setFlags(STEREO1_MASK, STEREO1_MASK);

            if (b.getAtom1() != a1) {
                b.swap();
            }

            return true;
        }

        ll = ct[i2].length;

        for (int i = 0; i < ll; i++) {
            MolBond b2 = a2.getBond(i);
            int p = m.getLocalParity(ct[i2][i]);

            if ((b2.getType() == MolBond.SINGLE) && (p == 0 || p == PARITY_EITHER) && ((b2.getFlags() & STEREO1_MASK) != STEREO1_MASK)) {
                b = b2;

                break;
            }
        }

        if (b != null) {
            b.setFlags(STEREO1_MASK, STEREO1_MASK);

            if (b.getAtom1() != a2) {
                b.swap();
            }

            return true;
        }
        return false;
    }

    /**
     * Returns true if the two atoms have no SSSR ring in common.
     */
    static boolean isSameSSSR(int i1, int i2, MoleculeGraph m) {
        BitSet s1;
        BitSet s2;

        //SSSR components for atoms.
        int[][] atomInRing = m.getSSSRIdxesForAtoms();

        //Bitmap algebra, to store SSSRs.
        int l = m.getSSSR().length;
        s1 = new BitSet(l);

        int[] rs = atomInRing[i1];

        for (int i = rs.length - 1; i >= 0; i--) {
            s1.set(rs[i]);
        }

        s2 = new BitSet(l);

        rs = atomInRing[i2];

        for (int i = rs.length - 1; i >= 0; i--) {
            s2.set(rs[i]);
        }

        s1.and(s2);

        return s1.cardinality() == 0;
    }

    public static boolean hasWiggly(MolAtom a) {
        return MolAtomUtil.hasAtomWigglyBond(a);
    }

    /**
     * Removes the wiggly flags from the single bonds starting at the atoms
     * of double bonds, and sets the cis/trans flag on these double bonds.
     * @param m MoleculeGraph under investigation.
     * @return true if at least one bond has been changed
     */
    public static boolean setCTCrossedBond(MoleculeGraph m) {
        int bc = m.getBondCount();
        boolean changed = false;

        for (int i = 0; i < bc; i++) {
            MolBond b = m.getBond(i);

            if (b.getType() == MolBond.DOUBLE) {
                boolean removed = false;
                MolAtom a = b.getAtom1();
                int bondCount = a.getBondCount();

                for (int j = 0; j < bondCount; j++) {
                    MolBond lb = a.getBond(j);

                    if ((lb.getAtom1() == a) && ((lb.getFlags() & STEREO1_MASK) == STEREO1_MASK)) {
                        lb.setFlags(0, STEREO1_MASK);
                        removed = true;
                    }
                }

                a = b.getAtom2();
                bondCount = a.getBondCount();

                for (int j = 0; j < bondCount; j++) {
                    MolBond lb = a.getBond(j);

                    if ((lb.getAtom1() == a) && ((lb.getFlags() & STEREO1_MASK) == STEREO1_MASK)) {
                        lb.setFlags(0, STEREO1_MASK);
                        removed = true;
                    }
                }

                if (removed) {
                    b.setFlags(CISTRANS, CTUMASK);
                    changed = true;
                }
            }
        }

        return changed;
    }

    /**
     * Checks which atoms of a MoleculeGraph are stereo atoms not preferred
     * for a straight representation of the stereo configuration. An atom
     * is flagged if a stereo bond starts from it, unless that bond is wiggly
     * and the atom has a double bond.
     * @param m MoleculeGraph to be queried.
     * @return boolean array indexed by atom indices. True means the atom
     * is not preferred stereo atom and can not be represented with its configuration,
     * false means OK.
     */
    public static boolean[] isNonPreferredStereoAtom(MoleculeGraph m) {
        int ac = m.getAtomCount();
        boolean[] s = new boolean[ac];
        m.calcHybridization();

        for (int x = 0; x < ac; x++) {
            int hs = m.getAtom(x).getHybridizationState();

            //only atoms with hybridization state 1, 2 or 3 are investigated
            if ((hs == 3) || (hs == 2) || (hs == 1)) {
                MolAtom a = m.getAtom(x);

                //any stereo bond starting from the atom
                for (int i = a.getBondCount() - 1; i >= 0; i--) {
                    MolBond b = a.getBond(i);
                    int flag = (b.getFlags() & STEREO1_MASK);

                    if ((flag != 0) && (b.getAtom1() == a) && (!((flag == STEREO1_MASK) && hasDoubleNeighbour(a)))) {
                        s[x] = true;
                    }
                }
            }
        }

        return s;
    }

    private static boolean hasDoubleNeighbour(MolAtom a) {
        for (int i = a.getBondCount() - 1; i >= 0; i--) {
            if (a.getBond(i).getType() == MolBond.DOUBLE) {
                return true;
            }
        }

        return false;
    }

    /**
     * Removes or corrects the cis-trans stereo flags of double bonds in
     * rings smaller than 8.
     * @param m a MoleculeGraph where this operation is performed.
     * @return false if the configuration of at least one bond has been
     * changed, true otherwise.
     */
    public static boolean removeCTflagFromSmallRings(MoleculeGraph m) {
        int[][] cssr = m.getCSSR();
        BondTable btab = m.getBondTable();
        boolean ret = true;

        //Iterate over the rings smaller than 8 and check
        //the cis/trans flags of their double bonds.
        for (int i = 0; i < cssr.length; i++) {
            int[] r = cssr[i];
            int l = r.length;

            if (l < 8) {
                for (int j = 0; j < l; j++) {
                    int i1 = r[j];
                    int i2 = r[(j + 1) % l];
                    int i3 = r[(j + 2) % l];
                    int i4 = r[(j + 3) % l];

                    MolBond b = m.getBond(btab.getBondIndex(i2, i3));

                    if (b.getType() == MolBond.DOUBLE) {
                        int s = (b.getFlags() & CTUMASK);

                        if (s == CISTRANS) {
                            b.setFlags(0, CISTRANS);
                        } else if ((s == MolBond.CIS) || (s == MolBond.TRANS)) {
                            MolAtom a1 = m.getAtom(i1);
                            MolAtom a4 = m.getAtom(i4);
                            int st = b.transformCT(a1, a4, s);

                            if (st == 64) {
                                b.setFlags(s ^ CISTRANS, CTUMASK);
                                ret = false;
                            }
                        }
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Set the coordinate belonging to a new atom. it take all coordinates
     * of the old neighbour atoms and tries to find a good location
     * for the new atom that the layout of the neighbours looks good.
     * @param atom a MolAtom that should be 2D layout optimised. It should
     * have coordinates already fixed. atom can be anywhere in parent or not
     * in any graph.
     * @param ligand a substituent to place MolAtom such way that it doesn't
     * disturb the layout. atom is a fixed atoms and also the atoms in parent
     * mol graph do not moved.
     */
    public static void setBestLigandPosition(MolAtom atom, MolAtom ligand) {
        setBestLigandPosition(atom, ligand, -1.0);
    }

    /**
     * Set the coordinate belonging to a new atom. Takes all coordinates
     * of the old neighbour atoms and tries to find a good location
     * for the new atom that the layout of the neighbours looks good.
     * @param atom a MolAtom that should be 2D layout optimised. It should
     * have coordinates already fixed. atom can be anywhere in parent or not
     * in any graph.
     * @param ligand a substituent to place MolAtom such way that it doesn't
     * disturb the layout. atom is a fixed atoms and also the atoms in parent
     * mol graph do not moved.
     * @param bondlength the desired bond length between the ligand and atom if
     * atom is already contained in graph
     */
    public static void setBestLigandPosition(MolAtom atom, MolAtom ligand, double bondlength) {
        GeomUtil.setBestLigandPosition(atom, ligand, bondlength);
    }

    /**
     * Calculates the point at a relative position k along the line s1s2.
     *
     * @param s1 one point
     * @param s2 second point
     * @param k  relative position along the line
     *
     * @return the dividing point
     */
    public static DPoint3 calcDividingPoint(DPoint3 s1, DPoint3 s2, double k) {
        return GeomUtil.calcDividingPoint(s1, s2, k);
    }

    /**
     * Calculate bracket for a polymere link.
     *
     * @param s1 one point
     * @param s2 second point
     * @param k  ratio
     *
     * @return a DPoint3 array describing the bracket
     */
    public static DPoint3[] calcSimplePolymerBracket(DPoint3 s1, DPoint3 s2, double k) {
        return GeomUtil.calcSimplePolymerBracket(s1, s2, k);
    }

    /** 
     * Calculate the endpoints of an Sgroup bracket.
     *
     * @param q the bracket points
     * @param bondxy a point
     * @param bracketLen bracket length
     *
     * @return a DPoint3 array which indicates the position of the endpoints
     */
    public static DPoint3[] calcBracketEndPoints(DPoint3[] q, DPoint3 bondxy, double bracketLen) {
        return GeomUtil.calcBracketEndPoints(q, bondxy, bracketLen);
    }

    public static void createBracket(Sgroup sg, DPoint3[] q, int btype) {
        SgroupBracketGenerator.createBracket(sg, q, btype);
    }

    public static void generateBracketCoords(Sgroup sg, int btype) {
        generateBracketCoords(sg, btype, false);
    }

    public static void generateBracketCoords(Sgroup sg, int btype, boolean extraSpace) {
        SgroupBracketGenerator.generateBracketCoords(sg, btype, extraSpace);
    }
}
