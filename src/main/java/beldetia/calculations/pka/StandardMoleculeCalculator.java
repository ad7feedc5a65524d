package beldetia.calculations.pka;

import beldetia.calculations.hydrogenize.Hydrogenize;
import beldetia.marvin.calculations.TautomerizationPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Brings a molecule to the standard form the pKa and logP engines work on: a copy with implicit
 * hydrogens (optionally), the largest fragment only (unless more fragments are allowed), the
 * canonical tautomer (when a tautomerization plugin is given) and aromatic bonds. It remembers
 * which atom of the standard molecule each input atom became.
 */
public class StandardMoleculeCalculator {

    /**
     * Settings of the standardization.
     */
    public static class Builder {

        private boolean implicitizeHs = false;
        private boolean multiFragmentAllowed = true;
        private TautomerizationPlugin standardizationPlugin = null;

        public Builder setImplicitizeHs(boolean implicitizeHs) {
            this.implicitizeHs = implicitizeHs;
            return this;
        }

        public Builder setMultiFragmentAllowed(boolean multiFragmentAllowed) {
            this.multiFragmentAllowed = multiFragmentAllowed;
            return this;
        }

        /**
         * @param plugin the plugin whose first structure replaces the molecule, or null
         */
        public Builder setStandardizationPlugin(TautomerizationPlugin plugin) {
            this.standardizationPlugin = plugin;
            return this;
        }

        public StandardMoleculeCalculator build() {
            return new StandardMoleculeCalculator(this);
        }
    }

    private final boolean implicitizeHs;
    private final boolean multiFragmentAllowed;
    private final TautomerizationPlugin plugin;
    private Molecule original;
    private int[] modifiedIndex = new int[0];

    public static Builder getBuilder() {
        return new Builder();
    }

    StandardMoleculeCalculator(Builder builder) {
        implicitizeHs = builder.implicitizeHs;
        multiFragmentAllowed = builder.multiFragmentAllowed;
        plugin = builder.standardizationPlugin;
    }

    /**
     * @return the standard form of the molecule; the input is not changed
     * @throws IllegalArgumentException if the standardization plugin fails
     */
    public Molecule calculate(Molecule molecule) {
        original = molecule;
        Molecule m = molecule.cloneMolecule();
        MolAtom[] copies = m.getAtomArray().clone();
        if (implicitizeHs) {
            Hydrogenize.convertExplicitHToImplicit(m);
        }
        if (!multiFragmentAllowed && m.getFragCount(MoleculeGraph.FRAG_BASIC) > 1) {
            m = largestFragment(m);
        }
        if (plugin != null) {
            try {
                plugin.setMolecule(m);
                plugin.run();
                Molecule t = plugin.getStructure(0);
                if (t != null && t.getAtomCount() == m.getAtomCount()) {
                    MolAtom[] before = m.getAtomArray();
                    MolAtom[] after = t.getAtomArray();
                    for (int i = 0; i < copies.length; i++) {
                        for (int j = 0; j < before.length; j++) {
                            if (copies[i] == before[j]) {
                                copies[i] = after[j];
                                break;
                            }
                        }
                    }
                    m = t;
                }
            } catch (PluginException e) {
                throw new IllegalArgumentException(e.getMessage(), e);
            }
        }
        m.aromatize();
        Map<MolAtom, Integer> index = new IdentityHashMap<>();
        for (int i = 0; i < m.getAtomCount(); i++) {
            index.put(m.getAtom(i), i);
        }
        modifiedIndex = new int[copies.length];
        for (int i = 0; i < copies.length; i++) {
            Integer k = index.get(copies[i]);
            modifiedIndex[i] = k != null ? k : -1;
        }
        return m;
    }

    /** @return the input molecule of the last calculation */
    public Molecule getOriginal() {
        return original;
    }

    /**
     * @param index an atom index of the input molecule
     * @return the index of that atom in the standard molecule, -1 if it has none there
     */
    public int getModifiedIndex(int index) {
        return index >= 0 && index < modifiedIndex.length ? modifiedIndex[index] : -1;
    }

    private static Molecule largestFragment(Molecule m) {
        Molecule[] frags = m.findFrags(Molecule.class, MoleculeGraph.FRAG_BASIC);
        Molecule largest = frags[0];
        for (Molecule f : frags) {
            if (f.getAtomCount() > largest.getAtomCount()) {
                largest = f;
            }
        }
        return largest;
    }
}
