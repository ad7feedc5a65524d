package beldetia.struc;

import com.beldetia.common.annotations.PublicApi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A molecule with R-group definitions (Markush structure): a root structure in which R atoms
 * stand for any member of the R-group with the same id.
 * <p>
 * The root and the members are child molecules of this one. Atom and bond indices of this
 * molecule refer to the graph union: the root's atoms first, then the members' atoms in R-group
 * and member order.
 * <p>
 * The R-logic of an R-group is an int: bit 31 is the "rest H" flag, bits 16..30 hold the id of
 * the R-group of the "if-then" condition.
 */
@PublicApi
public class RgMolecule extends CompositeMolecule implements RgMoleculeGraphIface {
    private static final long serialVersionUID = -5416232893960244640L;

    /** One R-group definition. */
    private static final class Rgroup implements Serializable {
        private static final long serialVersionUID = 1L;
        final int id;
        int rlogic;
        String rlogicRange = "";
        final List<Molecule> members = new ArrayList<>();

        Rgroup(int id) {
            this.id = id;
        }
    }

    private Molecule root;
    private final List<Rgroup> rgroups = new ArrayList<>();
    RgroupContainer rgroupContainer;

    /**
     * Creates an R-group molecule with an empty root.
     */
    public RgMolecule() {
        setRoot(new Molecule());
    }

    /**
     * Creates an R-group molecule with the given root structure.
     *
     * @param root the root
     */
    public RgMolecule(Molecule root) {
        setRoot(root);
    }

    private void adopt(Molecule m) {
        m.parentGraph = this;
        m.setSupergraph(superGraph);
        // the R-group molecule lists the S-groups of its parts
        addSgroupsOf(m);
        resetCtab();
    }

    private void release(Molecule m) {
        removeSgroupsOf(m, RMSG_KEEP_ALL);
        if (m.parentGraph == this) {
            m.parentGraph = null;
            m.setSupergraph(m);
        }
    }

    /**
     * Returns the root structure.
     */
    public Molecule getRoot() {
        return root;
    }

    @Override
    public MoleculeGraph getRootG() {
        return root;
    }

    /**
     * Sets the root structure; it may be a reaction.
     *
     * @param m the root
     */
    public void setRoot(Molecule m) {
        if (root != null && root != m) {
            release(root);
        }
        root = m;
        adopt(m);
    }

    /**
     * Adds a member to the R-group with the given id, creating the R-group if needed. R-groups are
     * kept in increasing id order.
     *
     * @param rgid the R-group id
     * @param m the member
     */
    public void addRgroup(int rgid, Molecule m) {
        int i = findRgroupIndex(rgid);
        Rgroup rg;
        if (i < 0) {
            rg = new Rgroup(rgid);
            int k = 0;
            while (k < rgroups.size() && rgroups.get(k).id < rgid) {
                k++;
            }
            rgroups.add(k, rg);
        } else {
            rg = rgroups.get(i);
        }
        rg.members.add(m);
        adopt(m);
    }

    /**
     * Removes an R-group member.
     *
     * @param rgIndex the R-group index
     * @param memberIndex the member index
     */
    public void removeRgroupMember(int rgIndex, int memberIndex) {
        release(rgroups.get(rgIndex).members.remove(memberIndex));
        resetCtab();
    }

    /**
     * Removes an R-group with all its members.
     *
     * @param rgIndex the R-group index
     */
    public void removeRgroup(int rgIndex) {
        Rgroup rg = rgroups.get(rgIndex);
        while (!rg.members.isEmpty()) {
            removeRgroupMember(rgIndex, rg.members.size() - 1);
        }
        rgroups.remove(rgIndex);
        resetCtab();
    }

    /**
     * Moves the selected atoms of the root (or of a member) into a new member of the R-group with
     * the given id, and puts an R atom of that id in their place. Bonds from the selection to the
     * rest go to the R atom; their selected ends become the member's attachment points in the
     * order of the bonds.
     *
     * @param sel the selected atoms, all in one molecule
     * @param rgid the R-group id
     */
    public void replaceAtomsWithNewRgroup(SelectionMolecule sel, int rgid) {
        MolAtom[] selected = sel.getAtomArray();
        if (selected.length == 0) {
            return;
        }
        MoleculeGraph p = selected[0].getParent();
        Set<MolAtom> in = new HashSet<>(Arrays.asList(selected));
        List<MolBond> inner = new ArrayList<>();
        List<MolBond> crossing = new ArrayList<>();
        double x = 0;
        double y = 0;
        double z = 0;
        for (MolAtom a : selected) {
            x += a.getX();
            y += a.getY();
            z += a.getZ();
            for (int i = 0; i < a.getBondCount(); i++) {
                MolBond b = a.getBond(i);
                boolean other = in.contains(b.getOtherAtom(a));
                List<MolBond> l = other ? inner : crossing;
                if (!l.contains(b)) {
                    l.add(b);
                }
            }
        }
        MolAtom r = new MolAtom(134, x / selected.length, y / selected.length, z / selected.length);
        r.setRgroup(rgid);
        p.add(r);
        List<MolAtom> attachments = new ArrayList<>();
        for (MolBond b : crossing) {
            MolAtom inside = in.contains(b.getAtom1()) ? b.getAtom1() : b.getAtom2();
            MolAtom outside = b.getOtherAtom(inside);
            p.removeBond(b);
            p.add(inside == b.getAtom1() ? b.cloneBond(r, outside) : b.cloneBond(outside, r));
            attachments.add(inside);
        }
        for (MolBond b : inner) {
            p.removeBond(b);
        }
        Molecule member = new Molecule();
        for (MolAtom a : selected) {
            p.removeAtom(a);
            member.add(a);
        }
        for (MolBond b : inner) {
            member.add(b);
        }
        for (int i = 0; i < attachments.size(); i++) {
            attachments.get(i).addRgroupAttachmentPoint(i + 1, 1);
        }
        addRgroup(rgid, member);
    }

    @Override
    public void cleanupRemovedRgroupMember(MoleculeGraph member, int rgroupIndex) {
        Rgroup rg = rgroups.get(rgroupIndex);
        int j = rg.members.indexOf(member);
        if (j >= 0) {
            removeRgroupMember(rgroupIndex, j);
        }
        if (rg.members.isEmpty()) {
            rgroups.remove(rgroupIndex);
            resetCtab();
        }
    }

    @Override
    public int getRgroupCount() {
        return rgroups.size();
    }

    @Override
    public int getRgroupMemberCount(int rgIndex) {
        return rgroups.get(rgIndex).members.size();
    }

    public Molecule getRgroupMember(int rgIndex, int memberIndex) {
        return rgroups.get(rgIndex).members.get(memberIndex);
    }

    @Override
    public MoleculeGraph getRgroupMemberG(int rgIndex, int memberIndex) {
        return getRgroupMember(rgIndex, memberIndex);
    }

    @Override
    public int getRgroupId(int rgIndex) {
        return rgroups.get(rgIndex).id;
    }

    @Override
    public int findRgroupIndex(int rgid) {
        for (int i = 0; i < rgroups.size(); i++) {
            if (rgroups.get(i).id == rgid) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getRlogic(int rgIndex) {
        return rgroups.get(rgIndex).rlogic;
    }

    public void setRlogic(int rgIndex, int rlogic) {
        rgroups.get(rgIndex).rlogic = rlogic;
    }

    @Override
    public String getRlogicRange(int rgIndex) {
        return rgroups.get(rgIndex).rlogicRange;
    }

    public void setRlogicRange(int rgIndex, String range) {
        rgroups.get(rgIndex).rlogicRange = range == null ? "" : range;
    }

    /**
     * Tells whether the R-group has the "rest H" flag (bit 31 of the R-logic).
     */
    public boolean isRestH(int rgIndex) {
        return (getRlogic(rgIndex) & 0x80000000) != 0;
    }

    /**
     * Sets the "rest H" flag of the R-group.
     */
    public void setRestH(int rgIndex) {
        rgroups.get(rgIndex).rlogic |= 0x80000000;
    }

    @Override
    public String getRgroupDisplayLabel(int rgIndex) {
        return "R" + getRgroupId(rgIndex);
    }

    @Override
    public long getRgroupMemberId(MolAtom atom) {
        MoleculeGraph p = atom.getParent();
        for (int i = 0; i < rgroups.size(); i++) {
            List<Molecule> members = rgroups.get(i).members;
            for (int j = 0; j < members.size(); j++) {
                Molecule m = members.get(j);
                if (p == m || m.getGraphUnion().indexOf(atom) >= 0) {
                    return ((long) i << 32) | j;
                }
            }
        }
        return -1;
    }

    @Override
    public int rgroupIndexOf(MolAtom atom) {
        return getRgroupIndexFromMemberId(getRgroupMemberId(atom));
    }

    @Override
    public int rgroupIdOf(MolAtom atom) {
        int i = rgroupIndexOf(atom);
        return i < 0 ? -1 : getRgroupId(i);
    }

    @Override
    public int getRgroupId(RgroupBridgeId id) {
        if (rgroupContainer == null) {
            return -1;
        }
        Integer i = rgroupContainer.rgroupBridgeMap.get(id);
        return i == null ? -1 : getRgroupId(i);
    }

    /**
     * Returns the number of R-group bridges.
     */
    public int getRgroupBridgeCount() {
        return rgroupContainer == null ? 0 : rgroupContainer.rgroupBridgeMap.size();
    }

    // ---------------------------------------------------------------- graph union

    @Override
    List<Molecule> parts() {
        List<Molecule> l = new ArrayList<>();
        l.add(root);
        for (Rgroup rg : rgroups) {
            l.addAll(rg.members);
        }
        return l;
    }

    /**
     * Atoms and bonds are added to the root.
     */
    @Override
    public void add(MolAtom atom) {
        root.add(atom);
    }

    @Override
    public void add(MolBond bond) {
        root.add(bond);
    }

    /**
     * An R-group member left without atoms is removed, and so is an R-group left without members.
     */
    @Override
    public void removeAtom(MolAtom atom, int cleanupFlags) {
        MoleculeGraph p = atom.getParent();
        if (p != null && p != this) {
            int rgIndex = rgroupIndexOf(atom);
            p.removeAtom(atom, cleanupFlags);
            if (rgIndex >= 0 && p.getAtomCount() == 0) {
                cleanupRemovedRgroupMember(p, rgIndex);
            }
        }
    }

    /**
     * Fuses a structure into the root; the R-groups of a fused R-group molecule are added to
     * this one's.
     */
    @Override
    public void fuse(MoleculeGraph graph, boolean check) {
        if (graph instanceof RgMolecule) {
            RgMolecule rg = (RgMolecule) graph;
            root.fuse(rg.getRoot(), check);
            for (int i = 0; i < rg.getRgroupCount(); i++) {
                int id = rg.getRgroupId(i);
                for (int j = 0; j < rg.getRgroupMemberCount(i); j++) {
                    addRgroup(id, rg.getRgroupMember(i, j));
                }
                int k = findRgroupIndex(id);
                if (k < 0) {
                    k = 0;
                    while (k < rgroups.size() && rgroups.get(k).id < id) {
                        k++;
                    }
                    rgroups.add(k, new Rgroup(id));
                }
                if (getRlogic(k) == 0 && getRlogicRange(k).isEmpty()) {
                    setRlogic(k, rg.getRlogic(i));
                    setRlogicRange(k, rg.getRlogicRange(i));
                }
            }
        } else {
            root.fuse(graph, check);
        }
        resetCtab();
    }

    @Override
    public boolean isEmpty() {
        return rgroups.isEmpty() && root.isEmpty();
    }

    @Override
    public void clear() {
        for (int i = rgroups.size() - 1; i >= 0; i--) {
            removeRgroup(i);
        }
        rgroupContainer = null;
        root.clear();
        super.clear();
    }

    /**
     * Removes the atoms and bonds of the root and every R-group with its members.
     */
    @Override
    public void removeAll() {
        for (int i = rgroups.size() - 1; i >= 0; i--) {
            removeRgroup(i);
        }
        rgroupContainer = null;
        root.removeAll();
        super.removeAll();
    }

    @Override
    public boolean isReaction() {
        return root.isReaction();
    }

    @Override
    public void transform(CTransform3D t, boolean incg) {
        for (Molecule m : parts()) {
            m.transform(t, incg);
        }
        DPoint3 p = getLocation();
        t.transform(p);
        setLocation(p);
        incGrinvCC();
    }

    // ---------------------------------------------------------------- copies

    @Override
    public MoleculeGraph newInstance() {
        RgMolecule m = new RgMolecule();
        makeItSimilar(m);
        return m;
    }

    @Override
    public void clonecopy(MoleculeGraph g) {
        if (!(g instanceof RgMolecule)) {
            // a plain graph receives the union
            getGraphUnion().clonecopy(g);
            return;
        }
        RgMolecule m = (RgMolecule) g;
        m.clear();
        makeItSimilar(m);
        m.setName(getName());
        m.setRoot(root.clone());
        for (Rgroup rg : rgroups) {
            for (Molecule member : rg.members) {
                m.addRgroup(rg.id, member.clone());
            }
            int k = m.findRgroupIndex(rg.id);
            if (k < 0) {
                Rgroup empty = new Rgroup(rg.id);
                m.rgroups.add(empty);
                k = m.rgroups.size() - 1;
            }
            m.setRlogic(k, rg.rlogic);
            m.setRlogicRange(k, rg.rlogicRange);
        }
        m.rgroupContainer = rgroupContainer == null ? null : rgroupContainer.copy();
    }

    @Override
    public RgMolecule clone() {
        RgMolecule m = new RgMolecule();
        clonecopy(m);
        return m;
    }

    @Override
    protected Molecule getMostSimplifiedMolecule() {
        return rgroups.isEmpty() ? root.getMostSimplifiedMolecule() : this;
    }
}
