/*
 * Lays out molecule graphs in 2D through Clean2D. A result code of 0 means success, and only then
 * is the graph's dimension set. For a molecule, each contracted superatom sgroup is first cleaned
 * on its own graph, with temporary attachment points and marker atoms that are removed afterwards;
 * then the whole molecule is cleaned and post-processed. For a selection, the parents of its atoms
 * are fused into one graph, and the atoms outside the selection are passed as fixed to a partial
 * clean.
 */
package beldetia.calculations.clean;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.SelectionMolecule;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.Expandable;
import beldetia.struc.sgroup.SgroupAtom;
import beldetia.struc.sgroup.SuperatomSgroup;
import beldetia.struc.sgroup.SuperatomSgroupUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Molecule cleaning for 2D MolGraphs.
 */
class Cleaner2D extends AbstractCleaner {

    /**
     * Read only by the partial clean. When false, the option letter "f" is appended. Once set, it
     * cannot be cleared.
     */
    private boolean useStereoFromFlags;

    Cleaner2D(MoleculeGraph molGraph) {
        super(molGraph, 2);
    }

    void setUseStereoFromFlags() {
        this.useStereoFromFlags = true;
    }

    /**
     * A full clean with the options as given, ignoring the stereo flag setting. On failure, the
     * dimension is left unchanged.
     */
    @Override
    protected boolean cleanMolGraph(MoleculeGraph mg) {
        Clean2D c2d = new Clean2D();
        if (c2d.clean(mg, options) == 0) {
            mg.setDim(dimension);
            return true;
        }
        return false;
    }

    protected boolean partialCleanMolGraph(MoleculeGraph mg, int[] fixed) {
        Clean2D c2d = new Clean2D();
        // Example: options "2" with the flag unset become "2f"; with the flag set, "2" is passed
        // unchanged.
        String option = options + (useStereoFromFlags ? "" : "f");
        if (c2d.clean(mg, option, fixed) == 0) {
            mg.setDim(dimension);
            return true;
        }
        return false;
    }

    @Override
    protected boolean cleanMol(Molecule m) {
        // Expanded sgroups are switched to the contracted view for the clean. The finally block
        // switches them back even if cleaning throws. An already contracted molecule is left as it
        // is.
        boolean expandedSgroups = areSgroupsExpanded(m);
        if (expandedSgroups) {
            m.setGUIContracted(true);
        }
        try {
            // Null when there is no contracted expandable sgroup; cleanSgroups treats null as
            // empty.
            Sgroup[] contracted = getContractedSgroups(m);
            cleanSgroups(contracted); // ! only 2D
            // cleaning MolGraph
            boolean success = cleanMolGraph(m);
            if (success) {
                int lineLength = getSequenceRowLength(options);
                postClean(m, lineLength);
            }
            return success;
        } finally {
            if (expandedSgroups) {
                m.setGUIContracted(false);
            }
        }
    }

    /**
     * Only SuperatomSgroup entries are handled. Each bound attachment atom gets a temporary
     * attachment point if it has no free one, plus a bonded marker atom with atomic number 136 and
     * alias "attach". The exact sgroup graph is then cleaned, and every marker, bond and added
     * point is removed again. The clean's result is not checked.
     */
    protected void cleanSgroups(Sgroup[] sgroups) {
        int l = (sgroups == null ? 0 : sgroups.length);
        for (int i = 0; i < l; i++) {
            if (sgroups[i] instanceof SuperatomSgroup) {
                SuperatomSgroup sg = (SuperatomSgroup) sgroups[i];
                SelectionMolecule m = SuperatomSgroupUtil.getExactSgroupGraph(sg);

                MolAtom[] attach = sg.getBoundAttachAtoms();
                // Holds only the attachment-point orders added here, so existing points survive
                // the removal at the end.
                final Map<SuperatomSgroup, List<Integer>> addRemoveOrders = new HashMap<SuperatomSgroup, List<Integer>>();
                for (int j = 0; j < attach.length; j++) {
                    MolAtom a = attach[j];

                    addAttachmentPointInformations(sg, a, addRemoveOrders);

                    // temporary pseudo atom marking the attachment
                    MolAtom pseudo = new MolAtom(136);
                    pseudo.setAliasstr("attach");

                    final MolBond b = new MolBond(a, pseudo);

                    sg.add(pseudo);
                    sg.getParentMolecule().add(b);
                }

                cleanMolGraph(m);
                for (int j = 0; j < attach.length; j++) {
                    MolAtom a = attach[j];
                    for (int k = 0; k < a.getBondCount(); k++) {
                        MolAtom lig = a.getLigand(k);
                        // Matching both the atomic number and the alias finds the marker added
                        // above. Break removes only one marker per pass, matching the single
                        // marker added per attach atom.
                        if (lig.getAtno() == 136 && "attach".equals(lig.getAliasstr())) {
                            final MolBond b = a.getBond(k);
                            sg.getParentMolecule().removeBond(b);
                            sg.removeAtom(lig);
                            break;
                        }
                    }
                }

                removeAttachmentPointInformation(addRemoveOrders);
            }
        }
    }

    private void removeAttachmentPointInformation(final Map<SuperatomSgroup, List<Integer>> addRemoveOrders) {
        for (final Map.Entry<SuperatomSgroup, List<Integer>> groupAndAttachmentOrders : addRemoveOrders.entrySet()) {
            final SuperatomSgroup superatomSgroup = groupAndAttachmentOrders.getKey();
            final List<Integer> attachmentOrdersToRemove = groupAndAttachmentOrders.getValue();
            for (Integer integer : attachmentOrdersToRemove) {
                int order = integer.intValue();
                superatomSgroup.removeAttachmentPoint(order);
            }
        }
    }

    /**
     * Adds an attachment point for a to sg only when a has no free one, and files the new order
     * under sg. An entry with an empty list is created otherwise. If a stands for a nested
     * superatom sgroup with no free point at all, the same is done for that sgroup's atom 0. This
     * recurses through deeper nesting, with each order filed under its own sgroup.
     */
    private void addAttachmentPointInformations(SuperatomSgroup sg, MolAtom a, final Map<SuperatomSgroup, List<Integer>> attachmentPointOrdersAdd) {
        final List<Integer> superfluousOrders = new ArrayList<Integer>();

        final List<Integer> apOrders = sg.getFreeAttachmentPointOrders(a);
        if (apOrders.isEmpty()) {
            int order = sg.addAttachmentPoint(a);
            superfluousOrders.add(order);
        }

        if (attachmentPointOrdersAdd.containsKey(sg)) {
            final List<Integer> orders = attachmentPointOrdersAdd.get(sg);
            orders.addAll(superfluousOrders);
        } else {
            attachmentPointOrdersAdd.put(sg, superfluousOrders);
        }

        if (a instanceof SgroupAtom) {
            SgroupAtom ch = (SgroupAtom) a;
            SuperatomSgroup sasg = ch.getSgroup();

            List<Integer> freeOrders = sasg.getFreeAttachmentPointOrders();
            if (freeOrders.isEmpty()) {
                MolAtom rootAtom = sasg.getAtom(0);
                addAttachmentPointInformations(sasg, rootAtom, attachmentPointOrdersAdd);
            }
        }
    }

    /**
     * Cleans the selection in the context of its parents: each selected atom's parent is fused
     * into one graph. If any selected atom has no parent, fusing stops, and the selection alone is
     * partially cleaned with no fixed atoms.
     */
    @Override
    protected boolean cleanSelectionMol(SelectionMolecule m) {
        boolean parentNull = false;
        int[] fixed = null;
        SelectionMolecule fusedmol = new SelectionMolecule();
        for (int i = m.getAtomCount() - 1; i >= 0; i--) {
            MolAtom a = m.getAtom(i);
            if (a.getParent() == null) {
                parentNull = true;
                break;
            }
            fusedmol.fuse(a.getParent());
        }
        if (parentNull) {
            fusedmol = m;
        } else {
            // Sized as the fused atom count minus the selection count. It is filled with the
            // indices, highest first, of fused atoms not in the selection. For example, 10 fused
            // atoms with 3 selected give 7 fixed indices.
            fixed = new int[fusedmol.getAtomCount() - m.getAtomCount()];
            int n = 0;
            for (int i = fusedmol.getAtomCount() - 1; i >= 0; i--) {
                MolAtom a = fusedmol.getAtom(i);
                if (!m.contains(a)) {
                    fixed[n++] = i;
                }
            }
        }
        for (int i = 0; i < fusedmol.getAtomCount(); i++) {
            MolAtom a = fusedmol.getAtom(i);
            // Local parity is copied into the parity bits of the atom flags before the partial
            // clean; the other flag bits are kept.
            a.setFlags(fusedmol.getLocalParity(i), MolAtom.PARITY_MASK);
        }
        return partialCleanMolGraph(fusedmol, fixed);
    }

    /**
     * Collects unexpanded Expandable sgroups, walking the sorted array from last to first, so the
     * result is in reverse sorted order. The result is trimmed to the count found, and null is
     * returned instead of an empty array.
     */
    protected Sgroup[] getContractedSgroups(Molecule m) {
        Sgroup[] sgroups = m.getSortedSgroups();
        int l = sgroups.length;
        Sgroup[] s = new Sgroup[l];
        int n = 0;
        for (int i = sgroups.length - 1; i >= 0; i--) {
            Sgroup sg = sgroups[i];
            if (sg instanceof Expandable) {
                if (!((Expandable) sg).isExpanded()) {
                    s[n++] = sg;
                }
            }
        }
        if (n > 0) {
            Sgroup[] tmp = new Sgroup[n];
            System.arraycopy(s, 0, tmp, 0, n);
            return tmp;
        }
        return null;
    }

}
