/*
 * Computes a new atom order for a molecule and, when that order differs from the current
 * numbering, builds a copy with its atoms renumbered. Each atom first gets a score from its
 * element, its query properties and its bond count. The score is then sharpened by multiplying in
 * its bonded neighbours' scores. Ordering is greedy: the lowest unplaced score is taken next, with
 * hydrogens counted one higher, and the chosen atom's score is multiplied into its neighbours'
 * scores. The copy keeps its recorded S-group atom lists and, for 0D molecules, has its local
 * parities adjusted to the new neighbour numbering; getRearrangedMolecule drives every step, and
 * the index maps it fills are read through two getters.
 */
package beldetia.sss.search;

import beldetia.enumeration.homology.HomologyGroup;
import beldetia.struc.AtomProperty;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;
import beldetia.struc.RxnMolecule;
import beldetia.struc.Sgroup;
import beldetia.struc.StereoConstants;
import beldetia.struc.sgroup.DataSgroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Rearranges the atoms of a molecule by their estimated probabilities.
 * <p/>
 * If a molecule is rearrangable, the new representation of the molecule will
 * be clone of the original molecule, except the order of the atoms changed.
 */
public final class AtomRearranger implements StereoConstants {
    public AtomRearranger(Molecule mol) {
        this.mol = mol;
    }

    /**
     * Runs scoring, ordering and rebuilding once and caches the outcome in newMol. Reaction,
     * R-group, non-data S-group and one-atom molecules are tested on the simplified form; they are
     * returned unchanged and leave both index maps null. On the first full run the caller receives
     * localNewMol itself while newMol keeps a clone of it, so each later call hands back that same
     * clone rather than the first returned object.
     */
    public Molecule getRearrangedMolecule() {
        if (newMol != null) {
            return newMol;
        }

        Molecule m = mol.getSimplifiedMolecule();

        if (m instanceof RgMolecule || m instanceof RxnMolecule || hasNonDataSgroup(m) || m.getAtomCount() <= 1) {
            newMol = mol;
            return newMol;
        }

        // The order matters: calcOrder reads atomProbs as the neighbour step leaves them, and
        // isRearrangable and rearrangeAtoms read the maps that calcOrder fills.
        calculateAtomProbabilities();
        modifyByNeighborProbability();
        calcOrder();

        // When the greedy order equals the existing numbering, the original molecule is used
        // instead of a rearranged copy.
        final Molecule localNewMol = isRearrangable() ? rearrangeAtoms() : mol;
        newMol = localNewMol.clone();

        return localNewMol;
    }

    /**
     * Only DataSgroup instances are tolerated; any other S-group type makes the molecule skip
     * rearrangement. An empty S-group array gives false.
     */
    private boolean hasNonDataSgroup(Molecule m) {
        for (Sgroup sg : m.getSgroupArray()) {
            if (!(sg instanceof DataSgroup)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each new score is the atom's own score squared times the scores of all its bonded
     * neighbours. All inputs are read from the unchanged atomProbs, so the order in which atoms
     * are visited does not affect the result. An atom at 0.5 with neighbours at 0.2 and 0.4
     * becomes 0.25 × 0.2 × 0.4 = 0.02; an isolated atom at 0.5 becomes 0.25.
     */
    private void modifyByNeighborProbability() {
        double[] atomProbsTmp = new double[atomProbs.length];

        final int[][] ctab = mol.getCtab();

        for (int i = 0; i < atomProbsTmp.length; i++) {
            atomProbsTmp[i] = atomProbs[i] * atomProbs[i];

            for (int neighborIdx : ctab[i]) {
                atomProbsTmp[i] *= atomProbs[neighborIdx];
            }
        }
        atomProbs = atomProbsTmp;
    }

    /**
     * Builds both index maps by repeated findMin calls. oldToNew starts filled with -1, which
     * findMin reads as not yet placed. registerOrder advances nextAtom, and that is what ends the
     * loop after one pick per atom. After each pick, the chosen atom's score is multiplied into
     * its neighbours' scores, so when that score is below 1 its neighbours drop and tend to be
     * chosen soon, letting the order grow along bonds.
     */
    private void calcOrder() {
        newToOld = new int[mol.getAtomCount()];
        oldToNew = new int[newToOld.length];

        for (int i = 0; i < newToOld.length; i++) {
            oldToNew[i] = -1;
        }

        nextAtom = 0;

        final double absoluteMin = findMin();

        while (nextAtom < newToOld.length) {
            newToOld[nextAtom] = findMin();
            reduceChildrenProbs(newToOld[nextAtom], absoluteMin);
            registerOrder(nextAtom, newToOld[nextAtom]);
        }

    }

    /**
     * Uses the parent's raw score, without findMin's hydrogen bonus. Neighbours already placed are
     * multiplied too, which has no effect because findMin skips them. A parent at 0.1 turns a
     * neighbour at 0.3 into 0.03.
     */
    private void reduceChildrenProbs(int oldParentIdx, double absoluteMin) {
        final double parentProb = atomProbs[oldParentIdx];

        for (int childIdx : mol.getCtab()[oldParentIdx]) {
            atomProbs[childIdx] *= parentProb;
        }
    }

    /**
     * Records the pair in both maps and moves nextAtom on; calcOrder's loop relies on this
     * increment to terminate.
     */
    private void registerOrder(int newAtom, int oldAtom) {
        newToOld[newAtom] = oldAtom;
        oldToNew[oldAtom] = newAtom;
        nextAtom++;
    }

    /**
     * Find the index of the not yet ordered atom with minimal probability. Hydrogens get an extra 1.0,
     * so they are chosen after the other atoms.
     *
     * @return the index
     */
    private int findMin() {
        double min = Double.MAX_VALUE;
        int minIndex = -1;

        for (int i = 0; i < atomProbs.length; i++) {
            // The +1.0 pushes hydrogens behind heavy atoms scoring below 1: a heavy atom at 0.02
            // beats a hydrogen at 0.01, which counts as 1.01. The strict comparison keeps the
            // lowest index on ties.
            final double atomProb = (mol.getAtom(i).getAtno() == 1) ? atomProbs[i] + 1.0 : atomProbs[i];
            if (-1 == oldToNew[i] && min > atomProb) {
                min = atomProb;
                minIndex = i;
            }
        }

        return minIndex;
    }

    /**
     * Returns an array that converts new index of the atoms to old ones.
     *
     * @return an array where newToOld[newAtomIdx] contains old atom index.
     */
    public int[] getNewToOld() {
        // Returns the internal array itself. It stays null until getRearrangedMolecule has run the
        // ordering, and also stays null when that method returned the molecule early.
        return newToOld;
    }

    /**
     * Returns an array that converts old index of the atoms to new ones.
     *
     * @return an array where oldToNew[oldAtomIdx] contains new atom index.
     */
    public int[] getOldToNew() {
        // Same array lifetime as getNewToOld; during ordering, -1 marked atoms not yet placed.
        return oldToNew;
    }

    /**
     * newToOld is a permutation of 0..n-1, so entries rising by one throughout mean it is the
     * identity. Any other step, as in {0,2,1}, means the order changed.
     */
    private boolean isRearrangable() {
        for (int i = 0; i < newToOld.length - 1; i++) {
            if (newToOld[i] + 1 != newToOld[i + 1]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Works on a clone. S-group atom lists are captured before atoms move and are written back
     * afterwards. New position i receives the atom at old position newToOld[i] in the array
     * fetched before the moves.
     */
    private Molecule rearrangeAtoms() {
        final Molecule newMol = mol.clone();

        final HashMap<Sgroup, List<MolAtom>> sgroup2AtomListMap = fillSgroupAtomListMap(newMol);

        final MolAtom[] newMolAtoms = newMol.getAtomArray();

        // the new atom order is applied twice
        for (int iterCount = 0; iterCount < 2; ++iterCount) {
            for (int i = 0; i < newMolAtoms.length; i++) {
                newMol.setAtom(i, newMolAtoms[newToOld[i]]);
            }
        }

        restoreSgroupAtoms(newMol, sgroup2AtomListMap);

        // Parity correction runs only for 0D molecules.
        if (mol.getDim() == 0) {
            checkParities(newMolAtoms, newMol);
        }

        return newMol;
    }

    /**
     * Restores lost atom orders from sgroup2AtomListMap.
     *
     * @param newMol                the molecule to be restored
     * @param sgroup2AtomListMap atom map after reordering the molecule
     */
    void restoreSgroupAtoms(Molecule newMol, HashMap<Sgroup, List<MolAtom>> sgroup2AtomListMap) {
        // Empties each S-group and re-adds its atoms in the recorded order. Every S-group of
        // newMol must be a key in the map; otherwise the inner loop would receive null.
        for (Sgroup sgroup : newMol.getSgroupArray()) {
            for (MolAtom atom : sgroup.getAtomArray()) {
                sgroup.removeAtom(atom);
            }
            for (MolAtom atom : sgroup2AtomListMap.get(sgroup)) {
                sgroup.add(atom);
            }
        }
    }

    /**
     * Creates an atom map before reordering the molecule (and before losing atom order information).
     *
     * @param newMol the molecule to be copied
     * @return atom map before the copy
     */
    HashMap<Sgroup, List<MolAtom>> fillSgroupAtomListMap(Molecule newMol) {
        // Keys are the S-group objects themselves. Each value is a fresh ArrayList, so later edits
        // to the S-groups leave the recorded order intact.
        HashMap<Sgroup, List<MolAtom>> sgroup2AtomListMap = new HashMap<>();
        for (Sgroup sgroup : newMol.getSgroupArray()) {
            sgroup2AtomListMap.put(sgroup, new ArrayList<>(Arrays.asList(sgroup.getAtomArray())));
        }
        return sgroup2AtomListMap;
    }

    /**
     * Handles each original atom whose low two parity bits are 1 or 2. It compares the neighbour
     * index quadruple before and after renumbering and flips the new atom's parity when the two
     * fall in different parity classes. Thread interruption makes it return at once, leaving the
     * remaining atoms unchecked.
     */
    private void checkParities(MolAtom[] newMolAtoms, Molecule newMol) {
        for (int i = 0; i < newMolAtoms.length; i++) {
            if (Thread.currentThread().isInterrupted()) {
                return;
            }
            int parity = mol.getLocalParity(i) & 0x3;

            if (parity == 0 || parity == 3) {
                continue;
            }

            int[] oldNeighbours = new int[4];
            final int[] oldNFromCtab = mol.getCtab()[i];

            for (int j = 0; j < oldNFromCtab.length; j++) {
                oldNeighbours[j] = oldNFromCtab[j];
                final MolAtom nAtom = mol.getAtom(oldNeighbours[j]);

                // Plain hydrogen neighbours get the Integer.MAX_VALUE marker. The marker is kept
                // rather than mapped below, so both quadruples carry it in the same slot.
                if (StructureSearchUtils.isPlainH(nAtom)) {
                    oldNeighbours[j] = Integer.MAX_VALUE;
                }
            }

            // A three-connected atom gets the marker in the fourth slot for its absent neighbour.
            if (oldNFromCtab.length == 3) {
                oldNeighbours[3] = Integer.MAX_VALUE;
            }

            int[] newNeighbours = new int[oldNeighbours.length];

            for (int j = 0; j < newNeighbours.length; j++) {
                if (oldNeighbours[j] == Integer.MAX_VALUE) {
                    newNeighbours[j] = Integer.MAX_VALUE;
                } else {
                    newNeighbours[j] = oldToNew[oldNeighbours[j]];
                }
            }

            if (!MolAtom.isSameParityClass(oldNeighbours[0], oldNeighbours[1], oldNeighbours[2], oldNeighbours[3],
                    newNeighbours[0], newNeighbours[1], newNeighbours[2], newNeighbours[3])) {
                // The flip targets the atom's new index, because newMol is already renumbered.
                flipNewMolChirality(newMol, oldToNew[i]);
            }
        }
    }

    /**
     * Swaps the low two parity bits between 1 and 2 while keeping the higher bits. Parity 6 (low
     * bits 2) becomes 5, and parity 5 becomes 6. Low bits 0 or 3 take the else branch and end as
     * 2.
     */
    private void flipNewMolChirality(Molecule newMol, int i) {
        int parity = newMol.getLocalParity(i);
        int parityOddEven = parity & 0x3;

        if (parityOddEven == 2) {
            parity &= ~2;
            parity |= 1;
            newMol.setParity(i, parity);
        } else {
            parity &= ~1;
            parity |= 2;
            newMol.setParity(i, parity);
        }
    }

    /**
     * The initial score is element score × query modifier × bond modifier. A carbon with three
     * bonds and a query modifier of 1 gets 0.48 × 1 × 0.8 = 0.384.
     */
    private void calculateAtomProbabilities() {
        atomProbs = new double[mol.getAtomCount()];

        for (int i = 0; i < mol.getAtomCount(); i++) {
            MolAtom atom = mol.getAtom(i);
            atomProbs[i] = getAtomTypeProb(atom.getAtno(), atom);
            atomProbs[i] *= getQueryModifier(atom);
            atomProbs[i] *= getBondModifier(atom.getBondCount());
        }
    }

    /**
     * More bonds give a smaller factor, so highly connected atoms are ordered earlier. Five or
     * more bonds give 0.01.
     */
    private double getBondModifier(int bondCount) {
        final double p;

        switch (bondCount) {
            case 0:
                p = 1.0;
                break;
            case 1:
                p = 0.99;
                break;
            case 2:
                p = 0.9;
                break;
            case 3:
                p = 0.8;
                break;
            case 4:
                p = 0.3;
                break;
            default:
                p = 0.01;
                break;
        }
        return p;
    }

    /**
     * Multiplies one factor per query or special property, and each factor is 1.0 when that
     * property is unset or "any". Rarer settings give smaller factors. For example, charge +1
     * (0.01) together with a set isotope mass (0.01) gives 0.0001 before the remaining factors.
     */
    private double getQueryModifier(MolAtom atom) {
        double prob = 1.0;

        final int charge = atom.getCharge();
        final double chargeModifier;

        switch (charge) {
            case 3:
            case -3:
                chargeModifier = 0.0001;
                break;
            case 2:
            case -2:
                chargeModifier = 0.0002;
                break;
            case 1:
            case -1:
                chargeModifier = 0.01;
                break;
            case 0:
                chargeModifier = 1.0;
                break;
            default:
                chargeModifier = 0.00001;
                break;
        }

        prob *= chargeModifier;

        if (atom.getMassno() != 0) {
            prob *= 0.01;
        }
        if (atom.getRadicalValue() != AtomProperty.Radical.NO_RADICAL) {
            prob *= 0.01;
        }
        if (atom.getValenceProp() != -1) {
            prob *= 0.5;
        }

        final int ar = atom.getQueryAromaticity();
        if (ar == 2 || ar == 1) {
            prob *= 0.5;
        }

        final int hc = atom.getQPropAsInt("H");
        final double hcMod;

        switch (hc) {
            case -1:  // any
                hcMod = 1.0;
                break;
            case 0:   // H0
                hcMod = 0.5;
                break;
            case 1:   // H1
                hcMod = 0.5;
                break;
            case 2:   // H2
                hcMod = 0.2;
                break;
            case 3:   // H3
                hcMod = 0.07;
                break;
            default:
                hcMod = 0.01;
                break;
        }
        prob *= hcMod;

        final int Rc = atom.getQPropAsInt("R");
        final double RcMod;

        switch (Rc) {
            // 256 is scored the same as R0.
            case 256:
            case 0: // R0
                RcMod = 0.5;
                break;
            case 1: // R1
                RcMod = 0.5;
                break;
            case -1: // any
                RcMod = 1.0;
                break;
            case 2: // R2
                RcMod = 0.05;
                break;
            default:
                RcMod = 0.001;
                break;
        }
        prob *= RcMod;

        final int rc = atom.getQPropAsInt("r");
        final double rcMod;

        switch (rc) {
            case 7: // r7
                rcMod = 0.002;
                break;
            case 3: // r3
                rcMod = 0.002;
                break;
            case 5: // r5
                rcMod = 0.08;
                break;
            case 6: // r6
                rcMod = 0.5;
                break;
            case -1: // any
                rcMod = 1.0;
                break;
            default:
                rcMod = 0.0001;
                break;
        }
        prob *= rcMod;

        final int Xc = atom.getQPropAsInt("X");
        final double XcMod;

        switch (Xc) {
            case 1: // X1
                XcMod = 0.1;
                break;
            case 2: // X2
                XcMod = 0.1;
                break;
            case 3: // X3
                XcMod = 0.5;
                break;
            case 4: // X4
                XcMod = 0.25;
                break;
            case -1: // any
                XcMod = 1.0;
                break;
            default:
                XcMod = 0.0002;
                break;
        }
        prob *= XcMod;

        final String queryStr = atom.getQueryString();
        // Longer query strings lower the score geometrically: four characters multiply it by
        // 0.95^4 ≈ 0.815. Null and empty strings change nothing.
        final int qSL = (queryStr == null ? 0 : queryStr.length());
        if (qSL > 0) {
            prob *= Math.pow(0.95, qSL);
        }

        return prob;
    }

    /**
     * Lower scores are ordered earlier, so rare elements tend to come first. Codes 134 and 135
     * leave the switch and get 1.0; 135 first prints a warning to standard error. Numbers not
     * listed get 0.0005.
     */
    public double getAtomTypeProb(int atno, MolAtom ma) {
        switch (atno) {
            case 1:
                return 1.0;
            case 6:
                return 0.48;
            case 16:
            case 17:
                return 0.01;
            case 8:
                return 0.08;
            case 7:
                return 0.05;
            case 5:
            case 33:
            case 34:
            case 11:
            case 32:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 50:
            case 78:
            case 80:
            case 46:
            case 14:
            case 53:
                return 0.001;

            case 9: // fluorine
                return 0.005;
            case 35: // bromine
                return 0.005;
            case 74: // tungsten
                return 0.005;
            case 15: // phosphorus
                return 0.005;
            // query properties:

            case 128: // list
            case 129: { // not list
                // A list scores the sum of its members' element scores, and a not-list scores one
                // minus that sum, floored at 0.001. A list of N and O gives 0.05 + 0.08 = 0.13,
                // and the not-list of them gives 0.87. A not-list of C and H gives 1 − 1.48, which
                // is raised to 0.001. Members are scored by number alone, with no MolAtom passed.
                int[] l = ma.getList();

                double d = 0.0;
                for (int i = 0; i < l.length; i++) {
                    d += getAtomTypeProb(l[i], null);
                }

                if (atno == 129) {
                    d = 1.0 - d;
                }

                return Math.max(d, 0.001);
            }

            case 130:
                return 1.0;

            case 131: // A
                return 1.0;

            case 132: // Q
                return 0.15;

            case 134: // R

                break;
            case 135: // S-group, should have been cut to atoms
                System.err.println("Hey, S-groups must be ungrouped before calling AtomRearranger!");
                break;

            case 136: // homology group
                // A homology group found by its alias and marked handled takes its table score;
                // any other gets 0.05.
                HomologyGroup hg = HomologyGroup.get(ma.getAliasstr());
                if (null != hg && hg.isHandled()) {
                    return getHomologyProbability(hg);
                }
                return 0.05;
            default:
                return 0.0005;
        }

        return 1.0;
    }

    /**
     * Metal and f-block groups score lowest, so they are ordered early. Any group not named here
     * scores 1.0.
     */
    private static double getHomologyProbability(HomologyGroup hg) {
        if (hg == HomologyGroup.ALKYL || hg == HomologyGroup.CARBON_TREE) {
            return 0.85;
        } else if (hg == HomologyGroup.ALKENYL || hg == HomologyGroup.ALKYNYL) {
            return 0.75;
        } else if (hg == HomologyGroup.CYCLYL || hg == HomologyGroup.ARYL
                || hg == HomologyGroup.CARBO_ARYL || hg == HomologyGroup.CARBO_ALICYCLYL) {
            return 0.7;
        } else if (hg == HomologyGroup.HETERO_SUBSTITUTED_ALKYL) {
            return 0.6;
        } else if (hg == HomologyGroup.HALOGEN) {
            return 0.6;
        } else if (hg == HomologyGroup.HETERO_ARYL || hg == HomologyGroup.HETERO_ALICYCLYL
                || hg == HomologyGroup.HETERO_MONO_ALICYCLYL || hg == HomologyGroup.FUSED_HETERO_CYCLYL) {
            return 0.5;
        } else if (hg == HomologyGroup.METAL || hg == HomologyGroup.ALKALI_METAL
                || hg == HomologyGroup.TRANSITION_METAL || hg == HomologyGroup.OTHER_METAL) {
            return 0.003;
        } else if (hg == HomologyGroup.LANTHANIDE || hg == HomologyGroup.ACTINIDE) {
            return 0.0007;
        } else if (hg == HomologyGroup.ANY_ATOM || hg == HomologyGroup.RING_SEGMENT) {
            return 1.0;
        } else {
            return 1.0;
        }
    }

    private final Molecule mol;

    // newToOld [new Atom idx] = old Atom Idx
    private int[] newToOld;
    // oldToNew [old Atom idx] = new Atom Idx
    private int[] oldToNew;

    /**
     * The neighbour step replaces this array, and reduceChildrenProbs then lowers it in place.
     * After a run it holds neither the raw nor the neighbour-adjusted scores.
     */
    private double[] atomProbs; // probabilities of the atom types
    private int nextAtom;  // this is used for calculations, indicates, the next atom to be ordered
    /**
     * Null means the method has not run yet; its first check depends on this.
     */
    private Molecule newMol; // this is used to store the result of getRearrangedMolecule()
}
