package beldetia.struc;
import beldetia.core.calculations.ValenceCheck;
import beldetia.core.calculations.valencecheck.MoleculeWithValence;
import beldetia.core.calculations.valencecheck.Valence;
import beldetia.core.calculations.valencecheck.ValenceCalculator;
import beldetia.core.calculations.valencecheck.ValenceCheckOptions;
import beldetia.core.calculations.valencecheck.ValenceCollection;
import beldetia.core.calculations.valencecheck.ValenceException;
import beldetia.core.structure.MoleculeForBuilder;
import beldetia.struc.graphics.MChemicalStruct;
import beldetia.struc.graphics.MElectronContainer;
import beldetia.struc.sgroup.SgroupAtom;
import beldetia.struc.sgroup.SuperatomSgroup;
import beldetia.util.iterator.IteratorFactory;

import com.beldetia.common.annotations.PublicApi;
import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;
import java.io.Serializable;
import java.util.AbstractList;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;
import java.util.RandomAccess;
import java.util.UUID;

@PublicApi
public class MoleculeGraph extends java.lang.Object implements MoleculeWithValence<MolAtom>, MTransformable, StereoConstants, MoleculeForBuilder, Serializable {

    private static final System.Logger logger = System.getLogger(MoleculeGraph.class.getName());

    private transient MDocument theDocument;

    /**
     * If this molecule is a part of a bigger molecule, this variable
     * references that super molecule.
     */
    protected transient MoleculeGraph superGraph;

    /**
     * If this molecule is a part of another molecule like an Sgroup and uses the
     * same atoms, this reference references the base molecule.
     */
    protected transient MoleculeGraph parentGraph;

    protected transient MolAtom[] theAtoms;
    /**
     * The initial value 34 has bit 32 set, so valence checking starts out enabled on a new graph.
     */
    private transient int flags = 34;
    transient long grTopologyCC;

    protected transient MPropertyContainer propertyContainer;

    private ValenceCheckOptions valenceCheckOptions = ValenceCheckOptions.DEFAULT;

    transient IteratorFactory factory;

    private FragmentTracker fragmentTracker;


    /**
     * Does nothing.
     * @param bond the bond instance which is changed
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    void update(MolBond bond) {
    }

    public void setValenceCheckEnabled(boolean b) {
        // Bit 0x20 of the flags is the valence-check-enabled bit; all the valence-check accessors
        // read and write this bit.
        boolean wasItEnabled = (flags & 0x20) == 32;
        // Atoms are marked for recheck only on an off-to-on switch, because changes made while
        // checking was off may have left their implicit hydrogen counts stale. Enabling an already
        // enabled check does not mark them again.
        if (b && b != wasItEnabled) {
            resetValenceCheckNeededFlagInAtoms();
        }
        setFlags(b ? 32 : 0, 32);
    }

    private void resetValenceCheckNeededFlagInAtoms() {
        for (int i = 0; i < getAtomCount(); i++) {
            getAtom(i).setIsValenceCheckNeeded(true);
        }
    }

    public boolean isValenceCheckEnabled() {
        return (getFlags() & 0x20) != 0;
    }

    /**
     * Represents the states of the valence checking.
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public enum ValenceCheckState {
        /**
         * Disables valence check
         */
        @Deprecated OFF {
            @Override
            protected void checkValence(MoleculeGraph m) {
            }

            @Override
            protected void checkValence(MolAtom ma) {
            }
        },
        /**
         * Allows that aromatic electrons can automatically lead to ambiguous,
         * but chemically correct valence.
         */
        @Deprecated AMBIGUOUS_AROMATIC_ATOMS_IGNORED {
            @Override
            protected void checkValence(MoleculeGraph m) {
                checkValenceForMolecule(m);
            }

            @Override
            protected void checkValence(MolAtom ma) {
                checkValenceForAtom(ma);
            }
        },
        /**
         * Full valence check: aromatic molecules and atoms with aromatic bonds
         * are checked with {@link ValenceCheck}.
         */
        @Deprecated FULL {
            @Override
            protected void checkValence(MoleculeGraph m) {
                // Aromatic molecules go through ValenceCheck. Anything else is handled exactly as
                // in AMBIGUOUS_AROMATIC_ATOMS_IGNORED.
                if (m.isAromatic()) {
                    ValenceCheck vc = new ValenceCheck();
                    vc.checkValence(m);
                } else {
                    AMBIGUOUS_AROMATIC_ATOMS_IGNORED.checkValence(m);
                }
            }

            @Override
            protected void checkValence(MolAtom ma) {
                if (ma.hasAromaticBond()) {
                    ValenceCheck vc = new ValenceCheck();
                    vc.checkValence(ma);
                } else {
                    AMBIGUOUS_AROMATIC_ATOMS_IGNORED.checkValence(ma);
                }
            }
        };

        /**
         * Do the valence checking on a molecule graph level
         * @param m a molecule graph
         */
        protected abstract void checkValence(MoleculeGraph m);

        /**
         * Do the valence checking on atom level
         * @param a an atom
         */
        protected abstract void checkValence(MolAtom a);

        /**
         * @param atom atom to be checked
         * @deprecated
         * Calls the ValenceCalculator and sets the implicit hydrogen count based on that.
         */
        private static void checkValenceForAtom(MolAtom atom) {
            final MoleculeGraph molecule = atom.getParent();
            if (molecule == null) {
                throw new UnsupportedOperationException("ValenceCheck is supported for atoms in molecules only");
            }
            // An atom with an "h" or "H" query property gets no implicit hydrogens. The calculator
            // is not run for it at all.
            if (atom.getQPropAsInt("h") > -1 ||
                atom.getQPropAsInt("H") > -1) {
                atom.setImplicitHcount(0);
            } else {
                final ValenceCalculator vc = new ValenceCalculator();
                final ValenceCheckState checkState = molecule.getValenceCheckState();
                // When the owning molecule has checking off, the atom is left unchanged.
                if (checkState != OFF) {
                    try {
                        if (logger.isLoggable(System.Logger.Level.DEBUG)) {
                            logger.log(System.Logger.Level.DEBUG, "Calculating valence for: " + atom);
                        }
                        final Valence v = vc.calculateFreeValenceElectronCount(molecule, atom);
                        if (logger.isLoggable(System.Logger.Level.DEBUG)) {
                            logger.log(System.Logger.Level.DEBUG, "Calculated valence for " + atom + " is: " + v);
                        }
                        atom.setImplicitHBasedOnValence(v);
                    } catch (ValenceException ve) {
                        // The checked ValenceException is rethrown unchecked, so callers of
                        // checkValence see a RuntimeException.
                        throw new RuntimeException(ve);
                    }
                }
            }
        }

        /**
         * @param m molecule graph to be checked
         * @deprecated
         * Sets the implicit hydrogen count for every atom in the molecule based on the valence calculations
         */
        private static void checkValenceForMolecule(MoleculeGraph m) {
            if (m.getValenceCheckState() != OFF) {
                final ValenceCalculator vc = new ValenceCalculator();
                boolean local = true;
                if (local) {
                    // A SelectionMolecule is computed as a whole and then applied per atom, with
                    // the same query-H rule as for single atoms. Other graphs are checked atom by
                    // atom over the graph union.
                    if (m instanceof beldetia.struc.SelectionMolecule) {
                        try {
                            final ValenceCollection<MolAtom> vcoll = vc.calculateFreeValenceElectronCount(m);
                            for (final MolAtom atom : vcoll.getContainedAtoms()) {
                                if (atom.getQPropAsInt("h") > -1 ||
                                    atom.getQPropAsInt("H") > -1) {
                                    atom.setImplicitHcount(0);
                                } else {
                                    atom.setImplicitHBasedOnValence(vcoll.getValence(atom));
                                }
                            }
                        } catch (ValenceException ve) {
                            throw new RuntimeException(ve);
                        }
                    } else {

                        // The graph union is walked, so atoms of the whole enclosing structure are
                        // checked, not only this graph's own atoms.
                        final MoleculeGraph gu = m.getGraphUnion();
                        for (int i = 0; i < gu.getAtomCount(); i++) {
                            checkValenceForAtom(gu.getAtom(i));
                        }
                    }
                } else {
                    try {
                        final ValenceCollection<MolAtom> vcoll = vc.calculateFreeValenceElectronCount(m);
                        for (final MolAtom a : vcoll.getContainedAtoms()) {
                            a.setImplicitHBasedOnValence(vcoll.getValence(a));
                        }
                    } catch (ValenceException ve) {
                        throw new RuntimeException(ve);
                    }
                }
            }
        }

    }

    /**
     * Sets the state of the valence checker used in the molecule.
     * @param state of the valence checker. One of the items of
     * the {@link beldetia.struc.MoleculeGraph.ValenceCheckState} enumeration.
     * @deprecated Use the {@link #setValenceCheckEnabled(boolean)} method instead
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public void setValenceCheckState(ValenceCheckState state) {
        // Switching on a null state throws NullPointerException. Any state other than OFF and
        // AMBIGUOUS_AROMATIC_ATOMS_IGNORED falls through to FULL.
        switch (state) {
            case OFF:
                setFlags(0, 32);
                setValenceCheckEnabled(false);
                break;
            case AMBIGUOUS_AROMATIC_ATOMS_IGNORED:
                setFlags(32, 32);
                setFlags(0, 64);
                setValenceCheckOptions(ValenceCheckOptions.DEFAULT);
                break;
            case FULL:
            default:
                setFlags(32, 32);
                setFlags(64, 64);
                setValenceCheckOptions(ValenceCheckOptions.GLOBAL);
                break;
        }
    }

    /**
     * Returns the current state of the valence check.
     * @return current state of the valence check. One of the items of
     * the {@link beldetia.struc.MoleculeGraph.ValenceCheckState} enumeration.
     * @deprecated Use the {@link #isValenceCheckEnabled()} method instead
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public ValenceCheckState getValenceCheckState() {
        if (!isValenceCheckEnabled()) {
            return ValenceCheckState.OFF;
        } else {
            // The returned state comes from the options' local-aromatic setting, not from flag bit
            // 64. So the state read back matches the options set by setValenceCheckState.
            if (getValenceCheckOptions().isLocalAromatic()) {
                return ValenceCheckState.AMBIGUOUS_AROMATIC_ATOMS_IGNORED;
            } else {
                return ValenceCheckState.FULL;
            }
        }
    }

    /**
     * Sets the valence checking options.
     * Besides enabling the valence check, the options allows you to tune the
     * results.
     * @param options the valence checking options
     * @throws IllegalArgumentException when the options parameter is null
     * @see ValenceCheckOptions
     */
    public void setValenceCheckOptions(ValenceCheckOptions options) {
        if (options == null) {
            throw new IllegalArgumentException("Valence check options can't be null");
        }
        // enabling the valencecheck
        setValenceCheckEnabled(true);
        if (!this.valenceCheckOptions.equals(options)) {
            resetValenceCheckNeededFlagInAtoms();
        }
        this.valenceCheckOptions = options;
    }

    /**
     * Returns the valence checking options.
     * @return the valence checking options
     * @see ValenceCheckOptions
     */
    public ValenceCheckOptions getValenceCheckOptions() {
        return valenceCheckOptions;
    }

    public boolean isLargeMolecule() {
        // The count uses the graph union. For example, a fragment of 10 atoms inside a 1500-atom
        // union counts as large.
        return getGraphUnion().getAtomCount() > 1000;
    }

    /**
     * Returns informations about the attach orders which can be attached to the given atom.
     * @param atom for which the information is looked for
     * @return number of free attachment points
     */
    @Override
    public int getFreeAttachmentPoints(MolAtom atom) {
        int result = 0;
        SuperatomSgroup sasg = null;
        // A superatom that the atom is attached to takes precedence. Otherwise, for a Molecule
        // parent, the smallest enclosing superatom Sgroup is used. With neither, the result is 0.
        if (atom.getAttachParentSgroup() instanceof SuperatomSgroup) {
            sasg = (SuperatomSgroup) atom.getAttachParentSgroup();
        } else if (atom.getParent() instanceof Molecule) {
            sasg = MoleculeUtil.getSmallestParentSuperatomSgroupOfAtom((Molecule) atom.getParent(), atom);
        }

        if (sasg != null) {
            result = sasg.getFreeAttachmentPointOrders(atom).size();
        }
        return result;
    }

    /**
     * Returns informations about the attach orders which can be attached to the given atom.
     * @param molAtom for which the information is looked for
     * @return the number of the possible attach orders
     * @deprecated the return values 1/2 doesn't mean that single or double bond should be set by default.
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    protected int getPossibleAttachmentPoints(MolAtom molAtom) {
        SuperatomSgroup sasg = null;
        if (molAtom.getAttachParentSgroup() instanceof SuperatomSgroup) {
            sasg = (SuperatomSgroup) molAtom.getAttachParentSgroup();
        } else if (molAtom.getParent() instanceof Molecule) {
            sasg = MoleculeUtil.getSmallestParentSuperatomSgroupOfAtom((Molecule) molAtom.getParent(), molAtom);
        }

        if (sasg != null) {
            List<Integer> orders = sasg.getAttachmentPointOrders(molAtom);
            return orders.size();
        } else {
            // Without an Sgroup, attach values 1 and 2 each give 1 order and 3 gives 2. Any other
            // value gives 0.
            switch (molAtom.getAttach()) {
                case 1:
                    return 1;
                case 2:
                    return 1;
                case 3:
                    return 2;
                default:
                    return 0;
            }
        }
    }

    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public List<MolAtom> getAtomReferenceList() {
        return atoms();
    }

    @Override
    public int getLigandCount(MolAtom atom) {
        return atom.getBondCount();
    }

    @Override
    public MolAtom getLigand(MolAtom atom, int n) {
        return atom.getLigand(n);
    }

    @Override
    public BondType getLigandBondType(MolAtom atom, int i) {
        // a ligand with atomic number 130 is not counted as bonded
        if (atom.theBonds[i].getOtherAtom(atom).getAtno() == 130) {
            return BondType.NO_BOND;
        }
        // Unknown bond constants map to NO_BOND in createBondType.
        return createBondType(atom.theBonds[i].getType());
    }

    @Override
    public int getLigandAtno(MolAtom atom, int n) {
        return atom.getLigand(n).getAtno();
    }

    @Override
    public int getCharge(MolAtom atom) {
        return atom.getCharge();
    }

    @Override
    public int getAtomicNumber(MolAtom atom) {
        return atom.getAtno();
    }

    @Override
    public int getRadicalCount(MolAtom atom) {
        return atom.getRadicalCount();
    }

    @Override
    public int getValenceProperty(MolAtom atom) {
        return atom.getValenceProp();
    }

    @Override
    public int getImplicitHCount(MolAtom atom) {
        return atom.getNonQueryImplicitHcount();
    }

    @Override
    public boolean isAtomInRing(MolAtom atom) {
        // the ring size calculation needs a parent graph, so this graph is set temporarily
        boolean parentGraphWasNull = false;
        // sringsize needs a parent graph, so an unowned atom is attached to this graph
        // temporarily. An existing parent is never changed.
        if (atom.parentGraph == null) {
            atom.parentGraph = this;
            parentGraphWasNull = true;
        }
        // A smallest ring size of Integer.MAX_VALUE means the atom is in no ring.
        boolean result = atom.sringsize() < Integer.MAX_VALUE;
        if (parentGraphWasNull) {
            atom.parentGraph = null;
        }
        return result;
    }

    /**
     * Accepts atom lists (atomic number 128) containing only N, O, P and S.
     */
    @Override
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2026)
    public boolean isAcceptedSpecialLigand(MolAtom atom) {
        // Only atom lists (atomic number 128) qualify. An empty list passes, because no member is
        // rejected.
        if (atom.getAtno() == 128) {
            int[] listAtomNumbers = atom.getList();
            for (int i = 0; i < listAtomNumbers.length; i++) {
                int atno = listAtomNumbers[i];
                if (atno != 7 && atno != 8 && atno != 15 && atno != 16) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public MoleculeGraph getAbbreviationAsMolecule(MolAtom atom) {
        // The abbreviation is returned as a new molecule with its Sgroups expanded. Atoms that are
        // not Sgroup atoms give null.
        if (atom instanceof SgroupAtom) {
            Molecule result = ((SgroupAtom) atom).getSgroup().createMolecule();
            result.expandSgroups();
            return result;
        }
        return null;
    }

    /**
     * The bond constants 0 to 10 map one to one onto BondType values; anything else gives NO_BOND.
     */
    private static BondType createBondType(int bondConstantValue) {
        switch (bondConstantValue) {
            case 0:
                return BondType.ANY;
            case 1:
                return BondType.SINGLE;
            case 2:
                return BondType.DOUBLE;
            case 3:
                return BondType.TRIPLE;
            case 4:
                return BondType.AROMATIC;
            case 5:
                return BondType.SINGLE_OR_DOUBLE;
            case 6:
                return BondType.SINGLE_OR_AROMATIC;
            case 7:
                return BondType.DOUBLE_OR_AROMATIC;
            case 8:
                return BondType.CONJUGATED;
            case 9:
                return BondType.COORDINATE;
            case 10:
                return BondType.HYDROGEN;
            default:
                return BondType.NO_BOND;
        }
    }

    /**
     * Checks whether the two atoms of the given bond are already connected in this graph.
     */
    protected boolean isBondParallelWith(MolBond b) {
        // Both atoms must belong to this graph. If either index is -1, the bond counts as not
        // parallel.
        int ind1 = indexOf(b.getAtom1());
        int ind2 = indexOf(b.getAtom2());
        if (ind1 > -1 && ind2 > -1) {
            // Each connection table row holds the indices of the neighbours of that atom.
            for (int i : getCtab()[ind1]) {
                if (i == ind2) {
                    return true;
                }
            }
        }
        return false;
    }

    int checkReplacement(int ind, MolAtom newAtom) {
        // A null atom or an out-of-range index skips all checks and ends in the final
        // IllegalArgumentException.
        if (newAtom != null && ind >= 0 && ind < getAtomCount()) {
            MolAtom orig = getAtom(ind);
            if (orig.getAtno() == 137) {
                throw new IllegalArgumentException("Multicenter atom cannot be replaced.");
            }
            boolean hasRealBond = false;
            // For an Sgroup atom, any used attachment point counts as a bond. For example, 3
            // points with 2 free means one bond is already made, so the atom is rejected.
            if (newAtom instanceof SgroupAtom sgAtom) {
                SuperatomSgroup sasg = sgAtom.getSgroup();
                int freeAttachmentPointCount = sasg.getFreeAttachmentPointCount();
                int attachmentPointCount = sasg.getAttachmentPointCount();
                hasRealBond = freeAttachmentPointCount < attachmentPointCount;
            } else {
                hasRealBond = newAtom.getBondCount() > 0;
            }
            if (hasRealBond) {
                throw new IllegalArgumentException("Only atom with 0 bonds can be the replacement atom.");
            }
            return ind;
        }
        throw new IllegalArgumentException("Illegal replacement atom or atom index.");
    }

    public void replaceAtom(int i, MolAtom newAtom) {
        // Validation comes before replace(), which assumes a replaceable index and an unbonded
        // atom.
        int ind = checkReplacement(i, newAtom);
        replace(ind, newAtom);
    }

    void replace(int ind, MolAtom newAtom) {
        MoleculeGraph rParent = newAtom.getParent();
        // The new atom is removed from any other graph first, so it never belongs to two graphs.
        if (rParent != null && rParent != this) {
            rParent.removeAtom(newAtom);
        }
        MolAtom orig = getAtom(ind);
        if (orig != newAtom) {
            newAtom.setXYZ(orig.getX(), orig.getY(), orig.getZ());
            // If the new atom is already in this graph, removing it shifts the indices. The
            // original atom's index is therefore looked up again.
            if (indexOf(newAtom) > -1) {
                removeAtom(newAtom, 0);
                ind = indexOf(orig);
            }
            // The bond array is taken before the original atom is detached. Its bonds are then
            // moved to the new atom, which sits at the original index.
            MolBond[] bonds = orig.getBondArray();
            // The replaced atom is left without a parent and with index 0.
            orig.parentGraph = null;
            orig.index = 0;
            replaceNullWithAtom(ind, newAtom);
            connectOriginalBondsToNewAtom(newAtom, orig, bonds);
        }
    }

    protected void connectOriginalBondsToNewAtom(MolAtom newAtom, MolAtom orig, MolBond[] bonds) {
        for (MolBond bond : bonds) {
            // A bond whose first atom is not the original is taken to have the original as its
            // second atom.
            if (bond.getAtom1() == orig) {
                bond.setAtom1(newAtom);
            } else {
                bond.setAtom2(newAtom);
            }
            newAtom.add(bond);
        }
    }

    public IteratorFactory.AtomIterator getAtomIterator() {
        // The iterator factory is created lazily and shared by atom and bond iterators.
        if (factory == null) {
            factory = new IteratorFactory(this);
        }
        return factory.createAtomIterator();
    }

    public IteratorFactory.BondIterator getBondIterator() {
        if (factory == null) {
            factory = new IteratorFactory(this);
        }
        return factory.createBondIterator();
    }

    void replaceNullWithAtom(int i, MolAtom atom) {
        // The slot is overwritten and the atom's back references are set to match. The caller must
        // pass a valid index.
        theAtoms[i] = atom;
        atom.parentGraph = this;
        atom.index = i;
    }

    /**
     * Moves the document of the given molecule, with its electron containers, to this molecule.
     */
    void fixDocument(MoleculeGraph mol) {
        MDocument doc = mol.theDocument;
        if (doc != null) {
            MChemicalStruct struct;
            // The structure holding the molecule is the document's main one only when the molecule
            // is its main graph. Otherwise it is looked up in the document.
            if (mol.theDocument.getMainMoleculeGraph() == mol) {
                struct = mol.theDocument.getMChemicalStruct();
            } else {
                struct = MDocumentUtil.getMChemicalStruct(mol.theDocument, mol);
            }
            // A document is adopted only when this graph has none. The source molecule loses its
            // document in either case.
            if (theDocument == null) {
                int index = doc.indexOf(struct);
                MChemicalStruct newStruct = new MChemicalStruct(this);
                // Electron containers are re-mapped atom by atom onto a structure built for this
                // graph.
                for (MolAtom atom : mol.atoms()) {
                    if (struct.hasElectronContainer(atom)) {
                        List<MElectronContainer> containers = struct.getElectronContainersOf(atom);
                        for (MElectronContainer container : containers) {
                            newStruct.setElectronToAtomMapping(atom, container);
                        }
                    }
                }
                // An empty graph becomes the document's main graph. Otherwise the new structure
                // takes the old structure's place at the same index.
                if (isEmpty()) {
                    doc.setMainMoleculeGraph(this);
                } else {
                    doc.setObject(newStruct, index);
                }
                setDocument(doc);
            }
            mol.setDocument(null);
        }
    }

    protected void setSupergraph(MoleculeGraph molecule) {
        superGraph = molecule;
    }

    /**
     * Returns a List view of the atoms of this MoleculeGraph in the order of
     * the atom indices. The List is read-only. If the MoleculeGraph is
     * structurally modified while an iteration over the List is in progress,
     * the iterator throws a ConcurrentModificationException.
     *
     * @return the List view of the atoms of this MoleculeGraph
     * @see IteratorFactory#createAtomIterator()
     */
    @Override
    public final List<MolAtom> atoms() {
        // A new view is returned on each call. It reads the live graph, not a copy.
        return new MolAtomList();
    }

    public final List<MolBond> bonds() {
        return new MolBondList();
    }

    private final class MolAtomList extends AbstractList<MolAtom> implements RandomAccess {

        @Override
        public int size() {
            //no synchronization
            return getGraphUnion().getAtomCount();
        }

        @Override
        public MolAtom get(int index) {
            //no synchronization
            return getAtom(index);
        }

        @Override
        public Iterator<MolAtom> iterator() {
            //no synchronization
            return new MolAtomListIterator();
        }
    }

    private final class MolBondList extends AbstractList<MolBond> implements RandomAccess {

        public int size() {
            //no synchronization
            return getGraphUnion().getBondCount();
        }


        public MolBond get(int index) {
            //no synchronization
            return getBond(index);
        }


        public Iterator<MolBond> iterator() {
            //no synchronization
            return new MolBondListIterator();
        }
    }

    /**
     * The iterator throws a ConcurrentModificationException from next() if
     * this MoleculeGraph's grTopologyCC field has changed since the iterator
     * was created.
     */
    private final class MolAtomListIterator implements Iterator<MolAtom> {

        /**
         * The graph union, its count and the change counter are captured when the iterator is
         * created. A topology change after that makes next() throw
         * ConcurrentModificationException.
         */
        private final MoleculeGraph graphUnion = getGraphUnion();
        private final int count = graphUnion.getAtomCount();
        private final long origTopologyCC = grTopologyCC;

        private int index = 0;

        @Override
        public boolean hasNext() {
            //no synchronization
            return index < count;
        }

        @Override
        public MolAtom next() {
            //no synchronization
            if (grTopologyCC != origTopologyCC) {
                throw new ConcurrentModificationException("The molecule has changed during iteration.");
            }
            return graphUnion.getAtom(index++);
        }

    }

    private final class MolBondListIterator implements Iterator<MolBond> {

        private final MoleculeGraph graphUnion = getGraphUnion();
        private final int count = graphUnion.getBondCount();
        private final long origTopologyCC = grTopologyCC;

        private int index = 0;

        @Override
        public boolean hasNext() {
            //no synchronization
            return index < count;
        }

        @Override
        public MolBond next() {
            //no synchronization
            if (grTopologyCC != origTopologyCC) {
                throw new ConcurrentModificationException("The molecule has changed during iteration.");
            }
            return graphUnion.getBond(index++);
        }

    }

    void trackFragments(MoleculeGraph... fragments) {
        // A tracker is created only once per graph. Later calls do not restart tracking.
        if (fragmentTracker == null) {
            fragmentTracker = new FragmentTracker(propertyContainer, fragments);
        }
    }

    boolean isCompletelyReassembled() {
        return fragmentTracker != null && fragmentTracker.isCompletelyReassembled();
    }

    void updateTracker(MoleculeGraph moleculeGraph) {
        // Graphs without a tracker are ignored. A graph with no tracker of its own gets a copy
        // that shares the source tracker's origin.
        if (moleculeGraph.fragmentTracker == null) {
            return;
        } else if (fragmentTracker == null) {
            fragmentTracker = new FragmentTracker(moleculeGraph.fragmentTracker);
        }
        fragmentTracker.update(moleculeGraph);
        // The tracker is kept when a graph updates itself. Otherwise it is taken from the merged
        // fragment, so the fragment cannot be counted twice.
        if (this == moleculeGraph) {
            return;
        }
        moleculeGraph.fragmentTracker = null;
    }

    public void fixProperties() {
        if (fragmentTracker == null) {
            return;
        }
        fragmentTracker.fixProperties();
    }

    void removeTracking() {
        fragmentTracker = null;
    }

    /**
     * Tracks fragments split from one origin, which is identified by a random UUID. A graph counts
     * as completely reassembled once as many tracked fragments have been merged back as were split
     * off.
     */
    private class FragmentTracker {

        private final UUID originId;
        private final int originalFragmentCount;
        private final MPropertyContainer propertyContainer;
        private int currentFragmentCount;

        FragmentTracker(MPropertyContainer propertyContainer, MoleculeGraph... fragments) {
            this.originId = UUID.randomUUID();
            this.propertyContainer = propertyContainer;
            originalFragmentCount = fragments.length;
            trackFragments(fragments);
        }

        /**
         * A copy shares the origin, the property container and the original count. Its current
         * count starts at 0.
         */
        private FragmentTracker(FragmentTracker tracker) {
            this.originId = tracker.originId;
            this.propertyContainer = tracker.propertyContainer;
            this.originalFragmentCount = tracker.originalFragmentCount;
        }

        private void trackFragments(MoleculeGraph[] fragments) {
            for (MoleculeGraph f : fragments) {
                // Each fragment gets its own copy, so all fragments share this tracker's origin
                // id.
                f.fragmentTracker = new FragmentTracker(this);
            }
        }

        void update(MoleculeGraph moleculeGraph) {
            // Only graphs from the same origin raise the count. The graph passed in must have a
            // tracker, otherwise isTracked throws NullPointerException.
            if (!isTracked(moleculeGraph)) {
                return;
            }
            currentFragmentCount++;
        }

        boolean isTracked(MoleculeGraph moleculeGraph) {
            return originId.equals(moleculeGraph.fragmentTracker.originId);
        }

        boolean isCompletelyReassembled() {
            return originalFragmentCount == currentFragmentCount;
        }

        void fixProperties() {
            // The properties stored when tracking started are copied into this graph's properties.
            // Existing keys are overwritten.
            int propertyCount = propertyContainer.size();
            for (int i = 0; i < propertyCount; i++) {
                String key = propertyContainer.getKey(i);
                Object value = propertyContainer.getObject(key);

                properties().setObject(key, value);
            }
        }
    }

}
