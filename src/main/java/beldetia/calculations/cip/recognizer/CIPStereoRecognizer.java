package beldetia.calculations.cip.recognizer;

import beldetia.core.calculations.stereo.StereoUtil;
import beldetia.struc.CIPStereoDescriptorIface;
import beldetia.struc.CIPStereoDescriptorIface.CIPType;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.StereoActivePart;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;

/**
 * Recognizes the stereo centres, stereo double bonds and stereo axes of a molecule and
 * gives their configuration relative to the atom indices (parity, cis/trans of the
 * highest indexed ligands). The CIP labels are calculated from these by
 * {@link beldetia.calculations.cip.CIPStereoCalculator}.
 */
public class CIPStereoRecognizer {

    private CIPStereoRecognizer() {
    }

    public static Collection<CIPStereoDescriptorIface> calculateCIPStereoDescriptors(MoleculeGraph molecule) {
        return calculateCIPStereoDescriptors(molecule, EnumSet.allOf(CIPType.class), false);
    }

    public static Collection<CIPStereoDescriptorIface> calculateCIPStereoDescriptors(MoleculeGraph molecule, boolean iupac) {
        return calculateCIPStereoDescriptors(molecule, EnumSet.allOf(CIPType.class), iupac);
    }

    public static Collection<CIPStereoDescriptorIface> calculateCIPStereoDescriptors(MoleculeGraph molecule,
                                                                                     EnumSet<CIPType> descriptorTypes) {
        return calculateCIPStereoDescriptors(molecule, descriptorTypes, false);
    }

    /**
     * Works on a clone, so the molecule is not changed; the atom indices of the clone are
     * the same as in the molecule.
     */
    private static Collection<CIPStereoDescriptorIface> calculateCIPStereoDescriptors(MoleculeGraph molecule,
                                                                                      EnumSet<CIPType> descriptorTypes, boolean iupac) {
        MoleculeGraph clone = molecule.clone();
        return calculateCIPStereoDescriptorsWithoutInitialization(clone, descriptorTypes, iupac);
    }

    /**
     * Recognizes the stereo descriptors of the molecule as it is.
     * @param molecule the molecule
     * @param descriptorTypes the descriptor types to look for
     * @param iupac if true, rings do not carry cis/trans and axial stereo; their atoms are
     *        recognized as tetrahedral centres instead
     * @return the descriptors
     */
    public static Collection<CIPStereoDescriptorIface> calculateCIPStereoDescriptorsWithoutInitialization(
            MoleculeGraph molecule, EnumSet<CIPType> descriptorTypes, boolean iupac) {
        HashSet<CIPStereoDescriptorIface> descriptors = new HashSet<>();
        int[] grinv = new int[molecule.getAtomCount()];
        molecule.getGrinv(grinv);
        if (descriptorTypes.contains(CIPType.CISTRANS) || descriptorTypes.contains(CIPType.AXIAL)) {
            CIPType only = descriptorTypes.contains(CIPType.CISTRANS) && descriptorTypes.contains(CIPType.AXIAL)
                    ? null : descriptorTypes.contains(CIPType.CISTRANS) ? CIPType.CISTRANS : CIPType.AXIAL;
            BitSet active = getAXCTActiveAtoms(molecule);
            AXCTStereoDetection detection = only == null
                    ? new AXCTStereoDetection(molecule, active, grinv, iupac)
                    : new AXCTStereoDetection(molecule, active, grinv, iupac, only);
            detection.calculateAXCTStereoDescriptors(descriptors);
            removeSymmetricEnds(molecule, grinv, descriptors);
        }
        if (descriptorTypes.contains(CIPType.TETRAHEDRAL)) {
            BitSet candidates = new BitSet();
            int[] centers = StereoUtil.getPossibleAtomCenteredStereoAtoms(molecule);
            if (centers != null) {
                for (int c : centers) {
                    candidates.set(c);
                }
            }
            // a chain atom with two equivalent ligands is a stereo centre if they differ in their
            // stereo (ring atoms are taken by the ring stereo above); it is taken where its
            // configuration is given and the equivalent ligands hold stereo centres or bonds
            int[] pseudo = StereoUtil.getPossibleAtomCenteredStereoAtoms(molecule, true);
            if (pseudo != null) {
                BitSet stereo = new BitSet();
                for (int c = candidates.nextSetBit(0); c >= 0; c = candidates.nextSetBit(c + 1)) {
                    int parity = molecule.getLocalParity(c);
                    stereo.set(c, parity == 1 || parity == 2);
                }
                for (CIPStereoDescriptorIface d : descriptors) {
                    for (StereoActivePart part : d.getStereoActiveParts()) {
                        stereo.set(part.getStereoActiveAtom());
                    }
                }
                for (int c : pseudo) {
                    int parity = molecule.getLocalParity(c);
                    if ((parity == 1 || parity == 2) && !isRingAtom(molecule, c)
                            && equivalentLigandsHoldStereo(molecule, c, grinv, stereo)) {
                        candidates.set(c);
                    }
                }
            }
            BitSet excluded = new BitSet();
            for (CIPStereoDescriptorIface d : descriptors) {
                if (d.getType() == CIPType.TETRAHEDRAL) {
                    excluded.set(d.getStereoActiveParts()[0].getStereoActiveAtom());
                }
            }
            new TetrahedralStereoDetection().calculateTetrahedralDescriptors(excluded, candidates, molecule, descriptors);
        }
        List<CIPStereoDescriptorIface> result = new ArrayList<>();
        for (CIPStereoDescriptorIface d : descriptors) {
            if (descriptorTypes.contains(d.getType())) {
                result.add(d);
            }
        }
        return result;
    }

    private static boolean equivalentLigandsHoldStereo(MoleculeGraph molecule, int c, int[] grinv, BitSet stereo) {
        MolAtom a = molecule.getAtom(c);
        for (int j = 0; j < a.getBondCount(); j++) {
            for (int k = j + 1; k < a.getBondCount(); k++) {
                int l = molecule.indexOf(a.getLigand(j));
                if (grinv[l] == grinv[molecule.indexOf(a.getLigand(k))]) {
                    // the branch of the ligand, away from the centre
                    BitSet seen = new BitSet();
                    seen.set(c);
                    seen.set(l);
                    ArrayDeque<Integer> queue = new ArrayDeque<>(List.of(l));
                    while (!queue.isEmpty()) {
                        MolAtom x = molecule.getAtom(queue.poll());
                        if (stereo.get(molecule.indexOf(x))) {
                            return true;
                        }
                        for (int m = 0; m < x.getBondCount(); m++) {
                            int y = molecule.indexOf(x.getLigand(m));
                            if (!seen.get(y)) {
                                seen.set(y);
                                queue.add(y);
                            }
                        }
                    }
                    return false;
                }
            }
        }
        return false;
    }

    private static boolean isRingAtom(MoleculeGraph molecule, int i) {
        MolAtom a = molecule.getAtom(i);
        for (int j = 0; j < a.getBondCount(); j++) {
            if (molecule.isRingBond(molecule.indexOf(a.getBond(j)))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The possible ends of stereo double bonds and axes: atoms with exactly one double bond,
     * and atoms of saturated rings with a ligand out of the ring.
     */
    private static BitSet getAXCTActiveAtoms(MoleculeGraph molecule) {
        BitSet active = new BitSet();
        for (int i = 0; i < molecule.getAtomCount(); i++) {
            MolAtom a = molecule.getAtom(i);
            int doubleBonds = 0;
            boolean unsaturated = false;
            int ringBonds = 0;
            for (int j = 0; j < a.getBondCount(); j++) {
                MolBond b = a.getBond(j);
                if (b.getType() == MolBond.DOUBLE) {
                    doubleBonds++;
                } else if (b.getType() != MolBond.SINGLE) {
                    unsaturated = true;
                }
                if (molecule.isRingBond(molecule.indexOf(b))) {
                    ringBonds++;
                }
            }
            if (doubleBonds == 1 && !unsaturated) {
                active.set(i);
            } else if (doubleBonds == 0 && !unsaturated && ringBonds == 2
                    && a.getBondCount() + a.getImplicitHcount() == 4 && a.getImplicitHcount() < 2) {
                active.set(i);
            }
        }
        return active;
    }

    /**
     * Drops the double bond and axis descriptors with an end whose ligands are the same
     * (two equivalent ligands, two hydrogens or no ligand at all).
     */
    private static void removeSymmetricEnds(MoleculeGraph molecule, int[] grinv, HashSet<CIPStereoDescriptorIface> descriptors) {
        descriptors.removeIf(d -> {
            if (d.getType() != CIPType.CISTRANS && d.getType() != CIPType.AXIAL) {
                return false;
            }
            for (StereoActivePart part : d.getStereoActiveParts()) {
                int[] ligands = part.getLigands();
                MolAtom atom = molecule.getAtom(part.getStereoActiveAtom());
                int h = atom.getImplicitHcount();
                if (ligands.length == 0 || ligands.length == 1 && h > 1
                        || ligands.length == 2 && grinv[ligands[0]] == grinv[ligands[1]]) {
                    return true;
                }
            }
            return false;
        });
    }
}
