package beldetia.calculations.cip;

import beldetia.common.util.ArrayTools;
import beldetia.common.util.DoubleVector;
import beldetia.common.util.IntVector;
import beldetia.struc.MolAtom;
import beldetia.struc.MoleculeGraph;

import java.util.ArrayList;

/**
 * Represents the molecule for the digraph. The representation can contain phantom atoms pointed from the real atoms.
 */
final class DigraphMolecule {

    private final MoleculeGraph molecule;
    /**
     * For each real atom, the indexes of the phantom atoms attached to it. Phantom indexes start
     * at molecule.getAtomCount(). Set by build(), and EMPTY_ARRAY when the atom has none.
     */
    private final int[][] ligandIndexes;
    /**
     * Phantom atoms pointed from the real atoms.
     */
    private CIPObject[] phantomAtoms;
    /**
     * The original atom indexes belong to this phantom atom index, or -1 if the phantom atom is not pointed from a real atom.
     */
    private int[] originalAtomIndexes;

    /**
     * Shared instance handed out for atoms without phantom atoms and for phantom atoms themselves,
     * so callers must not write into it.
     */
    private static final int[] EMPTY_ARRAY = new int[0];

    /**
     * The builder for the molecule
     */
    public static class DigraphMoleculeBuilder {
        private final DoubleVector[] weights;
        private final IntVector[] originalAtomIndexes;
        private final DigraphMolecule digraphMolecule;

        private DigraphMoleculeBuilder(MoleculeGraph molecule) {
            digraphMolecule = new DigraphMolecule(molecule);
            weights = new DoubleVector[molecule.getAtomCount()];
            originalAtomIndexes = new IntVector[molecule.getAtomCount()];
        }

        /**
         * Add phantom atom to the molecule.
         *
         * @param ligandIndex the index of the atom to attach the phantom atom.
         * @param originalAtomIndex the original atom index of the phantom atom, or -1
         * @param weight the initial weight of the phantom atom
         */
        public void addPhantomAtom(int ligandIndex, int originalAtomIndex, double weight) {
            // Both vectors are created together, so for a given atom they are either both null or
            // both set and of equal length. build() relies on this pairing.
            if(weights[ligandIndex] == null) {
                weights[ligandIndex] = new DoubleVector();
                originalAtomIndexes[ligandIndex] = new IntVector();
            }
            weights[ligandIndex].add(weight);
            originalAtomIndexes[ligandIndex].add(originalAtomIndex);
        }

        public void addPhantomAtom(int ligandIndex, double weight) {
            addPhantomAtom(ligandIndex, -1, weight);
        }

        /**
         * Discards every phantom atom queued so far for this atom. It only has an effect if called
         * before build().
         */
        public void removeConnectedPhantomAtoms(int atomIndex) {
            weights[atomIndex] = null;
            originalAtomIndexes[atomIndex] = null;
        }

        public DigraphMolecule build() {
            ArrayList<CIPObject> phantomAtomList = new ArrayList<>();
            IntVector originalAtomIndexList = new IntVector();
            for (int i = 0; i < weights.length; i++) {
                // Phantom atoms are numbered after all real atoms, grouped by owning atom in index
                // order. Example: with 5 atoms, two phantoms on atom 0 get 5 and 6, and one
                // phantom on atom 2 gets 7.
                int previousSize = digraphMolecule.molecule.getAtomCount() + phantomAtomList.size();

                // Appended in the same atom order as phantomAtomList, so position k in both lists
                // describes phantom atom getAtomCount()+k.
                if (originalAtomIndexes[i] != null) {
                    originalAtomIndexList.addAll(originalAtomIndexes[i]);
                }

                if(weights[i] != null) {
                    digraphMolecule.ligandIndexes[i] = new int[weights[i].size()];

                    for (int j = 0; j < digraphMolecule.ligandIndexes[i].length; j++) {
                        CIPObject object = new CIPObject(previousSize + j);
                        object.setWeight(weights[i].get(j));
                        object.setPhantom(true);
                        phantomAtomList.add(object);

                        digraphMolecule.ligandIndexes[i][j] = previousSize + j;
                    }
                } else {
                    digraphMolecule.ligandIndexes[i] = EMPTY_ARRAY;
                }
            }
            digraphMolecule.phantomAtoms = new CIPObject[phantomAtomList.size()];
            phantomAtomList.toArray(digraphMolecule.phantomAtoms);
            digraphMolecule.originalAtomIndexes = originalAtomIndexList.toArray();
            return digraphMolecule;
        }
    }

    private DigraphMolecule(MoleculeGraph molecule) {
        this.molecule = molecule;
        ligandIndexes = new int[molecule.getAtomCount()][];
    }

    /**
     * Create a new builder for the given molecule
     * @param molecule the molecule
     * @return The builder
     */
    public static DigraphMoleculeBuilder builder(MoleculeGraph molecule) {
        return new DigraphMoleculeBuilder(molecule);
    }

    /**
     * A concatenated result of the real ligands and the phantom atom indexes.
     *
     * @param atomIndex the index of the atom to check the ligands
     * @return The indexes of the ligands
     */
    public int[] getLigands(int atomIndex) {
        // Phantom atoms are leaves and have no ligands.
        if(atomIndex >= molecule.getAtomCount()) {  //phantom atom
            return EMPTY_ARRAY;
        }
        // Real neighbours come first, then the phantom atoms attached to this atom.
        return ArrayTools.concat(molecule.getCtab()[atomIndex], ligandIndexes[atomIndex]);
    }

    /**
     * Get the object representation of an atom in the molecule.
     *
     * @param atomIndex the atom to create the representation
     * @return Object representation of the atom at the given index.
     */
    public CIPObject getObject(int atomIndex) {
        if(atomIndex >= molecule.getAtomCount()) {
            // A phantom atom returns its stored instance, while a real atom gets a fresh object on
            // every call.
            return phantomAtoms[atomIndex - molecule.getAtomCount()];
        } else {
            CIPObject object = new CIPObject(atomIndex);
            MolAtom atom = this.molecule.getAtom(atomIndex);
            // For a real atom the weight is its atomic number. A phantom atom's weight is the
            // value passed to addPhantomAtom.
            object.setWeight(atom.getAtno());
            object.setMassNo(atom.getMassno());
            object.setHydrogenCount(this.getHydrogenCount(atom));

            return object;
        }
    }

    private int getHydrogenCount(MolAtom atom) {
        int h = atom.getImplicitHcount();

        for(MolAtom ligand : atom.getLigands()) {
            // Counts only explicit hydrogens with mass number 0. Isotope-labelled hydrogens are
            // not added to the count.
            if(ligand.getAtno() == 1 && ligand.getMassno() == 0) {
                h++;
            }
        }

        return h;
    }

    public int getOriginalAtomIndex(int atomIndex) {
        // Real atoms have no original index. A phantom atom added without one also yields -1.
        if(atomIndex < molecule.getAtomCount()) {
            return -1;
        }

        return originalAtomIndexes[atomIndex - molecule.getAtomCount()];
    }
}
