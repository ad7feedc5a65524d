/*
 * Wraps a molecule graph to tell whether it is a lone atom, a lone simple bond or holds aromatic
 * bonds, and which atoms it shares with another wrapped molecule. R-group molecules are judged by
 * their root, and only when they have no R-groups; reaction molecules never count as an atom or a
 * bond. Atom-level checks go through a MoleculeEditorToolkit built on the same graph.
 */
package com.beldetia.marvin.editor.model;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RgMolecule;
import beldetia.struc.RxnMolecule;

import com.beldetia.marvin.editor.model.chemistry.Chemical;
import com.beldetia.marvin.editor.model.toolkit.AtomEditorToolkit;
import com.beldetia.marvin.editor.model.toolkit.MoleculeEditorToolkit;

import java.util.ArrayList;
import java.util.List;

public class MoleculeWrapper implements Chemical {

    private final MoleculeGraph molecule;
    private final MoleculeEditorToolkit editorToolkit;

    public MoleculeWrapper(final MoleculeGraph molecule) {
        this.molecule = molecule;
        this.editorToolkit = new MoleculeEditorToolkit(molecule);
    }

    public List<AtomWrapper> getAtoms() {
        List<AtomWrapper> atoms = new ArrayList<>();
        for (MolAtom atom : molecule.getAtomArray()) {
            atoms.add(new AtomWrapper(atom));
        }
        return atoms;
    }

    public boolean contains(AtomWrapper atom) {
        return molecule.contains(atom.getAtom());
    }

    @Override
    public boolean isAromatic() {
        // Scans the graph union rather than the molecule itself; the first aromatic bond ends the
        // scan, and a graph with no bonds gives false.
        MoleculeGraph graphUnion = molecule.getGraphUnion();
        for (int bondIndex = 0; bondIndex < graphUnion.getBondCount(); bondIndex++) {
            final MolBond bond = graphUnion.getBond(bondIndex);
            // bond type 4: aromatic bond
            if (bond.getType() == MolBond.AROMATIC) {
                return true;
            }
        }
        return false;
    }

    public boolean isAtom() {
        // An R-group molecule counts as an atom only when it has no R-group definitions and its
        // root, wrapped and checked again by these rules, has exactly one atom.
        if (molecule instanceof RgMolecule) {
            RgMolecule molecule = (RgMolecule) this.molecule;
            MoleculeWrapper wrappedRoot = new MoleculeWrapper(molecule.getRoot());
            return molecule.getRgroupCount() == 0 && wrappedRoot.isAtom();
        }
        if (molecule instanceof RxnMolecule) {
            return false;
        }
        return molecule.getAtomCount() == 1;
    }

    public boolean isSimpleBond() {
        if (molecule instanceof RgMolecule) {
            RgMolecule molecule = (RgMolecule) this.molecule;
            MoleculeWrapper wrappedRoot = new MoleculeWrapper(molecule.getRoot());
            return molecule.getRgroupCount() == 0 && wrappedRoot.isSimpleBond();
        }
        if (molecule instanceof RxnMolecule) {
            return false;
        }
        // Only a single bond qualifies: with zero atoms it is accepted outright, with two atoms it
        // must pass isFlyingBond, and any other atom count gives false.
        if (molecule.getBondCount() == 1) {
            if (molecule.getAtomCount() == 0) {
                return true;
            } else if (molecule.getAtomCount() == 2) {
                final MolAtom atom1 = molecule.getAtom(0);
                final MolAtom atom2 = molecule.getAtom(1);
                return isFlyingBond(atom1, atom2);
            }
        }
        return false;
    }

    /**
     * Puts newAtom at oldAtom's index; does nothing when oldAtom is absent or newAtom is already
     * present, so the molecule never holds newAtom twice.
     */
    public static void replaceAtom(MolAtom oldAtom, MolAtom newAtom, MoleculeGraph molecule) {
        int index = molecule.indexOf(oldAtom);
        if (index >= 0 && !molecule.contains(newAtom)) {
            molecule.setAtom(index, newAtom);
        }
    }

    /**
     * Throws IllegalArgumentException when the atom is not in the graph union of the wrapped
     * molecule.
     */
    private AtomEditorToolkit getAtomEditorToolkit(MolAtom atom) {
        return editorToolkit.getAtomEditorToolkit(atom);
    }

    public boolean isReplaceableBy(MolAtom hostAtom, MolAtom guestAtom) {
        AtomEditorToolkit toolkit = getAtomEditorToolkit(hostAtom);
        return toolkit.isReplaceableBy(guestAtom);
    }

    public boolean thereIsNoFreeAttachmentPoints(MolAtom hostAtom) {
        AtomEditorToolkit toolkit = getAtomEditorToolkit(hostAtom);
        return toolkit.thereIsNoFreeAttachmentPoints();
    }

    /**
     * Returns the atoms of other that this molecule also holds, in other's atom order; an empty
     * list means the two share no atoms.
     */
    public List<AtomWrapper> intersect(MoleculeWrapper other) {
        final List<AtomWrapper> intersection = new ArrayList<>();
        for (AtomWrapper atom : other.getAtoms()) {
            if (this.contains(atom)) {
                intersection.add(atom);
            }
        }
        return intersection;
    }

    /**
     * Returns whether the given two atoms are {@link MolBond flying bond}.
     *
     * @param atom1 the first atom of the given bond
     * @param atom2 the second atom of the given bond
     * @return {@link Boolean} true if is a {@link MolBond flying bond},
     * {@link Boolean} false otherwise.
     */
    private boolean isFlyingBond(MolAtom atom1, MolAtom atom2) {
        final int atomNo1 = atom1.getAtno();
        final int atomNo2 = atom2.getAtno();

        final MolAtom[] atoms = new MolAtom[]{atom1, atom2};
        boolean hasImplicitH = false;
        boolean hasQueryProperties = false;
        for (MolAtom atom : atoms) {
            if (atom.getImplicitHcount() > 0) {
                hasImplicitH = true;
            }
            if (atom.hasQProps()) {
                hasQueryProperties = true;
            }
        }

        // Both atoms must share an atomic number that is 0 or 6, and neither may have implicit
        // hydrogens or query properties; for example numbers 6 and 6 with no implicit H pass,
        // while 6 and 0 fail.
        if (atomNo1 == atomNo2 && (atomNo1 == 0 || atomNo1 == 6) && !hasImplicitH && !hasQueryProperties) {
            return true;
        }
        return false;
    }

}
