package beldetia.calculations.clean.sequence;

import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;
import beldetia.struc.SelectionMolecule;
import beldetia.struc.sgroup.SuperatomSgroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out one sequence: its residues in rows of the given length from left to right, one bond
 * length apart, the rows {@link SequenceCleaner#LINE_SPACING} below each other. Each residue is
 * turned so its attachment points 1 and 2 lie on a horizontal line; its cap, and the right cap
 * after the last residue of the last sequence, move with it.
 */
final class OneSequenceCleaner {

    private static final double BOND_LENGTH = 1.54;

    private OneSequenceCleaner() {
    }

    static void cleanSequence(SequenceClassifier classifier, int sequenceIndex, int sequenceRowLength) {
        List<SuperatomSgroup> sequence = classifier.getSequence(sequenceIndex);
        DPoint3 anchor = new DPoint3(SequenceCleanerUtil.getVisibleAtom(sequence.get(0), 1).getLocation());
        boolean lastSequence = sequenceIndex == classifier.getSequenceCount() - 1;
        for (int k = 0; k < sequence.size(); k++) {
            SuperatomSgroup residue = sequence.get(k);
            DPoint3 target;
            if (k % sequenceRowLength == 0) {
                target = new DPoint3(anchor.x, anchor.y - (k / sequenceRowLength) * SequenceCleaner.LINE_SPACING, 0);
            } else {
                MolAtom previous = SequenceCleanerUtil.getVisibleAtom(sequence.get(k - 1), 2);
                target = new DPoint3(previous.getX() + BOND_LENGTH, previous.getY(), 0);
            }
            List<MolAtom> moved = new ArrayList<>();
            if (residue.isContracted()) {
                moved.add(residue.getSuperAtom());
            } else {
                for (MolAtom atom : residue.getAtomArray()) {
                    moved.add(atom);
                }
            }
            SelectionMolecule cap = classifier.getCap(sequenceIndex, k);
            if (cap != null) {
                addAll(moved, cap);
            }
            if (lastSequence && k == sequence.size() - 1 && classifier.getRightCap() != null) {
                addAll(moved, classifier.getRightCap());
            }
            place(residue, moved, target);
        }
    }

    private static void addAll(List<MolAtom> atoms, SelectionMolecule part) {
        for (MolAtom atom : part.getAtomArray()) {
            atoms.add(atom);
        }
    }

    /**
     * Moves the atoms so the residue's attachment point 1 lands on the target with its attachment
     * point 2 to the right of it.
     */
    private static void place(SuperatomSgroup residue, List<MolAtom> atoms, DPoint3 target) {
        MolAtom first = SequenceCleanerUtil.getVisibleAtom(residue, 1);
        MolAtom second = SequenceCleanerUtil.getVisibleAtom(residue, 2);
        DPoint3 origin = new DPoint3(first.getLocation());
        CTransform3D rotation = first != second
                ? SequenceCleanerUtil.getRotationToAlignHorizontally(origin, second.getLocation())
                : new CTransform3D();
        DPoint3 translation = DPoint3.subtract(target, origin);
        for (MolAtom atom : atoms) {
            DPoint3 p = new DPoint3(atom.getLocation());
            rotation.transform(p);
            p.add(translation);
            atom.setLocation(p);
        }
    }
}
