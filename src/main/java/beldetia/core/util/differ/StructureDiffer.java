/*
 * Picks one of four structure differs for a pair of molecule graphs and hands both graphs to it,
 * wrapped where needed so they look like the type that differ expects. A ComparisonDirection
 * decides from the runtime types which CompareLevel applies. That level then reads its differ from
 * the shared molDiffers array by ordinal and builds the wrappers. Both constructors fill that
 * array slot by slot and give every differ the same atom, bond and S-group differs. Results follow
 * the contract used throughout: null means no difference, otherwise the first difference found.
 */
package beldetia.core.util.differ;

import beldetia.struc.MDocument;
import beldetia.struc.MPropertyContainer;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RgMolecule;
import beldetia.struc.RxnMolecule;

import java.util.ArrayList;
import java.util.Collection;

public class StructureDiffer implements Differ {

    /**
     * Holds one differ per CompareLevel, stored at that level's ordinal. getDiffer reads it back
     * by ordinal, so every constant needs its slot filled in both constructors or the lookup
     * yields null.
     */
    private final MoleculeGraphDiffer[] molDiffers;
    /**
     * Holds the ComparisonDirection given at construction. Being final, it decides the
     * CompareLevel for every pair this instance compares.
     */
    private final ComparisonDirection compareLevel;

    /**
     * Each level pairs a wrapping rule (getAdapter) with a slot in the differ array (getDiffer).
     * The constant order fixes which array slot each level uses.
     */
    private static enum CompareLevel {
        MOLGRAPH {

            @Override
            public MoleculeGraph getAdapter(MoleculeGraph mg) {
                return mg;
            }

            @Override
            public Differ getDiffer(Differ[] differs) {
                return differs[ordinal()];
            }

        },
        MOLECULE {

            @Override
            public MoleculeGraph getAdapter(MoleculeGraph mg) {
                // A plain MoleculeGraph is wrapped so the MOLECULE differ always receives a
                // Molecule.
                return mg instanceof Molecule ? mg : new MoleculeAdapter(mg);
            }

            @Override
            public Differ getDiffer(Differ[] differs) {
                return differs[ordinal()];
            }

        },
        RXN {

            @Override
            public MoleculeGraph getAdapter(MoleculeGraph mg) {
                // Builds a reaction view: an RxnMolecule is used as is, a Molecule becomes a
                // one-reactant reaction, and a bare graph is first wrapped as a Molecule. For
                // example, under PARENT_CLASS an RxnMolecule paired with an RgMolecule lands here.
                // The RxnMolecule is kept, while the RgMolecule's root is wrapped, or kept as is
                // if that root is itself an RxnMolecule.
                if (mg instanceof RxnMolecule) {
                    return mg;
                }
                if (mg instanceof Molecule) {
                    if (mg instanceof RgMolecule) { // an RgMolecule is compared through its root structure
                        Molecule m = ((RgMolecule) mg).getRoot();
                        return m instanceof RxnMolecule ? m : new RxnMoleculeAdapter(m);
                    } else {
                        return new RxnMoleculeAdapter((Molecule) mg);
                    }
                } else {
                    return new RxnMoleculeAdapter(new MoleculeAdapter(mg));
                }
            }

            @Override
            public Differ getDiffer(Differ[] differs) {
                return differs[ordinal()];
            }

        },
        RG {

            @Override
            public MoleculeGraph getAdapter(MoleculeGraph mg) {
                // An RgMolecule is kept; anything else becomes an RgMolecule adapter whose root is
                // the Molecule, with a bare graph first wrapped as a Molecule.
                return mg instanceof RgMolecule ? mg
                        : (mg instanceof Molecule ? new RgMoleculeAdapter((Molecule) mg) : new RgMoleculeAdapter(new MoleculeAdapter(mg)));
            }

            @Override
            public Differ getDiffer(Differ[] differs) {
                return differs[ordinal()];
            }

        };

        public abstract MoleculeGraph getAdapter(MoleculeGraph mg);

        public abstract Differ getDiffer(Differ[] differs);

    }

    /**
     * Each constant maps a pair of graphs to a CompareLevel, and they differ in how mixed types
     * are handled. The tests run from the most specific type down, so the first one that matches
     * decides.
     */
    public static enum ComparisonDirection {

        /**
         * Compares objects on the same hierarchy level if the two levels
         * separately can be defined based on their parent class.
         */
        PARENT_CLASS {

            @Override
            protected CompareLevel getLevel(MoleculeGraph m1, MoleculeGraph m2) {
                // RG and RXN need both sides to share that type, and an RxnMolecule and RgMolecule
                // mix falls to RXN. MOLECULE needs both to be Molecules, and anything else uses
                // the bare graph level. For example, a Molecule against a plain MoleculeGraph
                // gives MOLGRAPH.
                if (m1 instanceof RgMolecule && m2 instanceof RgMolecule) {
                    return CompareLevel.RG;
                }
                if (m1 instanceof RxnMolecule && m2 instanceof RxnMolecule) {
                    return CompareLevel.RXN;
                }
                if ((m1 instanceof RxnMolecule && m2 instanceof RgMolecule) || (m1 instanceof RgMolecule && m2 instanceof RxnMolecule)) {
                    return CompareLevel.RXN;
                }
                if (m1 instanceof Molecule && m2 instanceof Molecule) {
                    return CompareLevel.MOLECULE;
                }
                return CompareLevel.MOLGRAPH;
            }

        },
        /**
         * Compares objects on the same hierarchy level if at least one of them
         * can be define by its parent class.
         */
        CHILD_CLASS {

            @Override
            protected CompareLevel getLevel(MoleculeGraph m1, MoleculeGraph m2) {
                // The most specific type seen on either side wins. So a plain MoleculeGraph paired
                // with an RgMolecule gives RG, and the graph is then wrapped twice: first as a
                // Molecule, then as an RgMolecule.
                if (m1 instanceof RgMolecule || m2 instanceof RgMolecule) {
                    return CompareLevel.RG;
                } else if (m1 instanceof RxnMolecule || m2 instanceof RxnMolecule) {
                    return CompareLevel.RXN;
                } else if (m1 instanceof Molecule || m2 instanceof Molecule) {
                    return CompareLevel.MOLECULE;
                } else {
                    return CompareLevel.MOLGRAPH;
                }
            }

        },
        /**
         * Compares objects only if they have the same class (not extending classes, only the exactly same one).
         */
        SAME_CLASS {

            @Override
            protected CompareLevel getLevel(MoleculeGraph m1, MoleculeGraph m2) {
                // Uses exact getClass() equality, so a subclass on either side matches none of the
                // tests. That includes the adapters in this class. Such a pair, or a mixed pair
                // such as Molecule with RgMolecule, throws, and diffStopFirst turns the exception
                // into a class difference.
                Class<? extends MoleculeGraph> c1 = m1.getClass();
                Class<? extends MoleculeGraph> c2 = m2.getClass();
                if (c1.equals(RgMolecule.class) && c2.equals(RgMolecule.class)) {
                    return CompareLevel.RG;
                }
                if (c1.equals(RxnMolecule.class) && c2.equals(RxnMolecule.class)) {
                    return CompareLevel.RXN;
                }
                if (c1.equals(Molecule.class) && c2.equals(Molecule.class)) {
                    return CompareLevel.MOLECULE;
                }
                if (c1.equals(MoleculeGraph.class) && c2.equals(MoleculeGraph.class)) {
                    return CompareLevel.MOLGRAPH;
                }
                throw new UnsupportedOperationException(
                        "Can`t diff " + m1.getClass() + " with " + m2.getClass() + " on this level of comparison.");
            }

        };

        protected abstract CompareLevel getLevel(MoleculeGraph m1, MoleculeGraph m2);

    }

    /**
     * Builds a fresh differ for each level and gives all of them the given atom, bond and S-group
     * differs. It then passes this object to the RG and RXN differs. Both fields are assigned
     * before that hand-off, so those differs receive a fully wired instance.
     */
    protected StructureDiffer(AtomDiffer atom, BondDiffer bond, SgroupDiffer sg, ComparisonDirection level) {
        this.compareLevel = level;
        molDiffers = new MoleculeGraphDiffer[CompareLevel.values().length];
        molDiffers[CompareLevel.MOLGRAPH.ordinal()] = new MoleculeGraphDiffer();
        molDiffers[CompareLevel.MOLECULE.ordinal()] = new MoleculeDiffer();
        molDiffers[CompareLevel.RXN.ordinal()] = new RxnMoleculeDiffer();
        molDiffers[CompareLevel.RG.ordinal()] = new RgMoleculeDiffer();
        for (MoleculeGraphDiffer diff : molDiffers) {
            diff.setBondDiffer(bond);
            diff.setAtomDiffer(atom);
            diff.setSgroupDiffer(sg);
            // Each level differ gets its own new MDocumentDiffer here, unlike the other
            // constructor, where all four share the one passed in.
            diff.setMDocumentDiffer(new MDocumentDiffer());
        }
        ((RgMoleculeDiffer) molDiffers[CompareLevel.RG.ordinal()]).setStructureDiffer(this);
        ((RxnMoleculeDiffer) molDiffers[CompareLevel.RXN.ordinal()]).setStructureDiffer(this);
    }

    /**
     * Same wiring as the other constructor, except that each level differ is built from the
     * matching one given here rather than from a default. The single given MDocumentDiffer is set
     * on all four.
     */
    protected StructureDiffer(AtomDiffer atom, BondDiffer bond, SgroupDiffer sg, ComparisonDirection level,
            MoleculeGraphDiffer mg, MoleculeDiffer mol,
            RgMoleculeDiffer rg, RxnMoleculeDiffer rxn, MDocumentDiffer doc) {
        this.compareLevel = level;
        molDiffers = new MoleculeGraphDiffer[CompareLevel.values().length];
        molDiffers[CompareLevel.MOLGRAPH.ordinal()] = new MoleculeGraphDiffer(mg);
        molDiffers[CompareLevel.MOLECULE.ordinal()] = new MoleculeDiffer(mol);
        molDiffers[CompareLevel.RXN.ordinal()] = new RxnMoleculeDiffer(rxn);
        molDiffers[CompareLevel.RG.ordinal()] = new RgMoleculeDiffer(rg);
        for (MoleculeGraphDiffer diff : molDiffers) {
            diff.setBondDiffer(bond);
            diff.setAtomDiffer(atom);
            diff.setSgroupDiffer(sg);
            diff.setMDocumentDiffer(doc);
        }
        ((RgMoleculeDiffer) molDiffers[CompareLevel.RG.ordinal()]).setStructureDiffer(this);
        ((RxnMoleculeDiffer) molDiffers[CompareLevel.RXN.ordinal()]).setStructureDiffer(this);
    }

    /**
     * Compares the 2 molecules using the appropriate comparison method based on
     * the molecule and the comparison direction.
     */
    @Override
    public Collection<DifferenceObject> diff(MoleculeGraph mg1, MoleculeGraph mg2) {
        // Returns null, not an empty list, when the graphs match. Otherwise the list holds exactly
        // one element, the first difference, because the search stops there.
        DifferenceObject d = diffStopFirst(mg1, mg2);
        if (d == null) {
            return null;
        }
        ArrayList<DifferenceObject> result = new ArrayList<DifferenceObject>();
        result.add(d);
        return result;
    }

    /**
     * Compares the 2 molecules using the appropriate comparison method and
     * stops at the first difference found.
     */
    @Override
    public DifferenceObject diffStopFirst(MoleculeGraph mg1, MoleculeGraph mg2) {
        // The identity test also covers two nulls, so null against null counts as equal; only a
        // single null yields a difference.
        if (mg1 == mg2) {
            return null;
        }
        if (mg1 == null) {
            return new SimpleDifference(mg1, mg2, DifferUtils.getAttributeDifferenceString("moleculegraph", "null", "not null"));
        } else if (mg2 == null) {
            return new SimpleDifference(mg1, mg2, DifferUtils.getAttributeDifferenceString("moleculegraph", "not null", "null"));
        }
        CompareLevel level = null;
        // Of the three directions, only SAME_CLASS throws here. The exception becomes a difference
        // naming both classes rather than reaching the caller.
        try {
            level = compareLevel.getLevel(mg1, mg2);
        } catch (UnsupportedOperationException uoe) {
            return new SimpleDifference(mg1, mg2, DifferUtils.getAttributeDifferenceString("Class ", mg1.getClass(), mg2.getClass()));
        }
        // The differ comes from molDiffers by ordinal, and both graphs are wrapped by the same
        // level. So the chosen differ always receives two objects of the type that level builds.
        MoleculeGraphDiffer diff = (MoleculeGraphDiffer) level.getDiffer(molDiffers);
        return diff.diffStopFirst(level.getAdapter(mg1), level.getAdapter(mg2));
    }

    @Override
    public boolean equals(MoleculeGraph mg1, MoleculeGraph mg2) {
        // True exactly when diffStopFirst finds no difference, which includes both arguments being
        // null or the same object.
        return diffStopFirst(mg1, mg2) == null;
    }

    /**
     * Presents a plain Molecule as an RgMolecule whose root is that molecule. S-groups and input
     * format are set on the adapter once, in the constructor. The structural getters below forward
     * to the wrapped molecule on each call.
     */
    private static class RgMoleculeAdapter extends RgMolecule {

        private final Molecule m;

        RgMoleculeAdapter(Molecule mol) {
            m = mol;
            this.addSgroupsOf(mol);
            this.setInputFormat(m.getInputFormat());
        }

        @Override
        public Molecule getRoot() {
            return m;
        }

        @Override
        public int getAtomCount() {
            return m.getAtomCount();
        }

        @Override
        public MolAtom getAtom(int n) {
            return m.getAtom(n);
        }

        @Override
        public int getBondCount() {
            return m.getBondCount();
        }

        @Override
        public MolBond getBond(int n) {
            return m.getBond(n);
        }

        @Override
        public String getName() {
            return m.getName();
        }

        @Override
        public int getDim() {
            return m.getDim();
        }

        @Override
        public int indexOf(MolAtom ma) {
            return m.indexOf(ma);
        }

        @Override
        public int getStereo2(MolBond b, MolAtom a1, MolAtom a4, boolean grcheck) {
            return m.getStereo2(b, a1, a4, grcheck);
        }

        @Override
        public int getParity(int i) {
            return m.getParity(i);
        }

        @Override
        public MPropertyContainer properties() {
            return m.properties();
        }

        @Override
        public String getComment() {
            return m.getComment();
        }

        @Override
        public int indexOf(MolBond bond) {
            return m.indexOf(bond);
        }

        @Override
        public MDocument getDocument() {
            return m.getDocument();
        }

    }

    /**
     * Presents a single Molecule as a reaction in which it is the only reactant. As with the RG
     * adapter, S-groups and input format are set at construction and the graph queries are
     * forwarded.
     */
    private static class RxnMoleculeAdapter extends RxnMolecule {

        private final Molecule m;

        RxnMoleculeAdapter(Molecule mol) {
            m = mol;
            this.addSgroupsOf(mol);
            this.setInputFormat(m.getInputFormat());
        }

        @Override
        public Molecule[] getReactants() {
            return new Molecule[]{m};
        }

        @Override
        public Molecule getComponent(int i, int j) {
            // Only position (0,0) exists; any other index pair returns null rather than throwing.
            if (i == 0 && j == 0) {
                return m;
            }
            return null;
        }

        @Override
        public int getComponentCount(int i) {
            // Reports one component for group 0 and none for any other group, matching the
            // single-element array from getReactants.
            return i == 0 ? 1 : 0;
        }

        @Override
        public int getAtomCount() {
            return m.getAtomCount();
        }

        @Override
        public MolAtom getAtom(int n) {
            return m.getAtom(n);
        }

        @Override
        public int getBondCount() {
            return m.getBondCount();
        }

        @Override
        public MolBond getBond(int n) {
            return m.getBond(n);
        }

        @Override
        public String getName() {
            return m.getName();
        }

        @Override
        public int getDim() {
            return m.getDim();
        }

        @Override
        public int indexOf(MolAtom ma) {
            return m.indexOf(ma);
        }

        @Override
        public int getStereo2(MolBond b, MolAtom a1, MolAtom a4, boolean grcheck) {
            return m.getStereo2(b, a1, a4, grcheck);
        }

        @Override
        public int getParity(int i) {
            return m.getParity(i);
        }

        @Override
        public MPropertyContainer properties() {
            return m.properties();
        }

        @Override
        public String getComment() {
            return m.getComment();
        }

        @Override
        public int indexOf(MolBond bond) {
            return m.indexOf(bond);
        }

        @Override
        public MDocument getDocument() {
            return m.getDocument();
        }

    }

    /**
     * Lifts a bare MoleculeGraph to a Molecule by forwarding graph queries to it. Unlike the other
     * two adapters, it sets no S-groups or input format. Its comment is a fixed empty string
     * instead of being forwarded.
     */
    private static class MoleculeAdapter extends Molecule {

        private final MoleculeGraph m;

        MoleculeAdapter(MoleculeGraph m) {
            this.m = m;
        }

        @Override
        public int getAtomCount() {
            return m.getAtomCount();
        }

        @Override
        public MolAtom getAtom(int n) {
            return m.getAtom(n);
        }

        @Override
        public int getBondCount() {
            return m.getBondCount();
        }

        @Override
        public MolBond getBond(int n) {
            return m.getBond(n);
        }

        @Override
        public String getName() {
            return m.getName();
        }

        @Override
        public int getDim() {
            return m.getDim();
        }

        @Override
        public int indexOf(MolAtom ma) {
            return m.indexOf(ma);
        }

        @Override
        public int getStereo2(MolBond b, MolAtom a1, MolAtom a4, boolean grcheck) {
            return m.getStereo2(b, a1, a4, grcheck);
        }

        @Override
        public int getParity(int i) {
            return m.getParity(i);
        }

        @Override
        public MPropertyContainer properties() {
            return m.properties();
        }

        @Override
        public String getComment() {
            return "";
        }

        @Override
        public int indexOf(MolBond bond) {
            return m.indexOf(bond);
        }

        @Override
        public MDocument getDocument() {
            return m.getDocument();
        }

    }
}
