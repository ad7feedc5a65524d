package beldetia.enumeration;

import beldetia.calculations.stereo.StereoRecognizer;
import beldetia.common.util.ArrayTools;
import beldetia.common.util.IntVector;
import beldetia.common.util.TernaryBoolean;
import beldetia.core.calculations.BondClassifier;
import beldetia.core.calculations.FindAllRings;
import beldetia.core.util.BondTable;
import beldetia.sss.search.SearchUtil;
import beldetia.sss.search.util.Backtrack;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.QueryBond;

import com.beldetia.search.util.AtomTypeClassifier;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Enumerates the possible aromatic forms of ambiguous aromatic five-membered rings.
 * <p>
 *    Depending on the features set, the exocyclic single ligands and bridge bonds
 *    between possibly aromatic atoms are also turned into "or aromatic" query bonds.
 * </p>
 */
public class AmbiguousAromaticEnumerator extends QueryMolEnumerator {
    /**
     * Key for the property field indicating that the molecule was prepared
     * with <code>AmbiguousAromaticEnumerator</code>.
     * The value belongs to this property is equal to the original molecule.
     */
    public static final String PRE_AAENUM = "PRE_AAENUM";
    private Molecule mol = null;
    // an Backtrack to generate all the molecules.
    private Backtrack bt = null;
    private boolean isFirst = false;
    private int ambigRingsNo = 0;
    // An array of ambiguous 5 membered ring atoms.
    private int[][] ambigRings;
    // An array of ambiguous 5 membered ring bonds (same indexing as ambigRings).
    private int[][] ambigRingBonds = null;
    private boolean ligandsNeeded = true;

    // VALUES
    /**
     * This level will generate only the remaining ambiguous rings and
     * transform them to the Marvin Model.
     */
    private static final int LEVEL_AMBIGAROM = 0;
    /**
     * This level will generate the ambiguous rings and the vague
     * bonds together.
     */
    private static final int LEVEL_ONE = 1;
    /**
     * This level will only return the vague bonds for the input molecule.
     */
    private static final int LEVEL_TWO = 2;
    private int mode = LEVEL_ONE;

    // This is a bit mask which has already set only the enumerable bits.
    private static final int MASK = 16452;

    /**
     * Bond does not override equals or hashCode, so singleOrDoubleBond matches only the same Bond
     * instance.
     */
    private static class Bond {
        public int node1;
        public int node2;

        Bond(int node1, int node2) {
            this.node1 = node1;
            this.node2 = node2;
        }

        public MolBond getBond(Molecule m) {
            return m.getAtom(node1).getBondTo(m.getAtom(node2));
        }
    }

    private static class SingleLigand extends Bond {
        SingleLigand(int startPoint, int singleLigand) {
            super(startPoint, singleLigand);
        }

        public int getSingleLigand() {
            return node2;
        }

        public int getStartPoint() {
            return node1;
        }

    }

    private ArrayList<SingleLigand> singleLigands = null;
    private ArrayList<Bond> bridgeBonds = null;
    private Set<Bond> singleOrDoubleBond = null;

    private BondClassifier bc = null;

    private static final int RING_SIZE = 5;
    // From this number of ambiguous rings on no enumeration is done,
    // only one common form is returned.
    private static final int MAX_RINGS = 5;
    // True while the rings are filtered on the non aromatic form only.
    private boolean preCheck = false;

    // A fused ring bond is removed from an ambiguous ring only if it
    // belongs to this many ambiguous rings.
    private static final int NUM_OF_AMBIG_FOR_REMOVAL = 1;

    private Molecule molAr; // aromatic form of the target

    private int[] bondTypes = new int[RING_SIZE]; //bond types in the non-aromatic form.
    private int[] bondTypesAr = new int[RING_SIZE]; //bond types in the aromatic form

    private int[][] stereoDefinitions = null;
    /**
     * Constructor without a molecule; the molecule has to be set with <code>setMol</code>.
     */
    public AmbiguousAromaticEnumerator() {
    }

    /**
     * Creates an enumerator for the given molecule.
     *
     * @param molP the molecule
     */
    public AmbiguousAromaticEnumerator(Molecule molP) {
        setMol(molP);
    }

    /**
     * Set the molecule.
     * @param molP the molecule
     */
    @Override
    public void setMol(Molecule molP) {
        // Setting the same instance again keeps the current enumeration state; a new molecule
        // clears molAr and re-runs init().
        if (mol == molP) {
            return;
        }
        this.mol = molP;
        this.molAr = null;
        init();
    }

    /**
     *
     * @return a copy of this object
     */
    @Override
    public Object clone() {
        AmbiguousAromaticEnumerator aae = null;
        try {
            aae = (AmbiguousAromaticEnumerator) super.clone();
            // The ring arrays, lists and molecules are shared between copies; only bondTypes,
            // bondTypesAr and the Backtrack are copied.
            aae.mol = mol;
            aae.molAr = molAr;
            aae.ambigRings = ambigRings;
            aae.ambigRingBonds = ambigRingBonds;
            aae.ambigRingsNo = ambigRingsNo;
            aae.bondTypes = (int[]) bondTypes.clone();
            aae.bondTypesAr = (int[]) bondTypesAr.clone();
            aae.isFirst = isFirst;
            aae.bt = bt == null ? null : (Backtrack) bt.clone();
            aae.preCheck = preCheck;
            aae.ligandsNeeded = ligandsNeeded;
            aae.singleLigands = singleLigands;
            aae.bridgeBonds = bridgeBonds;
            aae.singleOrDoubleBond = singleOrDoubleBond;
            aae.bc = bc;
            aae.mode = this.mode;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return aae;
    }

    private void init() {
        if (mol == null) {
            return;
        }
        isFirst = true;
        bridgeBonds = null;
        singleLigands = null;

        stereoDefinitions = null;

        boolean[] ringBonds = null;
        boolean[] ringAtoms = null;

        int bondCount = mol.getBondCount();
        if (mode > LEVEL_AMBIGAROM) {
            ringAtoms = new boolean[mol.getAtomCount()];
            ringBonds = new boolean[bondCount];
        }

        // GETTING AMBIGUOUS RINGS.
        int[][] rings = null;
        boolean found = false;
        if (mode < LEVEL_TWO) {
            // The SSSR array is cloned because filterRings nulls out entries and isAmbigRing
            // rotates rings in place.
            rings = (int[][]) mol.getSSSR().clone();
            if (mode == LEVEL_ONE) {
                BondTable btab = mol.getBondTable();
                for (int i = 0; i < rings.length; i++) {
                    for (int j = 0; j < rings[i].length; j++) {
                        // The ring is closed by pairing the last atom with the first through the
                        // modulo, e.g. for a 5-ring index 4 pairs with index 0.
                        ringBonds[btab.getBondIndex(rings[i][j], rings[i][(j + 1) % rings[i].length])] = true;
                        ringAtoms[rings[i][j]] = true;
                    }
                }
            }
            preCheck = true;
            // The first pass runs with preCheck true, so only the non-aromatic form is tested and
            // molAr is not needed yet; the second pass below re-filters the survivors against the
            // aromatic form.
            ambigRings = filterRings(rings);
            found = ambigRings != null;
            // FURTHER STRUCTURE FILTER NEEDED
            if (found) {
                if (molAr == null) {
                    molAr = getAromatizedMolecule(mol);
                }
                preCheck = false;
                // This second pass needs molAr, because setBondTypes reads bondTypesAr from it
                // when preCheck is false.
                ambigRings = filterRings(ambigRings);
                found = ambigRings != null;
                if (found) {
                    ambigRingsNo = ambigRings.length;
                    ambigRingBonds = new int[ambigRingsNo][];
                    for (int i = 0; i < ambigRingsNo; i++) {
                        ambigRingBonds[i] = getBondIndexes(ambigRings[i]);
                    }
                    // The Backtrack below is built even when this returns false; the "not found"
                    // branch further down then clears bt.
                    found = removeFusedToAromatic();
                    int[] counts = new int[ambigRingsNo];
                    for (int i = 0; i < ambigRingsNo; i++) {
                        // Each ring has two states: 0 keeps the original bonds and 1 aromatizes
                        // them, so n rings give 2^n outputs, e.g. 16 for four rings.
                        counts[i] = 2;
                    }
                    bt = new Backtrack(counts);
                }
            }
        }

        if (mode > LEVEL_AMBIGAROM) {
            bridgeBonds = new ArrayList<>();
            singleLigands = new ArrayList<>();
            singleOrDoubleBond = new HashSet<>();
            if (ligandsNeeded) {
                if (mode == LEVEL_TWO) {
                    bc = new BondClassifier();
                    bc.classify(mol);
                    for (int i = 0; i < mol.getAtomCount(); i++) {
                        ringAtoms[i] = bc.isRingAtom(i);
                    }
                }
                MolBond b = null;
                for (int i = 0; i < bondCount; i++) {
                    b = mol.getBond(i);
                    int type = b.getType();
                    MolAtom a1 = b.getAtom1();
                    MolAtom a2 = b.getAtom2();
                    int node1 = mol.indexOf(a1);
                    int node2 = mol.indexOf(a2);
                    // Only non-ring bonds are candidates, as single ligands or bridges; LEVEL_TWO
                    // gets ring membership from BondClassifier, and LEVEL_ONE gets it from the
                    // SSSR flags filled above.
                    if ((mode == LEVEL_TWO) && (!bc.isRingBond(node1, node2)) ||
                        ((mode == LEVEL_ONE) && !ringBonds[i])) {
                        findExtraVagueBonds(type, a1, a2, node1, node2, ringAtoms[node1], ringAtoms[node2]);
                    }
                }
                if (hasBondsChangingToSA() && molAr == null) {
                    molAr = getAromatizedMolecule(mol);
                }
            }
        }
        if (!found) {
            ambigRings = null;
            ambigRingsNo = 0;
            bt = null;
            // LEVEL_TWO keeps isFirst true, and LEVEL_ONE keeps it true only while single ligands
            // or bridge bonds remain; otherwise nothing is left to enumerate.
            if (mode == LEVEL_TWO) {} else if ((mode != LEVEL_AMBIGAROM) && (!singleLigands.isEmpty() || !bridgeBonds.isEmpty())) {
                // Single ligands or bridge bonds are still to be enumerated.
            } else {
                isFirst = false;
            }
        }
    }

    private Molecule getAromatizedMolecule(Molecule source) {
        // The property is read from mol, not from source; a missing value means method 2, and 0
        // returns an unaromatized copy.
        Integer aromMeth = (Integer) mol.getPropertyObject("AROMATIZATION_METHOD");
        if (aromMeth == null) {
            aromMeth = 2;
        } else if (aromMeth.intValue() == 0) {
            return source.clone();
        }
        if (aromMeth.intValue() == 2) {
            // With method 2 the SSSR of the source is computed before cloning.
            source.getSSSR();
        }
        Molecule arom = source.clone();
        arom.aromatize(aromMeth.intValue());
        return arom;
    }

    private void findExtraVagueBonds(int bondType, MolAtom a1, MolAtom a2, int node1, int node2, boolean isRingAtom1, boolean isRingAtom2) {
        if (arePossibleAromaticAtoms(a1, a2)) {
            if (isEnumerableBridgeBond(bondType, a1, a2, node1, node2, isRingAtom1, isRingAtom2)) {
                Bond bondData = new Bond(node1, node2);
                bridgeBonds.add(bondData);
                setSorDBond(bondData, bondType);
            } else if (isEnumerableSingleLigand(bondType, a1, a2, isRingAtom1)) {
                SingleLigand bondData = new SingleLigand(node2, node1);
                singleLigands.add(bondData);
                setSorDBond(bondData, bondType);
            } else if (isEnumerableSingleLigand(bondType, a2, a1, isRingAtom2)) {
                SingleLigand bondData = new SingleLigand(node1, node2);
                singleLigands.add(bondData);
                setSorDBond(bondData, bondType);
            }
        }

    }

    private boolean isEnumerableSingleLigand(int bondType, MolAtom a1, MolAtom a2, boolean isRingAtom1) {
        // The ring atom must have fewer than 4 bonds, and the ligand must be terminal, joined by a
        // bond of type 1 or 5.
        return (isRingAtom1 && a1.getBondCount() < 4 && a2.getBondCount() == 1 &&
            (bondType == MolBond.SINGLE || bondType == MolBond.SINGLE_OR_DOUBLE) && isPossibleAromaticAtom(a2));
    }

    private boolean arePossibleAromaticAtoms(MolAtom a1, MolAtom a2) {
        return isPossibleAromaticAtom(a1) && isPossibleAromaticAtom(a2);
    }

    private boolean isPossibleAromaticAtom(MolAtom a) {
        int atno = a.getAtno();
        // Atomic numbers above 118, except 134, are accepted as possibly aromatic.
        boolean isAromaticAtomType = MolAtom.isAromaticSMILESSubset(atno) || (atno > 118 && atno != 134);
        if (!isAromaticAtomType) {
            return false;
        }
        int sProp = a.getQPropAsInt("s");
        // Query s values 0 and 1, and -2 on a terminal atom, rule the atom out.
        if (sProp == 0
            || sProp == 1
            || (sProp == -2 &&
               a.getBondCount() == 1)) {
            return false;
        }
        return a.getQueryAromaticity() != 2;
    }

    private boolean isEnumerableBridgeBond(int bondType, MolAtom a1, MolAtom a2, int node1, int node2, boolean isRingAtom1, boolean isRingAtom2) {
        return (isRingAtom1 && isRingAtom2 && a1.getBondCount() < 4 && a2.getBondCount() < 4
            && bondType == MolBond.SINGLE && !isAtropStereo(node1, node2));
    }

    private boolean isAtropStereo(int node1, int node2) {
        if (stereoDefinitions == null) {
            // Stereo definitions are computed once per init() and reused for every later bond.
            StereoRecognizer stereoRecognizer = new StereoRecognizer();
            stereoRecognizer.calculateStereoAtoms(mol);
            stereoDefinitions = stereoRecognizer.getStereoDefinitions();
        }
        for (int[] def : stereoDefinitions) {
            // A definition of length 6 or more with type 3 whose central pair is exactly this bond
            // marks it as atropisomeric, so it is not enumerated as a bridge.
            if (def.length >= 6
                && def[0] == 3
                && (def[2] == node1 || def[2] == node2)
                && (def[3] == node1 || def[3] == node2)) {
                return true;
            }
        }
        return false;
    }

    private void setSorDBond(Bond bondData, int bondType) {
        // Type 5 bonds are later replaced by a "-,=,:" query bond instead of having their type
        // widened.
        if (bondType == MolBond.SINGLE_OR_DOUBLE) {
            singleOrDoubleBond.add(bondData);
        } else {
            singleOrDoubleBond.remove(bondData);
        }
    }

    private boolean removeFusedToAromatic() {
        // ambiguous ring bond -> count
        int[] ambigCount = new int[mol.getBondCount()];
        for (int i = 0; i < ambigRingsNo; i++) {
            int[] ringBonds = ambigRingBonds[i];
            for (int j = 0; j < ringBonds.length; j++) {
                ambigCount[ringBonds[j]]++;
            }
        }

        // now remove the aromatic fused bonds belonging to one ambiguous ring only
        boolean hasRingAllBondsRemoved = false;
        for (int i = 0; i < ambigRingsNo; i++) {
            int[] ringBonds = ambigRingBonds[i];
            IntVector toDelete = new IntVector(RING_SIZE);
            for (int j = 0; j < ringBonds.length; j++) {
                int b = ringBonds[j];
                MolBond bondAr = molAr.getBond(b);
                // A fused bond is dropped only when it belongs to exactly one ambiguous ring and
                // the aromatic form has it aromatic with an aromatic neighbourhood.
                if (ambigCount[b] == NUM_OF_AMBIG_FOR_REMOVAL
                    && isAromaticFuseBond(bondAr, molAr, ringBonds)) {
                    toDelete.add(b);
                }
            }
            if (!toDelete.isEmpty()) {
                int newL = ringBonds.length - toDelete.size();
                // A ring left with a single bond counts as fully removed and is filtered out
                // below.
                hasRingAllBondsRemoved |= newL == 1;
                int[] newRingBonds = new int[newL];
                int k = 0;
                for (int j = 0; j < ringBonds.length; j++) {
                    if (!toDelete.contains(ringBonds[j])) {
                        newRingBonds[k++] = ringBonds[j];
                    }
                }
                ambigRingBonds[i] = newRingBonds;
            }
        }
        // now filter the AmbigRings from the ones which have all bonds deleted.
        if (hasRingAllBondsRemoved) {
            ArrayList<int[]> nonRemovedRings = new ArrayList<>();
            ArrayList<int[]> nonRemovedRingBonds = new ArrayList<>();
            for (int i = 0; i < ambigRingsNo; i++) {
                // Rings keeping only one bond are dropped, so ambigRings and ambigRingBonds stay
                // index-aligned.
                if (ambigRingBonds[i].length > 1) {
                    nonRemovedRings.add(ambigRings[i]);
                    nonRemovedRingBonds.add(ambigRingBonds[i]);
                }
            }
            ambigRingsNo = nonRemovedRings.size();
            ambigRings = listToArray(nonRemovedRings);
            ambigRingBonds = listToArray(nonRemovedRingBonds);
        }
        return ambigRingsNo != 0;
    }

    private int[][] listToArray(List<int[]> list) {
        int[][] ret = new int[list.size()][];
        int n = list.size();
        for (int i = 0; i < n; i++) {
            ret[i] = list.get(i);
        }
        return ret;
    }

    private boolean isAromaticFuseBond(MolBond bondAr, Molecule molAr, int[] ringBonds) {
        if (bondAr.getType() != MolBond.AROMATIC) {
            return false;
        }
        MolAtom atom1 = bondAr.getAtom1();
        MolAtom atom2 = bondAr.getAtom2();
        return isAromaticFusedAtom(atom1, bondAr, molAr, ringBonds) && isAromaticFusedAtom(atom2, bondAr, molAr, ringBonds);
    }

    private boolean isAromaticFusedAtom(MolAtom atom1, MolBond bondAr, Molecule molAr, int[] ringBonds) {
        boolean result = true;
        // The atom must have exactly three bonds, that is, be a fusion atom; each of its bonds
        // outside this ring and other than bondAr must also be aromatic.
        if (atom1.getBondCount() != 3) {
            result = false;
        }
        for (int i = 0; i < atom1.getBondCount(); i++) {
            MolBond otherBond = atom1.getBond(i);
            if (otherBond == bondAr) {
                continue;
            }
            int bi = molAr.indexOf(otherBond);
            if (!ArrayTools.contains(ringBonds, bi)) {
                if (otherBond.getType() != MolBond.AROMATIC) {
                    result = false;
                }
            }
        }
        return result;
    }

    private int[][] filterRings(int[][] rings) {
        if (rings == null || rings.length == 0) {
            return null;
        }
        // Here we filter the ambiguous rings.
        int ambigs = 0;
        for (int i = 0; i < rings.length; i++) {
            int[] ring = rings[i];
            boolean isAmbig = true;
            // hasAromatic is run for every 5-ring that reaches it, because it also fills
            // bondTypes, which isAmbigRing then reads.
            if (ring.length != RING_SIZE
                || hasAromatic(ring)
                || containsNonAromaticAtomType(ring)
                || !isAmbigRing(ring)) {
                isAmbig = false;
            }
            if (isAmbig) {
                ambigs++;
            } else {
                rings[i] = null;
            }
        }
        int[][] ret;
        // The input array is returned itself when every ring qualifies; otherwise a compacted copy
        // is made, or null when none qualify.
        if (ambigs == rings.length) {
            ret = rings;
        } else if (ambigs == 0) {
            ret = null;
        } else {
            ret = new int[ambigs][];
            int retI = 0;
            for (int i = 0; i < rings.length; i++) {
                if (rings[i] != null) {
                    ret[retI] = rings[i];
                    retI++;
                }
            }
        }
        return ret;
    }

    private boolean isAmbigRing(int[] ring) {
        // Finds the ambiguous ring atom with the smallest number of connections
        // whose surrounding ring bonds fit the pattern, and rotates the ring
        // so that this atom becomes the 0. element.
        int idx = -1;
        // 100 is only a starting value above any real bond count.
        int d = 100;
        // find the smallest possible ambiguous atom in the ring
        for (int shift = 0; shift < RING_SIZE; shift++) {
            if (isAmbiguousAromaticRingAtom(mol.getAtom(ring[shift]))
                && hasAmbigBondTypes(bondTypes, bondTypesAr, shift)) {
                int d1 = mol.getAtom(ring[shift]).getBondCount();
                if (d1 < d) {
                    d = d1;
                    idx = shift;
                }
            }
        }
        // The ring is rotated in place so that the chosen atom sits at index 0; generateOutMolFast
        // relies on ring[0] for the DO_NOT_AROMATIZE flag.
        if (idx > 0) {
            shift(ring, idx);
        }
        return idx >= 0;
    }

    private void setBondTypes(int[] ring) {
        BondTable btab = mol.getBondTable();
        for (int i = 0; i < ring.length; i++) {
            int bondIdx = btab.getBondIndex(ring[i], ring[(i + 1) % ring.length]);
            if (preCheck) {
                bondTypes[i] = mol.getBond(bondIdx).getType();
            } else {
                bondTypes[i] = mol.getBond(bondIdx).getType();
                bondTypesAr[i] = molAr.getBond(bondIdx).getType();
            }
        }
    }

    /**
     * Returns the bond indices of a ring given by its atom indices.
     */
    private int[] getBondIndexes(int[] ring) {
        int[] idxs = new int[ring.length];
        BondTable btab = mol.getBondTable();
        for (int i = 0; i < ring.length; i++) {
            idxs[i] = btab.getBondIndex(ring[i], ring[(i + 1) % ring.length]);
        }
        return idxs;
    }

    private boolean hasAmbigBondTypes(int[] bondTypesP, int[] bondTypesArP, int shift) {
        int ringSize = RING_SIZE;
        // Relative to the chosen atom at position shift, its two ring bonds must match single, the
        // next two bonds must match query type 7, and the opposite bond must match type 6, or be
        // aromatic in the aromatic form.
        return (SearchUtil.areMatchingBondTypes(MolBond.SINGLE, bondTypesP[shift % ringSize]) &&
            SearchUtil.areMatchingBondTypes(MolBond.SINGLE, bondTypesP[(4 + shift) % ringSize]) &&
            matchingOrArom(bondTypesArP, bondTypesP, (1 + shift) % ringSize, MolBond.DOUBLE_OR_AROMATIC) &&
            matchingOrArom(bondTypesArP, bondTypesP, (3 + shift) % ringSize, MolBond.DOUBLE_OR_AROMATIC) &&
            matchingOrArom(bondTypesArP, bondTypesP, (2 + shift) % ringSize, MolBond.SINGLE_OR_AROMATIC)
        );
    }

    // An aromatic bond can be matched automatically by 7,6 pattern query bond
    // Do not process this one.
    private boolean matchingOrArom(int[] bondTypesArP, int[] bondTypesP, int i, int qBondType) {
        // During the pre-check, only the single bonds next to the atom are tested.
        return preCheck || (bondTypesArP[i] == MolBond.AROMATIC || SearchUtil.areMatchingBondTypes(qBondType, bondTypesP[i]));
    }

    /**
     * <p>Stores the bond types of the ring. In the pre-check phase returns
     * true if any of the ring bonds is aromatic or may be aromatic.</p>
     *
     * @param ring Contains atom indices.
     * @return true if there is any bond which can be aromatic.
     */
    private boolean hasAromatic(int[] ring) {
        setBondTypes(ring);
        if (!preCheck) {
            return false;
        }
        for (int i = 0; i < RING_SIZE; i++) {
            if (canBeAromaticBond(bondTypes[i], false)) {
                return true;
            }
        }
        return false;
    }

    // Returns true of the atom is needed to enumerate.
    private static boolean isAmbiguousAromaticRingAtom(MolAtom a) {
        TernaryBoolean isC = AtomTypeClassifier.isSpecifiedAtom(a, 6);
        TernaryBoolean isS = AtomTypeClassifier.isSpecifiedAtom(a, 16);
        // Sulfur qualifies at any bond count, and carbon only with at most three bonds.
        return (isS.canBeTrue() ||
            (isC.canBeTrue() &&
                a.getBondCount() <= 3));
    }

    // Rotate the ring to shift idx into 0 position.
    private void shift(int[] ring, int idx) {
        if (idx == 0) {
            return;
        }
        int[] ac = ring.clone();
        for (int i = 0; i < ring.length; i++) {
            ring[i] = ac[(i + idx) % ring.length];
        }
    }

    // In the pre-check phase returns true if a ring atom is not an aromatic
    // element (below atomic number 128) or has query aromaticity 2.
    private boolean containsNonAromaticAtomType(int[] ring) {
        if (!preCheck) {
            return false;
        }
        for (int i = 0; i < ring.length; i++) {
            MolAtom ma = mol.getAtom(ring[i]);
            int atno = ma.getAtno();
            // Atomic numbers of 128 and above are not ruled out here.
            if (!FindAllRings.aromElements(atno) && atno < 128) {
                return true;
            }
            if (ma.getQueryAromaticity() == 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * Does this enumerator have more elements.
     * @return <code>true</code> if this molecule enumerator can enumerate more elements.
     * Calling <code>nextElement</code> is safe.
     * <code>false</code> otherwise.
     */
    @Override
    public boolean hasMoreElements() {
        if (mode < LEVEL_TWO) {
            // Below MAX_RINGS the Backtrack drives the enumeration; at MAX_RINGS or more a single
            // common form is returned once, guarded by isFirst.
            if ((ambigRingsNo != 0) && (ambigRingsNo < MAX_RINGS)) {
                return bt.hasMoreElements();
            } else if (ambigRingsNo < MAX_RINGS && !hasBondsChangingToSA()) {
                return false;
            } else {
                return isFirst;
            }
        }
        return isFirst && ligandsNeeded && hasBondsChangingToSA();
    }

    private boolean hasBondsChangingToSA() {
        return ((singleLigands != null) && (singleLigands.size() != 0)) || (bridgeBonds != null && bridgeBonds.size() != 0);
    }

    /**
     * Returns the next element of this enumeration if this enumeration object
     * has at least one more element to provide.
     * @return the next element of this enumeration.
     */
    @Override
    public Molecule nextElement() {
        Molecule result = null;
        if (hasMoreElements()) {
            // The order here matches hasMoreElements: first Backtrack states, then the single
            // common form, then a one-time aromatic or original copy.
            if ((bt != null) && (ambigRingsNo < MAX_RINGS)) {
                result = generateOutMol(bt.nextElement());
            } else if (ambigRingsNo >= MAX_RINGS) {
                // THIS IS THE COMMON ELEMENT.
                isFirst = false;
                result = createCommon();
            } else {
                // bt == null -> ONETIME STEP
                // create the aromatic mol.
                isFirst = false;
                if (molAr == null) {
                    molAr = getAromatizedMolecule(mol);
                }
                // LEVEL_TWO returns the unaromatized input so that only the vague bonds differ.
                result = mode < LEVEL_TWO ? molAr.clone() : mol.clone();
            }
        }
        // ------------------------------------------------------------------------------------//
        //                      ligand and bridge bond needs processing too                            //
        // ------------------------------------------------------------------------------------//
        if (mode > LEVEL_AMBIGAROM && ligandsNeeded) {
            if (mode == LEVEL_TWO) {
                for (int i = 0; i < singleLigands.size(); i++) {
                    SingleLigand indices = singleLigands.get(i);
                    changeBondToOrAromatic(result, indices);
                    changeOtherAtomToOrAromatic(result, indices);
                }
                for (int i = 0; i < bridgeBonds.size(); i++) {
                    changeBondToOrAromatic(result, bridgeBonds.get(i));
                }
            } else {
                for (int i = 0; i < singleLigands.size(); i++) {
                    SingleLigand indices = singleLigands.get(i);
                    // In levels below LEVEL_TWO a ligand is turned into an "or aromatic" bond only
                    // if its ring atom still has another bond that can be aromatic in this output.
                    if (canBeAromaticAtom(result, indices.getSingleLigand(), indices.getStartPoint())) {
                        changeBondToOrAromatic(result, indices);
                        changeOtherAtomToOrAromatic(result, indices);
                    }
                }
                for (int i = 0; i < bridgeBonds.size(); i++) {
                    Bond indices = bridgeBonds.get(i);
                    if (canBeAromaticAtom(result, indices.node1, indices.node2) && canBeAromaticAtom(result, indices.node2, indices.node1)) {
                        changeBondToOrAromatic(result, bridgeBonds.get(i));
                    }
                }
            }
        }
        // result is null here if hasMoreElements was false, so calling this past the end throws a
        // NullPointerException.
        result.setPropertyObject(PRE_AAENUM, mol);
        return result;
    }

    private void changeOtherAtomToOrAromatic(Molecule m, SingleLigand ligand) {
        MolAtom otherAtom = m.getAtom(ligand.getStartPoint());
        // Atomic number 134 is skipped here, as it is in isPossibleAromaticAtom.
        if (otherAtom.getAtno() != 134) {
            int aromaticity = otherAtom.getQueryAromaticity();
            switch (aromaticity) {
                case 0:
                    otherAtom.setQueryAromaticity(3);
                    break;
                case 1:
                case 2:
                case 3:
                    break;
                default:
                    throw new IllegalArgumentException("Invalid aromaticity: " + aromaticity);
            }
        }
    }

    private void changeBondToOrAromatic(Molecule r, Bond bond) {
        if (singleOrDoubleBond.contains(bond)) {
            insertQueryBond(r, bond);
        } else {
            addAromToBond(bond.getBond(r), true);
        }
    }

    private void insertQueryBond(Molecule r, Bond bond2) {
        MolBond bond = bond2.getBond(r);
        QueryBond qb = new QueryBond(bond.getAtom1(), bond.getAtom2(), bond.getFlags());
        qb.setType(MolBond.ANY);
        String qstr = bond.getQuerystr();
        if (qstr == null) {
            // Any existing query string is kept and joined to the new one with ';'.
            qb.setQuerystr("-,=,:");
        } else {
            qb.setQuerystr(qstr + ";-,=,:");
        }
        // The original bond is removed and a new QueryBond added, so bond indices in r can change
        // after this call.
        r.removeBond(bond);
        r.add(qb);
    }

    private boolean canBeAromaticAtom(Molecule m, int atom, int ligandIndex) {
        MolAtom a = m.getAtom(atom);
        for (int i = 0; i < a.getBondCount(); i++) {
            MolBond b = a.getBond(i);
            MolAtom other = b.getAtom1() == a ? b.getAtom2() : b.getAtom1();
            if (m.indexOf(other) != ligandIndex && canBeAromaticBond(b.getType(), true)) {
                return true;
            }
        }
        return false;
    }

    private boolean canBeAromaticBond(int type, boolean isValidANY) {
        if (type == MolBond.AROMATIC ||
            type == MolBond.SINGLE_OR_AROMATIC ||
            type == MolBond.DOUBLE_OR_AROMATIC) {
            return true;
        } else {
            return (isValidANY && (type == MolBond.ANY));
        }
    }

    private Molecule generateOutMol(int[] nextConfig) {
        return generateOutMolFast(nextConfig);
    }

    private Molecule generateOutMolFast(int[] nextConfig) {
        Molecule result = molAr.clone();
        result.setValenceCheckEnabled(false);
        if (ambigRingsNo == 0) {
            return result;
        }
        for (int i = 0; i < ambigRingsNo; i++) {
            int[] ring = ambigRings[i];
            int[] ringBonds = ambigRingBonds[i];
            // 0: the ring keeps its original bond types and is not aromatized.
            if (nextConfig[i] == 0) {
                result.getAtom(ring[0]).putProperty("DO_NOT_AROMATIZE", 1);
                changeToOriginal(result, ringBonds);
            }
        }
        // Aromatizing is done in a second loop, after all rings in state 0 are restored, so that a
        // bond shared with a ring in state 1 ends up aromatic.
        for (int i = 0; i < ambigRingsNo; i++) {
            int[] ringBonds = ambigRingBonds[i];
            if (nextConfig[i] != 0) {
                changeToAromaticByBonds(result, ringBonds, false);
            }
        }
        return result;
    }

    private Molecule createCommon() {
        Molecule mol1 = mol.clone();
        if (this.ambigRingBonds != null) {
            for (int i = 0; i < ambigRingBonds.length; i++) {
                int[] ringBonds = ambigRingBonds[i];
                changeToAromaticByBonds(mol1, ringBonds, true);
            }
        }
        return mol1;
    }

    private void changeToOriginal(Molecule mol1, int[] ringBonds) {
        for (int j = 0; j < ringBonds.length; j++) {
            int origBt = mol.getBond(ringBonds[j]).getType();
            MolBond b = mol1.getBond(ringBonds[j]);
            int flags = b.getFlags();
            // The low 4 bits of the flags hold the bond type; only those bits are replaced, and
            // the other flags are kept.
            int otherFlags = flags & (~MolBond.TYPE_MASK);
            b.setFlags(otherFlags | origBt);
        }
    }

    private void changeToAromaticByBonds(Molecule mol1, int[] ringBonds, boolean or) {
        for (int b : ringBonds) {
            addAromToBond(mol1.getBond(b), or);
        }
    }

    private void addAromToBond(MolBond b, boolean or) {
        int flags = b.getFlags();
        int newBt;
        if (!or) {
            newBt = MolBond.AROMATIC;
        } else {
            // In "or" mode the type is widened to a query type: single becomes 6, double becomes
            // 7, and 3 or 5 become 0; any other type is left unchanged.
            newBt = flags & MolBond.TYPE_MASK;
            switch (newBt) {
                case MolBond.SINGLE:
                    newBt = MolBond.SINGLE_OR_AROMATIC;
                    break;
                case MolBond.DOUBLE:
                    newBt = MolBond.DOUBLE_OR_AROMATIC;
                    break;
                case MolBond.SINGLE_OR_DOUBLE:
                case MolBond.TRIPLE:
                    newBt = MolBond.ANY;
                    break;
            }
        }
        b.setFlags((flags & (~MolBond.TYPE_MASK)) | newBt);
    }

    /**
     * Sets the enumeration level from the given feature bits.
     *
     * @param features the feature bits
     */
    @Override
    public void setFeatures(int features) {
        this.ligandsNeeded = true;
        // Only bits 0x4044 are kept; any combination not listed below leaves mode set to the raw
        // masked value, so mode may hold a number other than the three levels.
        mode = features & 0x4044;
        switch (mode) {
            case 4:
                mode = LEVEL_AMBIGAROM;
                break;
            case 68:
                // With these bits the enumerator is LEVEL_TWO but ligandsNeeded is false, so
                // hasMoreElements returns false and no single ligand or bridge bond is collected.
                mode = LEVEL_TWO;
                this.ligandsNeeded = false;
                break;
            case 16388:
                mode = LEVEL_ONE;
                break;
            case 16452:
                mode = LEVEL_TWO;
                break;
            default:
                break;
        }
    }

    /**
     * Check if the molecule has ambiguous aromatic rings
     * @param mol A molecule.
     * @return True if the molecule has at least one ambiguous aromatic ring,
     * false otherwise
     */
    public static boolean hasAmbiguousRing(Molecule mol) {
        // This uses the default LEVEL_ONE mode.
        return new AmbiguousAromaticEnumerator(mol).ambigRingsNo > 0;
    }

    /**
     * Get ambiguous ring bonds.
     *
     * @param mol A molecule.
     * @return The bond indices of the ambiguous aromatic rings,
     * <code>null</code> or empty if there are none.
     */
    public static int[][] getAmbigousAromaticRingBonds(Molecule mol) {
        // This returns null when no ambiguous ring exists.
        return new AmbiguousAromaticEnumerator(mol).ambigRingBonds;
    }
}
