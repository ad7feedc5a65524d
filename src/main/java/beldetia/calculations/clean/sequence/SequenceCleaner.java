package beldetia.calculations.clean.sequence;

import beldetia.calculations.clean.fixers.MoleculeAdapter;
import beldetia.calculations.clean.fixers.collision.BondCollisionChecker;
import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.SelectionMolecule;
import beldetia.struc.sgroup.AttachmentPoint;
import beldetia.struc.sgroup.SuperatomSgroup;

import java.lang.System.Logger.Level;
import java.util.ArrayList;
import java.util.List;

/**
 * Sequence cleaner module.
 *
 */
public final class SequenceCleaner {

    private static final System.Logger LOGGER = System.getLogger(SequenceCleaner.class.getName());

    /**
     * The y coordinate difference between a sequence line and the
     * multi-line sequence above it.
     */
    public static final double LINE_SPACING = 2.1;

    private final int sequenceRowLength;
    private final SequenceClassifier classifier;

    /**
     * Creates a sequence aware cleaner
     *
     * @param molecule the molecule to be cleaned
     */
    public SequenceCleaner(Molecule molecule) {
        this(molecule, 20);
    }

    /**
     * Creates a sequence aware cleaner
     *
     * @param molecule  the molecule to be cleaned
     * @param sequenceRowLength the number of glycans/residues in a row. If 0, the constructor falls back to
     *                          the default value (20).
     */
    public SequenceCleaner(Molecule molecule, int sequenceRowLength) {
        this.classifier = new SequenceClassifier(molecule);
        // Only zero falls back to 20. Negative values are kept as given.
        this.sequenceRowLength = sequenceRowLength == 0 ? 20 : sequenceRowLength;
    }

    /**
     * Cleans the molecule passed to the constructor.
     */
    public void clean() {
        // Residues in XState 3 are rejected before any coordinates are changed.
        if (hasGUIExpandedSgroup(classifier)) {
            throw new IllegalArgumentException("Sequence clean does not accept molecules with abbreviations in XC state.");
        }
        // A molecule with a side connection into a linker or sequence is left untouched without an
        // error.
        if (!cleanable()) {
            return;
        }

        if (LOGGER.isLoggable(Level.DEBUG)) {
            LOGGER.log(Level.DEBUG, "Cleaning the sequences.");
        }
        // Each sequence is laid out on its own first, and the sequences are then placed relative
        // to each other.
        for (int i = 0; i < classifier.getSequenceCount(); i++) {
            OneSequenceCleaner.cleanSequence(classifier, i, sequenceRowLength);
        }
        alignSequences();
        if (LOGGER.isLoggable(Level.DEBUG)) {
            LOGGER.log(Level.DEBUG, "Clean finished.");
        }
    }

    /**
     * Returns true when no residue of a sequence is connected through a side attachment point
     * to a linker or a sequence (using the classifier within this class)
     * @return true if the sequences can be cleaned
     */
    private boolean cleanable() {
        for (int s = 0; s < classifier.getSequenceCount(); s++) {
            List<SuperatomSgroup> sequence = classifier.getSequence(s);
            for (SuperatomSgroup sg : sequence) {
                List<AttachmentPoint> attachmentPoints = sg.getAttachmentPoints();
                for (AttachmentPoint ap : attachmentPoints) {
                    // Only attachment points with order above 2 that carry a bond are checked.
                    // Points 1 and 2 are the left and right connections along the backbone.
                    if (ap.getOrder() > 2 && !ap.isFree()) {
                        MolBond bond = ap.getBond();
                        // The neighbour is whichever bond end lies outside this residue, whether
                        // the residue is expanded or shown only by its superatom.
                        MolAtom other = (!sg.contains(bond.getAtom1()) && !bond.getAtom1().equals(sg.getSuperAtom()))
                                ? bond.getAtom1()
                                : bond.getAtom2();
                        if (isInLinkerOrSequence(other)) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    private boolean isInLinkerOrSequence(MolAtom other) {
        for (int i = 0; i < classifier.getSequenceCount(); i++) {
            SelectionMolecule linker = classifier.getChemLinker(i);
            if (linker != null && linker.contains(other)) {
                return true;
            }
            List<SuperatomSgroup> sequence = classifier.getSequence(i);
            for (SuperatomSgroup sg : sequence) {
                if (sg.contains(other) || other.equals(sg.getSuperAtom())) {
                    return true;
                }
            }
        }
        return false;
    }

    private List<SuperatomSgroup> getOverlappingResidues(SelectionMolecule linker, List<SuperatomSgroup> sequence) {
        List<SuperatomSgroup> colliding = new ArrayList<>();
        for (SuperatomSgroup sg : sequence) {
            if (!new BondCollisionChecker<>().check(createAdapter(linker, sg))) {
                colliding.addAll(sequence);
            }
        }
        return colliding;
    }

    private MoleculeAdapter createAdapter(SelectionMolecule linker, SuperatomSgroup sg) {
        // Contracted residues add only their superatom, and expanded residues add their full
        // graph, so collisions are checked against what is drawn.
        SelectionMolecule toAdapt = new SelectionMolecule();
        toAdapt.fuse(linker);
        if (sg.isContracted()) {
            toAdapt.add(sg.getSuperAtom());
        } else {
            toAdapt.fuse(sg.getSgroupGraph());
        }
        return new MoleculeAdapter(toAdapt);
    }

    private void alignSequences() {
        // The pair loop runs one less time than the sequence count because step i also moves
        // sequence i + 1. With zero or one sequence, nothing is aligned.
        int sequenceToAlignCount = classifier.getSequenceCount() - 1;
        for (int i = 0; i < sequenceToAlignCount; i++) {
            alignNextChemLinkerAndSequence(i);
            if (isMultiLineSequence(i)) {
                double lastX = getRightEndX(i);
                int j;
                // The loop stops before the last sequence index because each call also moves
                // sequence j + 1. It also stops at the next multi-line sequence, which needs its
                // own pass, and at the first sequence whose last residue reaches past lastX.
                for (j = i + 1; j < sequenceToAlignCount
                        && !isMultiLineSequence(j)
                        && isUnderSequenceLine(j, lastX); j++) {
                    alignNextChemLinkerAndSequence(j);
                }
                // This runs after the inner loop because it needs the final x positions of the
                // linkers and sequences that now sit under the last line.
                translateLastLineOfSequenceToFit(i, j, lastX);
                // Sequences placed under this multi-line sequence were already aligned in the
                // inner loop, so the outer loop resumes at j after its own increment.
                i = j - 1;
            }
        }
    }

    private boolean isUnderSequenceLine(int alignedSequence, double lastXOfMultiLine) {
        List<SuperatomSgroup> aligned = classifier.getSequence(alignedSequence);
        SuperatomSgroup lastResidue = aligned.get(aligned.size() - 1);
        // This compares the last residue's attachment-point-2 atom with the right end of the
        // multi-line sequence above, and the edge counts as under.
        return SequenceCleanerUtil.getVisibleAtom(lastResidue, 2).getX() <= lastXOfMultiLine;
    }

    private double getRightEndX(int sequenceIndex) {
        // This is called only for multi-line sequences, which have more than sequenceRowLength
        // residues, so index sequenceRowLength - 1 exists. That residue ends the first row.
        SuperatomSgroup lastResidue = classifier.getSequence(sequenceIndex).get(sequenceRowLength - 1);
        // The right end is placed 1.54 to the right of the last first-row residue's
        // attachment-point-2 atom.
        return SequenceCleanerUtil.getVisibleAtom(lastResidue, 2).getX() + 1.54;
    }

    private boolean isMultiLineSequence(int sequenceIndex) {
        // A sequence of exactly sequenceRowLength residues still fits on one line.
        return classifier.getSequence(sequenceIndex).size() > sequenceRowLength;
    }

    private void alignNextChemLinkerAndSequence(int j) {
        try {
            // The order matters. The linker is moved next to sequence j, then rotated about that
            // joint, then flipped, and only then is sequence j + 1 moved onto the linker's final
            // position.
            DPoint3 leftConnectionNewPos = translateChemLinkerToLeftSequence(j);
            rotateChemLinker(j, leftConnectionNewPos);
            flipChemLinkerIfNecessary(j, leftConnectionNewPos.y);
            translateSequenceToLeftChemLinker(j + 1);
        } catch (NullPointerException collision) {
            // a missing linker or connection leaves this pair unaligned
        }
    }

    /**
     * Translates the last line of a sequence so it does not overlap with the multi-line sequence above it as well as
     * sequences on the same line in a later column.
     *
     * @param multiLineIndex  the index of the multi-line sequence above
     * @param lastAlignedIndex  the index of the last aligned sequence
     * @param xLimit the right end of the multi line sequence
     */
    private void translateLastLineOfSequenceToFit(int multiLineIndex, int lastAlignedIndex, double xLimit) {
        List<SuperatomSgroup> sequence = classifier.getSequence(multiLineIndex);
        // identify index of last line begin in the multi-line sequence
        int lastLineStartIndex = sequence.size() - sequence.size() % sequenceRowLength;
        // When the size is an exact multiple of the row length, for example 40 with rows of 20,
        // the remainder is zero and the start would equal the size. Stepping back one row makes it
        // 20, the first residue of the last full line.
        if (lastLineStartIndex == sequence.size()) {
            lastLineStartIndex -= sequenceRowLength;
        }
        // get the y coordinate of the backbone of the last line
        double backboneYCoord = SequenceCleanerUtil.getVisibleAtom(sequence.get(lastLineStartIndex), 1).getY();
        // get the maximal height of the residues (and its caps) in the last line of multi-line sequence
        double currentYShift = getMaxUpperExtent(multiLineIndex, lastLineStartIndex, sequence.size(), backboneYCoord);
        double maxYShift = currentYShift;
        // iterate over linker-sequence pairs between multiLineIndex and lastAlignedIndex
        for (int seqIndex = multiLineIndex; seqIndex < lastAlignedIndex; seqIndex++) {
            // get the maximal height of the chemlinker atoms not right of the xLimit x coordinate
            MolAtom[] chemLinkerAtoms = classifier.getChemLinker(seqIndex).getAtomArray();
            // If no linker atom lies at or left of xLimit, this is -Double.MAX_VALUE minus the
            // baseline. Math.max below then ignores it.
            double chemLinkerYShift = findMaxYWithXLimit(chemLinkerAtoms, xLimit) - backboneYCoord;
            // get the maximal height of the first line of the next sequence, considering only atoms not right
            // of the xLimit x coordinate
            double nextSequenceYShift = getMaxUpperExtent(seqIndex + 1, 0, sequenceRowLength, backboneYCoord, xLimit);
            maxYShift = Math.max(maxYShift, Math.max(chemLinkerYShift, nextSequenceYShift));
        }
        // if their maximal height is higher than calculated, shift the last line of the multi-line sequence and
        // the linkers and sequences behind it downwards
        if (maxYShift > currentYShift) {
            // The y component is negative or zero, so the shift always moves content down.
            DPoint3 translation = new DPoint3(0, currentYShift - maxYShift, 0);
            translate(multiLineIndex, lastLineStartIndex, translation);
            for (int seqIndex = multiLineIndex; seqIndex < lastAlignedIndex; seqIndex++) {
                MolAtom[] chemLinkerAtoms = classifier.getChemLinker(seqIndex).getAtomArray();
                SequenceCleanerUtil.translateAtoms(chemLinkerAtoms, translation);
                translate(seqIndex + 1, 0, translation);
            }
        }
    }

    /**
     * Returns the y coordinate difference between the highest basket and the backbone of the last line of the sequence.
     *
     * @param sequenceIndex  the index fo the sequence
     * @param startResidueIndex  the index of the smallest considered residue index
     * @param endResidueIndex  the (exclusive) index of the largest considered residue index
     * @param backboneYCoord the baseline of the sequence
     * @return the y difference between the highest basket and the baseline
     */
    private double getMaxUpperExtent(int sequenceIndex, int startResidueIndex, int endResidueIndex,
            double backboneYCoord) {
        List<SuperatomSgroup> sequence = classifier.getSequence(sequenceIndex);
        // The maximum starts at the baseline, so the result is never negative. Residues that have
        // no cap and are contracted add nothing.
        double maxY = backboneYCoord;
        // The end index is also limited by the sequence size, so passing sequenceRowLength for a
        // shorter sequence is allowed.
        for (int i = startResidueIndex; i < endResidueIndex && i < sequence.size(); i++) {
            SelectionMolecule cap = classifier.getCap(sequenceIndex, i);
            if (cap == null) {
                if (sequence.get(i).isExpanded()) {
                    maxY = Math.max(maxY, findMaxY(sequence.get(i).getAtomArray()));
                }
            } else {
                maxY = Math.max(maxY, findMaxY(cap.getAtomArray()));
            }
        }
        return maxY - backboneYCoord;
    }

    /**
     * Returns the y coordinate difference between the highest basket and the backbone of the last line of the
     * sequence. Only, those atoms are considered which have the x coordinate less or equal than the {@code xLimit}
     * input parameter.
     *
     * @param sequenceIndex  the index fo the sequence
     * @param startResidueIndex  the index of the smallest considered residue index
     * @param endResidueIndex  the (exclusive) index of the largest considered residue index
     * @param backboneYCoord the desired "height" of the baseline of the sequence
     * @param xLimit only those atoms are considered which are not right of this value.
     * @return the y difference between the highest basket and the backbone
     */
    private double getMaxUpperExtent(int sequenceIndex, int startResidueIndex, int endResidueIndex,
            double backboneYCoord, double xLimit) {
        List<SuperatomSgroup> sequence = classifier.getSequence(sequenceIndex);
        double maxY = backboneYCoord;
        for (int i = startResidueIndex; i < endResidueIndex && i < sequence.size(); i++) {
            SelectionMolecule cap = classifier.getCap(sequenceIndex, i);
            if (cap == null) {
                if (sequence.get(i).isExpanded()) {
                    maxY = Math.max(maxY, findMaxYWithXLimit(sequence.get(i).getAtomArray(), xLimit));
                }
            } else {
                maxY = Math.max(maxY, findMaxYWithXLimit(cap.getAtomArray(), xLimit));
            }
        }
        return maxY - backboneYCoord;
    }

    /**
     * Finds y coordinate of the atom which has the highest y value from the ones which have an x coordinate less
     * or equal than {@code xLimit}
     *
     * @param atoms the atom array
     * @param xLimit the maximum x coordinate value for searching
     * @return the maximal y coordinate value
     */
    private static double findMaxYWithXLimit(MolAtom[] atoms, double xLimit) {
        // An empty array, or one with no atom at or left of xLimit, returns -Double.MAX_VALUE.
        double maxY = -Double.MAX_VALUE;
        for (MolAtom atom : atoms) {
            if (atom.getX() <= xLimit) {
                maxY = Math.max(atom.getY(), maxY);
            }
        }
        return maxY;
    }

    /**
     * Finds y coordinate of the atom which has the highest y value.
     *
     * @param atoms atom arrays which may be in different molecules
     * @return the y coordinate value of the highest atom
     */
    private static double findMaxY(MolAtom[] atoms) {
        // An empty array returns -Double.MAX_VALUE.
        double maxY = -Double.MAX_VALUE;
        for (MolAtom atom : atoms) {
            maxY = Math.max(atom.getY(), maxY);
        }
        return maxY;
    }

    /**
     * Check if the chemlinker is on the wrong side and flips if so
     *
     * @param chemLinkerIndex  the index of the chemlinker to flip
     * @param backboneYCoord the y coordinate of the backbone of the sequence
     */
    private void flipChemLinkerIfNecessary(int chemLinkerIndex, double backboneYCoord) {
        SelectionMolecule chemLinker = classifier.getChemLinker(chemLinkerIndex);
        DPoint3[] chemLinkerCube = chemLinker.getEnclosingCube();
        // The linker is flipped when it extends further below the backbone than above it.
        if (chemLinkerCube[1].y - backboneYCoord < backboneYCoord - chemLinkerCube[0].y) {
            SequenceCleanerUtil.flip(chemLinker, backboneYCoord);
        }
        // A second flip is made when the linker's bonds collide with residues of the sequence to
        // its left, even if that undoes the first flip.
        if (!getOverlappingResidues(chemLinker, classifier.getSequence(chemLinkerIndex)).isEmpty()) {
            SequenceCleanerUtil.flip(chemLinker, backboneYCoord);
        }
    }

    /**
     * Translates sequence to chemical linker
     *
     * @param sequenceIndex the sequence index
     */
    private void translateSequenceToLeftChemLinker(int sequenceIndex) {
        SuperatomSgroup residue = classifier.getSequence(sequenceIndex).get(0);
        MolAtom translationAtom = SequenceCleanerUtil.getVisibleAtom(residue, 1);
        MolBond connectionBond = residue.getAttachmentPoint(1).getBond();
        MolAtom connectionAtom = connectionBond.getOtherAtom(translationAtom);
        // The first residue's atom at attachment point 1 is placed 1.54 to the right of its
        // neighbour on the linker, at the same y.
        DPoint3 expectedLocation = new DPoint3(connectionAtom.getX() + 1.54, connectionAtom.getY(), 0);
        translate(sequenceIndex, 0, DPoint3.subtract(expectedLocation, translationAtom.getLocation()));
        fixCollisionAfterSequenceTranslation(translationAtom, connectionAtom);
    }

    /**
     * After the sequence was translated to the chemlinker may be overlapping component can exist, which will be fixed
     * by the method.
     *
     * @param translationAtom the translated atom
     * @param connectionAtom the connection atom (left) of the translation
     */
    private void fixCollisionAfterSequenceTranslation(MolAtom translationAtom, MolAtom connectionAtom) {
        for (MolAtom a : connectionAtom.getLigands()) {
            // Other neighbours of the connection atom that end up closer than 0.385 to the moved
            // atom are turned by -90 degrees about the connection atom.
            if (a != translationAtom && a.getLocation().distance(translationAtom.getLocation()) < 0.385) {
                CTransform3D rot = new CTransform3D();
                rot.setRotation(0, 0, 1, -Math.PI / 2);
                rot.setRotationCenter(connectionAtom.getLocation());
                a.transform(rot, false);
            }
        }
    }

    /**
     * Translates the chem linker to sequence
     *
     * @param chemLinkerIndex the index of the chem linker to translate
     * @return the expected left endpoint after the translation
     */
    private DPoint3 translateChemLinkerToLeftSequence(int chemLinkerIndex) {
        List<SuperatomSgroup> connection = classifier.getSequence(chemLinkerIndex);
        SuperatomSgroup residue = connection.get(connection.size() - 1);
        MolAtom connectionAtom = SequenceCleanerUtil.getVisibleAtom(residue, 2);
        MolBond connectionBond = residue.getAttachmentPoint(2).getBond();
        MolAtom translationAtom = connectionBond.getOtherAtom(connectionAtom);
        // The linker atom bonded to attachment point 2 of the last residue is placed 1.54 to the
        // right of that residue's atom, at the same height. That position is returned as the
        // centre for the rotation.
        DPoint3 expectedLocation = new DPoint3(connectionAtom.getX() + 1.54, connectionAtom.getY(), 0);
        SelectionMolecule chemLinker = classifier.getChemLinker(chemLinkerIndex);
        SequenceCleanerUtil.translateAtoms(chemLinker.getAtomArray(), DPoint3.subtract(expectedLocation,
                translationAtom.getLocation()));
        return expectedLocation;
    }

    /**
     * rotates the chem linker to horizontal position around the given rotation center
     *
     * @param chemLinkerIndex the index of the chem linker to rotate
     * @param rotationCenter the center of rotation
     */
    private void rotateChemLinker(int chemLinkerIndex, DPoint3 rotationCenter) {
        SuperatomSgroup residue = classifier.getSequence(chemLinkerIndex + 1).get(0);
        MolAtom connectionAtom = SequenceCleanerUtil.getVisibleAtom(residue, 1);
        MolBond connectionBond = residue.getAttachmentPoint(1).getBond();
        MolAtom rotationAtom = connectionBond.getOtherAtom(connectionAtom);
        // The rotation turns the linker about the joint with the left sequence so that the atom
        // bonded to the next sequence's first residue lies horizontally from it.
        CTransform3D rotation = SequenceCleanerUtil.getRotationToAlignHorizontally(rotationCenter,
                rotationAtom.getLocation());
        classifier.getChemLinker(chemLinkerIndex).transform(rotation);
    }

    /**
     * Translates the sequence and its caps within it
     *
     * @param sequenceIndex the index of the sequence to translate
     * @param fromResidue the intex of the smallest residue which was translated
     * @param translation the translation vector to apply
     */
    private void translate(int sequenceIndex, int fromResidue, DPoint3 translation) {
        List<SuperatomSgroup> sequence = classifier.getSequence(sequenceIndex);
        for (int i = fromResidue; i < sequence.size(); i++) {
            SuperatomSgroup residue = sequence.get(i);
            // Expanded residues move all their atoms, and contracted ones move only the superatom.
            // A residue's cap moves with it.
            if (residue.isExpanded()) {
                SequenceCleanerUtil.translateAtoms(residue.getAtomArray(), translation);
            } else {
                SequenceCleanerUtil.translateAtom(residue.getSuperAtom(), translation);
            }
            SelectionMolecule cap = classifier.getCap(sequenceIndex, i);
            if (cap != null) {
                SequenceCleanerUtil.translateAtoms(cap.getAtomArray(), translation);
            }
        }
        // The right cap belongs to the last sequence, so it moves only when that sequence moves.
        if (sequenceIndex == classifier.getSequenceCount() - 1) {
            SelectionMolecule rightCap = classifier.getRightCap();
            if (rightCap != null) {
                SequenceCleanerUtil.translateAtoms(rightCap.getAtomArray(), translation);
            }
        }
    }

    /**
     * Returns true when exists any residue in any sequence which is expanded in GUI
     *
     * @param classifier The sequence classifier
     * @return true if exists any residue in any sequence which is expanded in GUI
     */
    private static boolean hasGUIExpandedSgroup(SequenceClassifier classifier) {
        for (int i = 0; i < classifier.getSequenceCount(); i++) {
            List<SuperatomSgroup> sequence = classifier.getSequence(i);
            for (SuperatomSgroup residue : sequence) {
                if (residue.getXState() == 3) {
                    return true;
                }
            }
        }
        return false;
    }

    /*
     * Returns true when classifier contains more than zero sequences.
     */
    public boolean hasSequences() {
        // This counts sequences found by the classifier, whether or not clean would change them.
        return classifier.getSequenceCount() > 0;
    }
}
