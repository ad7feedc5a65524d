package beldetia.struc;

import beldetia.struc.graphics.MBracket;
import beldetia.struc.sgroup.Expandable;
import beldetia.struc.sgroup.SgroupAtom;

import com.beldetia.common.annotations.PublicApi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <b>S-group</b>: a named set of atoms of a {@link Molecule}.
 *
 * <p>The atoms and the bonds among them are kept in the S-group graph, a {@link SelectionMolecule}
 * that shares its atoms with the parent molecule. S-groups form a hierarchy: each has at most one
 * parent S-group and any number of child S-groups, all listed in the parent molecule.</p>
 *
 * <p>The expansion state ({@link #getXState()}) is one of {@link #XSTATE_NONE} (the group cannot
 * be contracted), {@link #XSTATE_X} (expanded), {@link #XSTATE_C} (contracted) and
 * {@link #XSTATE_XC} (expanded, but marked to be shown contracted).</p>
 */
@PublicApi
public class Sgroup implements Serializable {
    private static final long serialVersionUID = 4129316525036911711L;

    /** The group cannot be expanded or contracted. */
    protected static final int XSTATE_NONE = 0;
    /** Expanded state. */
    protected static final int XSTATE_X = 1;
    /** Contracted state. */
    protected static final int XSTATE_C = 2;
    /** Expanded state marked to be contracted in the GUI. */
    protected static final int XSTATE_XC = 3;

    /** Type code: the ordinal of the {@link SgroupType}, see {@link #getType()}. */
    protected int sgroupType;
    private SgroupType sgroupTypeEnum;

    /** The atoms of the group and the bonds among them. */
    protected SelectionMolecule sgroupGraph;
    /** The parent S-group or null. */
    protected Sgroup parentSgroup;
    private Molecule parentMolecule;
    private ArrayList<Sgroup> childSgroups = new ArrayList<>();
    private int xState;
    private String subscript = "";
    private String superscript = "";
    private int connectivity;
    private int subType;
    private int chargeLocation;
    private String id;
    private ArrayList<MBracket> brackets = new ArrayList<>();

    /**
     * Creates an S-group of the given type for the molecule. The molecule does not list it
     * until {@link Molecule#addSgroup(Sgroup, boolean)} is called.
     * @param parent the parent molecule or null
     * @param type the type of the S-group
     * @param xstate the initial expansion state
     */
    protected Sgroup(Molecule parent, SgroupType type, int xstate) {
        setSgroupTypeInternal(type);
        this.xState = xstate;
        this.sgroupGraph = new SelectionMolecule();
        this.parentMolecule = parent;
    }

    /**
     * Copy constructor. Atoms of the copy are looked up first in the copied parent S-group
     * <code>psg</code> (by their position in the parent S-group of <code>sg</code>), then in the
     * molecule <code>m</code> (by their index in the parent molecule of <code>sg</code>), and are
     * cloned when found in neither.
     * @param sg the S-group to copy
     * @param m the molecule of the copy, or null
     * @param psg the parent S-group of the copy, or null
     * @param atomIndexMap maps the atom indexes of <code>m</code> to the atom indexes of the
     *      parent molecule of <code>sg</code>; null if they are equal
     */
    protected Sgroup(Sgroup sg, Molecule m, Sgroup psg, int[] atomIndexMap) {
        this.sgroupType = sg.sgroupType;
        this.sgroupTypeEnum = sg.sgroupTypeEnum;
        this.xState = sg.xState;
        this.subscript = sg.subscript;
        this.superscript = sg.superscript;
        this.connectivity = sg.connectivity;
        this.subType = sg.subType;
        this.chargeLocation = sg.chargeLocation;
        this.id = sg.id;
        this.parentMolecule = m;
        this.parentSgroup = psg;
        this.sgroupGraph = new SelectionMolecule();
        copyGraph(sg, m, psg, atomIndexMap);
        for (MBracket b : sg.brackets) {
            brackets.add((MBracket) b.clone());
        }
        for (Sgroup child : sg.childSgroups) {
            childSgroups.add(child.cloneSgroup(m, this, atomIndexMap));
        }
    }

    private void copyGraph(Sgroup sg, Molecule m, Sgroup psg, int[] atomIndexMap) {
        SelectionMolecule g = sg.sgroupGraph;
        int n = g.getAtomCount();
        MolAtom[] newAtoms = new MolAtom[n];
        Molecule origMol = sg.parentMolecule;
        Sgroup origParent = sg.parentSgroup;
        List<Integer> toClone = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            MolAtom a = g.getAtom(i);
            if (psg != null && origParent != null) {
                int k = origParent.indexOf(a);
                if (k >= 0 && k < psg.getAtomCount()) {
                    newAtoms[i] = psg.getAtom(k);
                    continue;
                }
            }
            if (m != null && origMol != null) {
                int k = origMol.indexOf(a);
                if (k >= 0) {
                    int j = newIndexOf(k, atomIndexMap);
                    if (j >= 0 && j < m.getAtomCount()) {
                        newAtoms[i] = m.getAtom(j);
                    }
                    continue;
                }
            }
            toClone.add(i);
        }
        SelectionMolecule clones = null;
        if (!toClone.isEmpty()) {
            int[] idx = new int[toClone.size()];
            for (int i = 0; i < idx.length; i++) {
                idx[i] = toClone.get(i);
            }
            clones = new SelectionMolecule();
            g.clonecopy(idx, clones);
            for (int i = 0; i < idx.length; i++) {
                newAtoms[idx[i]] = clones.getAtom(i);
            }
        }
        Map<MolAtom, MolAtom> map = new HashMap<>();
        for (int i = 0; i < n; i++) {
            if (newAtoms[i] != null) {
                map.put(g.getAtom(i), newAtoms[i]);
                sgroupGraph.add(newAtoms[i]);
            }
        }
        for (int i = 0; i < g.getBondCount(); i++) {
            MolBond b = g.getBond(i);
            MolAtom a1 = map.get(b.getAtom1());
            MolAtom a2 = map.get(b.getAtom2());
            if (a1 == null || a2 == null) {
                continue;
            }
            MolBond nb = findBond(a1, a2);
            if (nb == null && clones != null) {
                nb = findBond(clones, a1, a2);
            }
            if (nb != null && !sgroupGraph.contains(nb)) {
                sgroupGraph.add(nb);
            }
        }
    }

    private static int newIndexOf(int oldIndex, int[] atomIndexMap) {
        if (atomIndexMap == null) {
            return oldIndex;
        }
        for (int i = 0; i < atomIndexMap.length; i++) {
            if (atomIndexMap[i] == oldIndex) {
                return i;
            }
        }
        return -1;
    }

    private static MolBond findBond(MolAtom a1, MolAtom a2) {
        for (int i = 0; i < a1.getBondCount(); i++) {
            MolBond b = a1.getBond(i);
            if (b != null && b.getOtherAtom(a1) == a2) {
                return b;
            }
        }
        return null;
    }

    private static MolBond findBond(MoleculeGraph g, MolAtom a1, MolAtom a2) {
        for (int i = 0; i < g.getBondCount(); i++) {
            MolBond b = g.getBond(i);
            if ((b.getAtom1() == a1 && b.getAtom2() == a2) || (b.getAtom1() == a2 && b.getAtom2() == a1)) {
                return b;
            }
        }
        return null;
    }

    /**
     * Creates a copy of this S-group using the copy constructor.
     * @param m molecule of the copy or null
     * @param psg parent S-group of the copy or null
     * @param atomIndexMap maps the new atom indexes to the original ones, or null
     */
    protected Sgroup cloneSgroup(Molecule m, Sgroup psg, int[] atomIndexMap) {
        return new Sgroup(this, m, psg, atomIndexMap);
    }

    /**
     * Creates a copy of this S-group for the molecule and parent S-group.
     * @param m molecule of the copy or null
     * @param psg parent S-group of the copy or null
     */
    public Sgroup cloneSgroup(Molecule m, Sgroup psg) {
        return cloneSgroup(m, psg, null);
    }

    /**
     * Returns a deep copy of this S-group: its atoms and bonds are cloned, it has no parent
     * molecule and no parent S-group.
     */
    @Override
    public Sgroup clone() {
        return cloneSgroup(null, null, null);
    }

    private void setSgroupTypeInternal(SgroupType type) {
        this.sgroupTypeEnum = type;
        this.sgroupType = codeOf(type);
    }

    private static int codeOf(SgroupType type) {
        switch (type) {
            case COPOLYMER_RAN:
            case COPOLYMER_BLK:
            case COPOLYMER_ALT:
                return SgroupType.COPOLYMER.ordinal();
            default:
                return type.ordinal();
        }
    }

    /**
     * Returns the type code of the S-group: the ordinal of its {@link SgroupType}. Copolymer
     * kinds report {@link SgroupType#COPOLYMER}.
     */
    public int getType() {
        return sgroupType;
    }

    /**
     * Returns the type of the S-group.
     */
    public SgroupType getSgroupType() {
        if (sgroupTypeEnum != null && codeOf(sgroupTypeEnum) == sgroupType) {
            return sgroupTypeEnum;
        }
        return SgroupType.values()[sgroupType];
    }

    /**
     * Tells whether this is an ordered mixture (formulation) group.
     */
    public boolean isOrderedComponentSgroup() {
        return sgroupType == SgroupType.FORMULATION.ordinal();
    }

    // ---------------------------------------------------------------- parent and children

    /**
     * Returns the molecule holding this S-group.
     */
    public Molecule getParentMolecule() {
        return parentMolecule;
    }

    /**
     * Sets the molecule holding this S-group, without registering it there.
     */
    public void setParentMolecule(Molecule m) {
        this.parentMolecule = m;
    }

    /**
     * Returns the parent S-group or null.
     */
    public final Sgroup getParentSgroup() {
        return parentSgroup;
    }

    /**
     * Tells whether the given S-group is an ancestor of this one.
     */
    public final boolean isDescendantOf(Sgroup sg) {
        for (Sgroup p = parentSgroup; p != null; p = p.parentSgroup) {
            if (p == sg) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds a child S-group. The child leaves its former parent S-group. The molecule lists the
     * child once the parent is added to it.
     */
    public void addChildSgroup(Sgroup sg) {
        if (sg == null || sg == this || childSgroups.contains(sg)) {
            return;
        }
        if (sg.parentSgroup != null && sg.parentSgroup != this) {
            sg.parentSgroup.childSgroups.remove(sg);
        }
        sg.parentSgroup = this;
        childSgroups.add(sg);
    }

    /**
     * Removes a child S-group; it becomes a root S-group.
     */
    public void removeChildSgroup(Sgroup sg) {
        if (childSgroups.remove(sg) && sg.parentSgroup == this) {
            sg.parentSgroup = null;
        }
    }

    /**
     * Removes all child S-groups.
     */
    public void removeChildren() {
        for (Sgroup child : childSgroups) {
            if (child.parentSgroup == this) {
                child.parentSgroup = null;
            }
        }
        childSgroups.clear();
    }

    public int getChildSgroupCount() {
        return childSgroups.size();
    }

    public Sgroup getChildSgroup(int i) {
        return childSgroups.get(i);
    }

    /**
     * Returns a copy of the list of child S-groups.
     */
    public List<Sgroup> getChildSgroups() {
        return new ArrayList<>(childSgroups);
    }

    /**
     * Returns the smallest S-group (this or a descendant) whose graph contains the atom, or null.
     */
    public Sgroup findSmallestSgroupContaining(MolAtom a) {
        if (!hasAtom(a)) {
            return null;
        }
        for (Sgroup child : childSgroups) {
            Sgroup sg = child.findSmallestSgroupContaining(a);
            if (sg != null) {
                return sg;
            }
        }
        return this;
    }

    /**
     * Returns the smallest visible S-group (this or a descendant) the atom belongs to, or null.
     * Children of a contracted group are not visible.
     */
    public Sgroup findSmallestSgroupOf(MolAtom a) {
        if (!contains(a)) {
            return null;
        }
        if (areChildSgroupsVisible()) {
            for (Sgroup child : childSgroups) {
                Sgroup sg = child.findSmallestSgroupOf(a);
                if (sg != null) {
                    return sg;
                }
            }
        }
        return this;
    }

    /**
     * Child S-groups are visible if this group is visible.
     */
    public boolean areChildSgroupsVisible() {
        return isVisible();
    }

    // ---------------------------------------------------------------- atoms and bonds

    /**
     * Returns the S-group graph.
     */
    public SelectionMolecule getSgroupGraph() {
        return sgroupGraph;
    }

    /**
     * Replaces the S-group graph.
     */
    public void setSgroupGraph(SelectionMolecule smol) {
        this.sgroupGraph = smol;
    }

    public int getAtomCount() {
        return sgroupGraph.getAtomCount();
    }

    public MolAtom getAtom(int i) {
        return sgroupGraph.getAtom(i);
    }

    public MolAtom[] getAtomArray() {
        return sgroupGraph.getAtomArray();
    }

    public MolBond[] getBondArray() {
        return sgroupGraph.getBondArray();
    }

    public int getBondCount() {
        return sgroupGraph.getBondCount();
    }

    public int indexOf(MolAtom a) {
        return sgroupGraph.indexOf(a);
    }

    public int indexOf(MolBond b) {
        return sgroupGraph.indexOf(b);
    }

    /**
     * Tells whether the atom is in the S-group graph.
     */
    public boolean contains(MolAtom a) {
        return sgroupGraph.indexOf(a) >= 0;
    }

    /**
     * Tells whether the atom belongs to the group; subclasses count their pseudo atoms too.
     */
    public boolean hasAtom(MolAtom a) {
        return contains(a);
    }

    public boolean isEmpty() {
        return sgroupGraph.getAtomCount() == 0;
    }

    /**
     * Tells whether every atom of the other S-group is in this one.
     */
    public boolean containsAllAtomsOf(Sgroup sg) {
        for (int i = 0; i < sg.getAtomCount(); i++) {
            if (!contains(sg.getAtom(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Adds an atom, together with its bonds to the atoms already in the group.
     */
    public void add(MolAtom a) {
        if (!contains(a)) {
            sgroupGraph.add(a);
            checkBonds(a);
        }
    }

    /**
     * Adds the bonds of the atom whose other end is in the group to the S-group graph.
     */
    protected void checkBonds(MolAtom a) {
        for (int i = 0; i < a.getBondCount(); i++) {
            MolBond b = a.getBond(i);
            if (contains(b.getOtherAtom(a)) && !sgroupGraph.contains(b)) {
                sgroupGraph.add(b);
            }
        }
    }

    /**
     * Replaces the i-th atom; the bonds of the old atom leave the S-group graph and those of the
     * new atom to the other atoms of the group enter it.
     */
    public void setAtom(int i, MolAtom a) {
        MolAtom old = sgroupGraph.getAtom(i);
        if (old == a) {
            return;
        }
        sgroupGraph.removeAtom(i, MoleculeGraph.RMCLEANUP_NONE);
        if (!contains(a)) {
            sgroupGraph.add(a);
            for (int j = sgroupGraph.getAtomCount() - 1; j > i; j--) {
                sgroupGraph.swapAtoms(j, j - 1);
            }
            checkBonds(a);
        }
    }

    /**
     * Replaces an atom of this group.
     */
    public void replaceAtom(MolAtom oldAtom, MolAtom newAtom) {
        replaceAtom(oldAtom, newAtom, 0);
    }

    /**
     * Replaces an atom of this group; if the new atom is in the group already, the old one is
     * just removed.
     * @param opts options of subclasses
     */
    public void replaceAtom(MolAtom oldAtom, MolAtom newAtom, int opts) {
        int i = indexOf(oldAtom);
        if (i >= 0) {
            if (contains(newAtom)) {
                removeAtom(oldAtom, opts);
            } else {
                setAtom(i, newAtom);
            }
        }
    }

    /**
     * Removes an atom and its bonds from the S-group graph.
     */
    public void removeAtom(MolAtom a) {
        removeAtom(a, 0);
    }

    /**
     * Removes an atom and its bonds from the S-group graph.
     * @param opts options of subclasses
     */
    protected void removeAtom(MolAtom a, int opts) {
        int i = indexOf(a);
        if (i >= 0) {
            sgroupGraph.removeAtom(i, MoleculeGraph.RMCLEANUP_NONE);
        }
    }

    /**
     * Calls {@link #removeAtom(MolAtom, int)} on another S-group.
     */
    protected static void removeAtom(Sgroup sg, MolAtom a, int opts) {
        sg.removeAtom(a, opts);
    }

    /**
     * Removes a bond from the S-group graph.
     */
    public void removeBond(MolBond b) {
        if (sgroupGraph.contains(b)) {
            sgroupGraph.removeBond(b, MoleculeGraph.RMCLEANUP_NONE);
        }
    }

    /**
     * Removes all bonds from the S-group graph.
     */
    public void removeBonds() {
        for (int i = sgroupGraph.getBondCount() - 1; i >= 0; i--) {
            sgroupGraph.removeBond(sgroupGraph.getBond(i), MoleculeGraph.RMCLEANUP_NONE);
        }
    }

    /**
     * Removes an atom of the group from the molecule but keeps the atom's bonds, so that the
     * group can put it back later. The given bonds are removed from the molecule as well.
     * The pseudo atom of this group loses its bonds.
     */
    protected void removeGroupedAtom(Molecule mol, MolAtom a, MolBond[] xbonds, int opts) {
        if (mol.indexOf(a) >= 0) {
            MolBond[] bonds = new MolBond[a.getBondCount()];
            for (int i = 0; i < bonds.length; i++) {
                bonds[i] = a.getBond(i);
            }
            mol.removeAtom(a, MoleculeGraph.RMCLEANUP_NONE);
            for (MolBond b : bonds) {
                if (mol.indexOf(b) >= 0) {
                    mol.removeBond(b, MoleculeGraph.RMCLEANUP_NONE);
                }
            }
            // The pseudo atom of this group leaving the molecule on expansion keeps no bonds:
            // they were handed back to the attachment atoms.
            if (a instanceof SgroupAtom && ((SgroupAtom) a).getSgroup() == this) {
                while (a.getBondCount() > 0) {
                    a.removeConnection(0);
                }
            }
        }
        if (xbonds != null) {
            for (MolBond b : xbonds) {
                if (b != null && mol.indexOf(b) >= 0) {
                    mol.removeBond(b, MoleculeGraph.RMCLEANUP_NONE);
                }
            }
        }
    }

    /**
     * Returns the bonds with exactly one end in the group, in the bond order of the atoms.
     */
    public MolBond[] findCrossingBonds() {
        List<MolBond> xbonds = new ArrayList<>();
        MoleculeGraph p = parentMolecule;
        for (int i = 0; i < sgroupGraph.getAtomCount(); i++) {
            MolAtom a = sgroupGraph.getAtom(i);
            for (int j = 0; j < a.getBondCount(); j++) {
                MolBond b = a.getBond(j);
                if (b == null || xbonds.contains(b)) {
                    continue;
                }
                MolAtom other = b.getOtherAtom(a);
                if (!contains(other) && (p == null || p.indexOf(b) >= 0 || p.indexOf(other) >= 0)) {
                    xbonds.add(b);
                }
            }
        }
        return xbonds.toArray(new MolBond[0]);
    }

    /**
     * Returns, for each crossing bond, its end in the group.
     */
    public MolAtom[] getCrossingAtoms(MolBond[] xbonds) {
        MolAtom[] atoms = new MolAtom[xbonds.length];
        for (int i = 0; i < xbonds.length; i++) {
            MolBond b = xbonds[i];
            atoms[i] = contains(b.getAtom1()) ? b.getAtom1() : b.getAtom2();
        }
        return atoms;
    }

    /**
     * Tells whether the bond crosses the border of the group.
     */
    public boolean isBracketCrossingBond(MolBond b) {
        return contains(b.getAtom1()) != contains(b.getAtom2());
    }

    /**
     * Returns the number of bonds of the atom leading out of the group.
     */
    public int getExternalConnections(MolAtom a) {
        int nx = 0;
        for (int j = 0; j < a.getBondCount(); j++) {
            if (!contains(a.getLigand(j))) {
                nx++;
            }
        }
        return nx;
    }

    /**
     * Returns the attachment value of the atom in this group, or 0 if it is not in the group.
     */
    public int getAttach(MolAtom a) {
        return contains(a) ? a.getAttach() : 0;
    }

    /**
     * Tells whether at least one atom of the group is in the selection.
     */
    public boolean isPartSelected(MoleculeGraph sel) {
        if (sel == null) {
            return false;
        }
        for (int i = 0; i < getAtomCount(); i++) {
            if (sel.indexOf(getAtom(i)) >= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tells whether every atom of the group is in the selection.
     */
    public boolean isTotalSelected(MoleculeGraph sel) {
        if (sel == null || getAtomCount() == 0) {
            return false;
        }
        for (int i = 0; i < getAtomCount(); i++) {
            if (sel.indexOf(getAtom(i)) < 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Tells whether the group is dropped when the structure inside it is edited.
     */
    public boolean isRemovable() {
        return true;
    }

    /**
     * Transforms the atoms of the group that are not in the parent molecule.
     */
    protected void transformByParent(CTransform3D t, boolean incg) {
        for (MBracket b : brackets) {
            b.transform(t, 0, null);
        }
    }

    /**
     * Checks that the group graph is consistent with the given parent S-group.
     */
    protected boolean checkSgroupGraphConsistency(Sgroup parent) {
        return parent.containsAllAtomsOf(this);
    }

    /**
     * Checks the consistency of the group and its children; throws RuntimeException if it is
     * broken.
     */
    public void checkConsistency() {
        for (int i = 0; i < sgroupGraph.getBondCount(); i++) {
            MolBond b = sgroupGraph.getBond(i);
            if (!contains(b.getAtom1()) || !contains(b.getAtom2())) {
                throw new RuntimeException("Bond " + b + " of " + this + " has an end outside the S-group.");
            }
        }
        for (Sgroup child : childSgroups) {
            if (child.parentSgroup != this) {
                throw new RuntimeException("Child " + child + " of " + this + " has another parent.");
            }
            if (!child.checkSgroupGraphConsistency(this)) {
                throw new RuntimeException("Child " + child + " is not inside " + this + ".");
            }
        }
    }

    // ---------------------------------------------------------------- expansion state

    /**
     * Returns the expansion state: 0 none, 1 expanded, 2 contracted, 3 expanded but marked to be
     * contracted.
     */
    public int getXState() {
        return xState;
    }

    /**
     * Sets the expansion state without changing the structure.
     */
    public void setXState(int x) {
        this.xState = x;
    }

    /**
     * Records the expanded state; subclasses do the structural work first.
     * @return true if the state changed
     */
    public boolean expand(int opts) {
        if (xState == XSTATE_NONE || xState == XSTATE_X) {
            return false;
        }
        xState = XSTATE_X;
        return true;
    }

    /**
     * Records the contracted state; subclasses do the structural work first.
     * @return true if the state changed
     */
    public boolean contract(int opts) {
        if (xState == XSTATE_NONE || xState == XSTATE_C) {
            return false;
        }
        xState = XSTATE_C;
        return true;
    }

    /**
     * Tells whether the group is expanded (or cannot be contracted).
     */
    public boolean isExpanded() {
        return xState != XSTATE_C;
    }

    /**
     * Tells whether the group is contracted.
     */
    public boolean isContracted() {
        return xState == XSTATE_C;
    }

    /**
     * Expands this group and its descendants.
     * @return true if any group changed
     */
    public boolean expandRecursively(int opts) {
        boolean changed = false;
        if (this instanceof Expandable && (xState == XSTATE_C || xState == XSTATE_XC)) {
            Expandable x = (Expandable) this;
            if (!x.isExpanded()) {
                changed = x.expand(opts | 4);
            }
            if (xState == XSTATE_XC) {
                xState = XSTATE_X;
                changed = true;
            }
        }
        for (Sgroup child : new ArrayList<>(childSgroups)) {
            changed |= child.expandRecursively(opts);
        }
        return changed;
    }

    /**
     * Sets the GUI state of this group and its descendants.
     * @param contract true to mark expanded groups to be shown contracted, false to clear the mark
     * @return true if any state changed
     */
    public boolean setGUIStateRecursively(boolean contract) {
        boolean changed = false;
        if (contract && xState == XSTATE_X) {
            xState = XSTATE_XC;
            changed = true;
        } else if (!contract && xState == XSTATE_XC) {
            xState = XSTATE_X;
            changed = true;
        }
        for (Sgroup child : childSgroups) {
            changed |= child.setGUIStateRecursively(contract);
        }
        return changed;
    }

    /**
     * Same as {@link #setGUIStateRecursively(boolean)}.
     * @param opts unused options
     */
    public boolean setGUIStateRecursively(boolean contract, int opts) {
        return setGUIStateRecursively(contract);
    }

    /**
     * Tells whether the group is shown; a group inside a contracted ancestor is hidden.
     */
    public boolean isVisible() {
        return parentSgroup == null || parentSgroup.areChildSgroupsVisible();
    }

    // ---------------------------------------------------------------- labels and properties

    public String getSubscript() {
        return subscript;
    }

    public void setSubscript(String s) {
        this.subscript = s == null ? "" : s;
    }

    public String getSuperscript() {
        return superscript;
    }

    /**
     * Returns the connectivity of a polymer: 0 either or unknown, 1 head-to-head, 2 head-to-tail.
     */
    public int getConnectivity() {
        return connectivity;
    }

    public void setConnectivity(int c) {
        this.connectivity = c;
    }

    public int getSubType() {
        return subType;
    }

    public void setSubType(int t) {
        this.subType = t;
    }

    /**
     * Returns where the charge of the group is drawn.
     */
    public int getChargeLocation() {
        return chargeLocation;
    }

    public void setChargeLocation(int l) {
        this.chargeLocation = l;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    // ---------------------------------------------------------------- brackets

    /**
     * Tells whether the group has brackets.
     */
    public boolean hasBrackets() {
        return true;
    }

    /**
     * Tells whether the brackets are drawn.
     */
    public boolean isBracketVisible() {
        return hasBrackets();
    }

    public ArrayList<MBracket> getBrackets() {
        return brackets;
    }

    public int getBracketCount() {
        return brackets.size();
    }

    public void addBracket(MBracket b) {
        brackets.add(b);
    }

    /**
     * Removes the bracket if it belongs to this group.
     */
    public void removeObject(MObject mo) {
        brackets.remove(mo);
    }

    /**
     * Removes all brackets.
     */
    public void clearObjects() {
        brackets.clear();
    }

    /**
     * Selects or deselects all brackets.
     */
    public void selectAllObjects(boolean s) {
        for (MBracket b : brackets) {
            b.setSelected(s);
        }
    }

    // ---------------------------------------------------------------- misc

    /**
     * Creates a molecule holding a copy of the group's graph and a copy of the group.
     * @param m the new molecule
     * @return the copy of the group
     */
    protected Sgroup createMolecule(Molecule m) {
        Sgroup copy = cloneSgroup(null, null, null);
        for (int i = 0; i < copy.getAtomCount(); i++) {
            m.add(copy.getAtom(i));
        }
        for (int i = 0; i < copy.sgroupGraph.getBondCount(); i++) {
            m.add(copy.sgroupGraph.getBond(i));
        }
        copy.parentMolecule = null;
        m.addSgroup(copy, true);
        return copy;
    }

    /**
     * Returns a molecule holding a copy of this group.
     */
    public Molecule createMolecule() {
        Molecule m = new Molecule();
        createMolecule(m);
        return m;
    }

    /**
     * Joins the atom symbols with commas.
     */
    protected static String getAtomSymbolListAsString(MolAtom[] atoms) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < atoms.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(atoms[i].getSymbol());
        }
        return sb.toString();
    }

    /**
     * Sorts S-groups.
     * @param sgroups the array to sort in place
     * @param opts 1: ancestors before descendants, otherwise by type code
     */
    public static void sort(Sgroup[] sgroups, int opts) {
        if ((opts & 1) != 0) {
            Arrays.sort(sgroups, Comparator.comparingInt(Sgroup::getDepth));
        } else {
            Arrays.sort(sgroups, Comparator.comparingInt(Sgroup::getType));
        }
    }

    private int getDepth() {
        int d = 0;
        for (Sgroup p = parentSgroup; p != null; p = p.parentSgroup) {
            d++;
        }
        return d;
    }

    /**
     * Returns a description of the group.
     * @param opts bit 0 adds the atom symbols in subclasses
     */
    public String toString(int opts) {
        String s = getClass().getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(this));
        if ((opts & 1) != 0) {
            return s + "[" + getAtomSymbolListAsString(getAtomArray()) + "]";
        }
        return s;
    }

    @Override
    public String toString() {
        return toString(0);
    }
}
