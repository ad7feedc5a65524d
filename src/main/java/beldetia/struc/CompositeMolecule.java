package beldetia.struc;

import java.util.List;

/**
 * A molecule made of child molecules: the root and R-group members of an {@link RgMolecule}, the
 * components of an {@link RxnMolecule}. Atom and bond indices refer to the graph union of the
 * parts, in the order {@link #parts()} lists them.
 */
abstract class CompositeMolecule extends Molecule {
    private static final long serialVersionUID = 1L;

    CompositeMolecule() {
        super(null, 0, 0);
    }

    /**
     * Returns the child molecules in graph union order.
     */
    abstract List<Molecule> parts();

    @Override
    public MoleculeGraph getGraphUnion() {
        return getGraphUnionAsSelection();
    }

    @Override
    protected void fillSelectionMolecule(SelectionMolecule s) {
        s.setFlags(getFlags());
        for (Molecule m : parts()) {
            MoleculeGraph u = m.getGraphUnion();
            for (int i = 0; i < u.getAtomCount(); i++) {
                s.add(u.getAtom(i));
            }
            for (int i = 0; i < u.getBondCount(); i++) {
                s.add(u.getBond(i));
            }
        }
    }

    @Override
    public int getAtomCount() {
        return getGraphUnion().getAtomCount();
    }

    @Override
    public int getBondCount() {
        return getGraphUnion().getBondCount();
    }

    @Override
    public MolAtom getAtom(int n) {
        return getGraphUnion().getAtom(n);
    }

    @Override
    public MolBond getBond(int n) {
        return getGraphUnion().getBond(n);
    }

    @Override
    public int indexOf(MolAtom atom) {
        return getGraphUnion().indexOf(atom);
    }

    @Override
    public int indexOf(MolBond bond) {
        return getGraphUnion().indexOf(bond);
    }

    @Override
    protected boolean isRealAtomParent() {
        return false;
    }

    /**
     * The connection table is that of the graph union.
     */
    @Override
    protected void regenCtab() {
        ctab = getGraphUnion().getCtab();
    }

    /**
     * The bond table is that of the graph union.
     */
    @Override
    protected void regenBtab() {
        btab = getGraphUnion().getBondTable();
    }

    @Override
    protected int getSubGraphCount() {
        int n = 0;
        for (Molecule m : parts()) {
            n += m.getSubGraphCount();
        }
        return n;
    }

    @Override
    protected void getSubGraphs(MoleculeGraph[] m, int off) {
        for (Molecule p : parts()) {
            p.getSubGraphs(m, off);
            off += p.getSubGraphCount();
        }
    }

    /**
     * An atom is removed from the part holding it.
     */
    @Override
    public void removeAtom(MolAtom atom, int cleanupFlags) {
        MoleculeGraph p = atom.getParent();
        if (p != null && p != this) {
            p.removeAtom(atom, cleanupFlags);
        }
    }

    @Override
    public void removeAtom(int i, int cleanupFlags) {
        removeAtom(getAtom(i), cleanupFlags);
    }

    @Override
    protected void removeBond(MolBond bond, int cleanupFlags) {
        MoleculeGraph p = bond.getParent();
        if (p != null && p != this) {
            p.removeBond(bond, cleanupFlags);
        }
    }

    @Override
    protected void removeBond(int i, int cleanupFlags) {
        removeBond(getBond(i), cleanupFlags);
    }

    @Override
    public void valenceCheck() {
        for (Molecule m : parts()) {
            m.valenceCheck();
        }
    }

    @Override
    public void setDim(int d) {
        super.setDim(d);
        for (Molecule m : parts()) {
            m.setDim(d);
        }
    }
}
