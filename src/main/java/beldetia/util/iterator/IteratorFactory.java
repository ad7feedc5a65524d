package beldetia.util.iterator;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RgMolecule;
import beldetia.struc.RxnMolecule;
import beldetia.struc.SelectionMolecule;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.MulticenterSgroup;

import com.beldetia.common.annotations.PublicApi;
import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * <p>Iterators for a molecule. Atom iteration returns only not excluded atoms. By default all atoms are included;
 * the atom and bond related behaviour flags of {@link #IteratorFactory(beldetia.struc.Molecule, int, int)} restrict
 * the iterated atoms and bonds. Atoms to return can be defined in descendants by overriding {@link #isExcludedAtom(MolAtom)}.
 * Overriding {@link #isExcludedBond(MolBond)} can be used also to return only not excluded bonds.
 * Bonds connected to excluded atoms or generally excluded are also not returned in bond- and neighbour-iteration.
 * Sgroups can be iterated in {@link #createSgroupIterator() } if the molecule is a {@link beldetia.struc.Molecule }
 * </p>
 */
@PublicApi
public class IteratorFactory {

    /**
     * Include all bonds.
     */
    public static final int INCLUDE_ALL_BONDS = 0x0000;

    /**
     * Skip coordinate bonds.
     */
    public static final int SKIP_COORDINATE_BONDS = 0x0001;

    /**
     * Skip all bonds (thought as covalent) except coordinate bonds.
     */
    public static final int SKIP_COVALENT_BONDS = 0x0002;

    /**
     * Coordinate bonds connected to a multicenter atom are skipped and replaced by bonds to the atoms
     * of the corresponding multicenter sgroup.
     */
    public static final int REPLACE_COORDINATE_BONDS = 0x0004;

    /**
     * Include all atoms.
     */
    public static final int INCLUDE_ALL_ATOMS = 0x0000;

    /**
     * Skip explicit h-s.
     */
    public static final int SKIP_EXPLICIT_H = 0x0001;

    /**
     * Skip coordinative (marvin format) multicenter atoms.
     */
    public static final int SKIP_MULTICENTER = 0x0002;

    /**
     * Skip lone pairs.
     */
    public static final int SKIP_LONE_PAIR = 0x0004;

    /**
     * Skip pseudo atoms and return only real chemical atoms.
     */
    public static final int SKIP_PSEUDO_ATOM = 0x0008;

    /**
     * Skips multicenter atoms, electron lone pairs and pseudo atoms.
     *
     * @deprecated use {@link #INCLUDE_CHEMICAL_ATOMS_ONLY} instead.
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public static final int INCLUDE_CHEMICAL_ATOMS = SKIP_MULTICENTER | SKIP_LONE_PAIR | SKIP_PSEUDO_ATOM;

    /**
     * Include only atoms that can employed in participating chemical bonds.
     * So, multicenter atoms, electron lone pairs and pseudo atoms are skipped.
     */
    public static final int INCLUDE_CHEMICAL_ATOMS_ONLY = SKIP_MULTICENTER | SKIP_LONE_PAIR | SKIP_PSEUDO_ATOM;

    private int bondRelatedBehavior = INCLUDE_ALL_BONDS;

    private int atomRelatedBehavior = INCLUDE_ALL_ATOMS;

    private MoleculeGraph molecule = null;

    private boolean skip_multicenter = false;

    private boolean skip_lone_pair = false;

    private boolean skip_explicit_h = false;

    private boolean skip_pseudo_atom = false;

    private boolean skip_coordinate_bond = false;

    private boolean skip_covalent_bond = false;

    private boolean replace_bonds_to_multicenter_with_secondary = false;


    /**
     * Creates an IteratorFactory for a molecule.
     *
     * @param mol              molecule
     * @param atomRelatedBehavior       how to handle atoms. Combination of {@link #SKIP_LONE_PAIR}, {@link #SKIP_EXPLICIT_H}, {@link #SKIP_MULTICENTER}, {@link #SKIP_PSEUDO_ATOM}
     * @param bondRelatedBehavior       how to handle bonds. Combination of {@link #SKIP_COORDINATE_BONDS}, {@link #SKIP_COVALENT_BONDS}, {@link #REPLACE_COORDINATE_BONDS}
     */
    public IteratorFactory(Molecule mol, int atomRelatedBehavior, int bondRelatedBehavior) {
        molecule = mol;
        this.bondRelatedBehavior = bondRelatedBehavior;
        this.atomRelatedBehavior = atomRelatedBehavior;
        // The bit masks are decoded once here, so the exclusion checks only read booleans. Bits
        // outside the defined constants are ignored.
        skip_multicenter = (this.atomRelatedBehavior & SKIP_MULTICENTER) != 0;
        skip_lone_pair = (this.atomRelatedBehavior & SKIP_LONE_PAIR) != 0;
        skip_explicit_h = (this.atomRelatedBehavior & SKIP_EXPLICIT_H) != 0;
        skip_pseudo_atom = (this.atomRelatedBehavior & SKIP_PSEUDO_ATOM) != 0;
        skip_coordinate_bond = (this.bondRelatedBehavior & SKIP_COORDINATE_BONDS) != 0;
        skip_covalent_bond = (this.bondRelatedBehavior & SKIP_COVALENT_BONDS) != 0;
        replace_bonds_to_multicenter_with_secondary = (this.bondRelatedBehavior & REPLACE_COORDINATE_BONDS) != 0;
    }

    /**
     * Creates an IteratorFactory for a molecule. Default behaviour:
     * <ul>
     * <li>All atoms are included in iterations.</li>
     * <li>All bonds are included.</li>
     * </ul>
     *
     * @param mol molecule
     */
    public IteratorFactory(Molecule mol) {
        molecule = mol;
    }

    public IteratorFactory(MoleculeGraph mol) {
        molecule = mol;
    }

    public AtomIterator createAtomIterator() {
        return new AtomIterator();
    }

    public BondIterator createBondIterator() {
        return new BondIterator();
    }

    /**
     * Creates SgroupIterator. The S-groups are iterated only if the underlying molecule of IteratorFactory is
     * a {@link Molecule}, otherwise the iterator is empty.
     *
     * @return iterator over the sgroups of the molecule
     */
    public SgroupIterator createSgroupIterator() {
        // The S-group iterator is empty for a graph that is not a Molecule.
        return this.new SgroupIterator();
    }

    public AtomNeighbourIterator createAtomNeighbourIterator(MolAtom atom) {
        return new AtomNeighbourIterator(atom);
    }

    public BondNeighbourIterator createBondNeighbourIterator(MolAtom atom) {
        return new BondNeighbourIterator(atom);
    }

    public RxnComponentIterator createRxnComponentIterator() {
        return new RxnComponentIterator();
    }

    public RgComponentIterator createRgComponentIterator() {
        return new RgComponentIterator();
    }
    
    /**
     * Excluded atom types. The default implementation includes all atoms. Descendants can override this
     * method to prevent iteration over specific atoms, like r-group atoms or specials.
     *
     * @param atom examined atom
     * @return true when the atom<br>had to be skipped
     */
    public boolean isExcludedAtom(MolAtom atom) {
        // Returning true here hides the atom from atom iteration and hides every bond touching it
        // from bond and neighbour iteration.
        return false;
    }

    /**
     * Examines whether the bond is excluded from iterations. Override when atoms must be iterated but certain
     * bond types must be skipped only.
     *
     * @param bond bond to examine
     * @return true when the bond<br>had to be skipped
     */
    public boolean isExcludedBond(MolBond bond) {
        // Returning true hides only the bond; its atoms are still iterated.
        return false;
    }

    /**
     * Number of atom iterations.
     *
     * @return number of iterations
     */
    public int numberOfAtoms() {
        return numberOf(new AtomIterator());
    }

    /**
     * Number of bond iterations.
     *
     * @return number of iterations
     */
    public int numberOfBonds() {
        return numberOf(new BondIterator());
    }

    /**
     * Number of neighbours of an atom.
     *
     * @param atom atom to get the number of neighbours of
     * @return number of neighbours
     */
    public int numberOfNeighbours(MolAtom atom) {
        // This counts bonds, not distinct atoms, so two bonds to the same neighbour are counted
        // twice.
        return numberOf(new BondNeighbourIterator(atom));
    }

    /**
     * This consumes a fresh iterator, so every count call is a full scan with all exclusion
     * checks.
     */
    private int numberOf(Iterator<?> it) {
        int num = 0;
        while (it.hasNext()) {
            it.next();
            num++;
        }
        return num;
    }

    // atomic numbers: 137 multicenter, 130 lone pair, 1 hydrogen
    private boolean isExcludedAtomPrivate(MolAtom atom) {
        // With no atom flags set, the built-in checks are skipped and only the overridable hook
        // decides. The single-argument constructors always take this path.
        if(this.atomRelatedBehavior != INCLUDE_ALL_ATOMS) {
            if (this.skip_multicenter && atom.getAtno() == 137) {
                return true;
            }
            if (skip_pseudo_atom && atom.isPseudo()) {
                return true;
            }
            if (skip_lone_pair &&
                    (atom.getAtno() == 130))
                return true;
            if (skip_explicit_h &&
                    (atom.getAtno() == 1))
                return true;
        }
        // Subclass exclusions add to the flag-based ones and never re-include an atom the flags
        // skipped.
        return isExcludedAtom(atom);
    }

    private boolean isExcludedBondPrivate(MolBond bond) {
        // Flag checks run before the overridable hook, so an override cannot restore a bond the
        // flags skip.
        if (this.bondRelatedBehavior != INCLUDE_ALL_BONDS) {
            if (skip_coordinate_bond && bond.isCoordinate()) {
                return true;
            }
            if(skip_covalent_bond && !bond.isCoordinate()) {
                return true;
            }
            // In replace mode the original coordinate bond to a multicenter atom is hidden. The
            // generated bonds to the sgroup members stand in for it.
            if (replace_bonds_to_multicenter_with_secondary && bond.isCoordinate()) {
                if (bond.getAtom1().getAtno() == 137 || bond.getAtom2().getAtno() == 137) {
                    return true;
                }
            }
        }
        return isExcludedBond(bond);
    }


    public class AtomIterator implements Iterator<MolAtom> {
        private int currentAtom;
        private boolean nextCalled;

        public AtomIterator() {
            nextCalled = false;
            currentAtom = -1;
        }

        @Override
        public boolean hasNext() {
            // hasNext does not move the cursor. It rescans from the last returned atom on every
            // call, so next scans twice.
            return nextAtomIndex(currentAtom) < molecule.getAtomCount();
        }

        private int nextAtomIndex(int index) {
            do {
                index++;
            } while (index < molecule.getAtomCount() && isExcludedAtomPrivate(molecule.getAtom(index)));
            return index;
        }

        @Deprecated(forRemoval = true)
        @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
        public MolAtom nextAtom() {
            // This does no hasNext check and leaves nextCalled unchanged, so a later remove still
            // throws IllegalStateException.
            currentAtom = nextAtomIndex(currentAtom);
            return molecule.getAtom(currentAtom);
        }

        @Override
        public MolAtom next() {
            if(hasNext()){
                currentAtom = nextAtomIndex(currentAtom);
                // Allows exactly one remove per next. remove resets the flag, so a second remove
                // without next throws.
                nextCalled = true;
                return molecule.getAtom(currentAtom);
            } else {
                throw new NoSuchElementException();
            }
        }

        @Override
        public void remove() {
            if(!nextCalled){
                throw new IllegalStateException();
            }
            //Store the next atom
            MolAtom nextAtom = null;
            // The following atom is looked up by object before removal, so that its new index can
            // be found afterwards.
            int index = currentAtom + 1;
            if( index < molecule.getAtomCount()){
                nextAtom = molecule.getAtom(index);
            }
            // A SelectionMolecule is a view on a parent graph, so the atom is also removed from
            // the parent. It must be fetched by index before the index-based removal below.
            if (molecule instanceof SelectionMolecule) {
                MolAtom atom = molecule.getAtom(currentAtom);
                MoleculeGraph parent = atom.getParent();
                if (null != parent) {
                    parent.removeAtom(atom);
                }
            }
            molecule.removeAtom(currentAtom);

            if( null != nextAtom){
                // After removal the atom that followed may have moved down. Shifting currentAtom
                // by the same distance makes the next scan start at that atom. With currentAtom 4
                // and the following atom at 5, that atom moves to 4 after removal, so currentAtom
                // becomes 3.
                currentAtom -= index - molecule.indexOf(nextAtom );
            }
            // Keeps the cursor at the "before first atom" position, so hasNext scans again from
            // index 0.
            if(currentAtom < -1 ){
                currentAtom = -1;
            }
            nextCalled = false;

        }
    }

    public abstract class NeighbourIterator<E> implements Iterator<E> {

        protected MolAtom atom;
        protected int currentBond;
        protected List<MolBond> secondaryBonds;

        /*
         * Set currentBond to the first bond index to iterate
         */
        protected NeighbourIterator(MolAtom atom) {
            secondaryBonds = new ArrayList<>();
            this.atom = atom;
            if (molecule instanceof Molecule) {
                generateSecondaryBonds();
            }
            currentBond = 0;
            // An excluded start atom yields an empty iterator, because the cursor is placed at the
            // end at once.
            if (isExcludedAtomPrivate(atom)) {
                currentBond = getBondCount();
            } else {
                // Starting the scan from -1 makes currentBond point to the first bond to return.
                // Neighbour iterators keep this look-ahead index, unlike BondIterator, which holds
                // the last returned index.
                currentBond = nextBondIndex(currentBond - 1);
            }
        }

        private int getBondCount(){
            return atom.getBondCount() + secondaryBonds.size();
        }

        protected MolBond getBond(int index){
            // Indices past the atom's real bonds address the generated list. With 3 real bonds,
            // index 4 gives secondaryBonds.get(1).
            if (index < atom.getBondCount()) {
                return atom.getBond(index);
            }
            return secondaryBonds.get(index - atom.getBondCount());
        }

        // 9 is the bond type of the generated secondary bonds
        private void generateSecondaryBonds() {
            // Skipping coordinate bonds takes precedence: no replacement bonds are made when both
            // flags are set.
            if (skip_coordinate_bond || !replace_bonds_to_multicenter_with_secondary) {
                return;
            }
            // Covers the case where this atom is itself a member of a purely coordinate
            // multicenter sgroup. It is then linked to every coordinate partner of that sgroup's
            // central atom.
            MolAtom secondaryAtom = getSecondaryNeighbour(atom);
            if (null != secondaryAtom) { // enumerate every secondaryNeighbour bonds
                for (int i = 0; i < secondaryAtom.getBondCount(); ++i) {
                    if (secondaryAtom.getBond(i).isCoordinate()) {
                        MolAtom secondaryAtom2 = secondaryAtom.getBond(i).getOtherAtom(secondaryAtom);
                        // Generated bonds connect existing atoms but are only held in this list.
                        // They are built from the current structure when the iterator is created.
                        secondaryBonds.add(new MolBond(atom, secondaryAtom2, MolBond.COORDINATION));
                    }
                }
            }
            for (int i = 0; i < atom.getBondCount(); ++i) {
                MolBond bond = atom.getBond(i);
                if (!bond.isCoordinate()) {
                    continue;
                }
                MolAtom neighbourAtom = bond.getOtherAtom(atom);
                // the neighbour might be the central atom of a multicenter sgroup
                if (neighbourAtom.getAtno() == 137) {
                    MulticenterSgroup mg = ((Molecule) molecule).findContainingMulticenterSgroup(neighbourAtom);
                    for (int j = 0; j < mg.getAtomCount(); ++j) {
                        secondaryBonds.add(new MolBond(mg.getAtom(j), atom, MolBond.COORDINATION));
                    }
                }

            }

        }

        private MolAtom getSecondaryNeighbour(MolAtom atom) {
            Sgroup sg = ((Molecule) molecule).findSmallestSgroupContaining(atom);
            // 14 is the multicenter sgroup type
            if (sg == null || sg.getType() != 14) {
                return null;
            }
            MulticenterSgroup mtsg = (MulticenterSgroup) sg;
            MolAtom secondaryAtom = mtsg.getCentralAtom();
            // A central atom without bonds has nothing to redirect, so no secondary neighbour is
            // reported.
            if (null == secondaryAtom || secondaryAtom.getBondCount() <= 0) {
                return null;
            }
            // check whether the group contains no covalent bond
            if (mtsg.hasNonCoordinateBond()) {
                return null;
            }
            return secondaryAtom;
        }

        @Override
        public boolean hasNext() {
            return currentBond < getBondCount();
        }

        protected int nextBondIndex(int index) {
            while (++index < getBondCount()) {
                MolBond bond = getBond(index);
                // A bond is skipped when it is excluded or when the atom at its far end is
                // excluded.
                if (!isExcludedBondPrivate(bond) && !isExcludedAtomPrivate(bond.getOtherAtom(atom))) {
                    break;
                }
            }
            return index;
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }

    }

    public class AtomNeighbourIterator extends NeighbourIterator<MolAtom> {

        public AtomNeighbourIterator(MolAtom atom) {
            super(atom);
        }

        /**
         * Gets the next neighbour.
         *
         * @return next neighbour of an atom
         * @deprecated use Iterator.next instead
         */
        @Deprecated(forRemoval = true)
        @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
        public MolAtom nextAtom() {
            int cur = currentBond;
            currentBond = nextBondIndex(currentBond);
            return getBond(cur).getOtherAtom(atom);
        }

        @Override
        public MolAtom next() {
            if(hasNext()){
                // The current look-ahead index is returned, then advanced to the next included
                // bond.
                int cur = currentBond;
                currentBond = nextBondIndex(currentBond);
                return getBond(cur).getOtherAtom(atom);
            } else {
                throw new NoSuchElementException();
            }
        }

    }

    public class BondIterator implements Iterator<MolBond> {
        private int currentBond;
        private boolean nextCalled;
        protected List<MolBond> secondaryBonds;

        public BondIterator() {
            secondaryBonds = new ArrayList<>();
            nextCalled = false;
            // Generated bonds are computed once, here. Later structure changes are not reflected
            // in them.
            if (IteratorFactory.this.molecule instanceof Molecule) {
                generateSecondaryBonds();
            }
            currentBond = -1;
        }

        private int getBondCount() {
            return IteratorFactory.this.molecule.getBondCount() + secondaryBonds.size();
        }

        protected MolBond getBond(int index) {
            // Real molecule bonds come first, then generated ones. With 5 bonds, index 6 maps to
            // secondaryBonds.get(1).
            if (index < IteratorFactory.this.molecule.getBondCount()) {
                return IteratorFactory.this.molecule.getBond(index);
            }
            return secondaryBonds.get(index - IteratorFactory.this.molecule.getBondCount());
        }

        // 9 is the bond type of the generated secondary bonds
        private void generateSecondaryBonds() {
            if (skip_coordinate_bond || !replace_bonds_to_multicenter_with_secondary) {
                return;
            }
            // for each coordinate bond connected to a multicenter atom add bonds to the atoms
            // of that multicenter sgroup
            for (int i = 0; i < IteratorFactory.this.molecule.getBondCount(); ++i) {
                MolBond bond = IteratorFactory.this.molecule.getBond(i);
                if (!bond.isCoordinate()) {
                    continue;
                }
                MolAtom lastAtom = bond.getAtom1();
                MolAtom currentAtom = bond.getAtom2();
                if (lastAtom.getAtno() != 137 && currentAtom.getAtno() != 137) {
                    continue;
                }
                MulticenterSgroup lastMg;
                MulticenterSgroup currentMg;
                // When both ends are multicenter atoms, each atom of one sgroup is paired with
                // each atom of the other. Sgroups of 2 and 3 atoms give 6 bonds.
                if (lastAtom.getAtno() == 137 && currentAtom.getAtno() == 137) {
                    lastMg = ((Molecule) IteratorFactory.this.molecule).findContainingMulticenterSgroup(lastAtom);
                    currentMg = ((Molecule) IteratorFactory.this.molecule).findContainingMulticenterSgroup(currentAtom);
                    for (int j = 0; j < lastMg.getAtomCount(); ++j) {
                        for (int k = 0; k < currentMg.getAtomCount(); ++k) {
                            secondaryBonds.add(new MolBond(lastMg.getAtom(j), currentMg.getAtom(k), MolBond.COORDINATION));
                        }
                    }
                    continue;
                }
                /* only atom1 is a multicenter atom */
                if ((currentAtom.getAtno() != 137) && (lastAtom.getAtno() == 137)) {
                    lastMg = ((Molecule) IteratorFactory.this.molecule).findContainingMulticenterSgroup(lastAtom);
                    for (int j = 0; j < lastMg.getAtomCount(); ++j) {
                        secondaryBonds.add(new MolBond(lastMg.getAtom(j), currentAtom, MolBond.COORDINATION));
                    }
                    continue;
                }
                /* only atom2 is a multicenter atom */
                if (lastAtom.getAtno() != 137 && currentAtom.getAtno() == 137) {
                    currentMg = ((Molecule) IteratorFactory.this.molecule).findContainingMulticenterSgroup(currentAtom);
                    for (int j = 0; j < currentMg.getAtomCount(); ++j) {
                        secondaryBonds.add(new MolBond(lastAtom, currentMg.getAtom(j), MolBond.COORDINATION));
                    }
                }
            }
        }

        @Override
        public void remove() {
            if(!nextCalled){
                throw new IllegalStateException();
            }
            // For a selection view the bond is also removed from its parent graph, read by index
            // before that index is dropped.
            if (IteratorFactory.this.molecule instanceof SelectionMolecule) {
                MolBond bond = IteratorFactory.this.molecule.getBond(currentBond);
                MoleculeGraph parent = bond.getParent();
                if (null != parent) {
                    parent.removeBond(bond);
                }
            }
            IteratorFactory.this.molecule.removeBond(currentBond);
            // The bond after the removed one now occupies currentBond, so stepping back one makes
            // the next scan land on it.
            currentBond--;
            nextCalled = false;
        }

        @Override
        public boolean hasNext() {
            return nextBondIndex(currentBond) < getBondCount();
        }

        private int nextBondIndex(int index) {
            while (++index < getBondCount()) {
                MolBond bond = getBond(index);
                // A bond is returned only when it and both of its end atoms are included.
                if (!isExcludedBondPrivate(bond) &&
                        !isExcludedAtomPrivate(bond.getAtom1()) && !isExcludedAtomPrivate(bond.getAtom2())) {
                    break;
                }
            }
            return index;
        }

        /**
         * Gets the next bond.
         *
         * @return next bond of a molecule
         * @deprecated use Iterator.next instead
         */
        @Deprecated(forRemoval = true)
        @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
        public MolBond nextBond() {
            currentBond = nextBondIndex(currentBond);
            return getBond(currentBond);
        }

        @Override
        public MolBond next(){
            if(hasNext()){
                currentBond = nextBondIndex(currentBond);
                nextCalled = true;
                return getBond(currentBond);
            } else {
                throw new NoSuchElementException();
            }
        }
    }

    public class BondNeighbourIterator extends NeighbourIterator<MolBond> {

        public BondNeighbourIterator(MolAtom atom) {
            super(atom);
        }

        /**
         * Gets the next bond around an atom.
         *
         * @return next bond of an atom
         * @deprecated use Iterator.next() instead
         */
        @Deprecated(forRemoval = true)
        @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
        public MolBond nextBond() {
            int cur = currentBond;
            currentBond = nextBondIndex(currentBond);
            return getBond(cur);
        }

        @Override
        public MolBond next(){
            if(hasNext()){
                int cur = currentBond;
                currentBond = nextBondIndex(currentBond);
                return getBond(cur);
            } else {
                throw new NoSuchElementException();
            }
        }

    }

    public class RxnComponentIterator implements Iterator<Molecule> {

        int index = 0;

        private int nr = 0;
        private int m = 0;
        private int n = 0;

        private RxnMolecule rxn = null;

        /**
         * Components are ordered as reactants, then products, then agents. nr and m mark the
         * boundaries and n is the total. With 2 reactants, 1 product and 1 agent: m=3, n=4, and
         * index 3 returns agent 0. A non-reaction molecule leaves n=0, giving an empty iterator.
         */
        public RxnComponentIterator() {
            if (molecule instanceof RxnMolecule) {
                rxn = (RxnMolecule) molecule;
                nr = rxn.getReactantCount();
                int np = rxn.getProductCount();
                int na = rxn.getAgentCount();
                m = nr + np;
                n = m + na;
            }
        }

        /**
         * Gets the next component (reactant, product or agent).
         *
         * @return next component (reactant, product or agent)
         * @deprecated use Iterator.next() instead
         */
        @Deprecated(forRemoval = true)
        @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
        public Molecule nextComponent() {
            Molecule c = null;
            // This has no bounds check, so it relies on the caller to stop at hasNext.
            if (index < nr) {
                c = rxn.getReactant(index);
            } else if (index < m) {
                c = rxn.getProduct(index - nr);
            } else {
                c = rxn.getAgent(index - m);
            }
            index++;
            return c;
        }

        @Override
        public boolean hasNext() {
            return index < n;
        }

        @Override
        public Molecule next() {
            if(hasNext()){
                Molecule c = null;
                if( index < nr ){
                    c = rxn.getReactant(index);
                } else if( index < m ) {
                    c = rxn.getProduct(index - nr);
                } else {
                    c = rxn.getAgent( index - m);
                }
                index++;
                return c;
            } else {
                throw new NoSuchElementException();
            }
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }

    }

    public class RgComponentIterator implements Iterator<Molecule> {

        private RgMolecule rgm = null;

        private int current_rgroup = 0;
        private int current_member = 0;
        private int rgroup_count = 0;

        public RgComponentIterator() {
            // For other molecule types rgroup_count stays 0 and hasNext is false at once.
            if( molecule instanceof RgMolecule ) {
                rgm = (RgMolecule)molecule;
                rgroup_count = rgm.getRgroupCount();
            }
        }

        @Override
        public boolean hasNext(){
            while (current_rgroup < rgroup_count && current_member >= rgm.getRgroupMemberCount(current_rgroup)) {
                current_rgroup++;
                current_member = 0;
            }
            return current_rgroup < rgroup_count;
        }

        /**
         * Gets the next component (r-group member).
         *
         * @return next component (r-group member)
         * @deprecated use Iterator.next() instead
         */
        @Deprecated(forRemoval = true)
        @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
        public Molecule nextComponent() {
            Molecule c = rgm.getRgroupMember(current_rgroup, current_member);
            current_member++;
            if (current_member >= rgm.getRgroupMemberCount(current_rgroup)) {
                current_rgroup++;
                current_member = 0;
            }
            return c;
        }

        @Override
        public Molecule next(){
            if(hasNext()){
                Molecule c = rgm.getRgroupMember(current_rgroup, current_member);
                current_member++;
                // After the last member of a group, the iteration moves to member 0 of the next
                // R-group.
                if (current_member >= rgm.getRgroupMemberCount(current_rgroup)) {
                    current_rgroup++;
                    current_member = 0;
                }
                return c;
            } else {
                throw new NoSuchElementException();
            }
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }

    }

    public class SgroupIterator implements Iterator<Sgroup> {
        private int currentSgroup;
        private boolean nextCalled;
        private final Molecule mol;

        public SgroupIterator() {
            nextCalled = false;
            currentSgroup = -1;
            if (IteratorFactory.this.molecule instanceof Molecule) {
                mol = (Molecule) IteratorFactory.this.molecule;
            } else {
                mol = new Molecule();
            }
        }

        private int nextSgroupIndex(int index) {
            // Every S-group is returned; no S-group is excluded.
            index++;
            return index;
        }

        @Override
        public boolean hasNext() {
            return nextSgroupIndex(currentSgroup) < mol.getSgroupCount();
        }

        @Override
        public Sgroup next() {
            if (hasNext()) {
                currentSgroup = nextSgroupIndex(currentSgroup);
                nextCalled = true;
                return mol.getSgroup(currentSgroup);
            } else {
                throw new NoSuchElementException();
            }
        }

        @Override
        public void remove() {
            if (!nextCalled) {
                throw new IllegalStateException();
            }
            // The S-group is dissolved with option 0, not deleted together with its atoms.
            mol.ungroupSgroup(mol.getSgroup(currentSgroup), 0);
            // Ungrouping shifts the following S-groups down by one, so stepping back keeps the
            // next call on the S-group that followed.
            currentSgroup--;
            nextCalled = false;
        }
    }


}
