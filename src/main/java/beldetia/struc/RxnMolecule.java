package beldetia.struc;

import beldetia.struc.graphics.MRArrow;

import com.beldetia.common.annotations.PublicApi;

import java.util.ArrayList;
import java.util.List;

/**
 * A reaction: reactant, product and agent molecules with a reaction arrow.
 * <p>
 * Component types are 0 (reactant), 1 (product) and 2 (agent). The components are child molecules
 * of the reaction. Atom and bond indices of the reaction refer to the graph union: the reactants'
 * atoms first, then the products', then the agents'.
 * <p>
 * A component id is a long holding the component type in the upper and the index within the type
 * in the lower 32 bits; -1 means no component.
 */
@PublicApi
public class RxnMolecule extends CompositeMolecule {
    private static final long serialVersionUID = -2386829458391254357L;

    /** Component type of reactants. */
    private static final int REACTANTS = 0;
    /** Component type of products. */
    private static final int PRODUCTS = 1;
    /** Component type of agents. */
    private static final int AGENTS = 2;

    @SuppressWarnings("unchecked")
    private final List<Molecule>[] components = new List[] {new ArrayList<>(), new ArrayList<>(),
        new ArrayList<>()};
    private MRArrow itsArrow;
    private int arrowType;

    /**
     * Creates an empty reaction.
     */
    public RxnMolecule() {
    }

    /**
     * Returns the reaction the molecule stands for: the molecule itself if it is a reaction, the
     * root of an R-group molecule if that is a reaction, otherwise null.
     *
     * @param m the molecule
     * @return the reaction or null
     */
    public static RxnMolecule getReaction(MoleculeGraph m) {
        if (m instanceof RxnMolecule) {
            return (RxnMolecule) m;
        }
        if (m instanceof RgMolecule && ((RgMolecule) m).getRoot() instanceof RxnMolecule) {
            return (RxnMolecule) ((RgMolecule) m).getRoot();
        }
        return null;
    }

    @Override
    public boolean isReaction() {
        return true;
    }

    @Override
    public boolean canBeReactionComponent() {
        return false;
    }

    // ---------------------------------------------------------------- components

    /**
     * Adds a component.
     *
     * @param m the molecule
     * @param type 0 reactant, 1 product, 2 agent
     */
    public void addComponent(Molecule m, int type) {
        components[type].add(m);
        if (parts().size() == 1) {
            // the first component gives the reaction its dimension (0 for SMILES, for instance)
            setFlags((getFlags() & ~DIM_MASK) | m.getDim());
        }
        m.parentGraph = this;
        m.setSupergraph(superGraph);
        // the reaction lists the S-groups of its components
        addSgroupsOf(m);
        resetCtab();
    }

    public int getComponentCount(int type) {
        return components[type].size();
    }

    public Molecule getComponent(int type, int i) {
        return components[type].get(i);
    }

    /**
     * Returns the component with the given id.
     */
    public Molecule getComponent(long id) {
        return getComponent(getComponentType(id), getComponentIndex(id));
    }

    /**
     * Removes a component.
     */
    public void removeComponent(int type, int i) {
        Molecule m = components[type].remove(i);
        removeSgroupsOf(m, RMSG_KEEP_ALL);
        if (m.parentGraph == this) {
            m.parentGraph = null;
            m.setSupergraph(m);
        }
        resetCtab();
    }

    /**
     * Removes the components without atoms.
     */
    public void removeEmptyComponents() {
        for (int type = 0; type < 3; type++) {
            for (int i = components[type].size() - 1; i >= 0; i--) {
                if (components[type].get(i).isEmpty()) {
                    removeComponent(type, i);
                }
            }
        }
    }

    /**
     * Returns the id of a component, -1 if it is not a component of this reaction.
     */
    public long getComponentID(Molecule m) {
        for (int type = 0; type < 3; type++) {
            int i = components[type].indexOf(m);
            if (i >= 0) {
                return ((long) type << 32) | i;
            }
        }
        return -1;
    }

    /**
     * Returns the id of the component holding the atom, -1 if no component holds it.
     */
    public long getComponentID(MolAtom a) {
        for (int type = 0; type < 3; type++) {
            for (int i = 0; i < components[type].size(); i++) {
                if (components[type].get(i).contains(a)) {
                    return ((long) type << 32) | i;
                }
            }
        }
        return -1;
    }

    public int getComponentType(long id) {
        return id == -1 ? -1 : (int) (id >> 32);
    }

    public int getComponentIndex(long id) {
        return id == -1 ? -1 : (int) id;
    }

    public int getReactantCount() {
        return getComponentCount(REACTANTS);
    }

    public Molecule getReactant(int i) {
        return getComponent(REACTANTS, i);
    }

    public Molecule[] getReactants() {
        return components[REACTANTS].toArray(new Molecule[0]);
    }

    public int getProductCount() {
        return getComponentCount(PRODUCTS);
    }

    public Molecule getProduct(int i) {
        return getComponent(PRODUCTS, i);
    }

    public Molecule[] getProducts() {
        return components[PRODUCTS].toArray(new Molecule[0]);
    }

    public int getAgentCount() {
        return getComponentCount(AGENTS);
    }

    public Molecule getAgent(int i) {
        return getComponent(AGENTS, i);
    }

    public Molecule[] getAgents() {
        return components[AGENTS].toArray(new Molecule[0]);
    }

    @Override
    List<Molecule> parts() {
        List<Molecule> l = new ArrayList<>();
        for (List<Molecule> c : components) {
            l.addAll(c);
        }
        return l;
    }

    /**
     * Returns the fragments of all components, each a new molecule.
     */
    public List<Molecule> getAllFragments() {
        List<Molecule> l = new ArrayList<>();
        for (Molecule m : parts()) {
            for (Molecule f : m.clone().findFrags(Molecule.class, MoleculeGraph.FRAG_KEEPING_SGROUPS)) {
                l.add(f);
            }
        }
        return l;
    }

    /**
     * Returns the component type the atoms of a graph belong to: that of the components holding
     * them if they are all of one type, otherwise -1.
     */
    public int getType(MoleculeGraph g) {
        int type = -1;
        MoleculeGraph u = g.getGraphUnion();
        for (int i = 0; i < u.getAtomCount(); i++) {
            int t = -1;
            MolAtom a = u.getAtom(i);
            for (int k = 0; k < 3 && t < 0; k++) {
                for (Molecule m : components[k]) {
                    if (m.getGraphUnion().indexOf(a) >= 0) {
                        t = k;
                        break;
                    }
                }
            }
            if (t < 0 || (type >= 0 && t != type)) {
                return -1;
            }
            type = t;
        }
        return type;
    }

    /**
     * Refreshes the reaction after its components were changed directly.
     */
    public void rebuildStructures() {
        resetCtab();
    }

    // ---------------------------------------------------------------- arrow

    /**
     * Returns the reaction arrow object; a reaction read without one gets an arrow placed between
     * reactants and products.
     */
    public MRArrow getItsArrow() {
        return getReactionArrow(true);
    }

    /**
     * Returns the arrow object; without one, a new arrow is placed between reactants and products
     * if {@code create} is true.
     */
    public MRArrow getReactionArrow(boolean create) {
        if (itsArrow == null && create) {
            recalcReactionArrow();
        }
        return itsArrow;
    }

    /**
     * Returns the tail and head of the reaction arrow; without an arrow object they are placed
     * between the reactants and the products.
     */
    public DPoint3[] getReactionArrow() {
        if (itsArrow != null && itsArrow.getPointCount() >= 2) {
            return new DPoint3[] {itsArrow.getPoint(0).getLocation(),
                itsArrow.getPoint(itsArrow.getPointCount() - 1).getLocation()};
        }
        return calcArrowPoints();
    }

    /**
     * Sets the reaction arrow object.
     */
    public void setReactionArrow(MRArrow arrow) {
        itsArrow = arrow;
        if (arrow != null) {
            arrowType = arrow.getType();
        }
    }

    /**
     * Sets the arrow from its tail and head; fewer than two points remove the arrow object, so
     * the arrow is placed automatically.
     */
    public void setReactionArrow(DPoint3[] p) {
        if (p == null || p.length < 2) {
            itsArrow = null;
            return;
        }
        MRArrow a = new MRArrow(new MPoint(p[0]), new MPoint(p[p.length - 1]));
        a.setType(arrowType);
        itsArrow = a;
    }

    /**
     * Removes the arrow object.
     */
    public void removeReactionArrow() {
        itsArrow = null;
    }

    public int getReactionArrowType() {
        return itsArrow != null ? itsArrow.getType() : arrowType;
    }

    public void setReactionArrowType(int t) {
        arrowType = t;
        if (itsArrow != null) {
            itsArrow.setType(t);
        }
    }

    /**
     * Places the arrow between the reactants and the products.
     */
    public void recalcReactionArrow() {
        DPoint3[] p = calcArrowPoints();
        if (itsArrow == null) {
            itsArrow = new MRArrow(new MPoint(p[0]), new MPoint(p[1]));
            itsArrow.setType(arrowType);
        } else {
            itsArrow.setPoints(new MPoint[] {new MPoint(p[0]), new MPoint(p[1])});
        }
    }

    private DPoint3[] calcArrowPoints() {
        double bl = 1.54;
        double[] r = bounds(components[REACTANTS]);
        double[] q = bounds(components[PRODUCTS]);
        double[] all = bounds(parts());
        double y = all == null ? 0 : (all[1] + all[3]) / 2;
        double x0;
        double x1;
        if (r != null && q != null && q[0] > r[2]) {
            x0 = r[2] + bl / 2;
            x1 = q[0] - bl / 2;
            if (x1 - x0 < bl) {
                double c = (x0 + x1) / 2;
                x0 = c - bl / 2;
                x1 = c + bl / 2;
            }
        } else if (r != null) {
            x0 = r[2] + bl;
            x1 = x0 + 2 * bl;
        } else if (q != null) {
            x1 = q[0] - bl;
            x0 = x1 - 2 * bl;
        } else {
            double c = all == null ? 0 : (all[0] + all[2]) / 2;
            x0 = c - bl;
            x1 = c + bl;
        }
        return new DPoint3[] {new DPoint3(x0, y, 0), new DPoint3(x1, y, 0)};
    }

    private static double[] bounds(List<Molecule> mols) {
        double[] r = null;
        for (Molecule m : mols) {
            MoleculeGraph u = m.getGraphUnion();
            for (int i = 0; i < u.getAtomCount(); i++) {
                MolAtom a = u.getAtom(i);
                if (r == null) {
                    r = new double[] {a.getX(), a.getY(), a.getX(), a.getY()};
                } else {
                    r[0] = Math.min(r[0], a.getX());
                    r[1] = Math.min(r[1], a.getY());
                    r[2] = Math.max(r[2], a.getX());
                    r[3] = Math.max(r[3], a.getY());
                }
            }
        }
        return r;
    }

    /**
     * Tells which component type a location belongs to, judged by the reaction arrow: before the
     * tail a reactant, beyond the head a product, beside the arrow an agent.
     */
    public int determineType(double x, double y, double z) {
        return determineType(x, y, z, getReactionArrow());
    }

    /**
     * Tells which component type a location belongs to, judged by the arrow from {@code arrow[0]}
     * to {@code arrow[1]}: 0 (reactant) before the tail, 1 (product) beyond the head, 2 (agent)
     * beside the arrow.
     */
    public static int determineType(double x, double y, double z, DPoint3[] arrow) {
        DPoint3 t = arrow[0];
        DPoint3 h = arrow[arrow.length - 1];
        double dx = h.x - t.x;
        double dy = h.y - t.y;
        double len2 = dx * dx + dy * dy;
        if (len2 == 0) {
            return x < t.x ? REACTANTS : PRODUCTS;
        }
        double s = ((x - t.x) * dx + (y - t.y) * dy) / len2;
        if (s < 0) {
            return REACTANTS;
        }
        return s > 1 ? PRODUCTS : AGENTS;
    }

    // ---------------------------------------------------------------- contained objects

    /**
     * The reaction arrow is listed among the contained objects, after the S-group brackets.
     */
    @Override
    public List<MObject> getAllObjects() {
        List<MObject> l = super.getAllObjects();
        if (itsArrow != null) {
            l.add(itsArrow);
        }
        return l;
    }

    @Override
    public int getObjectCount() {
        return super.getObjectCount() + (itsArrow != null ? 1 : 0);
    }

    @Override
    public void removeObject(MObject mo) {
        if (mo != null && mo == itsArrow) {
            itsArrow = null;
        } else {
            super.removeObject(mo);
        }
    }

    @Override
    public void selectAllObjects(boolean s) {
        super.selectAllObjects(s);
        if (itsArrow != null) {
            itsArrow.setSelected(s);
        }
    }

    /**
     * Fuses another reaction's components into this one, or a molecule as a new reactant.
     */
    @Override
    public void fuse(MoleculeGraph graph, boolean check) {
        if (graph instanceof RxnMolecule) {
            RxnMolecule r = (RxnMolecule) graph;
            for (int type = 0; type < 3; type++) {
                for (Molecule m : new ArrayList<>(r.components[type])) {
                    addComponent(m, type);
                }
            }
        } else if (graph instanceof Molecule) {
            addComponent((Molecule) graph, REACTANTS);
        } else {
            Molecule m = new Molecule();
            m.fuse(graph, check);
            addComponent(m, REACTANTS);
        }
    }

    @Override
    public boolean isEmpty() {
        for (Molecule m : parts()) {
            if (!m.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void clear() {
        for (int type = 0; type < 3; type++) {
            for (int i = components[type].size() - 1; i >= 0; i--) {
                removeComponent(type, i);
            }
        }
        itsArrow = null;
        super.clear();
    }

    @Override
    public void transform(CTransform3D t, boolean incg) {
        for (Molecule m : parts()) {
            m.transform(t, incg);
        }
        if (itsArrow != null) {
            itsArrow.transform(t, 0, null);
        }
        DPoint3 p = getLocation();
        t.transform(p);
        setLocation(p);
        incGrinvCC();
    }

    // ---------------------------------------------------------------- copies

    @Override
    public MoleculeGraph newInstance() {
        RxnMolecule m = new RxnMolecule();
        makeItSimilar(m);
        return m;
    }

    @Override
    public void clonecopy(MoleculeGraph g) {
        if (!(g instanceof RxnMolecule)) {
            getGraphUnion().clonecopy(g);
            return;
        }
        RxnMolecule r = (RxnMolecule) g;
        r.clear();
        makeItSimilar(r);
        r.setName(getName());
        for (int type = 0; type < 3; type++) {
            for (Molecule m : components[type]) {
                r.addComponent(m.clone(), type);
            }
        }
        r.itsArrow = itsArrow == null ? null : itsArrow.clone();
        r.arrowType = arrowType;
        r.propertyContainer = propertyContainer.clonePropertyContainer(null);
        r.propertyContainer.molecule = r;
    }

    @Override
    public RxnMolecule clone() {
        RxnMolecule r = new RxnMolecule();
        clonecopy(r);
        return r;
    }
}
