package beldetia.marvin.sketch.util.tool;

import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MObject;
import beldetia.struc.MSelectionDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.NoStructure;
import beldetia.struc.graphics.MAnalysisBox;
import beldetia.struc.graphics.MChemicalStruct;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Questions and small edits on the structures and selections of the sketcher. The questions on a
 * document read the selected flags of its atoms and objects.
 */
public final class MoleculeRelatedUtilities {

    private MoleculeRelatedUtilities() {
    }

    /**
     * @return a copy of the molecule with its document, or null for null
     */
    public static Molecule cloneMol(Molecule m) {
        return m == null ? null : m.cloneMoleculeWithDocument();
    }

    /**
     * @return a new empty selection for the document
     */
    public static MSelectionDocument createSelectionDoc(MDocument doc) {
        return new MSelectionDocument();
    }

    /**
     * Selects an atom: sets its flag and adds it to the selection structure.
     */
    public static void selectAtom(MolAtom atom, MoleculeGraph selection) {
        atom.setSelected(true);
        selection.add(atom);
    }

    /**
     * @return the smallest positive atom map number that no atom of the molecule has
     */
    public static int findFreeAtomMap(Molecule mol) {
        Set<Integer> used = new HashSet<>();
        MoleculeGraph g = mol.getGraphUnion();
        for (int i = 0; i < g.getAtomCount(); i++) {
            used.add(g.getAtom(i).getAtomMap());
        }
        int k = 1;
        while (used.contains(k)) {
            k++;
        }
        return k;
    }

    /**
     * @return the number of selected atoms plus the points of the selected graphical objects
     */
    public static int getSelectedPointCount(MSelectionDocument sel) {
        int n = sel.getMainMoleculeGraph().getAtomCount();
        for (MObject o : sel.getAllObjects()) {
            if (!(o instanceof MChemicalStruct)) {
                n += o.getPointCount();
            }
        }
        return n;
    }

    /**
     * @return the selected atoms bonded to atoms that are not selected: where the selection joins
     *         the rest of the structure
     */
    public static List<MolAtom> getStructureJoinAtoms(MSelectionDocument sel) {
        MoleculeGraph s = sel.getMainMoleculeGraph();
        List<MolAtom> l = new ArrayList<>();
        for (int i = 0; i < s.getAtomCount(); i++) {
            MolAtom a = s.getAtom(i);
            for (int j = 0; j < a.getBondCount(); j++) {
                if (!s.contains(a.getLigand(j))) {
                    l.add(a);
                    break;
                }
            }
        }
        return l;
    }

    /**
     * Puts the second atom at the given distance from the first, in the given direction of the
     * view (the rotated coordinates).
     *
     * @param first the fixed atom
     * @param second the moved atom
     * @param length the distance
     * @param angle the direction in the view, in radians
     * @param transformations the view of the painter
     */
    public static void regularize(MolAtom first, MolAtom second, double length, double angle,
                                  MolPainterTransformations transformations) {
        DPoint3 p = first.getLocation();
        transformations.getViewTransform().transform(p);
        DPoint3 q = new DPoint3(p.x + length * Math.cos(angle), p.y + length * Math.sin(angle), p.z);
        transformations.getInvViewTransform().transform(q);
        second.setLocation(q);
    }

    private static List<MolAtom> atoms(MDocument doc) {
        List<MolAtom> l = new ArrayList<>();
        MoleculeGraph g = doc.getMainMoleculeGraph();
        if (g != null) {
            g = g.getGraphUnion();
            for (int i = 0; i < g.getAtomCount(); i++) {
                l.add(g.getAtom(i));
            }
        }
        return l;
    }

    /**
     * @return true if an atom or a graphical object of the document is selected
     */
    public static boolean hasSelection(MDocument doc) {
        for (MolAtom a : atoms(doc)) {
            if (a.isSelected()) {
                return true;
            }
        }
        for (MObject o : doc.getAllObjects()) {
            if (!(o instanceof MChemicalStruct) && o.isSelected()) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return true if a fragment of the document has both selected and unselected atoms
     */
    public static boolean hasPartialSelection(MDocument doc) {
        MoleculeGraph g = doc.getMainMoleculeGraph();
        if (g == null) {
            return false;
        }
        for (MoleculeGraph frag : g.getGraphUnion().findFrags(MoleculeGraph.class)) {
            boolean sel = false;
            boolean unsel = false;
            for (int i = 0; i < frag.getAtomCount(); i++) {
                if (frag.getAtom(i).isSelected()) {
                    sel = true;
                } else {
                    unsel = true;
                }
            }
            if (sel && unsel) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return true if a selected atom of the document is a pseudo atom
     */
    public static boolean hasPseudoAtomSelection(MDocument doc) {
        for (MolAtom a : atoms(doc)) {
            if (a.isSelected() && a.isPseudo()) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return true if a selected atom of the document has an alias
     */
    public static boolean hasAliasAtomSelection(MDocument doc) {
        for (MolAtom a : atoms(doc)) {
            String alias = a.getAliasstr();
            if (a.isSelected() && alias != null && !alias.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return true if a no-structure element of the document is selected
     */
    public static boolean hasNoStructureSelection(MDocument doc) {
        for (NoStructure ns : NoStructure.getAllFromDocument(doc)) {
            if (ns.isSelected()) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return true if the document holds a no-structure element
     */
    public static boolean containsNoStructureElement(MDocument doc) {
        return !NoStructure.getAllFromDocument(doc).isEmpty();
    }

    /**
     * @return true if the document holds an analysis box
     */
    public static boolean hasAnalysisBox(MDocument doc) {
        for (MObject o : doc.getAllObjects()) {
            if (o instanceof MAnalysisBox) {
                return true;
            }
        }
        return false;
    }
}
