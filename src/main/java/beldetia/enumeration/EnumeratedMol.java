package beldetia.enumeration;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

/**
 * An enumerated structure together with the map of its atoms to the root atoms of the structure
 * it was enumerated from. The map works through an atom property set by
 * {@link #prepareMolForIndexMapCalculation(Molecule)} on the source structure, which the
 * enumerated copies of its atoms keep.
 */
public class EnumeratedMol {

    private static final String ORIG_ROOT_INDEX = "EnumeratedMol.origRootIndex";

    private final Molecule mol;

    public EnumeratedMol(Molecule mol) {
        this.mol = mol;
    }

    public Molecule getMol() {
        return mol;
    }

    /**
     * Marks each root atom of the structure with its index, before enumeration.
     */
    public static void prepareMolForIndexMapCalculation(Molecule mol) {
        Molecule root = mol instanceof RgMolecule rg ? rg.getRoot() : mol;
        for (int i = 0; i < root.getAtomCount(); i++) {
            root.getAtom(i).putProperty(ORIG_ROOT_INDEX, i);
        }
    }

    /**
     * @return for each atom of the enumerated structure the index of the root atom it comes from,
     * or -1 for atoms that came from elsewhere (R-group members)
     */
    public int[] getEnumToOrigRootIndexMap() {
        Molecule m = mol instanceof RgMolecule rg ? rg.getRoot() : mol;
        int[] map = new int[m.getAtomCount()];
        for (int i = 0; i < map.length; i++) {
            MolAtom a = m.getAtom(i);
            Object index = a.getProperty(ORIG_ROOT_INDEX);
            map[i] = index instanceof Integer n ? n : -1;
        }
        return map;
    }
}
