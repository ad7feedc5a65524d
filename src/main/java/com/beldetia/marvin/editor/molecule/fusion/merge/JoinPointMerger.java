/*
 * Merges a guest fragment into a host molecule at join points supplied by a JoinPointsCalculator,
 * keeping the editor selection, a list of affected atoms and document graphics in step.
 * mergeJoinPoints handles primary joins first, moving guest atoms to their transformed positions
 * when the first two join atoms lie in different fragments, and then secondary joins. Each join
 * list takes one of three paths: a guest bond drawn over an existing host bond, a lone guest bond
 * attached to a superatom attachment point, or pair-by-pair atom merging through AtomMerger, which
 * runs only for pairs that every filter accepts. getCollectedAtoms returns the atoms gathered
 * across all of these calls.
 */
package com.beldetia.marvin.editor.molecule.fusion.merge;

import beldetia.struc.CTransform3D;
import beldetia.struc.MDocument;
import beldetia.struc.MObject;
import beldetia.struc.MPoint;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.SelectionMolecule;
import beldetia.struc.Sgroup;
import beldetia.struc.graphics.MAtomSetPoint;
import beldetia.struc.graphics.MEFlowBasePoint;
import beldetia.struc.sgroup.MulticenterSgroup;
import beldetia.struc.sgroup.SuperatomSgroup;

import com.beldetia.marvin.editor.model.AtomWrapper;
import com.beldetia.marvin.editor.molecule.fusion.filter.JoinPointFilter;
import com.beldetia.marvin.editor.molecule.fusion.joinpoints.JoinPointsCalculator;
import com.beldetia.marvin.editor.molecule.fusion.merge.atom.AtomMergeContext;
import com.beldetia.marvin.editor.molecule.fusion.merge.atom.AtomMerger;
import com.beldetia.marvin.editor.sgroup.utils.ValidateSgroups;

import java.util.ArrayList;
import java.util.List;

/**
 * Merges fragment parts if they have join points.
 *
 */
public class JoinPointMerger {

    /**
     * Editor selection that is rewritten as atoms are merged away and bonds are created, so it
     * keeps pointing at atoms and bonds that still exist.
     */
    private final SelectionMolecule selection;
    private final MoleculeGraph host;
    private final MoleculeGraph guest;
    private final MoleculeGraph activeFrag;
    private final JoinPointFilter[] filters;
    /**
     * Atoms affected by merging, each held once because additions go through
     * addAtomToCollectionIfNotAddedAlready; getCollectedAtoms hands out this same list.
     */
    private final List<MolAtom> collectedAtoms;
    /**
     * Guest atoms recorded before each pair merge; after the merge only those now contained in
     * host are collected. Each pair merge adds the guest atoms again, so the list grows with every
     * merged pair.
     */
    private final List<MolAtom> incommingAtoms;
    private final JoinPointsCalculator joinCalculator;

    /**
     * Package-private; instances come from JoinPointMergerBuilder, which rejects null for every
     * argument except filters.
     */
    JoinPointMerger(SelectionMolecule selectionMolecule, MoleculeGraph activeFragment, JoinPointsCalculator joinPointsCalculator, MoleculeGraph host, MoleculeGraph guest, JoinPointFilter[] filters) {
        this.selection = selectionMolecule;
        this.activeFrag = activeFragment;
        this.joinCalculator = joinPointsCalculator;
        this.host = host;
        this.guest = guest;
        this.filters = filters;
        this.collectedAtoms = new ArrayList<>();
        this.incommingAtoms = new ArrayList<>();
    }

    /**
     * Redirects MAtomSetPoint and MEFlowBasePoint references of every document object from the
     * atom removed by a merge to the surviving atom, so graphics keep referring to an atom that is
     * still in the molecule. With no document there is nothing to update.
     */
    private static void fixMAtomSetPointsAfterMerge(MDocument document,
            MolAtom atomAfterMerge, MolAtom originalAtom) {
        if (document == null) {
            return;
        }
        for (MObject obj : document.getAllObjects()) {
            for (int i = 0; i < obj.getPointRefCount(); i++) {
                MPoint pointRef = obj.getPointRef(i, new CTransform3D());
                if ((pointRef instanceof MAtomSetPoint || pointRef instanceof MEFlowBasePoint)
                        && pointRef.containsAtom(originalAtom)) {
                    pointRef.replaceAtom(originalAtom, atomAfterMerge);
                }
            }
        }
    }

    /**
     * Merges join points.
     *
     */
    public void mergeJoinPoints() {
        // Secondary joins are fetched from the calculator only after the primary merge has run, so
        // they are computed on the structure that merge left behind.
        mergePrimaryJoinPoints();
        mergeSecondaryJoinPoints();
    }

    /**
     * @return the atoms which are affected by the merge.
     */
    public List<MolAtom> getCollectedAtoms() {
        return collectedAtoms;
    }

    /**
     * Merges secondary joins.
     *
     */
    private void mergeSecondaryJoinPoints() {
        List<MolAtom> joinPoints = this.joinCalculator.getSecondaryJoins(filters);
        // A list with fewer than two atoms holds no pair, so nothing is merged.
        if (joinPoints != null && joinPoints.size() > 1) {
            applyMergeToJoinPoints(joinPoints);
        }
    }

    /**
     * Merges primary joins.
     *
     */
    private void mergePrimaryJoinPoints() {
        List<MolAtom> joinPoints = this.joinCalculator.getPrimaryJoins(filters);
        if (joinPoints != null && joinPoints.size() > 1) {
            // Guest coordinates are replaced by the calculator's transformed ones only when the
            // first two join atoms are in different fragments; when they already share a fragment,
            // positions are left as they are.
            if (!AtomWrapper.inSameFragment(joinPoints.get(0), joinPoints.get(1))) {
                transformAtomsOfGuest();
            }
            applyMergeToJoinPoints(joinPoints);
        }
    }

    private void applyMergeToJoinPoints(List<MolAtom> joinPoints) {
        // The bond-tool case needs four join points and the attachment case exactly two; anything
        // matching neither is merged atom by atom.
        if (isOverridingBondWithBondTool(joinPoints)) {
            applyBondToolOnBond(joinPoints);
        } else if (isConnectingBondToAttachmentPoint(joinPoints)) { // this option is there to join an attachment point to a bond on some SGroup attachment point.
            connectBondToAttachmentPoint(joinPoints);
        } else {
            applyMergeAtomByAtom(joinPoints);
        }
    }

    private void applyMergeAtomByAtom(List<MolAtom> joinPoints) {
        // The list is read as consecutive pairs, so it is expected to have even length; for
        // example four atoms give the pairs (0,1) and (2,3).
        for (int j = 0; j < joinPoints.size(); j += 2) {// merge pair by pair
            MolAtom atom1 = joinPoints.get(j);
            MolAtom atom2 = joinPoints.get(j + 1);
            mergeAtomPairs(joinPoints, atom1, atom2);
        }
    }

    private void mergeAtomPairs(List<MolAtom> joinPoints, MolAtom atom1, MolAtom atom2) {
        if (isJoinAllowedByAllFilters(atom1, atom2)) {
            // Guest atoms are recorded before the merge because merging can move them into host;
            // addSavedAtomsToCollection later picks out those that ended up there.
            saveListOfIncommingAtoms();
            final AtomMergeContext atomMergeContext = new AtomMergeContext(host, guest, activeFrag, atom1, atom2);
            final AtomMerger am = new AtomMerger(atomMergeContext);
            am.merge();
            MolAtom mergedAtom = am.getMergedAtom();
            // When both atoms have atno 137, the multicenter sgroup of the atom that is merged
            // away is folded into the survivor's group.
            if (isConnectingMulticenterAtoms(atom1, atom2)) {
                mergeMultuCenterSgroups(atom1, atom2, mergedAtom);
            }
            // Looked up after the merge but before the selection is fixed, so it reflects the
            // bonds of the surviving atom as selected at that point.
            MolBond selBond = findSelectedBond(mergedAtom, atom1, atom2);
            // A pair with the same atom on both sides skips the selection and sgroup fixes, as no
            // atom was removed.
            if (atom1 != atom2) {
                fixSelectionAfterMerge(atom1, atom2, mergedAtom); // delete the other atom from selection and add the merged
                addBondsOfMergedAtomToSelection(mergedAtom); // select bonds leading to selected neighbours
                ungroupRemovableSgroups(joinPoints, atom1, atom2, mergedAtom, selBond);
            }
            addAtomToCollectionIfNotAddedAlready(mergedAtom); // mandatory :~)
            addSavedAtomsToCollection();
            // If the survivor is not atom1, atom1 has been merged away, so document point
            // references to it are moved to the survivor.
            if (mergedAtom != atom1 && host != null) {
                fixMAtomSetPointsAfterMerge(host.getDocument(), mergedAtom, atom1);
            }
        }
    }

    private void addSavedAtomsToCollection() {
        for (MolAtom atom : incommingAtoms) {
            // Guest atoms that were not taken into host are left out of the collection.
            if (host.contains(atom)) {
                addAtomToCollectionIfNotAddedAlready(atom);
            }
        }
    }

    private void saveListOfIncommingAtoms() {
        for (int i = 0; i < guest.getAtomCount(); i++) {
            incommingAtoms.add(guest.getAtom(i));
        }
    }

    private void ungroupRemovableSgroups(List<MolAtom> joinPoints, MolAtom atom1, MolAtom atom2, MolAtom mergedAtom, MolBond selBond) {
        Sgroup[] removableSgroups;
        // A non-null result lists sgroups that the merge leaves removable; they are ungrouped
        // unless the call is a single self-pair with no secondary joins.
        if ((removableSgroups = ValidateSgroups.getRemovableSgroups(mergedAtom, selBond, host)) != null) {
            if (atom1 != atom2 || joinPoints.size() != 2 || this.joinCalculator.hasSecondaryJoins()) { //on second time of this atom
                ValidateSgroups.ungroupSgroupOf(removableSgroups);
            }
        }
    }

    private void fixSelectionAfterMerge(MolAtom atom1, MolAtom atom2, MolAtom mergedAtom) {
        // The atom not kept is dropped from the selection and the survivor is added once, so the
        // selection never holds a removed atom.
        MolAtom olda = getOtherAtom(mergedAtom, atom1, atom2);
        selection.removeAtom(olda);
        if (!selection.contains(mergedAtom)) {
            selection.add(mergedAtom);
        }
    }

    private void addBondsOfMergedAtomToSelection(MolAtom mergedAtom) {
        for (int k = 0; k < mergedAtom.getBondCount(); k++) {
            MolBond b = mergedAtom.getBond(k);
            // A bond is selected only when its other end is already selected, so every newly
            // selected bond has both ends selected.
            if (!selection.contains(b) && selection.contains(b.getOtherAtom(mergedAtom))) {
                selection.add(b);
            }
        }
    }

    /**
     * If several bonds of the merged atom are selected, the last in bond order wins; the result is
     * null for a self-pair or when none is selected.
     */
    private MolBond findSelectedBond(MolAtom mergedAtom, MolAtom atom1, MolAtom atom2) {
        MolBond selBond = null;
        if (atom1 != atom2) {
            for (int k = 0; k < mergedAtom.getBondCount(); k++) {
                MolBond b = mergedAtom.getBond(k);
                if (selection.contains(b)) {
                    selBond = b;
                }
            }
        }
        return selBond;
    }

    private void mergeMultuCenterSgroups(MolAtom atom1, MolAtom atom2, MolAtom mergedAtom) {
        MolAtom old = getOtherAtom(mergedAtom, atom1, atom2); //the one that will be removed
        // Casts host to Molecule, so this path expects host to be a Molecule.
        MulticenterSgroup mcg = ((Molecule) host).findContainingMulticenterSgroup(mergedAtom);
        MulticenterSgroup oldMcg = ((Molecule) host).findContainingMulticenterSgroup(old);
        // Members of the old group are added to the survivor's group before the old group is
        // ungrouped.
        for (int k = 0; k < oldMcg.getAtomCount(); k++) {
            mcg.add(oldMcg.getAtom(k));
        }
        ((Molecule) host).ungroupSgroup(oldMcg);
    }

    private MolAtom getOtherAtom(MolAtom mergedAtom, MolAtom atom1, MolAtom atom2) {
        // The merged atom must be one of the pair; the other one is the atom merged away.
        assert mergedAtom == atom1 || mergedAtom == atom2;
        return mergedAtom == atom1 ? atom2 : atom1;
    }

    private boolean isConnectingMulticenterAtoms(MolAtom atom1, MolAtom atom2) {
        return atom1.getAtno() == 137 && atom2.getAtno() == 137;
    }

    private boolean isJoinAllowedByAllFilters(MolAtom atom1, MolAtom atom2) {
        // The first filter that rejects the pair stops the check; an empty filter array accepts
        // every pair.
        for (JoinPointFilter filter : filters) {
            if (!filter.isValidJoin(atom1, atom2)) {
                return false;
            }
        }
        return true;
    }

    /**
     * This method exist as we create a stand alone molecule in the selection molecule.
     * To be able to register the changes (as the changes are
     * done in another molecule, the difference can not be registered) this method must be invoked.
     * this method removes the extra stuff from the selection and adds a new bond to the host
     *
     * @param joinPoints
     */
    private void connectBondToAttachmentPoint(List<MolAtom> joinPoints) {
        // Connection with shifted atoms..
        MolBond bond = guest.getBond(0);
        // The new atom is the end of the single guest bond other than joinPoints[1]. The bond is
        // then recreated in host between joinPoints[0] and that atom, keeping the guest bond's
        // flags, and the selection is cleared first.
        MolAtom newAtom = guest.getBond(0).getOtherAtom(joinPoints.get(1));
        guest.removeBond(bond);
        selection.removeAll();
        MolBond clonedBond = new MolBond(joinPoints.get(0), newAtom, bond.getFlags());
        ValidateSgroups.ungroupSgroupOf(clonedBond, host);
        host.add(newAtom);
        host.add(clonedBond);
    }

    private boolean isConnectingBondToAttachmentPoint(List<MolAtom> joinPoints) {
        // True only when guest and selection each hold two atoms and one bond, there are two join
        // points, the first has a superatom attachment point, the second has atno 0, and the guest
        // bond's other end is not yet in host.
        return guest.getAtomCount() == 2
                && guest.getBondCount() == 1
                && selection.getAtomCount() == 2
                && selection.getBondCount() == 1
                && joinPoints.size() == 2
                && hasAttachmentPoints(joinPoints.get(0))
                && joinPoints.get(1).getAtno() == 0
                && !host.contains(guest.getBond(0).getOtherAtom(joinPoints.get(1)));
    }

    private boolean hasAttachmentPoints(MolAtom atom) {
        // True only for an atom whose attach-parent sgroup is a SuperatomSgroup listing at least
        // one attachment point order for that atom.
        Sgroup sgroup = atom.getAttachParentSgroup();
        if (sgroup instanceof SuperatomSgroup) {
            SuperatomSgroup sag = (SuperatomSgroup) sgroup;
            return !sag.getAttachmentPointOrders(atom).isEmpty();
        }
        return false;
    }

    private void applyBondToolOnBond(List<MolAtom> joinPoints) {
        MolBond bond = guest.getBond(0);
        // The new bond joins join points 0 and 2 with the guest bond's flags; the atno-0 entries
        // at 1 and 3 are not carried over.
        MolBond clonedBond = new MolBond(joinPoints.get(0), joinPoints.get(2), bond.getFlags());
        ValidateSgroups.ungroupSgroupOf(clonedBond, host);
        addBondToHostWithoutDuplication(clonedBond);
        addAtomToCollectionIfNotAddedAlready(clonedBond.getAtom1());
        addAtomToCollectionIfNotAddedAlready(clonedBond.getAtom2());
        setSelectionToBeTheBond(clonedBond);
    }

    private void setSelectionToBeTheBond(MolBond clonedBond) {
        selection.removeAll();
        selection.add(clonedBond.getAtom1());
        selection.add(clonedBond.getAtom2());
        selection.add(clonedBond);
    }

    private void addAtomToCollectionIfNotAddedAlready(MolAtom atom) {
        if (!collectedAtoms.contains(atom)) {
            collectedAtoms.add(atom);
        }
    }

    private void addBondToHostWithoutDuplication(MolBond clonedBond) {
        // Removing before adding keeps a repeated add of the same bond object from putting it into
        // host twice.
        host.removeBond(clonedBond);
        host.add(clonedBond);
    }

    private boolean isOverridingBondWithBondTool(List<MolAtom> joinPoints) {
        // overriding a bond (connecting)
        return guest.getAtomCount() == 2
                && guest.getBondCount() == 1
                && selection.getAtomCount() == 2
                && selection.getBondCount() == 1
                && joinPoints.size() == 4
                && joinPoints.get(1).getAtno() == 0
                && joinPoints.get(3).getAtno() == 0;
    }

    private void transformAtomsOfGuest() {
        // Atoms are paired by index between the two union graphs, so both must list their atoms in
        // the same order.
        MoleculeGraph guestUnion = guest.getGraphUnion();
        MoleculeGraph guestTransformedUnion = this.joinCalculator.getTransformedGuest().getGraphUnion();
        for (int j = 0; j < guestUnion.getAtomCount(); j++) {
            MolAtom transformed = guestTransformedUnion.getAtom(j);
            MolAtom original = guestUnion.getAtom(j);
            original.setLocation(transformed.getLocation());
        }
    }

    /**
     * Entry point for building a merger; JoinPointMerger's constructor is package-private.
     */
    public static JoinPointMergerBuilder builder() {
        return new JoinPointMergerBuilder();
    }
}
