/*
 * Records pending atom selection changes and later writes them into a molecule. selectAtom stores
 * either a choice for all atoms or single indices in two lists, and an index is never kept in both
 * lists. apply then writes them through the overridable apply(mol, k, v) in a fixed order: the
 * all-atoms choice first, then selections, then unselections.
 */
package beldetia.marvin.common;

import beldetia.common.util.IntVector;
import beldetia.struc.MoleculeGraph;

public class AtomSelectionHandler {
    public static final int ALL = -2;

    private static final int ALL_SELECT = 1;
    private static final int ALL_UNSELECT = 2;

    private IntVector selection = null;
    private IntVector unselection = null;
    private int allOption = 0;

    public final void selectAtom(int atom, boolean v) {
        IntVector sel = selection;
        IntVector unsel = unselection;

        if (atom == ALL) {
            selection = null;
            unselection = null;
            allOption = v ? ALL_SELECT : ALL_UNSELECT;
        } else if (v) { // select
            // Under a pending select-all the index is not stored, since apply already selects
            // every atom. It is still taken off the unselect list, so an earlier unselect no
            // longer overrides it.
            if (allOption != ALL_SELECT) {
                if (sel == null) {
                    selection = sel = new IntVector();
                }

                int i = sel.indexOf(atom);

                if (i < 0) {
                    sel.add(atom);
                }
            }

            if (unsel != null) {
                int i = unsel.indexOf(atom);

                if (i >= 0) {
                    unsel.remove(i);

                    // Empty lists are set back to null, so apply can skip them with its null
                    // check.
                    if (unsel.isEmpty()) {
                        unselection = null;
                    }
                }
            }
        } else {
            if (allOption != ALL_UNSELECT) {
                if (unsel == null) {
                    unselection = unsel = new IntVector();
                }

                int i = unsel.indexOf(atom);

                if (i < 0) {
                    unsel.add(atom);
                }
            }

            if (sel != null) {
                int i = sel.indexOf(atom);

                if (i >= 0) {
                    sel.remove(i);

                    if (sel.isEmpty()) {
                        selection = null;
                    }
                }
            }
        }
    }

    /**
     * Example: selectAtom(ALL, true) then selectAtom(3, false) leaves allOption at ALL_SELECT and
     * unselection as [3]. apply selects every atom of the graph union, then clears atom 3.
     */
    public final void apply(MoleculeGraph molecule) {
        int na = molecule.getGraphUnion().getAtomCount();
        IntVector sel = selection;
        IntVector unsel = unselection;

        if (allOption != 0) {
            boolean v = (allOption == ALL_SELECT);

            for (int k = 0; k < na; k++) {
                apply(molecule.getGraphUnion(), k, v);
            }
        }

        if (sel != null) {
            for (int i = 0; i < sel.size(); i++) {
                int k = sel.get(i);

                apply(molecule.getGraphUnion(), k, true);
            }
        }

        if (unsel != null) {
            for (int i = 0; i < unsel.size(); i++) {
                int k = unsel.get(i);

                apply(molecule.getGraphUnion(), k, false);
            }
        }
    }

    public void apply(MoleculeGraph mol, int k, boolean v) {
        mol.getAtom(k).setSelected(v);
    }
}
