/*
 * Runs a partial 2D clean of a molecule graph that keeps part of its existing layout. The
 * constructor picks one of three modes: template molecules, a template graph with an atom map, or
 * a set of fixed atom indexes. clean() dispatches to the matching partialClean, which hands the
 * work to a new Clean2D carrying the optional atom-change listener. For a Molecule with expanded
 * S-groups, the groups are contracted for the duration and expanded again in a finally block.
 */
package beldetia.calculations.clean;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.SelectionMolecule;
import beldetia.struc.Sgroup;

/**
 * Cleans a molecule by a specific 2D template.
 */
class TemplateBasedCleaner2D extends Cleaner2D {
    /**
     * May be null; it is passed to each Clean2D created here.
     */
    protected AtomChangeEventListener listener;

    private Molecule[] templates;

    private MoleculeGraph template;

    private int[] fixed;

    private int[] map;

    TemplateBasedCleaner2D(MoleculeGraph mg, Molecule[] template) {
        super(mg);
        this.templates = template;
    }

    TemplateBasedCleaner2D(MoleculeGraph mg, MoleculeGraph template, int[] map) {
        super(mg);
        this.template = template;
        this.map = map;
    }

    TemplateBasedCleaner2D(MoleculeGraph mol, int[] fixed) {
        super(mol);
        this.fixed = fixed;
    }

    void setAtomChangeEventListener(AtomChangeEventListener listener) {
        this.listener = listener;
    }

    /**
     * The map mode takes precedence over fixed indexes; when neither is set, the template array is
     * used, even if it is null.
     */
    @Override
    public boolean clean() {
        if (map != null) {
            return partialClean(template, map);
        } else if (fixed != null) {
            return partialClean(fixed);
        } else {
            return partialClean(templates);
        }
    }

    /**
     * partial clean using the given template molecules.
     */
    private boolean partialClean(Molecule[] templates) {
        // Only Molecule instances are handled in template-array mode; any other graph returns
        // false without changes.
        if (moleculeGraph instanceof Molecule) {
            final Molecule molecule = (Molecule)moleculeGraph;
            final boolean expandedSgroups = areSgroupsExpanded(molecule);
            if (expandedSgroups) {
                molecule.setGUIContracted(true);
            }
            try {
                final Sgroup[] sgroupsToClean = getContractedSgroups(molecule);
                final Clean2D clean2D = new Clean2D();
                clean2D.setAtomChangeEventListener(listener);
                // Clean2D reports success with a return value of 0.
                final boolean success = clean2D.partialClean(molecule, options, templates) == 0;
                if (success) {
                    postClean(molecule, clean2D.getSequenceRowLength());
                }
                // The S-groups collected before the clean are processed whether or not the clean
                // succeeded.
                cleanSgroups(sgroupsToClean);
                return success;
            } finally {
                if (expandedSgroups) {
                    molecule.setGUIContracted(false);
                }
            }
        }
        return false;
    }

    /**
     * partial clean using a clean MoleculeGraph instance as template and coordinate source
     * instead of a Molecule array
     */
    private boolean partialClean(MoleculeGraph template, int[] map) {
        final Clean2D clean2D = new Clean2D();
        clean2D.setAtomChangeEventListener(listener);
        return clean2D.partialClean(moleculeGraph, options, template, map) == 0;
    }

    private boolean partialClean(int[] fixed) {
        if (moleculeGraph instanceof Molecule) {
            return partialCleanMolecule((Molecule)moleculeGraph, fixed);
        } else if (moleculeGraph instanceof MoleculeGraph) {
            return partialCleanMolGraph(moleculeGraph, fixed);
        }
        return false;
    }

    /**
     * Fixed indexes refer to the expanded atom order, so the atom array is taken before
     * contracting and each atom is looked up again afterwards. For example, with fixed {0, 5}
     * where atom 5 is hidden by contraction, indexOf returns -1, that entry is dropped, and fixed
     * becomes the single contracted index of atom 0.
     */
    private boolean partialCleanMolecule(Molecule mg, int[] fixed) {
        final boolean expandedSgroups = areSgroupsExpanded(mg);
        if (expandedSgroups) {
            MolAtom[] originalOrder = mg.getAtomArray();
            mg.setGUIContracted(true);
            int l = fixed.length;
            int n = 0;
            int[] tmp = new int[l];
            for (int i = 0; i < l; ++i) {
                int fidx = fixed[i];
                MolAtom a = originalOrder[fidx];
                int contractedIdx = mg.indexOf(a);
                if (contractedIdx >= 0) {
                    tmp[n++] = contractedIdx;
                }
            }
            fixed = new int[n];
            System.arraycopy(tmp, 0, fixed, 0, n);
        }
        try {
            return partialCleanMolGraph(mg, fixed);
        } finally {
            if (expandedSgroups) {
                mg.setGUIContracted(false);
            }
        }
    }

    /**
     * Whole-molecule cleaning is not offered by this cleaner; it always reports false.
     */
    @Override
    protected boolean cleanMol(Molecule molecule) {
        return false;
    }

    @Override
    protected boolean cleanSelectionMol(final SelectionMolecule selectionMolecule) {
        return false;
    }
}
