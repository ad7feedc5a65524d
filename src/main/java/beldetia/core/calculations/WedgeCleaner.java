package beldetia.core.calculations;

import beldetia.calculations.cip.CIPStereoCalculator;
import beldetia.common.util.ArrayTools;
import beldetia.common.util.IntVector;
import beldetia.core.util.BondTable;
import beldetia.core.util.GeomUtil;
import beldetia.struc.BondType;
import beldetia.struc.CIPStereoDescriptorIface;
import beldetia.struc.MolAtom;
import beldetia.struc.MolAtomUtil;
import beldetia.struc.MolBond;
import beldetia.struc.MoleculeGraph;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 * Serves for {@link Parity} for thinkin' about and change
 * bonds with wedges. Part of {@link Parity}.
 */
public class WedgeCleaner {

    /**
     * removes wedges at the selected atomIndexes
     * @param atomIndexes
     */
    static void clearWedges(MoleculeGraph mol, int... atomIndexes) {
        for (int i : atomIndexes) {
            for (MolBond bond : mol.getAtom(i).bonds()) {
                bond.setFlags(0, MolBond.STEREO1_MASK);
            }
        }
    }

    /**
     * removes wedges of the given bonds
     *
     * @param bonds 
     */
    static void clearWedges(MolBond[] bonds) {
        for (MolBond bond : bonds) {
            bond.setFlags(0, MolBond.STEREO1_MASK);
        }
    }

    private static void swapBond(MolAtom atom, MolBond bond, int bondIdx, boolean[] swap) {
        // A wedge's meaning depends on its narrow end being atom1. Swapping the ends flips up (16)
        // into down (32) and back, so the flags are inverted to keep the same stereo.
        if (atom != bond.getAtom1()) {
            bond.swap();
            // swap is optional; when it is given it records, for each bond index, whether the ends
            // are now reversed. Two swaps cancel out.
            if (swap != null) {
                swap[bondIdx] = !swap[bondIdx];
            }
            int flags = bond.getFlags() & MolBond.STEREO1_MASK;
            if (flags == MolBond.UP) {
                bond.setFlags(MolBond.DOWN, MolBond.STEREO1_MASK);
            } else if (flags == MolBond.DOWN) {
                bond.setFlags(MolBond.UP, MolBond.STEREO1_MASK);
            }
        }
    }

    static MolBond locateBondAccordingToPriority(final MoleculeGraph m, final MolBond ex, final MolAtom a, int[] parityType, boolean[] isRingBond, boolean[] isBridgeAtom, int[] atomInSmallestRing) {
        final IntVector ligandIdxArray = new IntVector(4);

        for (int i = 0; i < a.getBondCount(); i++) {
            MolBond b = a.getBond(i);
            // Only single bonds with no stereo or other flags in mask 0x3f0 are candidates, and
            // the bond ex, already used as the first wedge, is skipped.
            if (b != ex && b.getType() == MolBond.SINGLE && (b.getFlags() & 0x3f0) == 0) {
                ligandIdxArray.add(i);
            }
        }
        MolBond[] bondAccordingToPriority = getBondAccordingToPriority(
                isBridgeAtom, parityType, atomInSmallestRing, null, m,
                isRingBond, m.indexOf(a), ligandIdxArray, true);
        if (bondAccordingToPriority.length == 0) {
            return null;
        }
        return bondAccordingToPriority[0];
    }

    private static boolean seemsTerminal(final MolAtom atom) {
        int nonHydrogenLigand = 0;
        for (int i = 0; i < atom.getBondCount(); i++) {
            final MolAtom ligand = atom.getLigand(i);
            if (ligand.getAtno() != 1) {
                nonHydrogenLigand++;
            }
        }
        // Hydrogen ligands are not counted, so an atom with one heavy neighbour and any number of
        // hydrogens counts as terminal.
        return nonHydrogenLigand < 2;
    }

    
    /**
     * Tries to follow the hints, which were given by the
     * actual wedges found on the atom. If the actual wedges do not give
     * the desired parity, they are changed. If there is only one wedge
     * and a second one is needed, then a second wedge is set.
     * @param i
     * @param mol
     * @param atomInSmallestRing atomIdx -> size of smallest ring
     * @param parity
     * @param stereoInfo
     * @param ringInfo
     */
    static boolean setParityUsingActualWedges(int i, MoleculeGraph mol,
            int[] parity, int[] stereoInfo, boolean[] isRingBond, boolean[] isBridgeAtom, int[] atomInSmallestRing, int[] ringInfo, BitSet usedBonds) {
        boolean useOnlyFirstAtom = mol.isOnlyFirstAtomInStereoCalculation();
        MolAtom a = mol.getAtom(i);
        int p = parity[i];
        p = removeParityEither(p);
        int lp = mol.getLocalParity(i);
        lp = removeParityEither(lp);
       
        // The requested and current parity differ. They can only be fixed by editing existing
        // wedges when only the first bond atom counts in stereo calculation; otherwise false is
        // returned.
        if (p != lp) {
            if (useOnlyFirstAtom) {
                return changeActualWedges(a, p, mol, ringInfo);
            }
            return false;
        }
        if (p > 0 && useOnlyFirstAtom) {
            MolBond[] wedges = getWedgesWithNarrowEnd(a);
            final int wedgeCount = wedges.length;
            if (wedgeCount == 1) {
                MolBond b = wedges[0];
                MolBond b2 = null;
                // One wedge is already there at the narrow end; a second one is added only where
                // the geometry rules ask for it, and it is recorded in usedBonds.
                if (secondWedgeNeeded(i, ringInfo, a, b)) {
                    b2 = locateBondAccordingToPriority(mol, b, mol.getAtom(i),
                            stereoInfo, isRingBond, isBridgeAtom, atomInSmallestRing);
                }
                if (b2 != null) {
                    usedBonds.set(mol.indexOf(b2));
                    setWedgeLocal(b2, p, a, ringInfo, mol);
                }
            }
        }
        return true;
    }

    static boolean secondWedgeSuggested(final int atomIndex, final int[] ringInfo, final MolAtom a) {
        // Only four-coordinate atoms in at most one ring get a second wedge.
        return a.getBondCount() == 4 && ringInfo[atomIndex] < 2;
    }

    static boolean secondWedgeNeeded(final int atomIndex, final int[] ringInfo, final MolAtom a, final MolBond b) {
        return (secondWedgeSuggested(atomIndex, ringInfo, a) && checkIUPAC_ST_1_1_2(a, b))
                || (a.getBondCount() == 3 && ringInfo[atomIndex] < 2 && checkIUPAC_ST_1_2_2(a));
    }

    /*
     * When atom has only 3 bonds we attempt to use a second wedge too, if there is a bigger than 180degree
     * angle between bonds. 
     */
    private static boolean checkIUPAC_ST_1_2_2(final MolAtom a) {
        double[] angle = GeomUtil.getLargestBondAngle2D(a);
        return angle[1] > Math.PI;
    }

    /*
     * If there is any < 120-5deg or > 120+5deg angels, then the second wedge is needed.
     */
    private static boolean checkIUPAC_ST_1_1_2(final MolAtom a, final MolBond b) {
        // 2.0943951023931953 is 2*PI/3 (120 degrees) and the delta is PI/36, so angles outside
        // 115..125 degrees ask for a second wedge.
        double delta = 0.08726646259971647; // 5 degrees
        double degree_120 = 2.0943951023931953;
        double delta_p = degree_120 + delta;
        double delta_m = degree_120 - delta;

        int nb = a.getBondCount();
        // The bond b is left out; the angles are measured between the other nb-1 bonds. b must be
        // a bond of a, or the array overflows.
        int bi[] = new int[nb - 1];
        for (int i = 0, n = 0; i < nb; i++) {
            if (a.getBond(i) != b) {
                bi[n++] = i;
            }
        }

        double angles[] = GeomUtil.bondAngles(a, bi);
        double diffs[] = GeomUtil.calcAngleDiffs(angles, bi, null);

        for (double d : diffs) {
            if (d > delta_p || d < delta_m) {
                return true;
            }
        }
        return false;
    }

    static MolBond[] getWedgesWithNarrowEnd(final MolAtom atom) {
        final List<MolBond> wedgeBonds = new ArrayList<MolBond>();
        MolBond bond;
        int f;
        for (int i = atom.getBondCount() - 1; i >= 0; i--) {
            bond = atom.getBond(i);
            f = bond.getFlags() & MolBond.STEREO1_MASK;
            // Only wedges whose narrow end is at this atom count; a wedge pointing into the atom
            // from a neighbour says nothing about this center.
            if (f != 0 && bond.getAtom1() == atom) {
                wedgeBonds.add(bond);
            }
        }
        return wedgeBonds.toArray(new MolBond[0]);
    }

    /**
     * It is fairly simple. Just returns with true, if it could set
     * the wedge of the <code>bond</code> at the <code>atom</code>
     * with the parity <code>parity</code>.
     * @param bond
     * @param parity
     * @param atom
     * @param rc
     * @param m
     * @return true, if it could set
     */
    static boolean setWedgeLocal(MolBond bond, final int parity, final MolAtom atom, int[] rc, MoleculeGraph m) {
        // Any old wedge is cleared first, so a failed search leaves the bond plain.
        bond.setFlags(0, MolBond.STEREO1_MASK);

        if (parity == 0) {
            return true;
        }

        if (parity != 3) {
            if (bond.getAtom1() != atom) {
                bond.swap();
            }

            int localParity;
            // The bond is stepped through its wedge states until the parity matches. If the states
            // run out first, false is returned and the last state stays set.
            do {
                boolean step = bond.stepWedge();
                localParity = getLocalParityWithoutEither(rc, m, atom);
                if (parity != localParity && !step) {
                    return false;
                }
            } while (parity != localParity);
        } else {
            // Parity 3 ('either') is shown with flag value 48 and needs no check.
            bond.setFlags(MolBond.WIGGLY, MolBond.STEREO1_MASK);
        }

        return true;
    }

    /**
     * Sets the wedges around the atom with index atomIdx, so that
     * the atom gets the given parity.
     *
     * @param atomIdx
     * @param parity
     * @param parityType is to determine the neighbour priority
     * @param m
     * @return true, if the desired parity could be set
     */
    static boolean setWedgesAroundAtomLocal(int atomIdx,
            int parity, int[] parityType, boolean[] isRingBond, boolean[] isBridgeAtom,
            int[] rc, int[] smallestRingSizeArray, MoleculeGraph m) {

        if (parity == 0) {
            return true;
        }
        final MolAtom atom = m.getAtom(atomIdx);
        MolBond bond = locateBondAccordingToPriority(m, null, atom, parityType, isRingBond, isBridgeAtom, smallestRingSizeArray);
        if (bond == null) {
            return false;
        }

        // For 'either' a single wavy bond is enough, so the priority bond gets 48 and no second
        // wedge is looked for.
        if (parity == 3) {
            bond.setFlags(MolBond.WIGGLY, MolBond.STEREO1_MASK);
            return true;
        }

        if (secondWedgeNeeded(atomIdx, rc, atom, bond)) {
            final MolBond bond2 = locateNextBondForParitySettings(
                    m, bond, atomIdx, m.getCtab(), parityType, isRingBond, isBridgeAtom, smallestRingSizeArray);
            if (bond2 != null) {
                // Both bonds must start at the atom before stepping, since stepWedge only acts
                // from the narrow end.
                if (bond.getAtom1() != atom) {
                    bond.swap();
                }
                if (bond2.getAtom1() != atom) {
                    bond2.swap();
                }
                return setTwoWedgesAroundAtom(parity, rc, m, atom, bond, bond2);
            }
        }

        return setOneWedgeAroundAtom(parity, rc, m, atom, bond);
    }

    static boolean setOneWedgeAroundAtom(final int parity, int[] rc, MoleculeGraph m, final MolAtom atom, MolBond bond) {
        // The bond is set up (16) first; if that gives the wrong parity, down must give the
        // opposite, so one mirror is enough. False means neither gives it.
        bond.setFlags(MolBond.UP, MolBond.STEREO1_MASK);
        int localParity = getLocalParityWithoutEither(rc, m, atom);
        if (parity != localParity) {
            mirrorWedges(bond);
            localParity = getLocalParityWithoutEither(rc, m, atom);
        }
        return parity == localParity;
    }

    /**
     * Returns the local tetrahedral parity of the atom, where the
     * 'either' parity (3) is replaced by 0.
     * 
     * @param rc
     * @param m
     * @param atom
     * @return the local parity without 'either'
     */
    private static int getLocalParityWithoutEither(int[] rc, MoleculeGraph m, final MolAtom atom) {
        int localParity = Parity.localParityTH(m, atom, rc);
        localParity = removeParityEither(localParity);
        return localParity;
    }

    private static int removeParityEither(int localParity) {
        return localParity == 3 ? 0 : localParity;
    }

    /**
     * Sets the first bond up, steps the second one until the atom gets
     * a parity, and mirrors both wedges if the parity is the opposite.
     * @param parity
     * @param rc
     * @param m
     * @param atom
     * @param bond
     * @param bond2
     * @return true if desired parity reached
     */
    static boolean setTwoWedgesAroundAtom(final int parity, int[] rc, MoleculeGraph m, final MolAtom atom, MolBond bond, MolBond bond2) {
        bond.setFlags(MolBond.UP, MolBond.STEREO1_MASK);
        int localParity = 0;
        do {
            boolean step = bond2.stepWedge();
            localParity = getLocalParityWithoutEither(rc, m, atom);
            // When bond2 has no more states the loop stops, even if the parity is still 0; the
            // mirror below can then only succeed if a parity was reached.
            if (!step) {
                break;
            }
        } while (localParity == 0);
        if (parity != localParity) {
            mirrorWedges(bond, bond2);
            localParity = getLocalParityWithoutEither(rc, m, atom);
        }
        return parity == localParity;
    }

    /**
     * Mirrors all the bond which was set up or down
     * to the other direction : up -> down and
     * down -> up.
     * @param bonds
     */
    private static void mirrorWedges(final MolBond... bonds) {
        for (final MolBond b : bonds) {
            // XOR with 0x30 swaps 16 and 32; a value of 48 would become 0 and 0 would become 48.
            b.setFlags(b.getFlags() & MolBond.STEREO1_MASK ^ MolBond.STEREO1_MASK,
                    MolBond.STEREO1_MASK);
        }
    }

    static MolBond locateNextBondForParitySettings(
            final MoleculeGraph mol, final MolBond ex, final int idx, final int[][] ctab,
            final int[] stereoInfo, boolean[] isRingBond, boolean[] isBridgeAtom, int[] atomInSmallestRing
            ) {
        final MolAtom a = mol.getAtom(idx);
        final int[] ligands = ctab[idx];
        for (int i = 0; i < ligands.length; i++) {
            final int ligand = ligands[i];
            final MolBond bond = a.getBond(i);
            // A wedge already present on a ligand without stereo bit 1 is reused as the second
            // wedge, cleared so it can be stepped; otherwise the next priority bond is taken.
            if (bond != ex && (stereoInfo[ligand] & 1) == 0 && isWedge(bond)) {
                bond.setFlags(0, MolBond.STEREO1_MASK);
                return bond;
            }
        } // for

        return locateBondAccordingToPriority(mol, ex, a, stereoInfo, isRingBond, isBridgeAtom, atomInSmallestRing);
    }

    /**
     * Here determined the bonds, which will be used for later settings for the atoms
     * of the cluster, in priority order.
     * @param clusterAtomArray
     * @param twoWedge filled with true where a second wedge is needed
     * @param m
     */
    static MolBond[][] setupStereoBonds(int[] clusterAtomArray,
            boolean[] isBridgeAtom, int[] parityType, int[] ringCount, int[] atomInSmallestRing,
            int[] parity, boolean[] swap, boolean[] twoWedge, MoleculeGraph m, int[][] ctab,
            BondTable btab, boolean[] isRingBond) {
        boolean bdgHandling = m.isOnlyFirstAtomInStereoCalculation();
        final MolBond[][] bondArray = new MolBond[clusterAtomArray.length][];
        final boolean[] usedbonds = new boolean[m.getBondCount()];

        for (int i = 0; i < clusterAtomArray.length; i++) {
            int atomIndex = clusterAtomArray[i];

            final IntVector ligandIdxWithPossibleWedges = new IntVector(4);
            final MolAtom a = m.getAtom(atomIndex);
            final int[] atomLigandIndexes = ctab[atomIndex];
            int chainLigandNo = 0;
            for (int j = 0; j < atomLigandIndexes.length; j++) {
                final int ligandIndex = atomLigandIndexes[j];
                int bondIndex = btab.getBondIndex(atomIndex, ligandIndex);
                MolBond b = a.getBond(j);
                // A bond is offered to only one cluster atom; usedbonds keeps two centers from
                // claiming the same bond. Ligands with 'either' parity are skipped unless only the
                // first atom counts.
                if (b.getType() == MolBond.SINGLE && !usedbonds[bondIndex] && (bdgHandling || parity[ligandIndex] != 3)) {
                    ligandIdxWithPossibleWedges.add(j);
                    usedbonds[bondIndex] = true;
                }
            }
            for (int j = 0; j < atomLigandIndexes.length; j++) {
                int ligandIndex = atomLigandIndexes[j];
                if (ringCount[ligandIndex] == 0) {
                    chainLigandNo++;
                }
            }

            final MolBond[] tmp = getBondAccordingToPriority(
                    isBridgeAtom, parityType, atomInSmallestRing, swap, m,
                    isRingBond, atomIndex, ligandIdxWithPossibleWedges, false);
            bondArray[i] = tmp;
            // An atom with no candidate bonds never gets a second wedge.
            twoWedge[i] = tmp.length > 0 ? secondWedgeNeeded(atomIndex, ringCount, a, tmp[0]) : false;
        }

        return bondArray;
    }

    private static MolBond[] getBondAccordingToPriority(boolean[] isBridgeAtom, int[] parityType, int[] atomInSmallestRing, boolean[] swap, MoleculeGraph m, boolean[] isRingBond, int atomIndex, IntVector ligandArray, boolean onlyFirstElement) {
        final int[] ct = m.getCtab()[atomIndex];
        final BondTable btab = m.getBondTable();
        final MolAtom a = m.getAtom(atomIndex);
        int[] ligandIdxes = ligandArray.toArray();
        int[] ligandOrder = new int[ligandIdxes.length];
        // The priority bits are ORed into one int for each ligand, highest bit first: terminal
        // non-stereo ligand 0x100000, chain bond 0x80000 (1 << 19), ligand without parity 0x10000,
        // bridge ligand 0x8000, ring size (15 - size) << 8, and atomic number in the low byte. No
        // lower field can reach the next bit, so the sort is lexicographic.
        orderBondToTerminal(ligandIdxes, ligandOrder, a, ct, parityType);

        orderBridgeBond(ligandIdxes, ligandOrder, ct, parityType, isBridgeAtom);

        orderSmallestRingAndChainBond(m, ligandIdxes, ligandOrder, a, ct, atomInSmallestRing, isRingBond);

        orderBondBasedOnAtno(ligandIdxes, ligandOrder, a);

        // ligandIdxes is sorted together with its keys, so index 0 holds the preferred bond. Equal
        // keys keep whatever order sortDescending leaves them in.
        ArrayTools.sortDescending(ligandOrder, ligandIdxes);

        
        for (int i = 0; i < ligandIdxes.length; i++) {
            // With onlyFirstElement only the top bond is turned to start at the atom; otherwise
            // every candidate is, so any of them can become a wedge later.
            if (!onlyFirstElement || (onlyFirstElement && i == 0)) {
                int lidx = ligandIdxes[i];

                // optimal bond to use so swap it
                final MolBond b = a.getBond(lidx);
                final int ligandAtomIndex = ct[lidx];
                final int bondIndex = btab.getBondIndex(atomIndex, ligandAtomIndex);
                swapBond(a, b, bondIndex, swap);
            }
        }
        return getBondsForAtom(a, ligandIdxes);
    }

    private static MolBond[] getBondsForAtom(MolAtom a, int[] ligandIdxes) {
        int numberOfLigands = ligandIdxes.length;

        MolBond[] reducedBondArray = new MolBond[numberOfLigands];
        for (int j = 0; j < numberOfLigands; j++) {
            reducedBondArray[j] = a.getBond(ligandIdxes[j]);
        }
        return reducedBondArray;
    }

    /**
     * This part decides the priority of the bonds
     * according to the terminalites.
     * We use two diffenent hints at a time
     * <ul>
     * <li> If the bond leads to an atom without parity, then it gets higher priority.
     * <li> If that atom also seems terminal, then it gets even higher priority.
     * </ul>
     *
     * @param lidx ligand index array
     * @param order bond priority/order
     * @param a the atom which the bond is connected
     * @param an input mol neigbours ctab
     * @param pt input mol parity type
     */
    private static void orderBondToTerminal(int[] lidx, int[] order, MolAtom a, int[] an, int[] pt) {
        for (int i = 0; i < lidx.length; i++) {
            final int bno = lidx[i]; //bond No
            final MolAtom lig = a.getLigand(bno);//ligand
            final int idx = an[bno];//index in Molecule
            if ((pt[idx] & 1) == 0) {
                if (seemsTerminal(lig)) {
                    // Terminal ligands count only when they have no parity; the 0x10000 bit below
                    // is set for every ligand without parity.
                    order[i] |= 0x100000;
                }
                order[i] |= 0x10000;
            }
        }
    }

    /**
     * Ligands with lower atomic number get higher priority,
     * except carbon, which gets the lowest. Atom numbers are measured
     * backward, so the greatest ordered goes to the lowest atno. 
     * @param bidx
     * @param order
     * @param a
     */
    private static void orderBondBasedOnAtno(int[] bidx, int[] order, MolAtom a) {
        for (int i = 0; i < bidx.length; i++) {
            int ligandIdx = bidx[i];
            MolAtom lig = a.getLigand(ligandIdx);
            int atno = lig.getAtno();
            order[i] |= getAtomNumberPriority(atno);
        }
    }

    private static int getAtomNumberPriority(int atomicNumber) {
        // The result must fit in the low 8 bits; a larger value would run into the ring size
        // field.
        if (atomicNumber < 0 || atomicNumber > 255) {
            throw new IllegalArgumentException("Not supported atomic number");
        }
        //if atomicNumber is 255, we should reverse to 0 not -1
        if (atomicNumber == 6) {
            return 1;
        } else {
            // 255 - atno gives lighter atoms a higher key: hydrogen gets 254, nitrogen 248. Carbon
            // is forced down to 1, below every other element except atno 255, which maps to 0.
            return 255 - atomicNumber;
        }
    }

    /**
     *
     * @param lidxes
     * @param order
     * @param an
     * @param pt
     * @param isBridgeAtom index -> boolean. is a bridge atom
     */
    private static void orderBridgeBond(int[] lidxes, int[] order, int[] an, int[] pt, boolean[] isBridgeAtom) {
        for (int i = 0; i < lidxes.length; i++) {
            final int bno = lidxes[i]; //index within atom
            final int lidx = an[bno]; // idx in mol
            if ((pt[lidx] & 1) == 0) {
                if (isBridgeAtom[lidx]) {
                    order[i] |= 0x8000;
                }
            }
        }
    }

    /**
     * Orders the bonds according to ring and smallest atom ring.
     * @param bidx ligand indexes within atom
     * @param order
     * @param a
     * @param an
     * @param rs  index -> smallest ring size
     */
    private static void orderSmallestRingAndChainBond(
            final MoleculeGraph m, final int[] bidx, final int[] order, final MolAtom a,
            final int[] an, final int[] rs, boolean[] isRingBond) {
        for (int i = 0; i < bidx.length; i++) {
            final int ligandIdx = bidx[i];
            final int ligandIdxInMol = an[ligandIdx];
            final MolBond b = a.getBond(ligandIdx);
            final int bondIdx = m.indexOf(b);
            // The size is capped at 15, so the field stays within 0..15 in bits 8..11. For example
            // a 6-ring gives (15-6)<<8 = 2304, and a chain ligand with size 0 gives 15<<8 = 3840.
            int smallestRingSize = rs[ligandIdxInMol];
            // if ring size > 15 then there is no difference
            smallestRingSize = Math.min(smallestRingSize, 15);

            // The bigger after substruction the better priority
            order[i] |= (15 - smallestRingSize) << 8;
            if (!isRingBond[bondIdx]) {
                order[i] |= (1 << 19);
            }
        }
    }
    
        /**
         * Removes the up and down wedges of all bonds,
         * keeping the 'either' ones.
         * 
         * @param m
         */
    static void resetUpDownFlags(final MoleculeGraph m) {
        for (int i = m.getBondCount() - 1; i >= 0; i--) {
            final MolBond bond = m.getBond(i);
            // Only up and down are cleared; a value of 48 ('either') is kept.
            if ((bond.getFlags() & MolBond.STEREO1_MASK)
                    != MolBond.WIGGLY) {
                bond.setFlags(0, MolBond.STEREO1_MASK);
            }
        }
    }

    /**
     * Steps the wedges of the atom at clusterIndex until its parity is good,
     * then continues with the next atom of the cluster.
     * Won't destroy the setting of the previous steps.
     *
     * If the next level could not be set, the wedges of this level are stepped
     * and the next level is tried again.
     *
     * @param bondarray
     * @param cluster
     * @param clusterIndex if level 0 it must be 0
     * @return false if there is no setting for the end level.
     */
    static boolean setStereoAtoms(
            final MolBond[][] bondarray,
            final int[] cluster,
            final int clusterIndex,
            final int[] parity,
            final MoleculeGraph m,
            final int[] stereoInfo,
            final boolean[] twoWedge,
            final int[] ringCount, 
            final boolean niceWedgeArrangement) {

        MolBond[] bonds = bondarray[clusterIndex];
        // Each level starts at {0, 1}: the index of the first wedge candidate and of the second
        // one. The array is rebuilt on every call, so a deeper level always restarts from its
        // first arrangement.
        int[][] position = new int[bondarray.length][];
        for (int i = 0; i < position.length; i++) {
            position[i]=new int[]{0, 1};
        }
        boolean OK = true;
        final int atomIndex = cluster[clusterIndex];
        final MolAtom atom = m.getAtom(atomIndex);
        boolean twoWedges = twoWedge[clusterIndex];
        while (true) {
            // The atom is accepted only when its parity matches, ignoring 'either' and the
            // unspecified bit, and, if niceWedgeArrangement is set, its two wedges also point in
            // opposite directions; otherwise its wedges are stepped to the next arrangement.
            if ((removeUnspecFlag(getLocalParityWithoutEither(ringCount, m, atom)) !=
                removeUnspecFlag(removeParityEither(parity[atomIndex])) )
                 ||  (niceWedgeArrangement && !oppositeWedges(bonds, twoWedges))) {  
                // No arrangement is left for this atom, so bit 0x20 of its stereoInfo is cleared
                // and the caller has to step its own wedges.
                if (!stepWedges(bonds, twoWedges, atom, position, clusterIndex)) {
                    stereoInfo[atomIndex] &= ~0x20;
                    return false;
                } else {
                    stereoInfo[atomIndex] |= 0x20;
                }
            } else {
                // Later atoms are set only after this one is right, so earlier settings are never
                // changed by deeper levels.
                if (clusterIndex + 1 < cluster.length) {
                    OK = setStereoAtoms(
                            bondarray,
                            cluster, // whole cluster
                            clusterIndex + 1, // next level
                            parity,
                            m,
                            stereoInfo,
                            twoWedge,
                            ringCount,
                            niceWedgeArrangement);
                    // If a deeper atom cannot be satisfied with the current wedges here, this
                    // level moves on to its next arrangement and the loop tries the deeper levels
                    // again.
                    if (!OK) { // next level couldn't do
                        if (!stepWedges(bonds, twoWedges, atom, position, clusterIndex)) {
                            stereoInfo[atomIndex] &= ~0x20;
                            return false;
                        }
                        stereoInfo[atomIndex] |= 0x20;
                    }
                }
                if (OK) {
                    return true;
                }
            }
        }
    }

    /**
     * Returns true, if the two wedges, which are around the atom, are
     * target to the opposite direction in space.  Otherwise it means,
     * that the wedges are pointing to the same direction.
     *
     * @param bonds
     * @return true, if the wedges are opposite or there are no two wedges
     */
    private static boolean oppositeWedges(MolBond[] bonds, boolean twoWedges) {
        if (!twoWedges) {
            return true;
        }
        MolBond bond1 = null;
        MolBond bond2 = null;
        for (MolBond b : bonds) {
            if (isWedge(b)) {
                if (bond1 == null) {
                    bond1 = b;
                } else if (bond2 == null) {
                    bond2 = b;
                    break;
                }
            }
        }
        if (bond1 == null || bond2 == null) {
            return true;
        }
        // Equal direction values mean both wedges point the same way.
        return (bond1.getFlags() & MolBond.STEREO1_MASK) != (bond2.getFlags() & MolBond.STEREO1_MASK);
    }

    /**
     * Removes the unspecified flag of the parity
     *
     * @param parity
     */
    private static int removeUnspecFlag(final int parity) {
        return parity & ~4;
    }

    static boolean stepWedges(
            MolBond[] bonds, boolean twoWedges, final MolAtom atom, int[][] position, int index) {
        if (bonds.length == 0) {
            return false;
        }
        int[] pos = position[index];
        // Only bonds whose narrow end is at this atom can be stepped. pos[0] marks the first
        // candidate still worth trying, so arrangements already used up are not tried again.
        for (int i = pos[0]; i < bonds.length; i++) {
            final MolBond b = bonds[i];
            if (b.getAtom1() == atom) {
                if (isWedge(b)) {
                    if (twoWedges) {
                        return stepSecondWedge(
                                bonds, twoWedges, atom, position, index);
                    }
                    if (b.stepWedge()) {
                        return true;
                    }
                    // This bond has no more wedge states, so the search moves to the next
                    // candidate bond and tries again from there.
                    position[index][0]= i + 1;
                    return stepWedges(bonds, twoWedges, atom, position, index);
                }
                if (b.stepWedge()) {
                    if (twoWedges) {
                        return stepSecondWedge(
                                bonds, twoWedges, atom, position, index);
                    }
                    return true;
                }
                position[index][0]= i+1;
                return stepWedges(bonds, twoWedges, atom, position, index);
            }
        }
        // Every candidate is used up. The position is reset so a later call starts over, and false
        // tells the caller this level has no setting left.
        position[index][0]=0;
        return false;
    }

    private static boolean isWedge(MolBond b) {
        return (b.getFlags() & MolBond.STEREO1_MASK) != 0;
    }

    private static boolean stepSecondWedge(MolBond[] bonds, boolean twoWedges,
            final MolAtom atom, int[][] position, int index) {
        int[] pos = position[index];
        // The second wedge is searched from pos[1], which is always after the first wedge, so no
        // pair is tried twice and a bond is never paired with itself.
        for (int j = pos[1]; j < bonds.length; j++) {
            final MolBond b2 = bonds[j];
            if (b2.getAtom1() == atom) {
                if (b2.stepWedge()) {
                    return true;
                }
                pos[1]++;//position keeps track on the new wedge.
            }
        }
        // no further wedges, so new round.
        MolBond b = bonds[pos[0]];
        if (!b.stepWedge()) {
            pos[0]++;
        }
        pos[1]=pos[0]+1;

        return stepWedges(bonds, twoWedges, atom, position, index);
    }


    /*
      Collects the non-'either' wedges starting at atoms with 'either' parity
     */
    public static List<MolBond> collectIncorrectTetrahedralStereoBonds(MoleculeGraph molInp) {
        MoleculeGraph mol = molInp.getGraphUnion();
        LinkedList<MolBond> bonds = new LinkedList<MolBond>();
        // These checks apply only when just the first bond atom defines stereo; otherwise the list
        // is empty.
        if (!mol.isOnlyFirstAtomInStereoCalculation()) {
            return bonds;
        }
        for (int i = 0; i < mol.getAtomCount(); i++) {
            if (mol.getParity(i) == 3) {
                for (MolBond mb : mol.getAtom(i).bonds()) {
                    if (isAttachBond(mb)) {
                        continue;
                    }
                    int bondStereo = mb.getStereo1(mb.getAtom1());
                    // Wedges are reported only when they start at the 'either' atom and are up or
                    // down; wavy bonds (48) are correct there.
                    if (mb.getAtom1() == mol.getAtom(i) && bondStereo != 0 && bondStereo != MolBond.WIGGLY) {
                        bonds.add(mb);
                    }
                }
            }
        }
        return bonds;
    }

    public static List<MolBond> collectIncorrectAtropStereoBonds(MoleculeGraph mol) {
        return AtropStereoBondVerifier.collectIncorrectAtropStereoBonds(mol);
    }

    public static List<MolBond> collectNonStereoWedgeBonds(MoleculeGraph mol) {
        Set<MolBond> nonStereoWedgeBonds = new HashSet<>();

        Collection<CIPStereoDescriptorIface> descriptors = CIPStereoCalculator.
                calculateCIPStereoDescriptors(mol, 
                        EnumSet.of(CIPStereoDescriptorIface.CIPType.TETRAHEDRAL, CIPStereoDescriptorIface.CIPType.AXIAL), true);

        for (MolBond bond : mol.bonds()) {
            MolAtom a1 = bond.getAtom1();

            if (isAttachBond(bond) || hasAttachmentLigand(a1)) {
                continue;
            }
            if (bond.getStereo1(a1) != 0) {

                Optional<CIPStereoDescriptorIface> atomsDescriptor = getAtomsDescriptor(descriptors, a1);

                // TH=3 or 0
                int chirality = mol.getChirality(mol.indexOf(a1));

                // A wedge counts as non-stereo when CIP finds no descriptor or an unknown one and
                // the chirality is 0 or 3. Atoms with a double bond keep their wedge if wavy bonds
                // start there.
                boolean ambigStereo = ((atomsDescriptor.isEmpty()
                                || atomsDescriptor.get().getStereoValue() == CIPStereoDescriptorIface.CIPValue.TetrahedralStereoIUPACValue.UNKNOWN))
                                && (chirality == 0 || chirality == 3);
                if (ambigStereo) {
                    if (!MolAtomUtil.hasBondWithType(a1, MolBond.DOUBLE)
                        || collectWavyBondsNearCTDoubleBonds(a1).isEmpty()) {
                        nonStereoWedgeBonds.add(bond);
                    }
                }
            }
        }
        // Bonds already reported by the tetrahedral or atropisomer checks are removed, so each
        // bond falls into one category only.
        nonStereoWedgeBonds.removeAll(collectIncorrectTetrahedralStereoBonds(mol));
        nonStereoWedgeBonds.removeAll(AtropStereoBondVerifier.collectAtropStereoWedgeBonds(mol));

        return new ArrayList<>(nonStereoWedgeBonds);
    }

    private static Optional<CIPStereoDescriptorIface> getAtomsDescriptor(
            Collection<CIPStereoDescriptorIface> descriptors, MolAtom a1) {

        return descriptors.stream().filter(d -> d.getStereoActiveParts()[0].getStereoActiveRef() == a1).findFirst();
    }

    private static Optional<List<MolAtom>> getSmallestRing(MolAtom source, int maxSize) {
        ArrayDeque<List<MolAtom>> paths = new ArrayDeque<>();
        paths.add(List.of(source));
        while (!paths.isEmpty()) {
            List<MolAtom> currentPath = paths.removeFirst();
            int size = currentPath.size();
            if (size > maxSize + 1) {
                break;
            }
            // A path closing back on the source is a ring; the source is not repeated in the
            // result. Breadth-first order makes the first ring found the smallest.
            if (size > 1 && currentPath.get(size - 1) == source) {
                return Optional.of(currentPath.subList(0, size - 1));
            }
            paths.addAll(extendPath(source, currentPath));
        }
        return Optional.empty();
    }

    private static List<List<MolAtom>> extendPath(MolAtom source, List<MolAtom> path) {
        ArrayList<List<MolAtom>> result = new ArrayList<>();
        MolAtom last = path.get(path.size() - 1);
        for (MolAtom next : last.ligands()) {
            // Terminal atoms are skipped, the path never steps straight back, and no atom is
            // visited twice except the source when the ring closes.
            if (next.getBondCount() > 1 && (path.size() < 2 || next != path.get(path.size() - 2)) && (next == source || !path.contains(next))) {
                MolBond bond = last.getBondTo(next);
                int bondType = bond != null ? bond.getType() : -1;
                ArrayList<MolAtom> nextPath = new ArrayList<>(path);
                nextPath.add(next);
                result.add(nextPath);
            }
        }
        return result;
    }

    private static boolean hasAttachmentLigand(final MolAtom a1) {
        for (MolAtom atom : a1.ligands()) {
            if (!(atom.getAtno() == 134 || atom.getAtno() == 138)) {
                continue;
            }
            return true;
        }
        return false;
    }

    private static boolean isAttachBond(MolBond bond) {
        MolAtom a1 = bond.getAtom1();
        MolAtom a2 = bond.getAtom2();
        return a1.getAtno() == 134 || a1.getAtno() == 138 || a2.getAtno() == 134 || a2.getAtno() == 138;
    }

    public static List<MolBond> collectNonStandardStereoBonds(MoleculeGraph mol) {
        //search bonds whose flags differ from the stereo cleaned form

        Set<MolBond> changedBonds = new HashSet<>();
        MoleculeGraph clone = mol.clone();
        clone.stereoClean();
        MoleculeGraph graphUnion = mol.getGraphUnion();
        for (int i = 0; i < graphUnion.getBondCount(); i++) {
            MolBond bond = graphUnion.getBond(i);
            int bondFlags = bond.getFlags();
            if (isAttachBond(bond) || hasAttachmentLigand(bond.getAtom1())) {
                continue;
            }
            // The clone is stereo-cleaned separately, so bond i is compared by index; this needs
            // the graph union to share bond order with the clone.
            if (bondFlags != clone.getBond(i).getFlags()) {
                changedBonds.add(graphUnion.getBond(i));
            }
        }
        // wedges connected from the atom, which has also not standard/incorrect wedge bond missing or modified
        // should be change as well

        changedBonds.removeAll(collectNonStereoWedgeBonds(mol));
        changedBonds.removeAll(collectIncorrectTetrahedralStereoBonds(mol));
        changedBonds.removeAll(AtropStereoBondVerifier.collectAtropStereoWedgeBonds(mol));


        // Once one wedge of an atom differs, all wedges starting at that atom are returned, since
        // they form one arrangement.
        return new ArrayList<>(collectNeighboringWedgeBonds(changedBonds));
    }

    private static Set<MolBond> collectNeighboringWedgeBonds(Set<MolBond> changedBonds) {
        Set<MolBond> allBonds = new HashSet<>();
        for (MolBond bond : changedBonds) {
            for (MolBond connectedBond : bond.getAtom1().bonds()) {
                if (connectedBond.getStereo1(bond.getAtom1()) == 0) {
                    continue;
                }
                if (connectedBond.getAtom1() == bond.getAtom1()) {
                    allBonds.add(connectedBond);
                }
            }
        }
        return allBonds;
    }

    public static void rearrangeNonStandardStereoBonds(MoleculeGraph mol) {
        MoleculeGraph clone = mol.clone();
        clone.stereoClean();

        MoleculeGraph graphUnion = mol.getGraphUnion();
        for (int i = 0; i < graphUnion.getAtomCount(); i++) {
            int chirality = graphUnion.getChirality(i);
            int parity = graphUnion.getParity(i);
            // Only atoms with a definite parity and no chirality 3 take the cleaned wedges.
            if (parity != 0 && parity != 3 && chirality != 3) {
                copyWedgeConfiguration(clone, graphUnion, i);
            }
        }

        arrangeStereoWavyBondsProperly(mol);
    }


    private static void copyWedgeConfiguration(MoleculeGraph source, MoleculeGraph target, int atomIndex) {
        MolBond[] sourceBonds = source.getAtom(atomIndex).getBondArray();
        MolBond[] targetBonds = target.getAtom(atomIndex).getBondArray();
        for (int i = 0; i < sourceBonds.length; i++) {
            targetBonds[i].setFlags(sourceBonds[i].getFlags(), MolBond.STEREO1_MASK);
            // Bonds whose narrow end lands on an atom with parity 0 are reversed so the wedge
            // starts at the stereo atom.
            if (target.getParity(target.indexOf(targetBonds[i].getAtom1())) == 0) {
                targetBonds[i].swap();
            }
        }
    }

    /**
     * Sets a wiggly bond on every atom with 'either' parity, which has
     * a wavy bond that is not near a double bond.
     *
     */
    static boolean arrangeStereoWavyBondsProperly(MoleculeGraph mol) {
        Parity parity = new Parity();
        MoleculeGraph graphUnion = mol.getGraphUnion();
        parity.setMolecule(graphUnion);
        boolean modified = false;
        for (int i = 0; i < graphUnion.getAtomCount(); i++) {
            MolAtom atom = graphUnion.getAtom(i);
            int atomParity = parity.getParity(atom);
            // A wiggly bond is set only on 'either' atoms having a wavy bond that does not start
            // at a double bond atom.
            if ((atomParity & 3) == 3
                    && containsWavyBond(atom.getBondArray())
                    && containsWavyBond(atom.getBondArray(), collectWavyBondsNearCTDoubleBonds(mol))) {
                modified |= Parity.setWigglyBondOnChiralCenter(atom);
            }
        }
        return modified;
    }


    private static boolean containsWavyBond(MolBond[] bonds) {
        return containsWavyBond(bonds, new ArrayList<>());
    }

    private static boolean containsWavyBond(final MolBond[] bonds, final Collection<MolBond> excludeBonds) {
        for (MolBond bond : bonds) {
            if ((bond.getFlags() & MolBond.STEREO1_MASK) == MolBond.WIGGLY && !excludeBonds.contains(bond)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Collects all of the wavy bonds on an atom, which has double bond somewhere.
     * These wavy bonds should not be considered stereocenter indications.
     * 
     * @param m
     * @return the wavy bonds starting at the atoms of double bonds
     */
    static List<MolBond> collectWavyBondsNearCTDoubleBonds(MoleculeGraph m) {
        List<MolBond> bonds = new ArrayList<>();
        for (MolBond bond : m.getGraphUnion().bonds()) {
            if (bond.getBondType() == BondType.DOUBLE) {
                bonds.addAll(collectWavyBondsNearCTDoubleBonds(bond.getAtom1()));
                bonds.addAll(collectWavyBondsNearCTDoubleBonds(bond.getAtom2()));
            }
        }
        return bonds;
    }

    private static List<MolBond> collectWavyBondsNearCTDoubleBonds(MolAtom a1) {
        List<MolBond> result = new LinkedList<MolBond>();
        for (MolBond bond : a1.bonds()) {
            if (bond.getAtom1() != a1) {
                continue;
            }
            if ((bond.getFlags() & MolBond.STEREO1_MASK) == MolBond.WIGGLY) {
                result.add(bond);
            }
        }
        return result;
    }


    /**
     * Realizes the desired parity at the atom by changing
     * the wedges starting at the atom.
     * <p/>
     * Sets an 'either' wedge for parity 3, removes the wedges for parity 0,
     * and mirrors the wedges otherwise.
     *
     * @param a
     * @param p
     * @param m
     * @param rc
     * @return true, if wedges could rearranged to get already chosen parity, false otherwise
     */
    static boolean changeActualWedges(MolAtom a, int p, MoleculeGraph m, int[] rc) {

        final MolBond[] bonds = getWedgesWithNarrowEnd(a);
        if (p == 3) {
            // bonds must not be empty here, or index 0 throws; one wavy bond shows 'either' and
            // the other wedges are cleared.
            bonds[0].setFlags(MolBond.WIGGLY, MolBond.STEREO1_MASK);
            for (int i = 1; i < bonds.length; i++) {
                bonds[i].setFlags(0, MolBond.STEREO1_MASK);
            }
        } else if (p == 0) {
            for (int i = 0; i < bonds.length; i++) {
                bonds[i].setFlags(0, MolBond.STEREO1_MASK);
            }
        } else {
            for (MolBond b : bonds) {
                // Mirroring every wedge inverts the local parity between 1 and 2.
                b.setFlags(b.getFlags() & MolBond.STEREO1_MASK ^ MolBond.STEREO1_MASK, MolBond.STEREO1_MASK);
            }
        }
        int localp = Parity.localParityTH(m, a, rc);
        // Success is judged with 'either' read as 0 on both sides.
        return removeParityEither(localp) == removeParityEither(p);
    }


}
