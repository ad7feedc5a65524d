/*
 * Lays out 2D cleanup results shared by the concrete cleaners. clean() sends the stored graph to
 * one of three abstract hooks based on its runtime type, and subclasses call postClean with a row
 * length when they are done. For plain molecules, postClean cleans sequence fragments on a clone,
 * stacks every fragment in rows with sequences first, and copies atom locations and bond flags
 * back to the original by index. It also turns a nucleic acid chain 180 degrees when a 3' terminal
 * is leftmost or a 5' terminal is rightmost. Reactions get their arrow recomputed and
 * straightened.
 */
package beldetia.calculations.clean;

import beldetia.calculations.clean.sequence.SequenceCleaner;
import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RgMolecule;
import beldetia.struc.RxnMolecule;
import beldetia.struc.SelectionMolecule;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.SgroupAtom;
import beldetia.struc.sgroup.SuperatomSgroup;
import beldetia.struc.sgroup.SuperatomSgroupUtil;

import java.util.BitSet;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

abstract class AbstractCleaner implements CleanerFunction {

    /**
     * Specifies the spacing between rows of sequence fragments.
     */
    static final double SEQUENCE_FRAGMENT_SPACING = 2.1;
    /**
     * The molecule graph to clean.
     */
    protected MoleculeGraph moleculeGraph;
    /**
     * The dimension of the picture.
     */
    protected int dimension;
    /**
     * The options.
     */
    protected String options;
    /**
     * Marks a numerical value used to set the length of the sequence represented as one-letter code.
     */
    private static final String SEQUENCE_ROW_LENGTH_OPTION = "srl";

    /**
     * Creates an abstract cleaner.
     * @param moleculeGraph the molecule graph to clean
     * @param dimension the dimension of the picture
     */
    protected AbstractCleaner(MoleculeGraph moleculeGraph, int dimension) {
        this.moleculeGraph = moleculeGraph;
        this.dimension = dimension;
    }

    /**
     * Stored as given and may stay null; getSequenceRowLength falls back to a row length of 20
     * when it receives null.
     */
    void setOptions(String options) {
        this.options = options;
    }

    @Override
    public boolean clean() {
        // The branches are tested in this order and the first match wins. A graph that matches
        // none of them, null included, makes clean() return false.
        if (moleculeGraph instanceof SelectionMolecule) {
            return cleanSelectionMol((SelectionMolecule)moleculeGraph);
        } else if (moleculeGraph instanceof Molecule) {
            return cleanMol((Molecule)moleculeGraph);
        } else if (moleculeGraph instanceof MoleculeGraph) {
            return cleanMolGraph(moleculeGraph);
        }
        return false;
    }

    protected abstract boolean cleanMolGraph(MoleculeGraph graph);

    protected abstract boolean cleanMol(Molecule mol);

    protected abstract boolean cleanSelectionMol(SelectionMolecule selectionMol);

    /**
     * The leading greedy .* makes the match use the last "srl" that is directly followed by a
     * digit. For example, "srl5 srl7" yields "7", and "w" keeps the default "20". The digits are
     * then handed to SrlOptionValidator.
     */
    static int getSequenceRowLength(String options) {
        String rowLength = String.valueOf(20);
        if (options != null) {
            Pattern p = Pattern.compile(".*" + SEQUENCE_ROW_LENGTH_OPTION + "([0-9]+).*");
            Matcher matcher = p.matcher(options);
            if (matcher.find()) {
                rowLength = matcher.group(1);
            }
        }
        return SrlOptionValidator.getSrlValue(rowLength);
    }

    protected static boolean areSgroupsExpanded(Molecule m) {
        // True only when the molecule has at least one S-group and none of them is contracted.
        return m.getSgroupCount() != 0 && !m.hasContractedSgroup();
    }

    // contracts the superatom S-groups that are in the GUI contracted state
    private void contractGUIContractedSgroups(Molecule m) {
        for(int i = 0; i < m.getSgroupCount(); i++) {
            Sgroup sg = m.getSgroup(i);
            if(sg instanceof SuperatomSgroup) {
                SuperatomSgroup supsg = (SuperatomSgroup) sg;
                if(supsg.getXState() == 3) { // GUI contracted sgroup
                    supsg.contract(0);
                }
            }
        }
    }

    // post-processing of the molecule after the cleanup
    protected void postClean(Molecule m, int lineLength) {
        contractGUIContractedSgroups(m);

        if (m instanceof RgMolecule) {
            Molecule root = ((RgMolecule)m).getRoot();
            // When no sequence fragment is found and the root is a reaction, the root goes back
            // through postClean and takes the reaction-arrow branch.
            if (!arrangeSequences(m, lineLength)) {
                if (root instanceof RxnMolecule) {
                    postClean(root, lineLength);
                }
            }
            arrangeNucleicAcidTerminals(root);
        } else if (m instanceof RxnMolecule) {
            ((RxnMolecule) m).recalcReactionArrow();
            correctReactionArrow((RxnMolecule) m);
        } else {
            arrangeSequences(m, lineLength);
            arrangeNucleicAcidTerminals(m);
        }
    }

    // cleans the sequence fragments and places all fragments on separate rows, sequences first
    private boolean arrangeSequences(Molecule mol, int lineLength) {
        // The work is done on a clone so that dropping bonds to split fragments never touches the
        // caller's molecule. The atom and bond arrays are captured before removeBentBonds runs, so
        // index i still matches atom i and bond i of the original.
        Molecule clone = mol.clone();
        MolAtom[] atoms = clone.getAtomArray();
        MolBond[] bonds = clone.getBondArray();
        removeBentBonds(clone);

        // Each fragment that holds sequences and has no wedge bond linking different S-groups is
        // cleaned and recorded in sequenceIndices.
        Molecule[] frags = clone.findFrags(Molecule.class, 1);
        BitSet sequenceIndices = new BitSet(frags.length);

        for (int i = 0; i < frags.length; i++) {
            Molecule frag = frags[i];
            SequenceCleaner sequenceCleaner = new SequenceCleaner(frag, lineLength);

            if (sequenceCleaner.hasSequences() &&
                    noWedgeBetweenSgroups(frag)) {

                sequenceCleaner.clean();
                sequenceIndices.set(i);
            }
        }

        int sequenceCount = sequenceIndices.cardinality();
        if (sequenceCount > 0) {
            double y = 0.0;

            int[] fragQueue = new int[frags.length];
            // Sequence fragments fill the front of the queue and the others follow, each group
            // keeping its original order. For example, sequences at 1 and 3 out of 4 fragments
            // give [1, 3, 0, 2].
            for (int seq = 0, noSeq = 0, i = 0; i < frags.length; i++) {
                if (sequenceIndices.get(i)) {
                    fragQueue[seq++] = i;
                } else {
                    fragQueue[noSeq++ + sequenceCount] = i;
                }
            }

            for (int i = 0; i < fragQueue.length; i++) {
                Molecule sequence = frags[fragQueue[i]];
                // Each fragment's top-left corner is placed at (0, y), and the next row starts 2.1
                // below its bottom edge. A fragment 3 units tall placed at y = 0 sends the next
                // one to y = -5.1.
                DPoint3[] bounding = translateTo(sequence, new DPoint3(0, y, 0));
                y = bounding[0].y - SEQUENCE_FRAGMENT_SPACING;
            }

            setAtomLocationsAndWedges(mol, atoms, bonds);

            return true;
        }

        return false;
    }

    private boolean noWedgeBetweenSgroups(Molecule mol) {
        for (MolBond bond: mol.bonds()) {
            // Only the wedge bits are tested. A wedge whose two atoms have different attach-parent
            // S-groups stops the fragment from being sequence-cleaned.
            int stereoFlags = bond.getFlags() & MolBond.STEREO1_MASK; // wedge flag bits
            if (stereoFlags != 0 && bond.getAtom1().getAttachParentSgroup() != bond.getAtom2().getAttachParentSgroup()) {
                return false;
            }
        }
        return true;
    }

    private void setAtomLocationsAndWedges(Molecule mol, MolAtom[] atoms, MolBond[] bonds) {
        for (int i = 0; i < atoms.length; i++) {
            mol.getAtom(i).setLocation(atoms[i].getLocation());
        }

        for (int i = 0; i < bonds.length; i++) {
            mol.getBond(i).setFlags(bonds[i].getFlags());
        }
    }

    private void removeBentBonds(Molecule molecule) {
        java.util.List<MolBond> toDel = new LinkedList<MolBond>();
        for (int i = 0; i < molecule.getBondCount(); i++) {
            MolBond cBond = molecule.getBond(i);

            if (cBond.getAtom1() instanceof SgroupAtom && cBond.getAtom2() instanceof SgroupAtom) {
                SgroupAtom sga1 = (SgroupAtom) cBond.getAtom1();
                SgroupAtom sga2 = (SgroupAtom) cBond.getAtom2();
                int ap1 = SuperatomSgroupUtil.getAttachmentPointOfCrossingBond(sga1.getSgroup(), cBond).getOrder();
                int ap2 = SuperatomSgroupUtil.getAttachmentPointOfCrossingBond(sga2.getSgroup(), cBond).getOrder();
                // A bond between two S-group atoms is dropped from the clone when either end's
                // crossing-bond attachment point has order above 2. Deleting after the scan keeps
                // the index loop from skipping bonds.
                if (ap1 > 2 || ap2 > 2) {
                    toDel.add(cBond);
                }
            }
        }

        for (MolBond b : toDel) {
            molecule.removeBond(b);
        }
    }

    // translates the molecule to the set location and returns its bounding box
    private DPoint3[] translateTo(Molecule sequence, DPoint3 location) {
        DPoint3[] bounding = sequence.getEnclosingCube();
        // Combines the minimum x with the maximum y of the enclosing cube. Since both points have
        // z = 0, the translation does not shift z.
        DPoint3 topLeft = new DPoint3(bounding[0].x, bounding[1].y, 0);
        DPoint3 translation = DPoint3.subtract(location, topLeft);

        CTransform3D t = new CTransform3D();
        t.setTranslation(translation);
        sequence.transform(t);

        bounding[0].add(translation);
        bounding[1].add(translation);
        return bounding;
    }

    // alter nucleic acid polymer spatial orientation when 3' is to the left / 5' is to the right
    private void arrangeNucleicAcidTerminals(Molecule mol) {
        MolAtom leftSideAtom = null;
        double smallestX = Double.MAX_VALUE;
        MolAtom rightSideAtom = null;
        double biggestX = -Double.MAX_VALUE;

        for (MolAtom atom : mol.getAtomArray()) {
            double currentX = atom.getX();
            // The comparisons are strict, so on ties the first atom found is kept. An empty
            // molecule leaves both sides null, and nothing rotates.
            if (currentX < smallestX) {
                leftSideAtom = atom;
                smallestX = currentX;
            }
            if (currentX > biggestX) {
                rightSideAtom = atom;
                biggestX = currentX;
            }
        }

        if (leftSideAtom instanceof SgroupAtom) {
            String subscript = ((SgroupAtom) leftSideAtom).getSgroup().getSubscript();
            if (subscript.equals("3'")) {
                rotate180(mol);
                // Returning here means a chain matching both checks is rotated only once.
                return;
            }
        }
        if (rightSideAtom instanceof SgroupAtom) {
            String subscript = ((SgroupAtom) rightSideAtom).getSgroup().getSubscript();
            if (subscript.equals("5'")) {
                rotate180(mol);
            }
        }
    }

    private void rotate180(Molecule mol) {
        CTransform3D cTransform3D = new CTransform3D();
        // A half turn about the z axis flips both x and y, which swaps the left and right ends.
        cTransform3D.setRotation(0, 0, 1, Math.PI);
        mol.transform(cTransform3D);
    }

    // correct reaction arrow inclination less than 10 degrees
    private void correctReactionArrow(RxnMolecule rxnMolecule) {
        DPoint3[] arrow = rxnMolecule.getReactionArrow();
        DPoint3 leftEnd = arrow[0];
        DPoint3 rightEnd = arrow[1];

        double x = Math.abs(rightEnd.x - leftEnd.x);
        double y = Math.abs(rightEnd.y - leftEnd.y);
        double atan = Math.atan(y / x);

        // Math.PI / 18 is 10 degrees. Arrows tilted less than that, but not nearly flat, are made
        // horizontal by giving the right end the left end's y. Vertical arrows (x = 0) give atan
        // of infinity, and zero-length arrows give NaN, so neither one changes.
        if (Math.abs(atan) < Math.PI / 18.0 && Math.abs(atan) > 0.001) {
            arrow[1] = new DPoint3(rightEnd.x, leftEnd.y, 0);
            rxnMolecule.setReactionArrow(arrow);
        }
    }
}
