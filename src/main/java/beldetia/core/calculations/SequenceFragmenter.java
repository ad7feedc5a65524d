/*
 * Collects, starting at a given atom and the bond leading into it, the chain of superatom groups
 * reachable through attachment points 1 and 2, and returns that chain as selection fragments. The
 * constructor first wraps groupless atoms shaped like an amino-acid backbone into temporary
 * groups, then walks from group to group, recording each group with the bond by which it was
 * reached. If the walk meets a recorded bond again, the chain is a ring, and getFragments splits
 * it at its longest bond. Otherwise the whole chain forms one fragment. getFragments then empties
 * the temporary groups.
 */
package beldetia.core.calculations;

import beldetia.struc.BondType;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.SelectionMolecule;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.AttachmentPoint;
import beldetia.struc.sgroup.SgroupAtom;
import beldetia.struc.sgroup.SuperatomSgroup;
import beldetia.struc.sgroup.SuperatomSgroupUtil;

import java.util.ArrayList;
import java.util.List;

public class SequenceFragmenter {

    /**
     * Parallel to chainGroups: entry k is the bond through which group k was reached, so entry 0
     * is the constructor's bond.
     */
    private final List<MolBond> chainBonds = new ArrayList<>();
    private final List<SuperatomSgroup> chainGroups = new ArrayList<>();

    /**
     * Set once the walk crosses a bond that is already recorded; no group is stored after that.
     */
    private boolean isCyclic = false;
    private final MolAtom destinationAtom;

    /**
     * Temporary groups built by findUngroupedElements; removeAddedGroups takes their atoms out
     * again.
     */
    private final List<SuperatomSgroup> ungrupedElements;

    private boolean isSequence = true;

    public SequenceFragmenter(MolAtom to, MolBond crossingBond) {
        this.destinationAtom = to;
        // The temporary groups exist before the walk starts. The atom's parent is cast to
        // Molecule.
        this.ungrupedElements = findUngroupedElements((Molecule) to.getParent());
        findFragment(to, crossingBond);
    }

    public List<SelectionMolecule> getFragments() {
        final List<SelectionMolecule> fragments = new ArrayList<>();
        // The groups are split at the index of the longest recorded bond, and the last stored
        // group is dropped from both parts. For example, with groups A, B, C and D reached by
        // bonds b0 to b3 and b2 longest, the fragments are [A,B] and [C]. Because the temporary
        // groups are emptied afterwards, a second call sees them without atoms.
        if (isCyclic) {
            final MolBond cyclicBond = getCyclicBond();
            final SuperatomSgroup cyclicGroup = chainGroups.get(chainGroups.size() - 1);
            final int index = chainBonds.indexOf(cyclicBond);
            final List<SuperatomSgroup> frag1 = new ArrayList<>(chainGroups.subList(0, index));
            frag1.remove(cyclicGroup);
            final List<SuperatomSgroup> frag2 = new ArrayList<>(chainGroups.subList(index, chainGroups.size()));
            frag2.remove(cyclicGroup);
            fragments.add(createMolecule(frag1));
            fragments.add(createMolecule(frag2));
        } else {
            fragments.add(createMolecule(chainGroups));
        }

        removeAddedGroups();

        return fragments;
    }

    public void removeAddedGroups() {
        for (SuperatomSgroup sasg: ungrupedElements) {
            for (MolAtom atom: sasg.getAtomArray()) {
                sasg.removeAtom(atom);
            }
        }
    }

    private SelectionMolecule createMolecule(List<SuperatomSgroup> chain) {
        final SelectionMolecule mol = new SelectionMolecule();

        // A contracted group adds only its super atom, while an expanded one adds all its atoms. A
        // terminal destination atom is added to every fragment.
        for (SuperatomSgroup sasg: chain) {
            if (sasg.isContracted()) {
                mol.add(sasg.getSuperAtom());
            } else {
                for (MolAtom atom: sasg.getAtomArray()) {
                    mol.add(atom);
                }
            }
            // for inherent Hs, free attachment points
            for (MolAtom atom: SuperatomSgroupUtil.getTerminalAtoms(sasg)) {
                mol.add(atom);
            }
        }

        if (isTerminalAtom(destinationAtom)) {
            mol.add(destinationAtom);
        }

        return mol;
    }

    private void findFragment(MolAtom to, MolBond crossingBond) {
        // Depth-first walk in which a terminal atom ends the branch. Points 1 and 2 are followed
        // while skipping the bond just crossed. When a bond has no far atom from either the super
        // atom or the attachment atom, the walk returns at once, so point 2 is then not visited.
        if (isTerminalAtom(to)) {
            return;
        }
        SuperatomSgroup sasg;
        if (to instanceof SgroupAtom) {
            sasg = ((SgroupAtom) to).getSgroup();
        } else {
            sasg = (SuperatomSgroup) to.getAttachParentSgroup();
        }
        if (sasg != null) {
            storeElement(sasg, crossingBond);
            if (isCyclic) {
                return;
            }

            if (sasg.getAttachmentPointOrders().contains(1)) {
                final AttachmentPoint ap = sasg.getAttachmentPoint(1);
                final MolBond bond = ap.getBond();
                if (bond != null && bond != crossingBond) {
                    if (bond.getOtherAtom(sasg.getSuperAtom()) != null) {
                        findFragment(bond.getOtherAtom(sasg.getSuperAtom()), bond);
                    } else if (bond.getOtherAtom(ap.getAtom()) != null) {
                        findFragment(bond.getOtherAtom(ap.getAtom()), bond);
                    } else {
                        // inherent H
                        return;
                    }
                }
            }
            if (sasg.getAttachmentPointOrders().contains(2)) {
                final AttachmentPoint ap = sasg.getAttachmentPoint(2);
                final MolBond bond = ap.getBond();
                if (bond != null && bond != crossingBond) {
                    if (bond.getOtherAtom(sasg.getSuperAtom()) != null) {
                        findFragment(bond.getOtherAtom(sasg.getSuperAtom()), bond);
                    } else if (bond.getOtherAtom(ap.getAtom()) != null) {
                        findFragment(bond.getOtherAtom(ap.getAtom()), bond);
                    } else {
                        // inherent H
                        return;
                    }
                }
            }
        }
    }

    private void storeElement(SuperatomSgroup sasg, MolBond crossingBond) {
        // A repeated bond means the walk closed a loop, so the group is not stored twice.
        if (chainBonds.contains(crossingBond)) {
            isCyclic = true;
        } else {
            chainBonds.add(crossingBond);
            chainGroups.add(sasg);
        }
    }

    public MolBond getCyclicBond() {
        // Returns the longest recorded bond; for example, 1.4, 1.4 and 2.9 give the 2.9 bond. If
        // no bond has positive length, it falls back to the first recorded bond.
        MolBond cyclicBond = null;
        double minLength = 0;
        for (MolBond bond: chainBonds) {
            if (bond.getLength() > minLength) {
                minLength = bond.getLength();
                cyclicBond = bond;
            }
        }
        if (minLength < 0.01 && cyclicBond == null) {
            cyclicBond = chainBonds.get(0);
        }
        return cyclicBond;
    }

    public boolean isCyclic() {
        return isCyclic;
    }

    /**
     * Is the atom a single-atom Sgroup or a lone atom bonded to an Sgroup (e.g. an inherent H)
     */
    private boolean isTerminalAtom(MolAtom atom) {
        // A groupless atom qualifies only with exactly one bond whose neighbour is grouped; a
        // grouped atom qualifies when its group holds a single atom.
        boolean isTerminalAtom = false;
        final SuperatomSgroup sasg = getSgroup(atom);
        if (sasg == null && atom.getBondCount() == 1 && getSgroup(atom.getBond(0).getOtherAtom(atom)) != null) {
            isTerminalAtom = true;
        } else if (sasg != null && sasg.getAtomCount() == 1) {
            isTerminalAtom = true;
        }

        return isTerminalAtom;
    }

    private SuperatomSgroup getSgroup(MolAtom atom) {
        SuperatomSgroup sasg = null;
        if (atom instanceof SgroupAtom) {
            sasg = ((SgroupAtom) atom).getSgroup();
        } else {
            sasg = (SuperatomSgroup) atom.getAttachParentSgroup();
        }
        return sasg;
    }

    /**
     * Creates artificial SuperatomSgroup objects from groups of atoms that looks like amino acids but there are no Sgroup on them
     */
    private List<SuperatomSgroup> findUngroupedElements(Molecule molecule) {
        // Backbone slots: 0 is the alpha C, 1 is N, 2 is the carbonyl C, 3 is O, and 4 is the
        // optional side-chain C. Attachment point 1 goes on N's first bond not leading to the
        // alpha C. Attachment point 2 goes on the carbonyl C's first bond leading to neither the
        // alpha C nor the O.
        final List<SuperatomSgroup> ungroupedElements = new ArrayList<>();
        for (MolAtom atom: molecule.getAtomArray()) {
            if (getSgroup(atom) == null && atom.getAtno() == 6) {
                MolAtom[] backbone = getBackbone(atom);
                if (isBackBone(backbone)) {
                    SuperatomSgroup sasg = new SuperatomSgroup(null);
                    if (backbone[backbone.length - 1] == null) {
                        // no side chain carbon
                        for (int i = 0; i < backbone.length - 1; i++) {
                            sasg.add(backbone[i]);
                        }
                    } else {
                        for (int i = 0; i < backbone.length; i++) {
                            sasg.add(backbone[i]);
                        }
                        // Each side-chain branch passes its own first bond as both the excluded
                        // bond and the expected length, so that first step always passes the
                        // length test.
                        for (MolBond bond: backbone[backbone.length - 1].bonds()) {
                            if (bond != backbone[backbone.length - 1].getBondTo(backbone[0])) {
                                findMissingParts(sasg, bond.getOtherAtom(backbone[backbone.length - 1]), bond,
                                        bond.getLength());
                            }
                        }
                    }
                    for (MolBond bond: backbone[1].bonds()) {
                        if (bond != backbone[1].getBondTo(backbone[0])) {
                            sasg.addAttachmentPoint(backbone[1], 1, bond);
                            break;
                        }
                    }
                    for (MolBond bond: backbone[2].bonds()) {
                        if (bond != backbone[2].getBondTo(backbone[0]) && bond != backbone[2].getBondTo(backbone[3])) {
                            sasg.addAttachmentPoint(backbone[2], 2, bond);
                            break;
                        }
                    }
                    ungroupedElements.add(sasg);
                }
            }
        }

        return ungroupedElements;

    }

    private void findMissingParts(SuperatomSgroup sasg, MolAtom to, MolBond excludedBond, double expectedBondLenght) {
        // A bond whose length differs from the expected one by more than 0.001, as with 1.54
        // against 1.50, counts as a link to another residue, so the near atom gets attachment
        // point 3 on it. Once point 3 exists, no further bonds are tried, so a group gets at most
        // one.
        if (Math.abs(excludedBond.getLength() - expectedBondLenght) > 0.001) {
            // bond length differs from the expected one => the other atom is in another residue
            sasg.add(excludedBond.getOtherAtom(to));
            sasg.addAttachmentPoint(excludedBond.getOtherAtom(to), 3, excludedBond);
            return;
        }
        if (sasg.contains(to) || getSgroup(to) != null) {
            return;
        }
        sasg.add(to);
        for (MolBond bond: to.bonds()) {
            if (sasg.getAttachmentPointOrders().contains(3)) {
                return;
            }
            if (bond == excludedBond) {
                continue;
            }
            findMissingParts(sasg, bond.getOtherAtom(to), bond, expectedBondLenght);
        }
    }

    private boolean isBackBone(MolAtom[] backbone) {
        boolean isBackBone = true;
        // Slots 0 to 3 must all be filled; slot 4, the side-chain carbon, may stay null.
        for (int i = 0; i < backbone.length - 1; i++) {
            if (backbone[i] == null) {
                isBackBone = false;
                break;
            }
        }
        return isBackBone;

    }

    private MolAtom[] getBackbone(MolAtom atom) {
        final MolAtom[] backbone = new MolAtom[5];
        // Only a carbon with two or three bonds is tried; otherwise every slot stays null and
        // isBackBone rejects it.
        if (atom.getBondCount() == 3 || atom.getBondCount() == 2) {
            backbone[0] = atom; // c
            final MolAtom[] attachmentAtoms = findAttachmentAtoms(atom);
            System.arraycopy(attachmentAtoms, 0, backbone, 1, attachmentAtoms.length);
        }

        return backbone;
    }

    private MolAtom[] findAttachmentAtoms(MolAtom atom) {
        final MolAtom[] attachmentAtoms = new MolAtom[4];

        // Nitrogen fills slot 0, a carbon double-bonded to oxygen fills slots 1 and 2, and any
        // other carbon fills slot 3. A later neighbour of the same kind overwrites an earlier one.
        for (MolBond bond: atom.bonds()) {
            final MolAtom otherAtom = bond.getOtherAtom(atom);
            if (otherAtom.getAtno() == 7) {
                attachmentAtoms[0] = otherAtom; // n
                continue;
            }
            if (otherAtom.getAtno() == 6) {
                // find the carbonyl c and its double bonded o
                MolAtom[] secondAttachmentAtoms = getSecondAttachmentAtoms(atom, otherAtom);
                if (secondAttachmentAtoms[0] != null) {
                    attachmentAtoms[1] = secondAttachmentAtoms[0]; // c
                    attachmentAtoms[2] = secondAttachmentAtoms[1]; // o
                } else {
                    // side chain c
                    attachmentAtoms[3] = otherAtom;
                }
            }
        }

        return attachmentAtoms;
    }

    private MolAtom[] getSecondAttachmentAtoms(MolAtom atom, MolAtom otherAtom) {
        final MolAtom[] secondAttachmentAtoms = new MolAtom[2];

        // Takes the first double bond to an oxygen, comparing the bond type with BondType.DOUBLE's
        // ordinal; if there is none, both slots stay null.
        for (MolBond otherBond: otherAtom.bonds()) {
            if (otherBond.getOtherAtom(otherAtom).getAtno() == 8 && otherBond.getType() == BondType.DOUBLE.ordinal()) {
                secondAttachmentAtoms[0] = otherAtom; // c
                secondAttachmentAtoms[1] = otherBond.getOtherAtom(otherAtom); // o
                break;
            }
        }
        return secondAttachmentAtoms;
    }

    public boolean isSequence() {
        // Becomes false once any atom of the destination's parent is neither grouped nor terminal,
        // and stays false on later calls.
        for (MolAtom atom: destinationAtom.getParent().getAtomArray()) {
            Sgroup sasg = getSgroup(atom);
            if (sasg == null && !isTerminalAtom(atom)) {
                isSequence = false;
                break;
            }
        }
        return isSequence;
    }
}
