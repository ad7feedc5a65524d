/*
 * Groups a molecule's amino-acid Sgroups into sequences, each made of rows of residues. A linear
 * chain starts at each residue whose attachment point 1 is free and is followed along the bond on
 * attachment point 2. Residues left over after that lie on rings, which are walked again starting
 * after their longest linking bond. A new row opens wherever y jumps by more than THRESHOLD, and
 * later rows that come back to an earlier row's height are folded into it.
 */
package beldetia.core.calculations;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.AminoAcidSgroup;
import beldetia.struc.sgroup.AttachmentPoint;
import beldetia.struc.sgroup.SgroupAtom;
import beldetia.struc.sgroup.SuperatomSgroupUtil;
import beldetia.struc.sgroup.sequence.Sequence;
import beldetia.struc.sgroup.sequence.SequenceContainer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SequenceCollector {

    /**
     * Largest y difference at which two residues still share a row; for example, y values 2.0 and
     * 2.3 share a row, but 2.0 and 2.5 do not.
     */
    private static final double THRESHOLD = 0.4;

    /**
     * True only when there is at least one Sgroup and every Sgroup is either a top-level
     * AminoAcidSgroup or a direct child of one.
     */
    public static boolean isSequence(Molecule mol) {
        boolean isSequence = mol.getSgroupCount() != 0;
        for (Sgroup sg: mol.getSgroupArray()) {
            if (!((sg instanceof AminoAcidSgroup) && sg.getParentSgroup() == null)
                    && (sg.getParentSgroup() == null || !(sg.getParentSgroup() instanceof AminoAcidSgroup))) {
                isSequence = false;
                break;
            }
        }

        return isSequence;
    }

    /**
     * Linear chains must be collected first, because findCyclicSequences treats every residue
     * still missing from the container as a ring member.
     */
    public static SequenceContainer collectSequences(Molecule mol) {
        final SequenceContainer container = new SequenceContainer();
        final List<AminoAcidSgroup> firstElements = findFirstElements(mol);
        for (AminoAcidSgroup element: firstElements) {
            Sequence sequence = new Sequence();
            findNextSequenceElement(element, sequence);
            container.addSequence(sequence);
        }

        findCyclicSequences(mol, container);

        for (Sequence sequence: container) {
            findSpikes(sequence);
            sequence.sortRows();
        }

        return container;
    }

    /**
     * Returns the longest occupied bond on attachment point 1 or 2 of any residue. For example,
     * lengths 1.4, 1.4 and 3.2 give the 3.2 bond. Bonds of length 0 are never picked, and the
     * result is null when no point is bonded.
     */
    static MolBond findCyclicBond(Sequence sequence) {
        MolBond crossinBond = null;

        double length = 0;

        for (AminoAcidSgroup element: sequence.getRowsList()) {
            if (element.getAttachmentPointOrders().contains(1)) {
                AttachmentPoint ap = element.getAttachmentPoint(1);
                if (!ap.isFree() && ap.getBond().getLength() > length) {
                    length = ap.getBond().getLength();
                    crossinBond = ap.getBond();
                }
            }
            if (element.getAttachmentPointOrders().contains(2)) {
                AttachmentPoint ap = element.getAttachmentPoint(2);
                if (!ap.isFree() && ap.getBond().getLength() > length) {
                    length = ap.getBond().getLength();
                    crossinBond = ap.getBond();
                }
            }
        }
        return crossinBond;
    }

    static void findCyclicSequences(Molecule mol, SequenceContainer container) {
        int elementCount =0;
        for (Sgroup sg: mol.getSgroupArray()) {
            if (sg instanceof AminoAcidSgroup) {
                elementCount++;
            }
        }

        if (container.getAminoAcidCount() != elementCount) {
            for (Sgroup element: mol.getSgroupArray()) {
                // Walking one ring member adds the whole ring, so this check keeps the other
                // members from starting duplicate sequences.
                if (element instanceof AminoAcidSgroup && !container.contains((AminoAcidSgroup) element)) {
                    Sequence sequence = new Sequence();
                    findNextSequenceElement((AminoAcidSgroup) element, sequence);
                    container.addSequence(sequence);
                    sortCyclicSequence(sequence);
                }
            }
        }
    }

    static List<AminoAcidSgroup> findFirstElements(Molecule mol) {
        final List<AminoAcidSgroup> firstElements = new ArrayList<>();
        for (Sgroup sg: mol.getSgroupArray()) {
            // A free attachment point 1 means the residue has no predecessor, so a chain starts
            // here.
            if (sg instanceof AminoAcidSgroup && ((AminoAcidSgroup) sg).getFreeAttachmentPointOrders().contains(1)) {
                firstElements.add((AminoAcidSgroup) sg);
            }
        }
        return firstElements;
    }

    static void findNextSequenceElement(AminoAcidSgroup element, Sequence sequence) {
        // The contains check ends the walk when a ring returns to a residue already taken. A
        // residue without attachment point 2 ends the chain and is not itself added.
        if (element == null || sequence.contains(element) || !element.getAttachmentPointOrders().contains(2)) {
            return;
        }
        // The first residue, or a y jump beyond THRESHOLD from the previous residue, opens a new
        // row.
        if (sequence.getLastAminoAcid() == null || isNewRow(sequence.getLastAminoAcid(), element)) {
            sequence.addEmptyRow();
        }

        sequence.addAminoAcid(element);

        final AttachmentPoint ap = element.getAttachmentPoint(2);
        if (!ap.isFree()) {
            final MolAtom neighbour;
            // A contracted group is bonded through its super atom and an expanded one through the
            // attachment atom, so the far atom is looked up from the matching end.
            if (element.isContracted()) {
                neighbour = ap.getBond().getOtherAtom(element.getSuperAtom());
            } else {
                neighbour = ap.getBond().getOtherAtom(ap.getAtom());
            }
            final AminoAcidSgroup nextElement;
            if (neighbour instanceof SgroupAtom) {
                nextElement = (AminoAcidSgroup) ((SgroupAtom) neighbour).getSgroup();
            } else {
                nextElement = (AminoAcidSgroup) neighbour.getAttachParentSgroup();
            }
            findNextSequenceElement(nextElement, sequence);
        }
    }

    static boolean isNewRow(AminoAcidSgroup previousElement, AminoAcidSgroup element) {
        boolean newRow = false;
        if (Math.abs(getYCoordinate(previousElement) - getYCoordinate(element)) > THRESHOLD) {
            newRow = true;
        }
        return newRow;
    }

    /**
     * Uses the super atom's y when the residue is contracted; otherwise uses the y of the
     * attachment point 1 atom, which an expanded residue must have.
     */
    private static double getYCoordinate(AminoAcidSgroup element) {
        double yCoordinate;
        if (element.isExpanded()) {
            assert element.getAttachmentPointOrders().contains(1);
            yCoordinate = element.getAttachmentPoint(1).getAtom().getY();
        } else {
            yCoordinate = element.getSuperAtom().getY();
        }
        return yCoordinate;
    }

    /**
     * Rewalks a ring so that it starts at the residue holding the longest linking bond on its
     * attachment point 1. That residue is tried at atom1 and otherwise taken from atom2. The walk
     * goes round through attachment point 2 and stops on returning to the start.
     */
    static void sortCyclicSequence(Sequence sequence) {
        final MolBond cyclicBond = findCyclicBond(sequence);
        sequence.setCyclicBond(cyclicBond);
        if (cyclicBond == null) {
            return;
        }
        AminoAcidSgroup firstElement = getElement(cyclicBond.getAtom1());
        if (firstElement == null || SuperatomSgroupUtil.getAttachmentPointOfCrossingBond(firstElement, cyclicBond).getOrder() != 1) {
            firstElement = getElement(cyclicBond.getAtom2());
        }
        sequence.clearRows();
        findNextSequenceElement(firstElement, sequence);
    }

    static AminoAcidSgroup getElement(MolAtom atom) {
        if (atom instanceof SgroupAtom) {
            return (AminoAcidSgroup) ((SgroupAtom) atom).getSgroup();
        } else {
            return (AminoAcidSgroup) atom.getAttachParentSgroup();
        }
    }

    /**
     * For each row i, any later row j whose first residue lies within THRESHOLD of row i's first
     * residue has rows i+1 through j moved into row i. For example, rows starting at y 0, 1 and
     * 0.1 merge into one row. Emptied rows keep their index until cleanSequence runs, so i and j
     * stay valid.
     */
    static void findSpikes(Sequence sequence) {
        if (sequence.getRowCount() < 2) {
            return;
        }

        for (int i = 0; i < sequence.getRowCount(); i++) {
            final List<AminoAcidSgroup> row = sequence.getRow(i);
            if (row.isEmpty()) {
                continue;
            }
            final AminoAcidSgroup element = row.get(0);

            for (int j = i + 1; j < sequence.getRowCount(); j++) {
                final List<AminoAcidSgroup> nextRow = sequence.getRow(j);
                if (nextRow.isEmpty() || isNewRow(element, nextRow.get(0))) {
                    continue;
                }
                joinRows(sequence, row, i, j + 1);
            }
        }

        cleanSequence(sequence);
    }

    static void cleanSequence(Sequence sequence) {
        final Iterator<List<AminoAcidSgroup>> iterator = sequence.iterator();
        while (iterator.hasNext()) {
            final List<AminoAcidSgroup> row = iterator.next();
            if (row.isEmpty()) {
                iterator.remove();
            }
        }
    }

    static void joinRows(Sequence sequence, List<AminoAcidSgroup> row, int min, int max) {
        // Row min is the target and is not read; only rows min+1 to max-1 are emptied into it.
        for (int i = min + 1; i < max; i++) {
            final List<AminoAcidSgroup> currentRow = sequence.getRow(i);
            for (AminoAcidSgroup nextElement : currentRow) {
                sequence.addAminoAcidToRow(nextElement, row);
            }
            currentRow.clear();
        }
    }
}
