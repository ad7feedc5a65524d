/*
 * Models a group of atoms that can be collapsed into a single pseudo atom owned by the group and
 * restored later. A numbered set of attachment points ties inner atoms to the bonds that leave the
 * group. Contracting records where each member sat in the parent molecule, removes the members,
 * lays out coordinates and puts the pseudo atom at the lowest recorded index with the crossing
 * bonds rebound to it. Expanding reverses this and reuses the recorded indices when they still fit
 * the molecule. Attachment points are rebuilt from crossing bonds by calculateAttachmentPoints,
 * and setSgroupGraph re-derives them from atom attach values when contracted. The pseudo atom,
 * expanded flag and recorded indices are transient; writeObject and readObject store them after a
 * leading version byte.
 */
package beldetia.struc.sgroup;

import beldetia.core.calculations.SuperatomSgroupCoords;
import beldetia.core.structure.AbbreviationForBuilder;
import beldetia.struc.CTransform3D;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.MolBondUtil;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.MoleculeUtil;
import beldetia.struc.SelectionMolecule;
import beldetia.struc.Sgroup;
import beldetia.struc.SgroupType;

import com.beldetia.common.annotations.PublicApi;
import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * <b>Superatom Sgroup</b>
 *
 * <p>An S-group that can be contracted into a single pseudo atom (the superatom)
 * and expanded back. Crossing bonds are tracked by {@link AttachmentPoint}s.</p>
 */
@PublicApi
public class SuperatomSgroup extends Sgroup implements Expandable, AbbreviationForBuilder {
    private static final long serialVersionUID = 2968529752634209305L;
    /**
     * Per-axis distance within which setSgroupGraph treats a member atom as sitting exactly on the
     * pseudo atom's position.
     */
    private static final double COORD_TOLERANCE = 1e-05;

    // PLEASE be careful about serialization when SuperatomSgroup's properties are changed!!!
    // See readObject and writeObject methods in this class.

    /**
     * Stores information about multiplicity, atom symbol and attachment
     * indices.
     */
    transient SgroupAtom superAtom;
    /**
     * True while the member atoms are in the parent molecule and the pseudo atom is not.
     * isExpanded, isContracted and hasBrackets all read this flag.
     */
    private transient boolean expandedState = false;
    /**
     * Filled by contract: slot i holds the index recorded for getAtom(i) while the members were
     * removed one by one, or a negative value if that atom was not in the molecule. Expand reuses
     * these positions only if they pass its consistency check. Null means append-style restore.
     */
    private transient int[] savedAtomIndices = null;
    /**
     * Attachment points keyed by order. writeObject never calls defaultWriteObject, so this field
     * is written as a count followed by point objects, and readObject builds a fresh container and
     * refills it.
     */
    AttachmentPointContainer apContainer;

    {
        // Instance initializers run after the superclass constructor returns, so any superclass
        // code that calls overridden methods during construction still sees both fields as null.
        // The copy constructor replaces this pseudo atom straight away.
        superAtom = new SgroupAtom(this);
        apContainer = new AttachmentPointContainer();
    }

    /**
     * Creates an expanded superatom S-group in the given molecule.
     */
    public SuperatomSgroup(Molecule parent) {
        // Same as passing expanded = true; the group starts with its members in the molecule.
        this(parent, true);
    }

    /**
     * Creates a superatom S-group in the given molecule.
     *
     * @param expanded true for expanded group, false for contracted group
     */
    public SuperatomSgroup(Molecule parent, boolean expanded) {
        super(parent, SgroupType.SUPERATOM, expanded ? 1 : 2);
        expandedState = expanded;
    }

    /**
     * Creates a deep copy of <code>sg</code> if <code>atomIndexMap</code> is null.
     * Otherwise the SuperatomSgroup is copied so that the new atoms
     * will be included in the new S-group, but links to old atoms
     * outside of this S-group will not be copied.
     * @param atomIndexMap maps old atom indexes to new ones
     *  Atom indexes in <code>sg</code> are represented by values in
     *  <code>atomIndexMap</code>'s indexes, while atom indexes in the new
     *  SuperatomSgroup will be the <code>atomIndexMap</code>'s values.
     *  Value -1 means that the atom of the index won't be copied into
     *  the new S-group.
     */
    protected SuperatomSgroup(SuperatomSgroup sg, Molecule m, Sgroup psg, int[] atomIndexMap) {
        // After the superclass copy, sgroupGraph holds the copied atoms, and cloneAttachmentPoints
        // below maps them by position.
        super(sg, m, psg, atomIndexMap);

        // Copied atoms with no attaching group are claimed by this copy. addAttachmentPoint
        // rejects atoms whose attach parent is not this group, so the attachment points copied
        // later would otherwise fail for them.
        for (MolAtom atom : this.sgroupGraph.getAtomArray()) {
            if (atom.getAttachParentSgroup() == null) {
                atom.setAttachParentSgroup(this);
            }
        }

        // The pseudo atom is resolved in three tries: the copy in the parent S-group at the
        // original's index, then the atom at the mapped index in the new molecule, and finally a
        // fresh clone.
        superAtom = null;
        if (psg != null) {
            // Index of the original pseudo atom in the original parent S-group. The copied parent
            // is assumed to keep the same atom order, so the same index selects the matching copy.
            int k = sg.getParentSgroup().indexOf(sg.superAtom);
            if (k >= 0) {
                superAtom = (SgroupAtom)psg.getAtom(k);
            }
        }

        expandedState = sg.expandedState;
        // When a target molecule exists, find the original pseudo atom in the original molecule
        // and translate its index into an index in m.
        if(m != null) {
            MoleculeGraph p = sg.getParentMolecule();
            int k = p != null ? p.indexOf(sg.superAtom) : -1;
            int j = -1;
            if(k >= 0) {
                // The map is searched for the position whose value equals k, and that position is
                // used as the index in m. For example, map {-1, 0, 3} with k = 3 gives j = 2.
                // Without a map the index is kept as is.
                if(atomIndexMap != null) {
                    for(int i=0; i<atomIndexMap.length; i++) {
                        if(atomIndexMap[i] == k) {
                            j = i;
                            break;
                        }
                    }
                }
                else j = k;
            }
            if(j >= 0) {
                // The atom at that index in m must be an SgroupAtom, or the cast throws. It is
                // re-pointed at this copy.
                SgroupAtom sa2 = (SgroupAtom)m.getAtom(j);
                sa2.sgroup = this;
                // The parent S-group lookup and the molecule lookup must yield the same atom; a
                // mismatch means the copied structures disagree, so construction fails.
                if(superAtom != null && superAtom != sa2) {
                    throw new IllegalStateException("superatom in parent S-group is different than superatom in parent molecule");
                }
                superAtom = sa2;
            }
        }
        if(superAtom == null) {
            // Reached when no molecule and no parent S-group are supplied, as in clone and
            // createGroup, or when neither lookup found the atom.
            superAtom = sg.superAtom.cloneFromSgroupCopy();
        }
        superAtom.sgroup = this;

        // These two calls come last because cloneAttachmentPoints reads isExpanded and
        // this.superAtom, both of which are settled only above.
        copySavedAtomIndices(sg);
        cloneAttachmentPoints(sg);
    }

    private void copySavedAtomIndices(SuperatomSgroup sg) {
        int[] origSavedAtomindices = sg.savedAtomIndices;
        if(origSavedAtomindices != null) {
            // The array is copied so the original and the copy never share one array that a later
            // contract would overwrite.
            savedAtomIndices = Arrays.copyOf(origSavedAtomindices, origSavedAtomindices.length);
        }
    }

    private void cloneAttachmentPoints(SuperatomSgroup sg) {
        // Each source point is mapped to the atom at the same index in this group. When expanded,
        // the bond is mapped by its position in the atom's bond list. When contracted, the bond is
        // mapped by its position in the pseudo atom's bonds, and only if this pseudo atom has that
        // many bonds. Points without a bond are copied as free points.
        for (int i = 0; i < sg.getAttachmentPointCount(); i++) {
            AttachmentPoint ap = sg.apContainer.get(i);
            MolAtom atom = ap.getAtom();
            int atomIndex = sg.indexOf(atom);
            MolAtom cloneAtom = this.getAtom(atomIndex);
            MolBond bond = ap.getBond();
            MolBond cloneBond = null;
            if ( bond != null ) {
                if( this.isExpanded() ) {
                    // Relies on the cloned atom listing its bonds in the same order as the
                    // original, so an equal index selects the matching clone bond.
                    int index = atom.indexOf(bond);
                    if ( index != -1 ) {
                        cloneBond = cloneAtom.getBond(index);
                    }
                    addAttachmentPoint(cloneAtom, ap.getOrder(), cloneBond);
                } else {
                    // The point is added unbound, then the bond is set on the container's last
                    // entry, which assumes the point just added is stored last.
                    addAttachmentPoint(cloneAtom, ap.getOrder());
                    int index =  sg.superAtom.indexOf(bond);
                    if ( index != -1 && this.superAtom.getBondCount() > index ) {
                        cloneBond = this.superAtom.getBond(index);
                        this.apContainer.get(getAttachmentPointCount()-1).setBond(cloneBond);
                        SuperatomSgroupUtil.findCrossingBond(bond,cloneBond, sg, this);
                    }
                }
            } else {
                // Free points go straight into the container and skip the membership and
                // attach-parent checks of addAttachmentPoint.
                this.apContainer.addAttachmentPoint(cloneAtom, ap.getOrder());
            }
        }
    }

    /**
     * Returns a pseudo atom representing the S-group
     * in collapsed state.
     */
    public final SgroupAtom getSuperAtom() {
        return superAtom;
    }

    /**
     * @deprecated use {@link #getBoundAttachAtoms()}
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public final MolAtom[] getAttachAtoms() {
        return getBoundAttachAtoms();
    }

    /**
     * Returns the atoms of the bound attachment points if the S-group is
     * contracted, otherwise an empty array.
     */
    public final MolAtom[] getBoundAttachAtoms() {
        // Empty when expanded. When contracted, atoms follow getAttachmentPoints order, and an
        // atom with two bound points appears twice.
        List<MolAtom> tmp = new ArrayList<MolAtom>();
        if (isContracted()) {
            List<AttachmentPoint> sortedAttachmentPoints = getAttachmentPoints();
            for (AttachmentPoint ap : sortedAttachmentPoints) {
                if (!ap.isFree()) {
                    tmp.add(ap.getAtom());
                }
            }
        }
        return tmp.toArray(new MolAtom[tmp.size()]);
    }

    /**
     * @deprecated use {@link #getFreeAttachAtoms()}
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public final MolAtom[] getFreeLegalAttachAtoms() {
        return getFreeAttachAtoms();
    }

    /**
     * Returns the atoms having at least one free attachment point.
     */
    public final MolAtom[] getFreeAttachAtoms() {
        // The container returns a list, which is copied into a fresh array sized to it.
        List<MolAtom> freeAtoms = apContainer.getFreeAttachAtoms();
        MolAtom[] freeAAs = new MolAtom[freeAtoms.size()];
        freeAtoms.toArray(freeAAs);
        return freeAAs;
    }

    /**
     * @deprecated use {@link #isFreeAttachAtom(MolAtom)}
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public final boolean isFreeLegalAttachAtom(MolAtom a) {
        return isFreeAttachAtom(a);
    }

    /**
     * Tells if given <code>MolAtom</code> has a free attachment point.
     * @return true if given atom has a free attachment point
     */
    public final boolean isFreeAttachAtom(MolAtom a) {
        return apContainer.isFreeAttachAtom(a);
    }

    /**
     * @deprecated use {@link #getAllAttachAtoms()}
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public final MolAtom[] getLegalAttachAtoms() {
        return getAllAttachAtoms();
    }

    /**
     * Returns atoms originally located in Sgroup which may
     * possess a superbond.
     */
    public final MolAtom[] getAllAttachAtoms() {
        return apContainer.getAllAttachAtoms();
    }

    /**
     * @deprecated use {@link #isAttachmentAtom(MolAtom)}
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public final boolean isLegalAttachment(MolAtom atom) {
        return isAttachmentAtom(atom);
    }

    /**
     * Returns true if the given atom has an attachment point in this Sgroup.
     */
    public final boolean isAttachmentAtom(MolAtom a) {
        return apContainer.isAttachmentAtom(a);
    }

    /**
     * Assigns crossing bonds of the superatom that have no attachment point yet
     * to free attachment points.
     */
    @Deprecated
    public void updateAttachmentPoints() {
        // only meant to be called when it is in collapsed state.
        if(this.isExpanded()) {
            return;
        }

        // Runs only when contracted, and returns early when there is nothing to reconcile. Only
        // the pseudo atom's bonds that have no attachment point get one.
        int bondCount = this.superAtom.getBondCount();
        int numOfCrossingBonds = this.getBoundAttachAtoms().length;

        if(numOfCrossingBonds == 0 && bondCount == 0) {
            return;
        }

        //going through the superatom's bonds and setting S-Bonds where they do not have any
        ArrayList<MolBond> nonAddedCrossingBonds = new ArrayList<>();
        // Collects the pseudo atom's bonds in bond order whose point order is -1, meaning no point
        // holds them.
        for(int i = 0; i < this.superAtom.getBondCount(); i++) {
            MolBond crossingBond = this.superAtom.getBond(i);

            if(apContainer.getAttachmentPointOrder(crossingBond) == -1) {
                nonAddedCrossingBonds.add(crossingBond);
            }
        }

        if(nonAddedCrossingBonds.size() > 0) {
            // Every unassigned bond needs a free point, or the method throws before any change is
            // made.
            if(this.getFreeAttachmentPointCount() < nonAddedCrossingBonds.size()) {
                throw new NoFreeAttachmentPointException("There are not enough free attachment point.");
            }

            // The i-th unassigned bond takes the i-th free order. For example, if only the second
            // of three bonds lacks a point and free orders are [2, 4], that bond gets order 2.
            List<Integer> freeOrders = this.getFreeAttachmentPointOrders();
            for(int i = 0; i < nonAddedCrossingBonds.size(); i++) {
                SuperatomSgroupUtil.setCrossingBond(this, freeOrders.get(i), nonAddedCrossingBonds.get(i));
            }
        }
    }

    /**
     * Returns Sgroup's internal <code>Molecule</code> representation,
     * with the bound attachment atoms moved to the front.
     */
    public SelectionMolecule getSgroupGraph() {
        // Swaps each bound attachment atom into slot i of the graph. Example: bound atoms [C, N]
        // in graph order [N, X, C]. At i=0, C sits at j=2 and is swapped, giving [C, X, N]. At
        // i=1, N sits at 2 and is swapped, giving [C, N, X]. When expanded the bound list is
        // empty, so the graph comes back unchanged.
        SelectionMolecule smol = super.getSgroupGraph();
        int n = Math.min(getBoundAttachAtoms().length, smol.getAtomCount());
        for (int i = 0; i < n; i++) {
            // getBoundAttachAtoms builds a new array on each call, so the loop rereads it every
            // time.
            MolAtom a = getBoundAttachAtoms()[i];
            int j = smol.indexOf(a);
            if (j < 0) {
                throw new IllegalStateException("invalid SuperatomSgroup: attachment atom is not in the graph");
            }
            // j < i happens when an atom was already moved forward, for example an atom listed
            // twice because it has two bound points, so it is left in place.
            if (i < j) {
                smol.swapAtoms(i, j);
            }
        }
        return smol;
    }

    /**
     * Returns the stored S-group graph without reordering its atoms.
     */
    @Deprecated
    public SelectionMolecule getParentSgroupGraph() {
        // Returns the field itself, so callers see and change the same object the group holds.
        return sgroupGraph;
    }

    /**
     * Sets the S-group graph and rebuilds the attachment points.
     */
    public void setSgroupGraph(SelectionMolecule smol) {
        // Points are cleared before the graph is replaced, so the rebuilding below starts from
        // only what the new graph supplies.
        apContainer.removeAllAttachmentPoints();
        super.setSgroupGraph(smol);

        // set to parent of underlying atom, reset this parent in setAtoms,
        // as getSmallestParentSuperatomSgroupOfAtom() depends on atom.attachParentSgroup
        for (int i = 0; i < smol.getAtomCount(); i++) {
            // Each atom's attach parent becomes the smallest superatom group enclosing it in its
            // molecule. If the atom's parent is not a Molecule, or no group is found, this group
            // is used.
            MolAtom atom = smol.getAtom(i);
            SuperatomSgroup sasgParent = this;
            MoleculeGraph parent = atom.getParent();
            if (parent instanceof Molecule) {
                sasgParent = MoleculeUtil.getSmallestParentSuperatomSgroupOfAtom((Molecule) parent, atom);
            }
            smol.getAtom(i).setAttachParentSgroup(sasgParent == null ? this : sasgParent);
        }

        //easy if already contracted:
        if (isContracted()) {
            // When contracted, points are derived from the atoms' attach values: 1 or 2 selects
            // the point with that order, and 3 marks an atom that carries both.
            int n = superAtom.getBondCount();

            //for superatom attachment point data
            MolAtom doubleapo_atom = null;
            List<AttachmentPoint> attachmentList = new ArrayList<AttachmentPoint>();

            for (int i = 0; i < smol.getAtomCount(); i++) {
                MolAtom a = smol.getAtom(i);
                int f = a.getAttach();
                if (f == 3) {
                    doubleapo_atom = a;
                } else if (f == 1 || f == 2) {
                    attachmentList.add(apContainer.getAttachmentPoint(f));
                }
            }
            // Fallback used only for a pseudo atom with exactly two bonds, no atom marked 3, and a
            // point count that does not match. A one-atom group takes both points; otherwise the
            // single atom that sits on the pseudo atom's position is chosen.
            if (doubleapo_atom == null && attachmentList.size() != n && n == 2) {
                if (smol.getAtomCount() == 1) {
                    doubleapo_atom = smol.getAtom(0);
                } else {
                    //or if an atom is not marked by apo attribute, but is in the same
                    //location as the superatom
                    int nsameloc = 0;
                    for (int i = 0; i < smol.getAtomCount(); i++) {
                        MolAtom aa = smol.getAtom(i);
                        if (Math.abs(aa.getX() - superAtom.getX()) < COORD_TOLERANCE &&
                                Math.abs(aa.getY() - superAtom.getY()) < COORD_TOLERANCE &&
                                Math.abs(aa.getZ() - superAtom.getZ()) < COORD_TOLERANCE) {
                            nsameloc++;
                            doubleapo_atom = aa;
                        }
                    }
                    // No match or several matches leave the choice open, so no atom is picked.
                    if (nsameloc != 1) {
                        doubleapo_atom = null;
                    }
                }
            }
            setSgroupBondsToAttachmentPoints(smol, doubleapo_atom, attachmentList);
        } else {
            // When expanded, the points come from the real crossing bonds instead of attach
            // values.
            calculateAttachmentPoints();
        }

    }

    private void setSgroupBondsToAttachmentPoints(SelectionMolecule smol, MolAtom doubleapo_atom, List<AttachmentPoint> attachmentList) {
        // Picks the first strategy that fits: one point per bond in list order; all orders on the
        // double-marked atom; every bond on the first atom when bonds outnumber atoms; the
        // lowest-sorted surplus points; or per-atom fallback.
        int bondCount = superAtom.getBondCount();
        // The i-th collected point, in atom order, gets the pseudo atom's i-th bond.
        if (attachmentList.size() != 0 && attachmentList.size() == bondCount) {
            for (int i = 0; i < bondCount; i++) {
                attachmentList.get(i).setBond(superAtom.getBond(i));
            }
        } else if (doubleapo_atom != null) {
            // Clears the atom's old points first. Because bonds are not ignored here, this throws
            // if any of them is already bound.
            removeAttachmentPoints(doubleapo_atom);
            // Orders 1 and 2 are made first, then the remaining orders up to the bond count, so
            // every bond has a point to bind in the loop below.
            for (int i = 0; i < 2; i++) {
                addAttachmentPoint(doubleapo_atom, i + 1);
            }
            // Runs only when the pseudo atom has more than two bonds. With three bonds the atom
            // gets orders 1, 2 and 3, bound to bonds 0, 1 and 2.
            for (int i = 2; i < bondCount; i++) {
                addAttachmentPoint(doubleapo_atom, i + 1);
            }
            for (int i = 0; i < bondCount; i++) {
                AttachmentPoint ap = apContainer.getAttachmentPoint(i+1);
                ap.setBond(superAtom.getBond(i));
            }
        } else if (bondCount > smol.getAtomCount()) {
            // Assumes the graph has at least one atom. The existing points on that atom are
            // dropped, and order i+1 is bound to bond i.
            MolAtom atom = smol.getAtom(0);
            removeAttachmentPoints(atom);
            for (int i = 0; i < bondCount; i++) {
                // Added through the container directly, without the attach-parent check done by
                // addAttachmentPoint.
                apContainer.addAttachmentPoint(atom, i+1, superAtom.getBond(i));
            }
        } else if (attachmentList.size() >= bondCount) {
            // Reached with more collected points than bonds, or with no points and no bonds; the
            // extra points stay free.
            atomsWithAttachmentFirstAssignment(bondCount, attachmentList);
        } else {
            fallBack(smol, bondCount);
        }
    }

    private void atomsWithAttachmentFirstAssignment(int bondCount, List<AttachmentPoint> attachmentList) {
        // Collections.sort uses AttachmentPoint's natural ordering, and the first bondCount points
        // in that order are bound.
        Collections.sort(attachmentList);
        for (int i = 0; i < bondCount; i++) {
            AttachmentPoint ap = attachmentList.get(i);
            ap.setBond(superAtom.getBond(i));
        }
    }

    private void fallBack(SelectionMolecule smol, int bondCount) {
        // Reached only when bonds do not outnumber atoms, so smol.getAtom(i) exists for every
        // bond. Bond i goes to atom i: to its first existing order, or else to a new point at the
        // first unused order.
        for(int i = 0; i < bondCount; i++) {
            final MolAtom atom = smol.getAtom(i);
            final List<Integer> orders = this.getAttachmentPointOrders(atom);
            if(orders.size() > 0) {
                AttachmentPoint ap = apContainer.getAttachmentPoint(orders.get(0));
                ap.setBond(this.superAtom.getBond(i));
            }
            else {
                // addAttachmentPoint throws here if the atom's attach parent is not this group.
                addAttachmentPoint(atom, apContainer.getFirstUnusedAttachmentPointOrder(), superAtom.getBond(i));
            }
        }
    }

    /**
     * Creates a copy of this Sgroup using the copy constructor.
     * @param m Molecule storing the Sgroup or null
     * @param psg parent Sgroup or null
     * @param atomIndexMap mapping from atom indices of the original Sgroup to the new atoms
     */
    protected Sgroup cloneSgroup(Molecule m, Sgroup psg, int[] atomIndexMap) {
        return new SuperatomSgroup(this,m,psg,atomIndexMap);
    }

    /**
     * Replaces the atom and moves its attachment points to the new atom.
     */
    public final void setAtom(int i, MolAtom a) {
        // The old atom is read before super.setAtom overwrites the slot, so points still referring
        // to it can be found and moved.
        MolAtom orig = sgroupGraph.getAtom(i);

        super.setAtom(i, a);

        for (int j = 0; j < this.getAttachmentPointCount(); j++) {
            // Every point on the old atom is moved, so an atom holding two orders keeps both.
            if (orig.equals(apContainer.get(j).getAtom())) {
                apContainer.get(j).setAtom(a);
            }
        }
    }

    protected final void removeAtom(MolAtom atom, int opts) {
        // Runs while the atom is still a member, which removeAttachmentPoints checks, and drops
        // its points even if bound.
        removeAttachmentPoints(atom, true);
        // An atom attached to this group is handed to the nearest enclosing superatom group, or to
        // null at the top.
        if (atom.getAttachParentSgroup() == this) {
            SuperatomSgroup appropParent = findNextParentSuperatomSgroup();
            atom.setAttachParentSgroup(appropParent);
        }
        super.removeAtom(atom, opts);
    }

    private SuperatomSgroup findNextParentSuperatomSgroup() {
        // Walks parentSgroup upward and skips groups of other types.
        Sgroup sgroup = parentSgroup;
        while (sgroup != null && !(sgroup instanceof SuperatomSgroup)) {
            sgroup = sgroup.getParentSgroup();
        }
        // cast is safe as while breaks either on null or if is superatom
        return sgroup == null ? null : (SuperatomSgroup)sgroup;
    }

    public final void removeBond(MolBond bond) {
        // Beyond the superclass removal, the bond is dropped from the pseudo atom's connections.
        // While expanded it is normally not there, so j is -1 and nothing more happens.
        super.removeBond(bond);

        int j = superAtom.indexOf(bond);
        if (j >= 0) {
            superAtom.removeConnection(j);
        }
    }

    public MolBond[] findCrossingBonds() {
        MolBond[] xbonds;
        // While contracted, the crossing bonds are exactly the pseudo atom's bonds, in its bond
        // order.
        if(isExpanded()) {
             xbonds = super.findCrossingBonds();
        } else {
             xbonds = new MolBond[superAtom.getBondCount()];
            for (int i = 0; i < xbonds.length; i++) {
                xbonds[i] = superAtom.getBond(i);
            }
        }
        return xbonds;
    }

    public MolAtom[] getCrossingAtoms(MolBond[] xbonds) {
        MolAtom[] atoms;
        // While contracted, the pseudo atom is the inner end of every crossing bond, so the array
        // repeats it once per bond and matches xbonds in length.
        if (isExpanded()) {
            atoms = super.getCrossingAtoms(xbonds);
        } else {
            atoms = new MolAtom[xbonds.length];
            for (int i = 0; i < xbonds.length; i++) {
                atoms[i] = superAtom;
            }
        }
        return atoms;
    }

    public MolAtom findAttachAtom() {
        // Returns the atom of the first point in getAttachmentPoints order, or null when there are
        // no points.
        List<AttachmentPoint> ap = this.getAttachmentPoints();
        if (ap.isEmpty()) {
            return null;
        } else {
            return ap.get(0).getAtom();
        }
    }

    protected void transformByParent(CTransform3D t, boolean incg) {
        // Applies the transform to whichever representation expand or contract has taken out of
        // the parent molecule. The pseudo atom is moved while expanded and the member graph while
        // contracted, so the hidden part follows the visible one.
        if (isExpanded()) {
            superAtom.transformAtomOnly(t, incg);
        } else {
            sgroupGraph.transform(t, incg);
        }
    }

    /**
     * @return true if expanded
     */
    public boolean hasBrackets() {
        // Brackets are reported exactly when the group is expanded.
        return expandedState;
    }

    public boolean hasAtom(MolAtom a) {
        // The pseudo atom is not a graph member, yet it counts as part of the group when it is
        // bound to this group.
        if (super.hasAtom(a)) {
            return true;
        }
        if (a instanceof SgroupAtom) {
            SgroupAtom sa = (SgroupAtom)a;
            return sa.getSgroup() == this;
        }
        return false;
    }

    public final boolean expand(int opts) throws IllegalArgumentException {
        // Only a contracted group expands itself. Child groups are processed afterwards either
        // way, so success reports whether anything at any level changed.
        boolean success = false;
        if ( this.isContracted() ) {

            //First, attachment atom and bond need to be gotten,
            //since the later remove operation will remove them from sgroup
            List<AttachmentPoint> attachmentAtoms = new ArrayList<AttachmentPoint>();
            SuperatomSgroupUtil.getBoundAttachmentPointsFromAllDepth(this, Arrays.asList(this.findCrossingBonds()), attachmentAtoms);

            // Checked only after the points are collected, and before anything in the molecule
            // changes.
            if ( !isVisible() ) {
                throw new IllegalArgumentException("Cannot expand invisible S-group.");
            }
            Molecule parentMol = getParentMolecule();
            // The pseudo atom's current index, where the first member goes if saved positions
            // cannot be used.
            int i = parentMol.indexOf(superAtom);
            // Crossing bonds in attachment order. Their lengths are recorded before unbinding so
            // the layout can restore them.
            MolBond[] xbonds = apContainer.getOrderedCrossingBonds();

            //bond length needs to be saved for appropriate calculation
            List<Double> xBondLength = getXBondLength(xbonds);

            superAtom.unbind(attachmentAtoms);

            expandedState = true;
            // Bond positions are taken before the pseudo atom is removed, so each crossing bond
            // can go back to the same slot.
            int[] xbondi = MolBondUtil.getBondIndexes(xbonds, parentMol);
            this.removeGroupedAtom(parentMol, this.superAtom, null, 0);
            removeSuperAtomFromSgroupHierarchy();
            boolean useSavedIndices = false;
            // Replays the saved insertions backwards against a growing count. Each index must lie
            // in 0..na, and the pseudo atom's old index shifts by one per insertion before it.
            // Example: 8 atoms, members at 2 and 5. Contract saves [2, 4] and puts the pseudo atom
            // at 2. Expand: i = 2, na = 6; k = 4 passes and na becomes 7; k = 2 passes. ii stays
            // 2, which equals saved[0], so the indices are used.
            if (savedAtomIndices != null) {
                useSavedIndices = true;
                int na = parentMol.getAtomCount();
                int ii = i;
                for (int j = savedAtomIndices.length - 1; j >= 0; j--) {
                    int k = savedAtomIndices[j];
                    if (k < 0 || k > na) {
                        useSavedIndices = false;
                        break;
                    }
                    if (k < ii) {
                        ++ii;
                    }
                    ++na;
                }
                // An empty array, or a first index that does not land on the shifted pseudo-atom
                // position, sends the restore down the append path.
                useSavedIndices &= savedAtomIndices.length != 0 && savedAtomIndices[0] == ii;
            }
            // Members take the pseudo atom's selection state.
            boolean selectedSgroup = superAtom.isSelected();
            if (useSavedIndices) {
                // Inserting from last to first undoes the one-by-one removals in contract. In the
                // example, inserting at 4 and then at 2 puts the members back at 2 and 5.
                for (int j = savedAtomIndices.length - 1; j >= 0; j--) {
                    int k = savedAtomIndices[j];
                    MolAtom atom = this.getAtom(j);
                    atom.setSelected(selectedSgroup);
                    MoleculeUtil.insertAtomWithoutBonds(parentMol, k, atom);
                }
            } else {
                // The fallback places the first member where the pseudo atom was and appends the
                // rest at the end.
                if (this.getAtomCount() != 0) {
                    MolAtom atom = this.getAtom(0);
                    atom.setSelected(selectedSgroup);
                    parentMol.insertAtom(i, atom);
                }
                for (int j = 1; j < this.getAtomCount(); j++) {
                    MolAtom atom = this.getAtom(j);
                    atom.setSelected(selectedSgroup);
                    parentMol.add(atom);
                }
            }
            // Every ancestor group gets each member, since the ancestors had held the pseudo atom
            // instead.
            for (int j = 0; j < this.getAtomCount(); j++) {
                addAtomToSgroupHierarchy(this.getAtom(j));
            }
            
            MoleculeGraph g = sgroupGraph; // assumption: this always renews the sgroupGraph
            // opts bit 2: no coordinate layout
            if ( parentMol.getDim() != 0 && (opts & 2) == 0 ) {
                // Layout runs only for molecules with coordinates and when opts bit 2 is clear. It
                // runs before internal and crossing bonds are added back.
                calculateCoordinates(parentMol, xbonds, g, opts, false, null, xBondLength);
            }
            for ( int j = 0; j < g.getBondCount(); j++ ) {
                parentMol.add(g.getBond(j));
            }
            // Sorts the crossing bonds by recorded index so each insertBond sees the earlier slots
            // already filled. For example, xbondi [7, 3] becomes [3, 7], and the bonds are swapped
            // along with it.
            orderBonds(xbonds, xbondi);
            for ( int j = 0; j < xbondi.length; j++ ) {
                // If a bond cannot be inserted at its recorded index, it is appended to the end
                // instead.
                try {
                    parentMol.insertBond(xbondi[j], xbonds[j]);
                } catch (Throwable t) {
                    parentMol.add(xbonds[j]);
                }
            }

            for(int j = 0; j < attachmentAtoms.size(); j++) {
                // Atoms that received crossing bonds back get their valence rechecked.
                attachmentAtoms.get(j).getAtom().valenceCheck();
            }

            // An enclosing superatom group may have had points on this pseudo atom; they go, since
            // the pseudo atom has left the molecule.
            removeSgroupAtomAttachmentPoints();

            this.expandedState = true;
            success = super.expand(opts);
        }
        // opts bit 4: do not process child S-groups
        if ((opts & 4) == 0) {
            // Each expandable child is expanded too, and success turns true if any of them
            // changed.
            for (int i = 0; i < getChildSgroupCount(); i++) {
                Sgroup sg = getChildSgroup(i);
                if (sg instanceof Expandable) {
                    boolean expand = ((Expandable) sg).expand(opts);
                    success = expand || success;
                }
            }
        }
        return success;
    }

    private List<Double> getXBondLength(MolBond[] xbonds) {
        // Lengths are stored in the same order as xbonds, so position i in one matches position i
        // in the other.
        List<Double> bondLengths = new ArrayList<Double>();
        for(int i = 0; i < xbonds.length; i++) {
            bondLengths.add(xbonds[i].getLength());
        }

        return bondLengths;
    }

    private void orderBonds(MolBond[] xbonds, int[] xbondi) {
        // A quadratic sort by ascending bond index that swaps both arrays in step, so xbonds[j]
        // stays paired with xbondi[j].
        for(int zs = 0; zs < xbondi.length; zs++) {
                for(int sz = zs; sz < xbondi.length; sz++) {
                    if(xbondi[sz] < xbondi[zs]) {
                        int tmp = xbondi[zs];
                        xbondi[zs] = xbondi[sz];
                        xbondi[sz] = tmp;
                        swap(xbonds, zs, sz);
                    }
                }
            }
    }

    private void removeSgroupAtomAttachmentPoints() {
        // Removes every entry on this pseudo atom from the list that the enclosing superatom
        // group's getAttachmentPoints returns.
        Sgroup attachParentSgroup = superAtom.getAttachParentSgroup();
        if (attachParentSgroup instanceof SuperatomSgroup) {
            ((SuperatomSgroup)attachParentSgroup).getAttachmentPoints().removeIf(ap -> ap.getAtom() == superAtom);
        }
    }

    /** In contrast to {@link #expand(int)}, this does also physically merge the expanded
     * <code>moltoexpand</code> with this.
     * @param opts the coordinate layout options
     * @param moltoexpand The molecule that needs to be expanded and merged with
     * @return true if this S-group was expanded
     * @deprecated The other molecule has to be contained in the host molecule as an expandable S-Group. Physically merging the molecules does not result in an unambiguous state.
     */
    @Deprecated
    public final boolean expandOther(int opts, Molecule moltoexpand) throws IllegalArgumentException {

        // Works like expand, but also expands the first S-group of another molecule, which must be
        // a SuperatomSgroup or the cast fails. Both groups must be contracted. Crossing bonds come
        // from unbind, bond lengths are not passed to the layout, and child groups are not
        // processed.
        boolean success = false;
        SuperatomSgroup sgtoexpand = (SuperatomSgroup) moltoexpand.getSgroup(0);
        if ( this.isContracted() && sgtoexpand != null && sgtoexpand.isContracted()) {

            //First, attachment atom and bond of both molecule need to be gotten,
            //since the later remove operation removes them
            List<AttachmentPoint> attachmentAtoms = new ArrayList<AttachmentPoint>();
            SuperatomSgroupUtil.getBoundAttachmentPointsFromAllDepth(this, Arrays.asList(this.findCrossingBonds()), attachmentAtoms);
            List<AttachmentPoint> otherAttachmentAtoms = sgtoexpand.apContainer.getBoundAttachmentPoints();

            if ( !isVisible() && (!sgtoexpand.isVisible())) {
                throw new IllegalArgumentException("Cannot expand invisible S-group.");
            }
            Molecule parentMol = this.getParentMolecule();
            Molecule oParentMol = sgtoexpand.getParentMolecule();
            int i = parentMol.indexOf(superAtom);
            int oi = oParentMol.indexOf(sgtoexpand.superAtom);
            // Unlike expand, the crossing bonds here are the arrays returned by unbind for each
            // pseudo atom.
            MolBond[] xbonds = superAtom.unbind(attachmentAtoms);
            MolBond[] oxbonds = sgtoexpand.superAtom.unbind(otherAttachmentAtoms);
            int[] xbondi = MolBondUtil.getBondIndexes(xbonds, parentMol);
            int[] oxbondi = MolBondUtil.getBondIndexes(oxbonds, oParentMol);
            this.removeGroupedAtom(parentMol, this.superAtom, null, 0);
            this.removeGroupedAtom(oParentMol, sgtoexpand.superAtom, null, 0);
            removeSuperAtomFromSgroupHierarchy();

            // Same check on saved positions as in expand. The other group's atoms are restored
            // only on the append path below.
            boolean useSavedIndices = false;
            if (savedAtomIndices != null) {
                useSavedIndices = true;
                int na = parentMol.getAtomCount();
                int ii = i;
                for (int j = savedAtomIndices.length - 1; j >= 0; j--) {
                    int k = savedAtomIndices[j];
                    if (k < 0 || k > na) {
                        useSavedIndices = false;
                        break;
                    }
                    if (k < ii) {
                        ++ii;
                    }
                    ++na;
                }
                useSavedIndices &= (savedAtomIndices[0] == ii);
            }
            if (useSavedIndices) {
                for (int j = savedAtomIndices.length - 1; j >= 0; j--) {
                    int k = savedAtomIndices[j];
                    parentMol.insertAtom(k, this.getAtom(j));
                }
            } else {
                parentMol.insertAtom(i, this.getAtom(0));
                for (int j = 1; j < this.getAtomCount(); j++) {
                    parentMol.add(this.getAtom(j));
                }
                oParentMol.insertAtom(oi, sgtoexpand.getAtom(0));
                for (int j = 1; j < sgtoexpand.getAtomCount(); j++) {
                    oParentMol.add(sgtoexpand.getAtom(j));
                }
            }
            for (int j = 0; j < this.getAtomCount(); j++) {
                addAtomToSgroupHierarchy(this.getAtom(j));
            }

            MoleculeGraph g = sgroupGraph; // assumption: this always renews the sgroupGraph
            if ( parentMol.getDim() != 0 && (opts & 2) == 0 ) {
                // The other group's graph is passed to the layout so both groups are placed
                // together.
                calculateCoordinates(parentMol, xbonds, g, opts, false, sgtoexpand.getSgroupGraph(), null);
            }

            for ( int j = 0; j < g.getBondCount(); j++ ) {
                parentMol.add(g.getBond(j));
            }

            // The other group's internal bonds go back into its own molecule.
            for ( int j = 0; j < sgtoexpand.getSgroupGraph().getBondCount(); j++ ) {
                oParentMol.add(sgtoexpand.getSgroupGraph().getBond(j));
            }
            
            orderBonds(xbonds, xbondi);
            orderBonds(oxbonds, oxbondi);
            for ( int j = 0; j < xbondi.length; j++ ) {
                parentMol.insertBond(xbondi[j], xbonds[j]);
            }
            for ( int j = 0; j < oxbondi.length; j++ ) {
                oParentMol.insertBond(oxbondi[j], oxbonds[j]);
            }

            for(int j = 0; j < attachmentAtoms.size(); j++) {
                attachmentAtoms.get(j).getAtom().valenceCheck();
            }

            for(int j = 0; j < otherAttachmentAtoms.size(); j++) {
                otherAttachmentAtoms.get(j).getAtom().valenceCheck();
            }

            this.expandedState = true;

            removeSgroupAtomAttachmentPoints();

            success = super.expand(opts);
            // Only the other group's flag is changed here; its own expand is not called.
            sgtoexpand.expandedState = true;
        }
        return success;
    }

    public final boolean isExpanded() {
        return expandedState;
    }

    public final boolean contract(int opts) throws IllegalArgumentException {

        // Throws for an invisible group even when it is already contracted.
        if (!isVisible()) {
            throw new IllegalArgumentException("Cannot contract invisible S-group.");
        }
        boolean success = false;
        // Visible expandable children contract first, unless opts bit 4 is set, so their pseudo
        // atoms are in place before this group's atoms are gathered.
        if ((opts & 4) == 0) {
            for (int i = 0; i < getChildSgroupCount(); i++) {
                Sgroup sg = getChildSgroup(i);
                if (sg instanceof Expandable && sg.isVisible()) {
                    boolean expand = ((Expandable) sg).contract(opts);
                    success = expand || success;
                }
            }
        }
        if ( isExpanded() ) {
            Molecule parentMol = getParentMolecule();

            // Adds points on nested pseudo atoms whose crossing bonds belong to another atom, then
            // recalculates, so the ordered crossing bonds include them.
            addSgroupAtomAttachmentPoints();
            MolBond[] xbonds = apContainer.getOrderedCrossingBonds();

            // bond length is needed to calculate more bond length
            List<Double> xBondLength = getXBondLength(xbonds);

            // The flag is cleared before the bound points are gathered and the pseudo atom is
            // bound.
            expandedState = false;

            List<AttachmentPoint> boundAttachmentPoints = new ArrayList<AttachmentPoint>();
            SuperatomSgroupUtil.getBoundAttachmentPointsFromAllDepth(this, Arrays.asList(xbonds), boundAttachmentPoints);
            superAtom.bind(boundAttachmentPoints, xbonds);
            // imin starts above any valid index and drops to the lowest index a member held.
            int i, imin = parentMol.getAtomCount();
            // The saved array is reused only if its length matches the member count, so a stale
            // length cannot leave slots unfilled.
            if (this.savedAtomIndices == null || this.savedAtomIndices.length != this.getAtomCount()) {
                this.savedAtomIndices = new int[getAtomCount()];
            }
            // Snapshot of the parent's bond order, taken before removal. It is later used to
            // reinsert crossing bonds and to order the group's bonds.
            MolBond[] edgeOrder = parentMol.getBondArray();
            // Example: members at 4, 7 and 9 give imin = 4, and the pseudo atom takes index 4.
            imin = removeAtomsFromMolecule(parentMol, xbonds, imin);

            if ( parentMol.getDim() != 0 && (opts & 2) == 0 ) {
                // Layout runs after the members leave the molecule and before the pseudo atom
                // enters it.
                calculateCoordinates(parentMol, xbonds, null, 0, true, null, xBondLength);
            }
            parentMol.insertAtom(imin, superAtom);
            addAtomToSgroupHierarchy(superAtom);
            for ( i = 0; i < xbonds.length; i++ ) {
                // Each crossing bond goes back among the parent's bonds in its snapshot position.
                parentMol.insertBondInOrder(xbonds[i], edgeOrder);
            }
            // The group's internal bonds are rebuilt and sorted to the parent's old order, so a
            // later expand adds them back in a stable sequence.
            sgroupGraph.regenBonds();
            sgroupGraph.sortBondsAccordingTo(edgeOrder);

            expandedState = false;
            success = super.contract(opts);
        }
        return success;
    }

    private void addSgroupAtomAttachmentPoints() {
        // Only nested pseudo atoms (SgroupAtom members) are inspected. A bond crosses when its
        // other end is outside the graph, and the list is rebuilt for each atom.
        for (MolAtom atom : sgroupGraph.getAtomArray()) {
            List<MolBond> crossingBonds = new ArrayList<MolBond>();
            if (atom instanceof SgroupAtom) {
                for(MolBond bond : atom.bonds()) {
                    if(!sgroupGraph.contains(bond.getOtherAtom(atom))) { // crossing bond
                        crossingBonds.add(bond);
                    }
                }

                for(MolBond bond : crossingBonds) {
                    // Add an attachment point on this S-group atom for crossing bonds
                    // currently assigned to the attachment point of another atom.
                    if(apContainer.getAttachmentAtom(bond) != null && apContainer.getAttachmentAtom(bond) != atom) {
                        // The new point takes the first order that is unused at that moment.
                        int order = apContainer.getFirstUnusedAttachmentPointOrder();
                        this.addAttachmentPoint(atom, order, bond);
                    }
                }
            }

        }
        // crossing bond is set to atom, it has to be recalculated
        calculateAttachmentPoints();
    }

    protected void calculateCoordinates(Molecule parentMol, MolBond[] xbonds, MoleculeGraph g, int opts, boolean isContract, SelectionMolecule otherSgroup, List<Double> xBondLength) {
        // A fresh calculator is built each call. Contract uses the stored graph and this group;
        // expand uses the passed graph, options and other group, and positions around the pseudo
        // atom.
        SuperatomSgroupCoords calculator = new SuperatomSgroupCoords();
        calculator.setMolecule(parentMol);
        calculator.setSgroupBonds(xbonds);
        if(isContract) {
            calculator.setSgroupGraph(sgroupGraph);
            calculator.contract(this);
        }
        else {
            calculator.setSgroupGraph(g);
            calculator.setOptions(opts);
            calculator.setOtherSgroup(otherSgroup);

            calculator.expand(this.getSuperAtom());
        }
    }

    private void addAtomToSgroupHierarchy(MolAtom atom) {
        // Adds the atom to every ancestor in the chain, without checking whether an ancestor
        // already holds it.
        for (Sgroup sg = getParentSgroup(); sg != null; sg = sg.getParentSgroup()) {
            sg.add(atom);
        }
    }

    private void removeAtomFromSgroupHierarchy(MolAtom atom) {
        // Each ancestor swaps the atom for the pseudo atom. Opts bit 2 makes a superatom
        // ancestor's replaceAtom leave its attachment points unchanged.
        for (Sgroup sg = getParentSgroup(); sg != null; sg = sg.getParentSgroup()) {
            sg.replaceAtom(atom, superAtom, 2);
        }
    }

    private void removeSuperAtomFromSgroupHierarchy() {
        // Removes the pseudo atom from every ancestor in the chain, using the three-argument
        // removeAtom with option 1.
        for (Sgroup sg = getParentSgroup(); sg != null; sg = sg.getParentSgroup()) {
            removeAtom(sg, superAtom, 1);
        }
    }

    private int removeAtomsFromMolecule(Molecule parentMol, MolBond[] xbonds, int imin) {
        // Each index is read after the earlier members are already gone, so it refers to the
        // shrinking molecule. That is what lets expand restore positions by inserting in reverse.
        for (int i = 0; i < this.getAtomCount(); i++) {
            MolAtom a = this.getAtom(i);
            int k = parentMol.indexOf(a);
            if (k >= 0) {
                if (k < imin) {
                    imin = k;
                }
            }
            // A negative index is stored as is; expand's check then rejects the whole array.
            savedAtomIndices[i] = k;
            removeAtomFromSgroupHierarchy(a);
            removeGroupedAtom(parentMol, a, xbonds, 0);
        }
        return imin;
    }

    /**
     * Returns true if not expanded.
     */
    public final boolean isContracted() {
        return !expandedState;
    }

    public boolean isBracketVisible() {
        // Returns false no matter what state the group is in.
        return false;
    }

    public boolean isTotalSelected(MoleculeGraph sel) {
        // Returns false for a null selection or an empty group. When contracted, only the pseudo
        // atom has to be selected; when expanded, every member has to be.
        if ((sel == null) || (getAtomCount() == 0)) {
            return false;
        } else if (isContracted()) {
            return sel.indexOf(superAtom) != -1;
        }
        int nAtoms = getAtomCount();
        int i;
        for (i = 0; i < nAtoms && sel.indexOf(getAtom(i)) != -1; i++) {
            //nothing
        }
        return i == nAtoms;
    }

    /**
     * Child Sgroups are visible only if this is expanded.
     */
    public boolean areChildSgroupsVisible() {
        return isExpanded() && super.areChildSgroupsVisible();
    }

    /**
     * Sorts crossing bonds according to the attachment point orders
     * and applies this order in the parent molecule.
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public void sortXBonds() {
        // Puts the crossing bonds into attachment order, then writes that order into the parent's
        // bond slots.
        MolBond[] xbonds = this.findCrossingBonds();
        if(isExpanded()) {
            MolAtom[] atoms = super.getCrossingAtoms(xbonds);
            sortBonds(atoms, xbonds);
        } else {
            List<AttachmentPoint> sortedAttachmentPoints = getAttachmentPoints();
            // Bonds matched by successive points are swapped forward one after another; pos marks
            // the next free front slot.
            for (int i = 0, pos = 0; i < sortedAttachmentPoints.size(); i++) {
                AttachmentPoint attachmentPoint = sortedAttachmentPoints.get(i);
                for (int j = pos; j < xbonds.length; j++) {
                    if (attachmentPoint.getBond() == xbonds[j]) {
                        swap(xbonds, pos++, j);
                    }
                }
            }
        }
        sortBondsInMol(getParentMolecule(), xbonds);
    }

    private static void sortBondsInMol(MoleculeGraph m, MolBond[] xbonds) {
        // Walks the parent's bonds, and each slot holding any crossing bond takes the next sorted
        // one; other slots stay put. Example: parent [a, x2, b, x1] with sorted [x1, x2] becomes
        // [a, x1, b, x2].
        int n = m.getBondCount();
        for (int i = 0, k = 0; i < n && k < xbonds.length; i++) {
            MolBond e = m.getBond(i);
            int j;
            for (j = 0; j < xbonds.length && xbonds[j] != e; j++);
            if (j < xbonds.length) {
                m.setBond(i, xbonds[k]);
                k++;
            }
        }
    }

    private void sortBonds(MolAtom[] atoms, MolBond[] xbonds) {
        // Pairs with no attachment order move to the end in their original relative order; the
        // rest are sorted by ascending order. Example orders [3, -1, 1]: i=0 swaps with j=2,
        // giving [1, -1, 3]; the -1 pair is moved to the end, so the final order is 1, 3, then -1.
        List<MolAtom> atomList = new ArrayList<MolAtom>(atoms.length);
        List<MolBond> bondList = new ArrayList<MolBond>(xbonds.length);
        List<MolAtom> atomsToTheEnd = new ArrayList<MolAtom>();
        List<MolBond> bondsToTheEnd = new ArrayList<MolBond>();

        if (xbonds != null) {
            for (int i = 0; i < atoms.length; i++) {
                MolAtom currentAtom = atoms[i];
                MolBond currentBond = xbonds[i];
                int currentOrder = apContainer.getAttachmentPointOrder(currentAtom, currentBond);
                if (currentOrder == -1) {
                    atomsToTheEnd.add(currentAtom);
                    bondsToTheEnd.add(currentBond);
                    atoms[i] = null;
                    xbonds[i] = null;
                } else {
                    for (int j = i + 1; j < atoms.length; j++) {
                        MolAtom atom = atoms[j];
                        MolBond bond = xbonds[j];
                        int order = apContainer.getAttachmentPointOrder(atom, bond);
                        if (order != -1 && currentOrder > order) {
                            swap(atoms, i, j);
                            swap(xbonds, i, j);
                            // After a swap, the smaller order becomes the new value to compare, so
                            // slot i ends with the minimum of the rest.
                            currentOrder = order;
                        }
                    }
                }
            }
            for (int i = 0; i < atoms.length; i++) {
                if (atoms[i] != null) {
                    atomList.add(atoms[i]);
                    bondList.add(xbonds[i]);
                }
            }
            atomList.addAll(atomsToTheEnd);
            bondList.addAll(bondsToTheEnd);
            // The lists have the same sizes as the arrays, so toArray writes the result back into
            // the caller's arrays.
            atomList.toArray(atoms);
            bondList.toArray(xbonds);
        }
    }

    private static <T> void swap(T[] array, int i, int j) {
        T a = array[i];
        array[i] = array[j];
        array[j] = a;
    }

    /**
     * Warning: Method needs the cross bonds!
     */
    public int getExternalConnections(MolAtom a) {
        // Counts a's neighbours outside the group; only bonds a has in the parent molecule are
        // seen.
        int nx = 0;
        for (int j = 0; j < a.getBondCount(); j++) {
            MolAtom aa = a.getLigand(j);
            if (!contains(aa)) {
                nx++;
            }
        }
        return nx;
    }

    /**
     * Returns a <code>Molecule</code> containing a clone of
     * the Sgroup. If contracted, the molecule contains the
     * superatom of the copied group.
     */
    public Molecule createMolecule() {
        // An expanded group is copied by the superclass into m. A contracted group is deep-copied
        // with no molecule, and its pseudo atom alone is added to m.
        Molecule m = new Molecule();
        SuperatomSgroup sg;
        if (isExpanded()) {
            sg = (SuperatomSgroup) super.createMolecule(m);
        } else {
            sg = createGroup();
        }
        // Every atom of the copied graph is attached to the copy, so the copy's attachment-point
        // checks accept them.
        for(MolAtom atom : sg.sgroupGraph.getAtomArray()) {
            atom.setAttachParentSgroup(sg);
        }
        if (this.isContracted()) {
            m.add(sg.getSuperAtom());
        }
        return m;
    }

    /**
     * Just calls the deep copy constructor.
     */
    protected SuperatomSgroup createGroup() {
        return new SuperatomSgroup(this,null,null, null);
    }

    public final void replaceAtom(MolAtom oldAtom, MolAtom newAtom, int opts) {
        super.replaceAtom(oldAtom, newAtom, opts);
        // The container is null if this runs during superclass construction, because instance
        // initializers have not run yet. Opts bit 2 leaves the points on the old atom.
        if (apContainer != null && (opts & 2) == 0) {
            apContainer.replaceAtom(oldAtom,newAtom);
        }
    }

    public String toString(int opts) {
        // Opts bit 1 adds the members' atom symbols. X marks an expanded group and C a contracted
        // one.
        String s = super.toString(0);
        if ((opts & 1) != 0) {
            return s + "[" + getSubscript() + (isExpanded() ? ",X:" : ",C:")
                    + ":" + getAtomSymbolListAsString(sgroupGraph.getAtomArray()) + "]";
        }
        return s + "[" + getSubscript() + (isExpanded() ? ",X]" : ",C]");
    }

    /**
     * Recursively sets GUI state of Sgroup. If set on while contracted,
     * the superatom is added to all ancestor S-groups that lack it.
     * @param v the state to set
     * @return true if state of GUI was changed
     * @deprecated Use the different methods instead
     */
    @Deprecated
    public final boolean setGUIStateRecursively(boolean v) throws IllegalArgumentException {
        boolean changed = super.setGUIStateRecursively(v);
        Sgroup parent = getParentSgroup();
        // When the state is turned on while contracted, the pseudo atom is added to each ancestor
        // that lacks it.
        if(v && this.isContracted() && parent != null) {
                // retain in parent
            while(parent != null) {
                if( !parent.contains(superAtom) ) {
                    parent.add(superAtom);
                }
                parent = parent.getParentSgroup();
            }
        }
        return changed;
    }

    public void calculateAttachmentPoints() {
        // Starts from all crossing atom and bond pairs. Pairs already held by points are dropped,
        // and points whose bond no longer crosses are deleted. Atoms attached to another group are
        // dropped. What remains goes to the container, then new points are made.
        MolBond[] crossingBondsArray = this.findCrossingBonds();
        MolAtom[] attachmentAtomsArray = getCrossingAtoms(crossingBondsArray);
        List<MolAtom> attachmentAtoms = new ArrayList<MolAtom>(Arrays.asList(attachmentAtomsArray));
        List<MolBond> crossingBonds = new ArrayList<MolBond>(Arrays.asList(crossingBondsArray));

        removeInvalidCrossingBonds(attachmentAtoms, crossingBonds);

        removeUnimportantAtoms(attachmentAtoms, crossingBonds);

        apContainer.setCrossingBonds(attachmentAtoms, crossingBonds);

        createNewAttachmentPoints(attachmentAtoms, crossingBonds);
    }

    public boolean hasOrder(int order) {
        return apContainer.isExistingOrder(order);
    }

    private void removeUnimportantAtoms(List<MolAtom> attachmentAtoms, List<MolBond> crossingBonds) {
        // Matching indices are collected in ascending order and removed from the last one back, so
        // earlier positions stay valid. Because index is an int, List.remove(int) removes by
        // position.
        List<Integer> toRemove = new ArrayList<Integer>();
        for(int i = 0; i < attachmentAtoms.size(); i++) {
            MolAtom atom = attachmentAtoms.get(i);
            if(atom.getAttachParentSgroup() != this) {
                toRemove.add(i);
            }
        }

        Collections.sort(toRemove);

        for(int i = toRemove.size(); i > 0; i--) {
            int index = toRemove.get(i-1);
            attachmentAtoms.remove(index);
            crossingBonds.remove(index);
        }
    }

    private void createNewAttachmentPoints(List<MolAtom> attachmentAtoms, List<MolBond> crossingBonds) {
        for(int i = 0; i < attachmentAtoms.size(); i++) {
            // Each new point takes the first unused order at that moment, so earlier additions in
            // the loop affect the next choice.
            int order = apContainer.getFirstUnusedAttachmentPointOrder();
            MolAtom atom = attachmentAtoms.get(i);
            addAttachmentPoint(atom, order, crossingBonds.get(i));
        }
    }

    private void removeInvalidCrossingBonds(List<MolAtom> attachmentAtoms, List<MolBond> crossingBonds) {
        // A point whose bond is no longer crossing is deleted through the iterator. A point whose
        // bond is still crossing removes that pair from the lists, so it is not given a second
        // point. Points without bonds are left alone.
        Iterator<AttachmentPoint> iterator = apContainer.iterator();
        while(iterator.hasNext()) {
            AttachmentPoint ap = iterator.next();
            MolBond bond = ap.getBond();
            if(bond != null) {
                int index = crossingBonds.indexOf(bond);
                if(index == -1) {
                    iterator.remove();
                } else {
                    attachmentAtoms.remove(index);
                    crossingBonds.remove(index);
                }
            }
        }
    }

    private void writeObject(ObjectOutputStream oos) throws IOException {
        // Layout: version byte, point count, the points, pseudo atom, expanded flag, saved-index
        // count and the indices. readObject must read in exactly this order. A null index array is
        // written as count 0.
        int version = 2; // if you increase version number, add readObject code to support older versions of SuperatomSgroup!!!!
        //Added a version number to distinguish between old and new sgroups
        oos.writeByte(version);

        oos.writeInt(this.getAttachmentPointCount());
        for ( AttachmentPoint ap : this.apContainer.getAttachmentPoints() ) {
            oos.writeObject(ap);
        }
        oos.writeObject(superAtom);
        oos.writeBoolean(expandedState);
        int nsavi = (savedAtomIndices != null) ? savedAtomIndices.length : 0;
        oos.writeInt(nsavi);
        for (int i = 0; i < nsavi; i++) {
            oos.writeInt(savedAtomIndices[i]);
        }
    }

    private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException {
        // Superclass state is restored before this method runs, so the version 1 path can read
        // sgroupGraph. Versions above 2 are rejected; version 0 reads no points and no indices.
        int version = ois.readByte();
        apContainer = new AttachmentPointContainer();
        if (version > 2) {
            throw new IOException("Cannot deserialize superatom Sgroup with future version ("+version+")");
        } else if (version == 1) {
            // Version 1 stored atoms, not points, and each order is taken from getAttach on that
            // atom.
            int n = ois.readInt();
            for (int i = 0; i < n; i++) {
                MolAtom atom = (MolAtom) ois.readObject();
                int order = this.getAttach(atom);
                apContainer.addAttachmentPoint(atom, order);
            }

            // Graph atoms with a nonzero attach value and no point yet get one: value 3 yields
            // orders 1 and 2, and 1 or 2 yields that order.
            for (MolAtom ma : this.sgroupGraph.getAtomArray()) {
                int attach = this.getAttach(ma);

                if (attach != 0) {
                    boolean add = true;
                    for (AttachmentPoint ap : apContainer.getAttachmentPoints()) {
                        if (ap.getAtom() == ma) {
                            add = false;
                            break;
                        }
                    }

                    if (add) {
                        if (attach == 3) {
                            apContainer.addAttachmentPoint(ma, 1);
                            apContainer.addAttachmentPoint(ma, 2);
                        } else if (attach == 1 || attach == 2){
                            apContainer.addAttachmentPoint(ma, attach);
                        }
                    }
                }
            }
        } else if (version == 2) {
            int n = ois.readInt();
            for (int i = 0; i < n; i++) {
                AttachmentPoint ap = (AttachmentPoint) ois.readObject();
                apContainer.addAttachmentPoint(ap);
            }
        }
        superAtom = (SgroupAtom)ois.readObject();
        expandedState = ois.readBoolean();
        if (version > 0) {
            int nsavi = ois.readInt();
            // A count of 0 leaves the field null, as it was before writing.
            if (nsavi > 0) {
                savedAtomIndices = new int[nsavi];
                for (int i = 0; i < nsavi; i++) {
                    savedAtomIndices[i] = ois.readInt();
                }
            }
        }
        // !!! In case version changes or newer variables are added, include them in reading or writing
        // AND please add older version reading code above. Otherwise atoms will not be correctly
        // reset in SuperatomSgroup after deserialization!
    }

    public void removeAttachmentPoints(MolAtom atom) {
        // Bound points are not ignored, so this throws if any point on the atom is bound.
        removeAttachmentPoints(atom, false);
    }

    /**
     * @param atom this needs to be an atom inside the superatom
     */
    void removeAttachmentPoints(MolAtom atom, boolean ignoreBonds) {
        // Membership is checked first, so an atom outside the group throws before any point is
        // removed.
        if(!this.hasAtom(atom)) {
            throw new IllegalArgumentException("The given atom is not part of the superatom S-group.");
        }

        List<Integer> orders = apContainer.getAttachmentPointOrders(atom);
        for(Integer order : orders) {
            this.removeAttachmentPoint(order, ignoreBonds);
        }
    }

    public void setAttachmentPointOrder(MolAtom atom, int oldOrder, int newOrder) {
        if(!this.hasAtom(atom)) {
            throw new IllegalArgumentException("The given atom is not part of the superatom S-group.");
        }

        // Orders start at 1. An unchanged order returns without touching the container.
        if(newOrder < 1) {
            throw new IllegalArgumentException("The given new order must be a positive number.");
        }

        //if the order is the same, do not go further
        if(oldOrder != newOrder) {
            apContainer.setAttachmentPointOrder(atom, oldOrder, newOrder);
        }
    }

    public List<Integer> getAttachmentPointOrders(MolAtom atom) {
        return apContainer.getAttachmentPointOrders(atom);
    }

    public List<Integer> getFreeAttachmentPointOrders(MolAtom atom) {
        return apContainer.getFreeAttachmentPointOrders(atom);
    }

    public void add(MolAtom atom) {
        // Does nothing for an atom already in the group.
        if (!this.contains(atom)) {
            Sgroup attachParentSgroup = atom.getAttachParentSgroup();
            int attach = 0;
            // A loose atom's attach value is read, then cleared, and converted into attachment
            // points below.
            if(attachParentSgroup == null) {
                attach = atom.getAttach();
                atom.setAttach(0, null);
                atom.setAttachParentSgroup(this);
            } else if(attachParentSgroup instanceof SuperatomSgroup && !attachParentSgroup.isDescendantOf(this)) {
                ((SuperatomSgroup) attachParentSgroup).removeAttachmentPoints(atom, true);
                // An atom taken from a non-descendant superatom group first loses its points
                // there, even bound ones.
                atom.setAttachParentSgroup(this);
            }

            super.add(atom);

            // Points are added only after super.add, because addAttachmentPoint requires the atom
            // to be a member. Value 3 becomes orders 1 and 2.
            if(attach > 0 && attach < 3) {
                this.addAttachmentPoint(atom, attach);
            } else if(attach == 3) {
                this.addAttachmentPoint(atom, 1);
                this.addAttachmentPoint(atom, 2);
            }
        }
    }

    public int getAttachmentPointCount() {
        return apContainer.getAttachmentPointCount();
    }

    protected void checkBonds(MolAtom atom) {
        // Bonds from the atom to members that are missing from the graph are added to it.
        for (int i = 0; i < atom.getBondCount(); i++) {
            MolBond bond = atom.getBond(i);
            if(contains(bond.getOtherAtom(atom))) {
                if (!sgroupGraph.contains(bond)) {
                    sgroupGraph.add(bond);
                    //no crossbond after adding this bond to the sgroup graph
                    int order = apContainer.getAttachmentPointOrder(bond);
                    if(order != -1) {
                        apContainer.removeAttachmentPoint(order);
                    }
                }
            }
        }
    }

    //TODO: look at the usages, maybe it is not necessary to give back a null valued list
    public List<AttachmentPoint> getAttachmentPoints() {
        // Null is possible only during superclass construction, before the instance initializer
        // has created the container.
        if(apContainer == null) {
            return null;
        }
        return apContainer.getAttachmentPoints();
    }

    /**
     * Sets a crossing bond for an attachment point. The bond must be a crossing bond originally.
     * If the superatom is expanded, the new bond must be connected to the same atom as the
     * other bond of the AttachmentPoint.
     *
     * @param order of the attachment point
     * @param bond that is set
     */
    public void setCrossingBond(int order, MolBond bond) {
        // The bond must already be held by some point, or the method throws; asking for its
        // current order returns at once.
        int oldOrder = apContainer.getAttachmentPointOrder(bond);
        if (order == oldOrder && order != -1) {
            return;
        }
        if (oldOrder == -1) {
            throw new IllegalArgumentException("The given bond is not a crossing bond.");
        }

        // While expanded, a bond can only move between points on the same atom.
        if(isExpanded() &&
                !(apContainer.getAttachmentPoint(order).getAtom().equals(apContainer.getAttachmentPoint(oldOrder).getAtom()))) {
            throw new IllegalArgumentException("Cannot set crossing bond to an other atom in expanded state.");
        }

        SuperatomSgroupUtil.setCrossingBond(this, order, bond);

        this.getAttachmentPoint(oldOrder);
        getParentMolecule();
    }

    public int addAttachmentPoint(MolAtom atom) {
        // Uses the first order that is unused at call time.
        return this.addAttachmentPoint(atom, apContainer.getFirstUnusedAttachmentPointOrder());
    }

    /**
     * Adds a new attachment point to an atom.
     *
     * @param atom where the attachment point will be
     * @param order of the attachment point
     */
    public int addAttachmentPoint(MolAtom atom, int order) {
        return this.addAttachmentPoint(atom, order, null);
    }

    /**
     * Adds a new attachment point to an atom.
     *
     * @param atom where the attachment point will be
     * @param order of the attachment point
     * @param bond the crossing bond of the attachment point, can be null
     */
    public int addAttachmentPoint(MolAtom atom, int order, MolBond bond) {
        // Only a member whose attach parent is this group, meaning the smallest enclosing
        // superatom group, may get a point. The container's return value is passed through.
        if(!this.hasAtom(atom)) {
            throw new IllegalArgumentException("The given atom is not part of the Superatom S-group.");
        }
        if(atom.getAttachParentSgroup() != this) {
            throw new IllegalArgumentException("Adding attachment point to an atom is only possible "
                    + "in the smallest containing Superatom S-group.");
        }

        return apContainer.addAttachmentPoint(atom, order, bond);
    }

    public void removeAllAttachmentPoints() {
        Iterator<AttachmentPoint> iterator = this.apContainer.iterator();
        Molecule parent = getParentMolecule();
        if (parent != null && parent.indexOf(this)!= -1) {
            while(iterator.hasNext()) {
                AttachmentPoint point = iterator.next();
            }
        }
        // Every point is removed, bound or not.
        this.apContainer.removeAllAttachmentPoints();
    }

    public void removeAttachmentPoint(int order) {
        removeAttachmentPoint(order, false);
    }

    /**
     * Removes the attachment point with the given order.
     *
     * @param order of the attachment point
     */
    void removeAttachmentPoint(int order, boolean ignoreBonds) {
        // A bound point is removed only when ignoreBonds is set; otherwise the call throws.
        AttachmentPoint ap = apContainer.getAttachmentPoint(order);
        if(ap.isFree() || ignoreBonds) {
            apContainer.removeAttachmentPoint(order);
        }
        else {
            throw new IllegalArgumentException("Cannot remove bound attachment point with order: " + order);
        }
    }

    public List<Integer> getFreeAttachmentPointOrders() {
        return this.apContainer.getFreeAttachmentPointOrders();
    }

    MolAtom getCrossingAtomOf(MolBond bond) {
        MolAtom result = null;
        // Searches this group's own points first; if several match, the last one found wins.
        for (AttachmentPoint attachmentPoint : getAttachmentPoints()) {
            if (attachmentPoint.getBond() == bond) {
                result = attachmentPoint.getAtom();
            }
        }

        if (result == null) {
            // With no own match, children are searched depth-first, and the first child hit is
            // returned.
            for (int i = 0; i < getChildSgroupCount(); i++) {
                Sgroup child = getChildSgroup(i);
                if (child instanceof SuperatomSgroup) {
                    result = ((SuperatomSgroup)child).getCrossingAtomOf(bond);
                    if (result != null) {
                        return result;
                    }
                }
            }
        }
        return result;
    }

    public AttachmentPoint getAttachmentPoint(int order) {
        return apContainer.getAttachmentPoint(order);
    }

    public int getFreeAttachmentPointCount() {
        return apContainer.getFreeAttachmentPointCount();
    }

    /**
     * {@inheritDoc}
     * The clone AttachmentPoints will contain clone references to the atoms and bonds
     */
    @Override
    public SuperatomSgroup clone() {
        // A deep copy with no molecule and no parent S-group, so its pseudo atom is a fresh clone.
        return new SuperatomSgroup(this, null, null,null);
    }

    public List<Integer> getAttachmentPointOrders() {
        return apContainer.getAttachmentPointOrders();
    }

    protected boolean checkSgroupGraphConsistency(Sgroup parent) {
        if(isExpanded()) {
            return super.checkSgroupGraphConsistency(parent);
        }
        else {
            // While contracted, the parent must hold the pseudo atom, which stands in for the
            // members.
            return parent.contains(superAtom); //sgroupGraph fragment refers to superatom, not to actual atoms
        }
    }

    public void clearSavedAtomIndices() {
        // With no saved indices, the next expand puts the first member at the pseudo atom's
        // position and appends the rest.
        this.savedAtomIndices = null;
    }
}
