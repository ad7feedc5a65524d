package beldetia.sss.search.ratom;

import beldetia.common.util.IntVector;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

/**
 * Sorts each component id into isolated, connected and explicit-H groups, using the bonds that
 * cross component boundaries.
 */
class ComponentCollector {

    private final Molecule target;
    private final int[] targetToCompId;
    private IntVector isolatedCompIds;
    private IntVector connectedCompIds;
    private IntVector explicitHCompIds;

    /**
     * Constructor.
     *
     * @param target      target Molecule
     * @param targetToCompId target atom indexes to component indexes (-1: if not in component)
     */
    ComponentCollector(Molecule target, int[] targetToCompId) {
        this.target = target;
        this.targetToCompId = targetToCompId;

        collectCompIds();
    }

    private void collectCompIds() {
        isolatedCompIds = new IntVector();
        connectedCompIds = new IntVector();
        explicitHCompIds = new IntVector();

        //collect possible sole components for isolated components and free implicit H substitution target
        for (int compId : targetToCompId) {
            // Every component id goes in once, in first-seen order. Ids later found bonded outside
            // their component are dropped from the isolated list.
            if (compId != -1 && !isolatedCompIds.contains(compId)) {
                isolatedCompIds.add(compId);
            }
        }

        //collect connected components: "not isolated" and H atoms are ignored in this case
        for (int j = target.getBondCount() - 1; j >= 0; j--) {
            final MolBond targetBond = target.getBond(j);
            MolAtom atom1 = targetBond.getAtom1();
            MolAtom atom2 = targetBond.getAtom2();

            int compId1 = targetToCompId[target.indexOf(atom1)];
            int compId2 = targetToCompId[target.indexOf(atom2)];
            // Bonds inside one component are skipped, and so are bonds between two atoms outside
            // every component (-1 == -1).
            if (compId1 == compId2) {
                continue;
            }
            if (compId1 != -1) {
                // A crossing bond to an H atom makes the component non-isolated but not connected.
                // A heavy-atom crossing bond elsewhere can still make it connected.
                if (QueryModifierUtil.isH(atom1) || QueryModifierUtil.isH(atom2)) {
                    isolatedCompIds.removeElement(compId1);
                } else if (!connectedCompIds.contains(compId1)) {
                    isolatedCompIds.removeElement(compId1);
                    connectedCompIds.add(compId1);
                }
            }

            if (compId2 != -1) {
                if (QueryModifierUtil.isH(atom1) || QueryModifierUtil.isH(atom2)) {
                    isolatedCompIds.removeElement(compId2);
                } else if (!connectedCompIds.contains(compId2)) {
                    isolatedCompIds.removeElement(compId2);
                    connectedCompIds.add(compId2);
                }
            }
        }

        //filter sole components having explicit, not implicit H atom in query
        for (int i = target.getAtomCount() - 1; i >= 0; i--) {
            MolAtom atom = target.getAtom(i);
            if (!QueryModifierUtil.isH(atom) || atom.getBondCount() != 1) {
                continue;
            }
            final int compId = targetToCompId[i];
            if (compId == -1) {
                continue;
            }
            final int k = target.indexOf(atom.getLigand(0));
            // The H neighbour lies in another component or in none (-1).
            if (targetToCompId[k] != compId) {
                explicitHCompIds.add(compId);
            }
        }
    }

    /**
     * @return connected component ids
     */
    public IntVector getConnectedCompIds() {
        // The getters return the internal vectors, so changes made by callers are seen here.
        return connectedCompIds;
    }

    /**
     * @return explicit H component ids
     */
    public IntVector getExplicitHCompIds() {
        return explicitHCompIds;
    }

    /**
     * @return isolated component ids
     */
    public IntVector getIsolatedCompIds() {
        return isolatedCompIds;
    }

}
