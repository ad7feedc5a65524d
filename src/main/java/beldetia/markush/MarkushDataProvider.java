/*
 * Holds the original and standardized Markush molecules for one calculation. Static helpers read
 * per-atom properties stored on structure atoms: the atom indices in the Markush and in the
 * standardized Markush, the feature an attachment atom stands for, and a three-valued hydrogen
 * test. The index lookups cast the stored property straight to an Integer and unbox it, so every
 * atom passed in must carry that property.
 */
package beldetia.markush;

import beldetia.common.util.ArrayTools;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RgMolecule;

/**
 * Utility class for handling atom properties 
 * used by various algorithms.
 */

public class MarkushDataProvider {

    public static final String MARKUSH_ATOM_INDEX = "MARKUSH_ATOM_INDEX";

    public static final String STANDARDIZED_MARKUSH_ATOM_INDEX = "STANDARDIZED_MARKUSH_ATOM_INDEX";

    /**
     * Constant for marking Atoms.
     */
    public static final String MARKUSH_FEATURE = "MARKUSH_FEATURE";

    public static final String IS_H = "IS_H";

    public static enum IsHAtom { NO, YES, MAYBE }

    private Molecule markush = null;
    private RgMolecule standardizedMarkush = null;

    /**
     * Instances can only be created within this package.
     */
    MarkushDataProvider(Molecule markush, RgMolecule standardizedMarkush) {
        this.markush = markush;
        this.standardizedMarkush = standardizedMarkush;
    }

    public Molecule getMarkush() {
        return markush;
    }

    public RgMolecule getStandardizedMarkush() {
        return standardizedMarkush;
    }

    public static int[] getAtomIndexMap(MoleculeGraph structure) {
        return getAtomIndexMap(structure, MARKUSH_ATOM_INDEX);
    }

    public static int[] getStandardizedAtomIndexMap(MoleculeGraph structure) {
        return getAtomIndexMap(structure, STANDARDIZED_MARKUSH_ATOM_INDEX);
    }

    /**
     * map[i] is the index stored on atom i under prop, so the map follows the structure's atom
     * order.
     */
    private static int[] getAtomIndexMap(MoleculeGraph structure, String prop) {
        int[] map = new int[structure.getAtomCount()];
        for (int i = 0; i < map.length; i++) {
            map[i] = (Integer) structure.getAtom(i).getProperty(prop);
        }
        return map;
    }

    public static int getMarkushAtomIndex(MolAtom atom) {
        return (Integer) atom.getProperty(MARKUSH_ATOM_INDEX);
    }

    public static int getStandardizedMarkushAtomIndex(MolAtom atom) {
        return (Integer) atom.getProperty(STANDARDIZED_MARKUSH_ATOM_INDEX);
    }

    /**
     * Returns the feature the attachment represents
     *
     */
    public static MarkushFeature getMarkushFeature(MolAtom attachment) {
        return (MarkushFeature) attachment.getProperty(MARKUSH_FEATURE);
    }

    /**
     * Gives a three-valued answer. For atno 1 the answer is YES only when the mass number is 0,
     * otherwise NO. For atno 128 the atom's list decides: {1} gives YES, {1, 6} gives MAYBE, and
     * {6} gives NO. For atno 138 the stored IS_H property is used, or NO if it is absent. Every
     * other atno gives NO.
     */
    public static IsHAtom isHAtom(MolAtom atom) {
        int atno = atom.getAtno();
        switch (atno) {
        case 1:
            return atom.getMassno() == 0 ? IsHAtom.YES : IsHAtom.NO;
        case 128:
            int[] list = atom.getList();
            return ArrayTools.contains(list, 1) ? (list.length > 1 ? IsHAtom.MAYBE : IsHAtom.YES) : IsHAtom.NO;
        case 134:
            return IsHAtom.NO;
        case 136:
            return IsHAtom.NO;
        case 138:
            IsHAtom isH = (IsHAtom) atom.getProperty(IS_H);
            return isH != null ? isH : IsHAtom.NO;
        }
        return IsHAtom.NO;
    }

}
