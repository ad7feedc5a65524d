package beldetia.calculations.clean.sequence;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.SelectionMolecule;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.AminoAcidSgroup;
import beldetia.struc.sgroup.AttachmentPoint;
import beldetia.struc.sgroup.SuperatomSgroup;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Sorts the parts of a molecule for the sequence cleaner: sequences (chains of residues joined
 * from attachment point 2 to attachment point 1), the chemical linkers that join the end of one
 * sequence to the start of the next, the caps hanging on single residues and the cap on the right
 * end of the last sequence. A residue is an amino acid S-group with attachment points 1 and 2.
 */
final class SequenceClassifier {

    private final List<List<SuperatomSgroup>> sequences = new ArrayList<>();

    /**
     * The linker after each sequence, null where the next sequence is not joined by one.
     */
    private final List<SelectionMolecule> chemLinkers = new ArrayList<>();

    private final Map<SuperatomSgroup, SelectionMolecule> caps = new IdentityHashMap<>();

    private SelectionMolecule rightCap;

    /**
     * The residue of each residue atom, superatoms included.
     */
    private final Map<MolAtom, SuperatomSgroup> residueOfAtom = new IdentityHashMap<>();

    /**
     * The part of each atom that belongs to no residue.
     */
    private final Map<MolAtom, SelectionMolecule> partOfAtom = new IdentityHashMap<>();

    SequenceClassifier(Molecule molecule) {
        List<SuperatomSgroup> residues = new ArrayList<>();
        for (Sgroup sg : molecule.getSgroupArray()) {
            if (sg instanceof AminoAcidSgroup && sg.getParentSgroup() == null
                    && ((AminoAcidSgroup) sg).getAttachmentPointOrders().contains(1)
                    && ((AminoAcidSgroup) sg).getAttachmentPointOrders().contains(2)) {
                residues.add((SuperatomSgroup) sg);
            }
        }
        if (residues.isEmpty()) {
            return;
        }
        for (SuperatomSgroup residue : residues) {
            residueOfAtom.put(residue.getSuperAtom(), residue);
            for (MolAtom atom : residue.getAtomArray()) {
                residueOfAtom.put(atom, residue);
            }
        }
        collectParts(molecule);
        orderSequences(collectChains(residues));
        collectCaps();
    }

    int getSequenceCount() {
        return sequences.size();
    }

    List<SuperatomSgroup> getSequence(int i) {
        return sequences.get(i);
    }

    /**
     * @return the linker between sequence i and i + 1, or null
     */
    SelectionMolecule getChemLinker(int i) {
        return i < chemLinkers.size() ? chemLinkers.get(i) : null;
    }

    /**
     * @return the cap on the given residue of the given sequence, or null
     */
    SelectionMolecule getCap(int sequenceIndex, int residueIndex) {
        return caps.get(sequences.get(sequenceIndex).get(residueIndex));
    }

    /**
     * @return the cap on the right end of the last sequence, or null
     */
    SelectionMolecule getRightCap() {
        return rightCap;
    }

    /**
     * @return the atom bonded to the residue through the given attachment point, or null if the
     * point is free
     */
    private static MolAtom across(SuperatomSgroup residue, int order) {
        AttachmentPoint ap = residue.getAttachmentPoint(order);
        if (ap == null || ap.isFree()) {
            return null;
        }
        MolBond bond = ap.getBond();
        MolAtom visible = SequenceCleanerUtil.getVisibleAtom(residue, order);
        if (bond.getAtom1() == visible || bond.getAtom2() == visible) {
            return bond.getOtherAtom(visible);
        }
        return residue.contains(bond.getAtom1()) ? bond.getAtom2() : bond.getAtom1();
    }

    private SuperatomSgroup next(SuperatomSgroup residue) {
        SuperatomSgroup next = residueOfAtom.get(across(residue, 2));
        return next != null && next != residue && residueOfAtom.get(across(next, 1)) == residue ? next : null;
    }

    private List<List<SuperatomSgroup>> collectChains(List<SuperatomSgroup> residues) {
        Set<SuperatomSgroup> hasPrevious = new HashSet<>();
        for (SuperatomSgroup residue : residues) {
            SuperatomSgroup next = next(residue);
            if (next != null) {
                hasPrevious.add(next);
            }
        }
        List<List<SuperatomSgroup>> chains = new ArrayList<>();
        Set<SuperatomSgroup> used = new HashSet<>();
        for (SuperatomSgroup residue : residues) {
            if (hasPrevious.contains(residue)) {
                continue;
            }
            List<SuperatomSgroup> chain = new ArrayList<>();
            for (SuperatomSgroup r = residue; r != null && used.add(r); r = next(r)) {
                chain.add(r);
            }
            chains.add(chain);
        }
        // a ring of residues has no residue without a predecessor: it starts at its first residue
        for (SuperatomSgroup residue : residues) {
            List<SuperatomSgroup> chain = new ArrayList<>();
            for (SuperatomSgroup r = residue; r != null && used.add(r); r = next(r)) {
                chain.add(r);
            }
            if (!chain.isEmpty()) {
                chains.add(chain);
            }
        }
        return chains;
    }

    /**
     * Splits the atoms outside the residues into connected parts.
     */
    private void collectParts(Molecule molecule) {
        for (int i = 0; i < molecule.getAtomCount(); i++) {
            MolAtom start = molecule.getAtom(i);
            if (residueOfAtom.containsKey(start) || partOfAtom.containsKey(start)) {
                continue;
            }
            SelectionMolecule part = new SelectionMolecule();
            List<MolAtom> atoms = new ArrayList<>();
            Deque<MolAtom> queue = new ArrayDeque<>();
            queue.add(start);
            partOfAtom.put(start, part);
            while (!queue.isEmpty()) {
                MolAtom atom = queue.poll();
                atoms.add(atom);
                for (MolAtom ligand : atom.getLigands()) {
                    if (!residueOfAtom.containsKey(ligand) && !partOfAtom.containsKey(ligand)) {
                        partOfAtom.put(ligand, part);
                        queue.add(ligand);
                    }
                }
            }
            for (MolAtom atom : atoms) {
                part.add(atom);
            }
            for (MolAtom atom : atoms) {
                for (int b = 0; b < atom.getBondCount(); b++) {
                    MolBond bond = atom.getBond(b);
                    if (bond.getAtom1() == atom && partOfAtom.get(bond.getAtom2()) == part) {
                        part.add(bond);
                    }
                }
            }
        }
    }

    /**
     * Puts the chains joined by linkers one after the other.
     */
    private void orderSequences(List<List<SuperatomSgroup>> chains) {
        Map<SelectionMolecule, List<SuperatomSgroup>> chainAfterPart = new HashMap<>();
        for (List<SuperatomSgroup> chain : chains) {
            SelectionMolecule left = partOfAtom.get(across(chain.get(0), 1));
            if (left != null) {
                chainAfterPart.put(left, chain);
            }
        }
        Set<List<SuperatomSgroup>> targets = new HashSet<>();
        for (List<SuperatomSgroup> chain : chains) {
            List<SuperatomSgroup> next = chainAfterPart.get(rightPart(chain));
            if (next != null && next != chain) {
                targets.add(next);
            }
        }
        Set<List<SuperatomSgroup>> placed = java.util.Collections.newSetFromMap(new IdentityHashMap<>());
        for (List<SuperatomSgroup> chain : chains) {
            if (targets.contains(chain)) {
                continue;
            }
            for (List<SuperatomSgroup> c = chain; c != null && placed.add(c); ) {
                sequences.add(c);
                SelectionMolecule right = rightPart(c);
                List<SuperatomSgroup> next = right == null ? null : chainAfterPart.get(right);
                if (next != null && next != c && !placed.contains(next)) {
                    chemLinkers.add(right);
                    c = next;
                } else {
                    chemLinkers.add(null);
                    c = null;
                }
            }
        }
    }

    private SelectionMolecule rightPart(List<SuperatomSgroup> chain) {
        return partOfAtom.get(across(chain.get(chain.size() - 1), 2));
    }

    private void collectCaps() {
        Set<SelectionMolecule> used = java.util.Collections.newSetFromMap(new IdentityHashMap<>());
        for (SelectionMolecule linker : chemLinkers) {
            if (linker != null) {
                used.add(linker);
            }
        }
        int last = sequences.size() - 1;
        if (last >= 0) {
            SelectionMolecule right = rightPart(sequences.get(last));
            if (right != null && used.add(right)) {
                rightCap = right;
            }
        }
        for (List<SuperatomSgroup> sequence : sequences) {
            for (SuperatomSgroup residue : sequence) {
                for (int order : residue.getAttachmentPointOrders()) {
                    SelectionMolecule part = partOfAtom.get(across(residue, order));
                    if (part != null && used.add(part)) {
                        SelectionMolecule cap = caps.get(residue);
                        if (cap == null) {
                            caps.put(residue, part);
                        } else {
                            cap.fuse(part);
                        }
                    }
                }
            }
        }
    }
}
