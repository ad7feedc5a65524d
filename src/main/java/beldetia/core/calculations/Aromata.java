/*
 * Decides which rings of a molecule graph are aromatic and rewrites their bonds to the aromatic
 * bond type. A caller hands over the graph with setMol and then runs one of the public entry
 * points; each one calls aromatize, which snapshots the original bond types, dispatches by scheme
 * and, when it worked on a copy without coordinate bonds, copies the aromatic types back. The
 * general scheme caches a per-atom electron donation code in a shared array, classifies each SSSR
 * ring, then unites neighboring candidate rings so that fused systems are tested together. The
 * basic and AROM_LOOSE schemes enumerate rings with FindAllRings and retest rejected rings until
 * none changes. createResonanceAromaticForm is a separate static path that judges SSSR bond sets
 * from their single/double alternation, and ring results are kept in instance fields read through
 * getRings.
 */
package beldetia.core.calculations;

import beldetia.core.util.BondTable;
import beldetia.struc.AtomProperty;
import beldetia.struc.BondType;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.SelectionMolecule;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.RepeatingUnitSgroup;
import beldetia.struc.util.moleculeutil.TopologyUtil;

import java.lang.System.Logger;
import java.lang.System.Logger.Level;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.List;
import java.util.Set;

/**
 * The class for aromatization.
 *
 */
public final class Aromata {
    /**
     * Returned by doubleBondNumberInRing when a ring bond carries the NONAROMATIC property.
     */
    private static final int NONAROMATIC_MARKER = 10;
    /**
     * Property key checked on bonds: a ring bond carrying any value under it makes
     * doubleBondNumberInRing return NONAROMATIC_MARKER, which isCxnAromatic, isMDLAromatic and
     * isSubstrAromatic reject, and makes sp2new classify its ring atom as DL_ALIPHATIC.
     */
    public static final String NONAROMATIC = "NONAROMATIC";
    /**
     * Trace and debug output is guarded by isLoggable, so the concatenated messages are only built
     * when that level is enabled.
     */
    private static final Logger logger = System.getLogger(Aromata.class.getName());

    private static final boolean DEBUG_DAYLIGHT = true;
    private static final boolean DEBUG_CXN = false;
    private static final boolean DEBUG_RINGDET = false;
    /**
     * Electron donation counts for given atom types.
     */
    private static final int[] ELECTRONS = new int[139];

    static {
        // ELECTRONS is indexed by atomic number; its readers check atno < 139 before indexing, and
        // a zero entry means the element is given no lone pair to donate.
        for (int i = 0; i < 139; i++) {
            ELECTRONS[i] = 0;
        }
        // Nitrogen, oxygen, phosphorus, sulfur, selenium and tellurium count as donating two
        // electrons; the table is read for atoms whose ring bonds are both single, when their
        // charge and valence allow a lone pair.
        ELECTRONS[7] = 2;
        ELECTRONS[8] = 2;
        ELECTRONS[15] = 2;
        ELECTRONS[16] = 2;
        ELECTRONS[34] = 2;
        ELECTRONS[52] = 2;
    }

    /**
     * Value written under the caller-given key ms to tag atoms whose query or Markush features
     * made a ring ambiguous; the code here only writes it.
     */
    private static final Integer MARKER = 1;

    /**
     * Aromatic bond.
     */
    private static final int AROMBOND = 4;

    /**
     * Graph handed to setMol; aromatize may swap molecule for a copy without coordinate bonds, and
     * this reference is the one transferInfo writes the aromatic bond types back into.
     */
    private MoleculeGraph oroginalMolecule = null;
    /**
     * Working graph read and modified by every aromatize branch; it is the same object as
     * oroginalMolecule unless coordinate bonds were stripped.
     */
    private MoleculeGraph molecule = null;
    /**
     * Cap on the number of rings searched or generated, passed by most entry points; -1 lifts the
     * cap, as aromatize() does.
     */
    private static final int RINGNUMBERLIMIT = 10000;
    /**
     * Read only by the basic and AROM_LOOSE branch: when true, ANY, SINGLE_OR_AROMATIC and
     * DOUBLE_OR_AROMATIC ring bonds are turned into aromatic bonds by replaceBonds before the
     * rings are tested.
     */
    private boolean replaceANYandOR_AROMATICbonds = true;
    /**
     * Decides whether rings built from query bonds get query aromatic types back in the basic and
     * AROM_LOOSE branch, and whether ambiguous rings get query aromatic bond types in the general
     * branch.
     */
    private boolean setQueryAromaticBonds = true;
    /**
     * Aromatic rings calculated by aromatization.
     */
    private ArrayList<int[]> aromRing;
    /**
     * Non-aromatic rings calculated by aromatization.
     */
    private ArrayList<int[]> nonAromRing;

    /**
     * Atom index arrays of aromatic rings, exposed by getRings; null after setMol until a branch
     * that reports rings runs, and the substructure branch does not set it.
     */
    private int[][] aromRingIdx = null;

    /**
     * Counterpart of aromRingIdx for non-aromatic rings; the basic and AROM_LOOSE branch leaves it
     * empty when onlyAromAtoms is true.
     */
    private int[][] nonAromRingIdx = null;

    /**
     * Bond types of the working graph captured by bond index at the start of aromatize;
     * resetToOriginal, setQueryAromaticBonds and resetChangedBonds restore from it, so its indices
     * must match the bonds of molecule.
     */
    private int[] originalBondType = null;

    /**
     * Results of getGrinvCC on the working graph, recorded after basic, general and AROM_LOOSE
     * aromatization; setMol puts the basic and general values to -1.
     */
    private long basicGrinvCC = 0;
    private long generalGrinvCC = 0;
    private long mdlGrinvCC = 0;


    /**
     * Put this Property in atom, to suppress aromatization of this atom.
     */
    public static final String DO_NOT_AROMATIZE = "DO_NOT_AROMATIZE";
    /**
     * Return value for aliphatic rings
     */
    public static final int DL_ALIPHATIC = -1;
    /**
     * Return value for aromatic rings
     */
    public static final int DL_AROMATIC = -2;
    /**
     * Return value for rings whose aromaticity is not yet decided
     */
    public static final int DL_UNKNOWN = -3;
    /**
     * ring containing query aromatic atom, three electron donating atoms, ring atom containing explicit
     * single bond etc ( see Daylight documentation for ambig. aromatic atoms )
     */
    public static final int DL_AMBIGUOUS = -4;
    /**
     * Electron donation value for atoms whose donation is not yet calculated.
     */
    private static final int NOT_CALCULATED = 0;
    /**
     * Electron donation value for atoms, that add two electrons to the aromatic system.
     */
    private static final int ATOM_ADDING_2_ELECTRONS = 2;
    /**
     * Electron donation marker for atoms adding no electrons to the aromatic system.
     */
    private static final int ATOM_ADDING_0_ELECTRON = -4;
    /**
     * Electron donation marker for query aromatic atoms.
     */
    private static final int QUERYAROMATOM = -5;
    /**
     * If Markush alias ring or single Markush alias atoms found.
     */
    private static final int MARKUSH_AMBIGUOUS = -6;
    /**
     * Marks atoms in two+ neighboring five membered rings to make the situation ambiguous.
     */
    private static final int AMBIGUOUS_FIVEM_RA = -7;
    /**
     * Electron donation marker for atoms, which are in a neighboring aromatic bond connection
     * with 2 electron donation.
     */
    private static final int AROMATOM_ADDING_2_ELECTRONS = -8;
    /**
     * Electron donation marker for sp2 atoms, which are in neighboring aromatic bond connection
     * and add no electrons.
     */
    private static final int AROMATOM_ADDING_0_ELECTRON = -9;
    /**
     * Electron donation marker for N atoms, that may or may not be aromatic.
     */
    private static final int AMBIGUOUS_N = -10;
    /**
     * Electron donation marker for N atoms, that may be aromatic.
     */
    private static final int AMBIGUOUS_N_WITH_AROMBOND = -11;
    /**
     * Electron donation marker for atoms with aromatic bonds.
     */
    private static final int ATOM_W_AROMBOND = -12;
    /**
     * Electron donation marker for atoms with single or aromatic bonds.
     */
    private static final int ATOM_W_S_A_BOND = -13;
    /**
     * Electron donation marker for atoms with double or aromatic bonds.
     */
    private static final int ATOM_W_D_A_BOND = -14;
    /**
     * Electron donation marker for atoms with single or double bonds.
     */
    private static final int ATOM_W_S_D_BOND = -15;
    /**
     * Electron donation marker for atoms with ANY or OR_AROMATIC bond.
     */
    private static final int ATOM_W_ANYBOND = -16;
    /**
     * Electron donation marker for atoms with ambiguous bond orders
     */
    private static final int AMBIGUOUS_BOND = -17;

    /**
     * Aromatization scheme identifier for the basic aromatization
     */
    private static final int AROM_BASIC = 1;
    /**
     * Aromatization scheme identifier for the general Daylight aromatization
     */
    private static final int AROM_GENERAL = 2;
    /**
     * Aromatization scheme identifier for MDL type aromatization.
     */
    private static final int AROM_LOOSE = 3;
    /**
     * Aromatization scheme identifier for simple aromatization.
     */
    private static final int AROM_SUBSTRUCTURE = 4;
    /**
     * Shares the general branch but makes daylightAromatizationWithBitSet run with ambig5 true,
     * which lets the AMBIGUOUS_FIVEM_RA donation code appear and forces aromatic types over query
     * aromatic ones.
     */
    private static final int AROM_AMBIGUOUS = 5;

    /**
     * Double or aromatic bond type
     */
    private static final int DOUBLE_OR_AROMATIC = 7;
    /**
     * single or aromatic bond type
     */
    private static final int SINGLE_OR_AROMATIC = 6;
    /**
     * single or double bond type
     */
    private static final int SINGLE_OR_DOUBLE = 5;
    /**
     * not specified bond type
     */
    private static final int ANYBOND = 0;

    /**
     * Starts with cleared ring results; setMol must be called before any aromatization, since
     * aromatize reads molecule from its first line.
     */
    public Aromata() {
        init();
    }

    /**
     * Marks as aromatic each SSSR ring whose written bonds already form an aromatic resonance
     * form; undecided even rings are retried as their neighbors become aromatic, and AROMBOND is
     * written only after every ring is decided.
     */
    public static void createResonanceAromaticForm(MoleculeGraph mol) {
        // Ring bonds are needed both as bit sets, for the membership test in isBondInAromaticRing,
        // and as index arrays in which consecutive entries, and the last with the first, are
        // treated as adjacent ring bonds.
        BitSet[] sssrBondsAsBitSet = mol.getSSSRBondsAsBitSet();
        int[][] sssrBonds = TopologyUtil.convertSSSRBondSetsToConnectedBondIndexArray(sssrBondsAsBitSet, mol);
        int ringCount = sssrBonds.length;
        ResonanceAromaticity[] aromaticRing = new ResonanceAromaticity[ringCount];
        for (int i = 0; i < ringCount; i++) {
            int[] rBonds = sssrBonds[i];
            // isCumulene settles 4n+2 rings from strict single/double alternation or rules them
            // out; only rings it leaves UNKNOWN go on to the parity-specific checks.
            aromaticRing[i] = isCumulene(rBonds, mol);
            if (aromaticRing[i] == ResonanceAromaticity.UNKNOWN) {
                // Odd rings can only pass through a charged atom next to an atom between two
                // single bonds, so they take a different test from even rings.
                if (rBonds.length % 2 == 1) {
                    aromaticRing[i] = checkResonanceFormForOddRings(rBonds, mol);
                } else {
                    aromaticRing[i] = checkResonanceFormForConjugatedEvenRings(rBonds, sssrBondsAsBitSet, mol, aromaticRing);
                }
            }
        }

        // Repeats until a pass turns no UNKNOWN ring AROMATIC: a newly aromatic ring can make a
        // neighbor acceptable, because two adjacent single bonds are allowed at an atom whose
        // third, double bond lies in an aromatic ring.
        for (boolean changed = true; changed; changed = checkAliphaticRings(aromaticRing, sssrBonds, sssrBondsAsBitSet, mol)) {
        }
        // Bond types are rewritten only after all rings are decided, since the checks above
        // compare single and double types and would no longer match an AROMBOND.
        for (int i = 0; i < ringCount; i++) {
            if (aromaticRing[i] == ResonanceAromaticity.AROMATIC) {
                int[] rBonds = sssrBonds[i];
                for (int rBond : rBonds) {
                    final MolBond b = mol.getBond(rBond);
                    b.setType(AROMBOND);
                }
            }
        }
    }

    /**
     * Returns true as soon as one UNKNOWN ring becomes AROMATIC so the caller starts a new pass;
     * rings that turn NONAROMATIC or stay UNKNOWN on the way keep their new value.
     */
    private static boolean checkAliphaticRings(ResonanceAromaticity[] aromaticRing, int[][] sssrBonds, BitSet[] sssrBondsAsBitSet, MoleculeGraph mol) {
        final int sssrLength = sssrBonds.length;
        for (int i = 0; i < sssrLength; i++) {
            if (aromaticRing[i] == ResonanceAromaticity.UNKNOWN) {
                aromaticRing[i] = checkResonanceFormForConjugatedEvenRings(sssrBonds[i], sssrBondsAsBitSet, mol, aromaticRing);
                if (aromaticRing[i] == ResonanceAromaticity.AROMATIC) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Accepts rings of 6, 10, 14 and so on bonds whose types alternate; adjacent double bonds
     * reject the ring, and adjacent single bonds are tolerated only at a three-bond atom whose
     * third, double bond lies in an already aromatic ring.
     */
    private static Aromata.ResonanceAromaticity checkResonanceFormForConjugatedEvenRings(int[] bondIndexes, BitSet[] sssrBondsAsBitSet, MoleculeGraph m, Aromata.ResonanceAromaticity[] aromaticRing) {
        int ringLength = bondIndexes.length;
        if (ringLength > 3 && (ringLength % 4 == 2)) {
            // Starting with the last bond as prevBond makes the first bond be compared with the
            // ring-closing bond.
            MolBond prevBond = m.getBond(bondIndexes[ringLength - 1]);
            for (int bondIndex : bondIndexes) {
                MolBond b = m.getBond(bondIndex);
                final BondType bondType = b.getBondType();
                switch (bondType) {
                    case SINGLE: {
                        if (prevBond.getBondType() == BondType.SINGLE) {
                            MolAtom atomWithSingleBonds = getCommonAtom(prevBond, b);
                            // No common atom, or a common atom without exactly three bonds, means
                            // the two single bonds cannot be bridged, so the ring is ruled out for
                            // good.
                            if (atomWithSingleBonds != null && atomWithSingleBonds.getBondCount() == 3) {
                                final MolBond thirdBond = getThirdBond(atomWithSingleBonds, b,
                                        prevBond);
                                // When the third bond is not a double bond of an AROMATIC ring the
                                // answer stays UNKNOWN, so a later pass of checkAliphaticRings can
                                // try again.
                                if (thirdBond != null
                                        && thirdBond.getBondType() == BondType.DOUBLE
                                        && isBondInAromaticRing(thirdBond, m, sssrBondsAsBitSet, aromaticRing)) {
                                    break;
                                }
                                return ResonanceAromaticity.UNKNOWN;
                            }
                            return ResonanceAromaticity.NONAROMATIC;
                        }
                        break;
                    }
                    case DOUBLE: {
                        if (prevBond.getBondType() == BondType.DOUBLE) {
                            return ResonanceAromaticity.NONAROMATIC;
                        }
                        break;
                    }
                    // Bond types other than single and double neither reject nor qualify the ring
                    // here.
                    default: {
                        break;
                    }
                }
                prevBond = b;
            }
            // Reached when no adjacent pair broke the pattern; e.g. benzene written S,D,S,D,S,D
            // has no equal neighbors, including the closing pair, and returns AROMATIC.
            return ResonanceAromaticity.AROMATIC;
        }
        return ResonanceAromaticity.UNKNOWN;
    }

    /**
     * The bond is located by its index in m; an index below zero means the bond is not in m and
     * counts as not aromatic.
     */
    private static boolean isBondInAromaticRing(MolBond bond, MoleculeGraph m, BitSet[] sssrBondsAsBitSet, Aromata.ResonanceAromaticity[] aromaticRing) {
        final int bondIdx = m.indexOf(bond);
        if (bondIdx < 0) {
            return false;
        }
        for (int i = 0; i < aromaticRing.length; i++) {
            if (aromaticRing[i] == ResonanceAromaticity.AROMATIC
                     && sssrBondsAsBitSet[i].get(bondIdx)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first bond of a that is neither b1 nor b2, or null; the caller uses it only for
     * atoms with exactly three bonds, where the result is the single remaining bond.
     */
    private static MolBond getThirdBond(MolAtom a, MolBond b1, MolBond b2) {
        for (MolBond b : a.getBondArray()) {
            if (b != b1 && b != b2) {
                return b;
            }
        }
        return null;
    }

    /**
     * Accepts odd rings of five or more bonds with no adjacent double bonds, a charged neighbor of
     * an atom between two single bonds, only single and double bonds, and an even count of double
     * bonds equal to half the ring length rounded down.
     */
    private static ResonanceAromaticity checkResonanceFormForOddRings(int[] bondIndexes, MoleculeGraph m) {
        int ringLength = bondIndexes.length;
        if (ringLength > 3 && (ringLength % 2 == 1)) {
            int doubleBonCount = 0;
            int singleBondCount = 0;
            MolAtom atomWithSingleBonds = null;
            MolAtom chargedAtom = null;
            MolBond prevBond = m.getBond(bondIndexes[ringLength - 1]);
            for (int bondIndex : bondIndexes) {
                MolBond b = m.getBond(bondIndex);
                final BondType bondType = b.getBondType();
                if (bondType == BondType.SINGLE) {
                    if (prevBond.getBondType() == BondType.SINGLE) {
                        atomWithSingleBonds = getCommonAtom(prevBond, b);
                        MolAtom ligand1 = b.getOtherAtom(atomWithSingleBonds);
                        MolAtom ligand2 = prevBond.getOtherAtom(atomWithSingleBonds);
                        // The charged atom is picked from the two ring neighbors of the atom
                        // between the single bonds, the one across b first; a later pair of single
                        // bonds overwrites both values, so the last pair found decides.
                        chargedAtom = ligand1.getCharge() != 0 ? ligand1 : (ligand2.getCharge() != 0 ? ligand2 : null);
                    }
                    singleBondCount++;
                } else if (bondType == BondType.DOUBLE) {
                    doubleBonCount++;
                    if (prevBond.getBondType() == BondType.DOUBLE) {
                        return ResonanceAromaticity.NONAROMATIC;
                    }
                }
                prevBond = b;
            }
            // Example: a five-membered ring with two double and three single bonds gives 2 + 3 ==
            // 5, 5 / 2 == 2 and 2 % 2 == 0; a seven-membered ring would need three double bonds,
            // which is odd and fails. The atom between the single bonds must also pass
            // CHuckelAromatization.atomCanAddTwoElectrons.
            if (chargedAtom != null && singleBondCount + doubleBonCount == ringLength && doubleBonCount == ringLength / 2 && doubleBonCount % 2 == 0
                    && CHuckelAromatization.atomCanAddTwoElectrons(atomWithSingleBonds)) {
                return ResonanceAromaticity.AROMATIC;
            }
        }
        return ResonanceAromaticity.UNKNOWN;
    }

    /**
     * Compares atom identities, b1's first atom before its second; returns null for bonds without
     * a common atom.
     */
    private static MolAtom getCommonAtom(MolBond b1, MolBond b2) {
        return b1.getAtom1() == b2.getAtom1() || b1.getAtom1() == b2.getAtom2() ? b1.getAtom1() :
                (b1.getAtom2() == b2.getAtom1() || b1.getAtom2() == b2.getAtom2() ? b1.getAtom2() : null);
    }

    /**
     * donation holds either an electron count or one of the negative marker codes; isAmbiguous is
     * set when two electrons were assumed for an ambiguous atom, and makes isDaylightAromatic turn
     * an aromatic special-case verdict into DL_AMBIGUOUS.
     */
    record ElectronDonation(int donation, boolean isAmbiguous) {
    }

    /**
     * UNKNOWN marks rings that createResonanceAromaticForm may still revisit; the other two values
     * are not changed again.
     */
    enum ResonanceAromaticity {
        UNKNOWN, AROMATIC, NONAROMATIC
    }

    /**
     * Judges 4n+2 rings from plain alternation: an atom matched by atomCannotBeAromatic, a bond
     * that is neither single nor double, or two adjacent double bonds give NONAROMATIC, while
     * adjacent single bonds only lower the result to UNKNOWN and scanning goes on.
     */
    private static ResonanceAromaticity isCumulene(int[] bonds, MoleculeGraph mol) {
        int l = bonds.length;
        if (l % 4 == 2) {
            ResonanceAromaticity aromaticity = ResonanceAromaticity.AROMATIC;
            // prevBondType starts at 0, which matches neither bond type, so the first bond is not
            // compared with the last one.
            int prevBondType = 0;
            for (int bond : bonds) {
                MolBond b = mol.getBond(bond);
                if (atomCannotBeAromatic(b.getAtom1()) || atomCannotBeAromatic(b.getAtom2())) {
                    return ResonanceAromaticity.NONAROMATIC;
                }
                int bondType = b.getType();
                if (bondType == MolBond.SINGLE) {
                    if (prevBondType == bondType) {
                        aromaticity = ResonanceAromaticity.UNKNOWN;
                    }
                } else if (bondType == MolBond.DOUBLE) {
                    if (prevBondType == bondType) {
                        return ResonanceAromaticity.NONAROMATIC;
                    }
                } else {
                    return ResonanceAromaticity.NONAROMATIC;
                }
                prevBondType = b.getType();
            }
            return aromaticity;
        }
        return ResonanceAromaticity.UNKNOWN;
    }

    /**
     * True for a neutral nitrogen or phosphorus with more than three bonds, or for sulfur or
     * selenium whose twicesumbonds(true, false) exceeds 8.
     */
    private static boolean atomCannotBeAromatic(MolAtom atom) {
        int atno = atom.getAtno();
        if (((atno == 15) || (atno == 7))
                && atom.getCharge() == 0
                && atom.getBondCount() > 3) {
            return true;
        }
        return ((atno == 16) || (atno == 34)) && atom.twicesumbonds(true, false) > 8;
    }

    /**
     * Sets whether ANY and OR_AROMATIC ring bonds are replaced by aromatic bonds
     * during basic and MDL aromatization.
     *
     * @param b replacement switch
     */
    public void setAmbiguousGeneralAromatization(boolean b) {
        replaceANYandOR_AROMATICbonds = b;
    }

    /**
     * FOR QUERY AROMATIZATION PURPOSES ONLY!
     *
     * @param change the query molecule state should be changed to aromatic or not
     */
    public void setQueryAromatization(boolean change) {
        setQueryAromaticBonds = change;
    }

    public long getBasicGrinvCC() {
        return basicGrinvCC;
    }

    public void setBasicGrinvCC(long cc) {
        this.basicGrinvCC = cc;
    }

    public long getGeneralGrinvCC() {
        return generalGrinvCC;
    }

    public void setGeneralGrinvCC(long cc) {
        this.generalGrinvCC = cc;
    }

    public long getMDLGrinvCC() {
        return mdlGrinvCC;
    }

    public void setMDLGrinvCC(long cc) {
        this.mdlGrinvCC = cc;
    }

    /**
     * Clears the reported rings and the bond type snapshot; aromRing and nonAromRing are cleared
     * or replaced by the branches that fill them.
     */
    private void init() {
        aromRingIdx = null;
        nonAromRingIdx = null;
        originalBondType = null;
    }


    /**
     * mol parameter can be a selection molecule, or just a molecule too
     *
     * @param a mol to set
     */
    public void setMol(MoleculeGraph a) {
        // Both references point to the same graph until aromatize swaps molecule for a copy
        // without coordinate bonds.
        molecule = a;
        oroginalMolecule = a;
        basicGrinvCC = -1;
        generalGrinvCC = basicGrinvCC;
        init();
    }

    /**
     * @return [0] = aromatic rings atom indexes
     * [1] = all aliphatic rings atom indexes.
     */
    public int[][][] getRings() {
        // Returns the stored arrays themselves; either slot is null when no branch that reports
        // rings has run since setMol.
        int[][][] r = new int[2][][];
        r[0] = aromRingIdx; // aromatic ring atom indexes
        r[1] = nonAromRingIdx; // nonaromatic atom indexes
        return r;
    }

    /**
     * General aromatization of the molecule supplied by <code>setMol</code>. The aromatic bond
     * types are written back to that molecule.
     *
     * @see #getRings
     * @see #setMol
     */
    public void generalAromatize() {
        // ringSize -1 puts no limit on ring size, and calcRingAtomIdxes false skips the ring
        // report, so getRings is not refreshed; the code is read from molecule, which may be the
        // coordinate-free copy.
        aromatize(true, true, -1, RINGNUMBERLIMIT, AROM_GENERAL, false);
        generalGrinvCC = this.molecule.getGrinvCC();
    }

    /**
     * Basic aromatization algorithm, similar to Daylight Basic aromatization of connectivity tables.
     *
     */
    public void basicAromatize() {
        // Rings of up to 18 atoms are searched, with at most RINGNUMBERLIMIT rings.
        aromatize(true, true, 18, RINGNUMBERLIMIT, AROM_BASIC, false);
        basicGrinvCC = this.molecule.getGrinvCC();
    }

    /**
     * MDL like aromatization.
     *
     */
    public void mdlAromatize() {
        // Same limits as basicAromatize, but rings are judged by isMDLAromatic.
        aromatize(true, true, 18, RINGNUMBERLIMIT, AROM_LOOSE, false);
        mdlGrinvCC = this.molecule.getGrinvCC();
    }

    public void substrAromatize() {
        // The size and limit arguments do not reach the substructure branch, which searches rings
        // of up to nine atoms with no limit.
        aromatize(true, true, 18, -1, AROM_SUBSTRUCTURE, false);
    }

    public void ambigAromatize() {
        // General aromatization with ambig5 enabled; no code is recorded afterwards.
        aromatize(true, true, -1, RINGNUMBERLIMIT, AROM_AMBIGUOUS, false);
    }

    /**
     * General aromatization without ring number limit.
     */
    public void aromatize() {
        // Like generalAromatize but with no ring number limit and no code recorded.
        aromatize(true, true, -1, -1, AROM_GENERAL, false);
    }

    /**
     * @param setbonds           set aromatic bonds
     * @param onlyAromAtoms      flag if atoms, that can't be aromatic are contained in a ring,
     *                           then calculate rings or not
     * @param ringSize           the maximal ring size, where -1 is for maximal sssr...
     * @param ringNumberLimit    the limit of calculated SSSRs
     * @param aromType           aromatization type, see constants
     * @param calcRingAtomIdxes  to calculate ring atom indices
     */
    public void aromatize(boolean setbonds, boolean onlyAromAtoms, int ringSize, int ringNumberLimit, int aromType, boolean calcRingAtomIdxes) {
        // Coordinate bonds are looked for first because, when onlyAromAtoms is set, the rest of
        // the call runs on a copy without them.
        boolean hasCoordinativeBond = false;
        for (int i = molecule.getBondCount() - 1; i >= 0; i--) {
            MolBond b = molecule.getBond(i);
            if (b.isCoordinate()) {
                hasCoordinativeBond = true;
                break;
            }
        }
        // The copy replaces molecule for the rest of this call and beyond; its aromatic bond types
        // reach the original through transferInfo at the end.
        if (hasCoordinativeBond && onlyAromAtoms) {
            molecule = removeCoordinativeBonds(molecule);
        }

        // The bond table and snapshot are taken after the possible swap so that their indices
        // refer to the working graph.
        BondTable btab = molecule.getBondTable();
        final int bondCount = molecule.getBondCount();
        this.originalBondType = new int[bondCount];
        for (int i = 0; i < bondCount; i++) {
            MolBond bond = molecule.getBond(i);
            int bondType = bond.getType();
            originalBondType[i] = bondType;
        }

        // General branch: SSSR rings are judged by electron donation counting in
        // daylightAromatizationWithBitSet, and fused candidate rings are tested together.
        if ((aromType == AROM_GENERAL) || (aromType == AROM_AMBIGUOUS)) {
            if (logger.isLoggable(Level.DEBUG)) {
                logger.log(Level.DEBUG, "General aromatization");
            }
            int[][] sssr = molecule.getSSSR();
            // ringBondSet marks bonds lying in any SSSR ring; sp2new and hasDoubleBond treat a
            // double bond as exocyclic only when it is outside this set.
            BitSet ringBondSet = molecule.getSSSRBondSet();
            BitSet aromBondBitSet = daylightAromatizationWithBitSet(this.molecule, setbonds, ringNumberLimit, sssr, calcRingAtomIdxes, btab, aromType == AROM_AMBIGUOUS, setQueryAromaticBonds, ringBondSet);
            // The ring report covers all rings found by FindAllRings, split by whether every bond
            // is in aromBondBitSet; a null bit set, returned when there are no SSSR rings, gives
            // an empty aromatic list.
            if (calcRingAtomIdxes) {
                FindAllRings allringSearcher = new FindAllRings(this.molecule);
                searchAromaticAliphaticRings(allringSearcher, aromBondBitSet, ringSize, ringNumberLimit, btab);
            }
        } else if ((aromType == AROM_BASIC) || (aromType == AROM_LOOSE)) {
            if (logger.isLoggable(Level.DEBUG)) {
            }
            boolean queryMolecule = false;
            // separate aromatic and nonaromatic rings...
            if (aromRing == null) {
                aromRing = new ArrayList<>();
            } else {
                aromRing.clear();
            }
            if (nonAromRing == null) {
                nonAromRing = new ArrayList<>();
            } else {
                nonAromRing.clear();
            }

            FindAllRings allringSearcher = new FindAllRings(this.molecule);
            // onlyAromAtoms and the two limits go to the ring search; the rings come back as atom
            // index arrays in ring order.
            allringSearcher.startRingSearch(ringSize, onlyAromAtoms, ringNumberLimit);
            int[][] ringIdxes = allringSearcher.getRings();

            // replace bonds
            if (replaceANYandOR_AROMATICbonds) {
                // replaceBonds rewrites query ring bonds to AROMBOND so the ring tests can count
                // them; queryMolecule records whether any ring had such a bond, which decides the
                // restore steps below.
                for (int j = ringIdxes.length - 1; j >= 0; j--) {
                    int[] r = ringIdxes[j];
                    queryMolecule |= replaceBonds(r, molecule, btab);
                }
            }
            // check the rings for aromaticity
            checkRingAromaticity(aromType, btab, ringIdxes);
            int size;
            // Fixed-point loop: isAromatic also accepts rings whose bonds became all aromatic, or
            // azulene-like, through earlier rings, so rejected rings are retested until a pass
            // moves none. Walking backwards keeps remove(i) from shifting rings not yet visited.
            do {
                size = nonAromRing.size();
                for (int i = size - 1; i >= 0; i--) {
                    int[] ring = nonAromRing.get(i);
                    if (isAromatic(aromType, ring, this.molecule, btab)) {
                        setAromRing(this.molecule, ring, btab);
                        aromRing.add(ring);
                        nonAromRing.remove(i);
                    }
                }
            } while (size > nonAromRing.size()); // no new aromatic rings

            // Without setbonds every bond gets its snapshot type back, undoing both replaceBonds
            // and the aromatic marking, while the ring lists are still reported.
            if (!setbonds) {
                resetToOriginal(originalBondType, molecule);
            } else {
                // Atoms of aromatic rings have their query aromaticity set to 0.
                aromRing.forEach(atomIndices -> setAromAtoms(this.molecule, atomIndices));
                // For query input, aromatic rings built from query bonds get query aromatic types
                // instead of plain AROMBOND when enabled, and non-aromatic rings get their
                // original query bond types back.
                if (queryMolecule) {
                    if (this.setQueryAromaticBonds) {
                        setQueryAromaticBonds(this.molecule, aromRing, this.originalBondType);
                    }
                    nonAromRing.forEach(atomIndices -> resetChangedBonds(this.molecule, atomIndices, this.originalBondType, btab));
                }
            }
            // With onlyAromAtoms the non-aromatic list is reported empty even though rings were
            // collected.
            if (onlyAromAtoms) {
                nonAromRingIdx = new int[0][];
            } else {
                nonAromRingIdx = new int[nonAromRing.size()][];
                nonAromRing.toArray(nonAromRingIdx);
            }
            aromRingIdx = new int[aromRing.size()][];
            aromRing.toArray(aromRingIdx);
        } else if (aromType == AROM_SUBSTRUCTURE) {
            if (logger.isLoggable(Level.DEBUG)) {
            }
            // separate aromatic and nonaromatic rings...
            if (aromRing == null) {
                aromRing = new ArrayList<>();
            } else {
                aromRing.clear();
            }
            if (nonAromRing == null) {
                nonAromRing = new ArrayList<>();
            } else {
                nonAromRing.clear();
            }

            FindAllRings allringSearcher = new FindAllRings(this.molecule);
            // Maximal size 9, only aromatic-capable atoms and no ring number limit, whatever
            // arguments aromatize received.
            allringSearcher.startRingSearch(9, true, -1);
            int[][] ringIdxes = allringSearcher.getRings();
            // An accepted ring is marked at once, so rings tested later see AROMBOND, which
            // doubleBondNumberInRing accepts in place of either a double or a single bond.
            for (int j = ringIdxes.length - 1; j >= 0; j--) {
                if (isSubstrAromatic(ringIdxes[j], this.molecule, btab)) {
                    aromRing.add(ringIdxes[j]);
                    setAromRing(this.molecule, ringIdxes[j], btab);
                } else {
                    nonAromRing.add(ringIdxes[j]);
                }
            }
        } else {
            if (logger.isLoggable(Level.DEBUG)) {
            }
            // non-aromatic atoms might be in aromatic ring, so all the rings are searched,
            // not only those with aromatic atoms
            if (calcRingAtomIdxes) {
                // Any other aromType performs no aromatization; when requested it only reports
                // rings made wholly of bonds already typed AROMBOND.
                BitSet aromBondBitSet = new BitSet(bondCount);
                for (int i = 0; i < bondCount; i++) {
                    MolBond bond = molecule.getBond(i);
                    int bondType = bond.getType();
                    if (bondType == AROMBOND) {
                        aromBondBitSet.set(i);
                    }
                }
                FindAllRings allringSearcher = new FindAllRings(molecule);
                searchAromaticAliphaticRings(allringSearcher, aromBondBitSet, ringSize, ringNumberLimit, btab);
            }
        }
        // Only the coordinate-free copy differs from the original; its aromatic types are copied
        // onto the matching bonds of the original.
        if (molecule != this.oroginalMolecule) {
            transferInfo(this.molecule, oroginalMolecule);
        }
    }

    /**
     * Sorts each ring into aromRing or nonAromRing, with isMDLAromatic for AROM_LOOSE and
     * isCxnAromatic otherwise, marking accepted rings aromatic before the next ring is tested.
     */
    private void checkRingAromaticity(int aromType, BondTable btab, int[][] ringIdxes) {
        for (int j = ringIdxes.length - 1; j >= 0; j--) {
            if (aromType == AROM_LOOSE ? isMDLAromatic(ringIdxes[j], this.molecule, btab) : isCxnAromatic(ringIdxes[j], this.molecule, btab)) {
                aromRing.add(ringIdxes[j]);
                setAromRing(this.molecule, ringIdxes[j], btab);
            } else {
                nonAromRing.add(ringIdxes[j]);
            }
        }
    }

    /**
     * Searches all rings with atoms of any kind, then splits them by whether every ring bond is in
     * aromBondBitSet; with an empty or null set all rings are reported non-aromatic.
     */
    void searchAromaticAliphaticRings(FindAllRings allringSearcher, BitSet aromBondBitSet, int ringSize, int ringNumberLimit, BondTable btab) {
        allringSearcher.startRingSearch(ringSize, false, ringNumberLimit);
        int[][] allrings = allringSearcher.getRings();
        if (isEmpty(aromBondBitSet)) {
            this.aromRingIdx = new int[0][0];
            nonAromRingIdx = allrings;
        } else {
            aromRing = new ArrayList<>();
            nonAromRing = new ArrayList<>();
            separateAromNonaromRings(allrings, aromRing, nonAromRing, aromBondBitSet, btab);
            aromRingIdx = new int[aromRing.size()][];
            aromRing.toArray(aromRingIdx);
            nonAromRingIdx = new int[nonAromRing.size()][];
            nonAromRing.toArray(nonAromRingIdx);
        }
    }

    /**
     * Classifies each SSSR ring, lets generateRingSets settle undecided candidates through fused
     * systems, then writes results through setAromRing. Returns the bond indices of aromatic and
     * ambiguous rings when calcRingAtomIdxes is set, an empty set when only setbonds is set, and
     * null when there are no rings or neither flag is set.
     */
    static BitSet daylightAromatizationWithBitSet(MoleculeGraph m, boolean setbonds, int ringNumberLimit, int[][] SSSR, boolean calcRingAtomIdxes, BondTable btab, boolean ambig5, boolean setQueryAromaticBonds, BitSet allRingBonds) {
        if (logger.isLoggable(Level.DEBUG)) {
            logger.log(Level.DEBUG, "General aromatization with bitset");
        }
        int ringCount = SSSR.length;
        if (ringCount == 0) {
            return null;
        }
        int atomCount = m.getAtomCount();

        int[] aromValue = new int[ringCount];
        // Electron donation codes are cached per atom across all rings: a nonzero code is worked
        // out in the first ring that reaches the atom and reused for the others.
        int[] edonation = new int[atomCount]; // NOT_CALCULATED = 0

        BitSet[] sssrAtomSetUA = new BitSet[ringCount];
        // Candidates are packed at the front of sssrAtomSetUA, and conversion maps a candidate
        // index back to its SSSR index; e.g. if only SSSR rings 0 and 2 qualify, conversion starts
        // {0, 2}.
        int[] conversion = new int[ringCount]; // conversion of ring indexes including aliphatic rings in sssr...
        int ringCandidateCount = 0;
        for (int i = 0; i < ringCount; i++) {
            int[] ring = SSSR[i];
            BitSet ringAtoms = new BitSet(atomCount);
            Arrays.stream(ring).forEach(ringAtoms::set);
            int dlArom = isDaylightAromatic(ringAtoms, m, allRingBonds, edonation, null, ambig5);
            // checkFourConsecutiveSingleBond runs after the donation pass because it reads the
            // cached codes; a hit overrides any other verdict with DL_ALIPHATIC.
            dlArom = checkFourConsecutiveSingleBond(ring, edonation, m) ? DL_ALIPHATIC : dlArom;
            aromValue[i] = dlArom;
            // Aromatic and ambiguous rings stay candidates too, since an undecided ring may reach
            // a valid count only when united with them.
            if (dlArom == DL_AROMATIC || dlArom == DL_UNKNOWN || dlArom == DL_AMBIGUOUS) {
                conversion[ringCandidateCount] = i;
                sssrAtomSetUA[ringCandidateCount++] = ringAtoms;
            }
            if (logger.isLoggable(Level.TRACE)) {
                logger.log(Level.TRACE, "Ring " + toString(ring) + " " + toString(dlArom));
            }
        }

        // Only the candidate rings take part, so rings judged aliphatic are left out of every
        // fused system.
        generateRingSets(m, ringCandidateCount, sssrAtomSetUA, conversion, aromValue, allRingBonds, edonation, ringNumberLimit, ambig5);

        // Without either flag the verdicts are discarded and no bond changes.
        if (!setbonds && !calcRingAtomIdxes) {
            return null;
        }
        BitSet aromBondSet = new BitSet(m.getBondCount());
        setAromRing(aromValue, m, SSSR, btab, setbonds, calcRingAtomIdxes, aromBondSet, setQueryAromaticBonds);
        // Valences are rechecked because bond types may have changed.
        m.valenceCheck();
        return aromBondSet;
    }

    private static String toString(int aromaticType) {
        return aromaticType == DL_AROMATIC ? "aromatic" : (aromaticType == DL_ALIPHATIC ? "aliphatic" : " other");
    }

    /**
     * Checks whether the ring contains three consecutive atoms donating two electrons each,
     * surrounded by four consecutive single bonds. Such a ring is aliphatic.
     *
     * @param r         int[] of atom indexes
     * @param edonation the atoms' electron donation values
     * @param m         the MoleculeGraph where r belongs to
     * @return boolean
     */
    private static boolean checkFourConsecutiveSingleBond(int[] r, int[] edonation, MoleculeGraph m) {
        // Looks for three consecutive atoms with the cached ATOM_ADDING_2_ELECTRONS code whose
        // four surrounding ring bonds are all single. Example: in ring [a, b, c, d, e] at i = 0,
        // prev is e and prevprev is d, so e, a and b must each donate two and d-e, e-a, a-b and
        // b-c must be single.
        int rl = r.length;
        // The fragment needs five distinct ring atoms.
        if (rl < 5) {
            return false;
        }
        for (int i = 0; i < rl; i++) {
            int prevprev = r[(i + rl - 2) % rl];
            int prev = r[(i + rl - 1) % rl];
            int current = r[i];
            int next = r[(i + 1) % rl];
            int nextnext = r[(i + 2) % rl];

            if ((edonation[prev] == ATOM_ADDING_2_ELECTRONS)
                    && (edonation[current] == ATOM_ADDING_2_ELECTRONS)
                    && (edonation[next] == ATOM_ADDING_2_ELECTRONS)) {
                if (isAliphaticFragment(m.getAtom(prevprev), m.getAtom(prev), m.getAtom(current), m.getAtom(next), m.getAtom(nextnext))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Tests unions of neighboring candidate rings: each undecided candidate grows a list of (atom
     * set, generator set) pairs by one layer of neighbors per round, and when a union is aromatic
     * or ambiguous every SSSR in its generator set takes that verdict. It stops when no candidate
     * can grow or when generatedRingN reaches a positive ringNumberLimit.
     */
    static void generateRingSets(MoleculeGraph m, int n, BitSet[] sssrAtomSetUA, int[] conv, int[] aromVal, BitSet ringBondSet, int[] edonation, int ringNumberLimit, boolean ambig5) {
        // With one candidate or none there is nothing to unite.
        boolean hasNonAromring = n > 1;
        int generatedRingN = n;
        // generatedRingN starts at the candidate count, so the limit bounds candidates plus
        // generated unions; e.g. limit 10000 with 3 candidates allows 9997 unions.
        if ((ringNumberLimit < 0 || generatedRingN < ringNumberLimit) && hasNonAromring) {
            boolean[] noNewringGenerated = new boolean[n];
            boolean someRingGenerated = true;
            ArrayList<ArrayList<BitSet>> generatedRingSystems = new ArrayList<>(n);
            // create data for ring generation
            for (int i = 0; i < n; i++) {
                // Each list holds pairs in order: an atom set at an even position followed by its
                // generator set of candidate indices.
                ArrayList<BitSet> ringSystem = new ArrayList<>();
                ringSystem.add(sssrAtomSetUA[i]);
                BitSet sssrGenerator = new BitSet(n);
                sssrGenerator.set(i);
                ringSystem.add(sssrGenerator);
                generatedRingSystems.add(ringSystem);
            }
            // start to generate, till result continues to be new rings
            while (someRingGenerated) {
                // generating step, counting all generated rings
                for (int i = 0; i < n; i++) {
                    // aromVal is read fresh in each round, so a candidate whose SSSR was marked
                    // aromatic or ambiguous through another union stops growing and its list is
                    // cleared.
                    if (aromVal[conv[i]] == DL_UNKNOWN && !noNewringGenerated[i]) {
                        ArrayList<BitSet> ringSystem = generatedRingSystems.get(i);
                        generateRingsBitSets(n, sssrAtomSetUA, ringSystem);
                        for (int j = ringSystem.size() - 1; j >= 0; j--) {
                            // j points at a generator set and j - 1 at its atom set; the j-- below
                            // steps over the atom set.
                            BitSet s = ringSystem.get(j - 1);
                            BitSet g = ringSystem.get(j);
                            int dlArom = isDaylightAromatic(s, m, ringBondSet, edonation, null, ambig5);
                            if (dlArom == DL_AROMATIC) {
                                setSSSRtoAromatic(g, aromVal, conv);
                            } else if (dlArom == DL_AMBIGUOUS) {
                                setSSSRtoAmbiguous(g, aromVal, conv);
                            }
                            j--;
                            generatedRingN++;
                            if (ringNumberLimit > 0 && generatedRingN >= ringNumberLimit) {
                                return;
                            }
                        }
                        // An empty list means generateRingsBitSets found no new neighbor to add in
                        // this round.
                        noNewringGenerated[i] = ringSystem.isEmpty();
                    } else {
                        generatedRingSystems.get(i).clear();
                        noNewringGenerated[i] = true;
                    }
                }
                someRingGenerated = false;
                // Another round follows while any candidate is still growing.
                for (int i = 0; i < n; i++) {
                    someRingGenerated = !noNewringGenerated[i];
                    if (!noNewringGenerated[i]) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Extends the generated ring atom sets with neighboring SSSRs. <code>generated</code> holds
     * pairs of (ring atom set, generator SSSR set); each pair is taken from the end of the list
     * and replaced by its extensions with every SSSR sharing atoms with it that is not yet in its
     * generator set.
     *
     * @param sssrSetL  number of SSSR atom sets
     * @param sssrA     SSSR atom sets
     * @param generated pairs of ring atom sets and generator sets
     */
    static void generateRingsBitSets(int sssrSetL, BitSet[] sssrA, ArrayList<BitSet> generated) {
        // Each pair is popped from the end and replaced by its one-ring extensions, appended
        // beyond the index still being walked, so one call adds exactly one layer.
        for (int i = generated.size() - 1; i >= 0; i--) {
            BitSet generator = generated.get(i);
            generated.remove(i);
            i--;
            BitSet s = generated.get(i);
            generated.remove(i);

            // orSet is rebuilt from s after each extension, and andSet returns to s at the loop
            // end because (s AND A) OR s equals s.
            BitSet orSet = (BitSet) s.clone();
            BitSet andSet = (BitSet) s.clone();
            for (int j = 0; j < sssrSetL; j++) {
                // if common atoms...
                andSet.and(sssrA[j]);
                // Sharing a single atom is enough for ring j to be added; rings already in the
                // generator set are skipped.
                if (!isEmpty(andSet) && !generator.get(j)) {
                    orSet.or(sssrA[j]);
                    // Duplicate generator sets are dropped, so a union reached in different orders
                    // is tested once per list.
                    BitSet g = (BitSet) generator.clone();
                    g.set(j);
                    // test if g wasn't generated yet...
                    if (notYetGenerated(generated, g)) {
                        generated.add(orSet);
                        generated.add(g);
                    }
                    orSet = (BitSet) s.clone();
                }
                andSet.or(s);
            }
        }
    }

    /**
     * Compares g only with the generator sets, which sit at odd positions; i starts at the last
     * element and steps by two, and i > 0 keeps the first atom set out.
     */
    static boolean notYetGenerated(ArrayList<BitSet> generated, BitSet g) {
        for (int i = generated.size() - 1; i > 0; i--) {
            // generators...
            if (g.equals(generated.get(i--))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Outside AROM_LOOSE a ring is also accepted when all its bonds are already aromatic, or when
     * it is a five-membered ring with four aromatic bonds and one single bond.
     */
    static boolean isAromatic(int type, int[] r, MoleculeGraph mol, BondTable btab) {
        if (type == AROM_LOOSE) {
            return isMDLAromatic(r, mol, btab);
        }
        return isCxnAromatic(r, mol, btab) || hasOnlyAromBonds(r, mol, btab) || isAzuleneRing(r, mol, btab);
    }

    /**
     * Counts pi electrons ring atom by atom and accepts 2 mod 4. Example: pyrrole gives four
     * carbons with one double or aromatic ring bond each (+1) and an uncharged nitrogen with two
     * single ring bonds (+2 from ELECTRONS), 6 % 4 == 2.
     */
    static boolean isCxnAromatic(int[] r, MoleculeGraph mol, BondTable btab) {
        int sum = 0, pplusze = 0, queryaromAtom = 0, huckelNo;
        int rl = r.length;
        // Rings below five atoms are rejected outright.
        if (rl < 5) {
            return false;
        }
        Sgroup smallestSgroup = null;
        // All ring atoms must have the same smallest repeating-unit Sgroup, or all none; a ring
        // crossing such a boundary is rejected.
        for (int i = 0; i < rl; i++) {
            MolAtom atom = mol.getAtom(r[i]);
            if (i == 0) {
                smallestSgroup = getSmallestRepeatingUnitSgroupForAtom(atom);
            } else if (smallestSgroup != getSmallestRepeatingUnitSgroupForAtom(atom)) {
                return false;
            }
            // return false if there's valence error
            if (atom.hasValenceError() || !sp2(atom)) {
                return false;
            }
            int atomnumber = atom.getAtno();
            // four consecutive single bonds around the atom ... return aliphatic
            if (isAliphaticFragment(mol.getAtom(r[(i + rl - 2) % rl]), mol.getAtom(r[(i + rl - 1) % rl]), atom, mol.getAtom(r[(i + 1) % rl]), mol.getAtom(r[(i + 2) % rl]))) {
                return false;
            }
            // phosphorus: only exocyclic double bond to oxygen is allowed
            if (atomnumber == 15) {
                int exocycylicAtno = exocyclicDoubleBondedLigand(mol.getAtom(r[(i + rl - 1) % rl]), atom, mol.getAtom(r[(i + 1) % rl]));
                if (exocycylicAtno != -1 && exocycylicAtno != 8) {
                    return false;
                }
                // A phosphorus with three bonds and an implicit hydrogen is also rejected.
                if (atom.getBondCount() == 3 && atom.getImplicitHcount() > 0) {
                    return false;
                }
            } else if (atomnumber == 16) {
                // An uncharged sulfur with valence above 2 is rejected.
                if (atom.getValence() > 2 && atom.getCharge() == 0) {
                    return false;
                }
            }

            if (!FindAllRings.aromAtom(atom)) {
                return false;
            }

            // 1 means one double-or-aromatic and one single-or-aromatic ring bond, 0 two single
            // ring bonds; any other value, including NONAROMATIC_MARKER, rejects the ring at the
            // final else.
            int ndbs = doubleBondNumberInRing(i, r, mol, btab);
            if (ndbs == 1) {
                // For atno 128 the atom adds one electron only if some element from its getList
                // list passes FindAllRings.aromElements; otherwise it adds none but the ring is
                // not rejected.
                if (atomnumber == 128) {
                    int[] list = atom.getList();
                    for (int j : list) {
                        if (FindAllRings.aromElements(j)) {
                            sum++;
                            break;
                        }
                    }
                } else {
                    sum++;
                }
            } else if (ndbs == 0) {
                // With both ring bonds single, more than one double or double-or-aromatic bond on
                // the atom rejects the ring.
                if (doubleBond(atom, mol) > 1) {
                    return false;
                }
                // count query aromatic atoms
                if (atom.getQueryAromaticity() == 1) {
                    // Query aromatic atoms are counted for the final test, where they let an off
                    // count still pass.
                    queryaromAtom++;
                }
                if (atomnumber == 129) {
                    return false;
                }
                // The loop runs once for ordinary atoms and once per list element for atno 128;
                // each element must donate the same as the first, and only the first one's
                // donation is added.
                int c = 1;
                int[] list = null;
                if (atomnumber == 128) {
                    list = atom.getList();
                    c = list.length;
                }
                for (int k = 0; k < c; k++) {
                    atomnumber = (list != null ? list[k] : atomnumber);
                    int charge = atom.getCharge(), plusze = 0;
                    // A lone pair is taken from ELECTRONS only for an uncharged atom with valence
                    // below 4; e.g. a list of nitrogen and oxygen gives 2 and 2 and passes, while
                    // nitrogen then carbon gives 2 then 0 and rejects the ring.
                    if ((charge == 0) && (atom.getValence() < 4) && atomnumber < 139) {
                        plusze = ELECTRONS[atomnumber];
                    }
                    if ((k != 0) && (plusze != pplusze)) {
                        return false;
                    }
                    if (plusze != 0) {
                        if (k == 0) {
                            sum += plusze;
                        }
                    } else {
                        // Atoms without a lone pair: boron must be uncharged and adds nothing, a
                        // carbon anion adds 2, a carbon cation adds nothing, a nitrogen anion adds
                        // 2, and any other case rejects the ring.
                        if (atomnumber == 5) {
                            if (charge != 0) {
                                return false;
                            }
                        } else if (atomnumber == 6) {
                            if ((charge == -1)&&(k==0)) {
                                sum += 2;
                            } else if (charge != 1) {
                                return false;
                            }
                        } else if (atomnumber == 7) {
                            if ((charge == -1) && (k == 0)) {
                                sum += 2;
                            } else {
                                return false;
                            }
                        } else {
                            return false;
                        }
                    }
                    pplusze = plusze;
                }
            } else {
                return false;
            }
            if (logger.isLoggable(Level.TRACE)) {
            }
        }
        // Accepts a remainder of 2, or a remainder below the number of query aromatic atoms; e.g.
        // sum 4 with one query aromatic atom gives 0 < 1 and passes.
        huckelNo = sum % 4;
        if (logger.isLoggable(Level.DEBUG)) {
        }
        return (huckelNo == 2) || (huckelNo < queryaromAtom);
    }

    /**
     * Callers pass five consecutive ring atoms; true when the four bonds linking them in order are
     * all single.
     */
    private static boolean isAliphaticFragment(MolAtom prevprev, MolAtom prev, MolAtom actual, MolAtom next, MolAtom nextnext) {
        return prev.getBondTo(prevprev).getBondType() == BondType.SINGLE
                && actual.getBondTo(prev).getBondType() == BondType.SINGLE
                && actual.getBondTo(next).getBondType() == BondType.SINGLE
                && next.getBondTo(nextnext).getBondType() == BondType.SINGLE;
    }

    /**
     * Returns the atomic number of the first double-bonded ligand other than the two ring
     * neighbors, or -1 when the atom has no such exocyclic double bond.
     */
    private static int exocyclicDoubleBondedLigand(MolAtom former, MolAtom actual, MolAtom next) {
        for (int i = 0; i < actual.getBondCount(); i++) {
            MolBond b = actual.getBond(i);
            if (b.getType() == MolBond.DOUBLE) {
                MolAtom atomligand = actual.getLigand(i);
                if ((atomligand != former) && (atomligand != next)) {
                    return atomligand.getAtno();
                }
            }
        }
        return -1;
    }

    /**
     * Each accepted atom adds exactly one, so sum equals the ring length and only sizes of 2 mod 4
     * pass; among the sizes 5 to 9 searched by the substructure branch that leaves six.
     */
    static boolean isSubstrAromatic(int[] r, MoleculeGraph mol, BondTable btab) {
        int sum = 0, huckelNo;
        int rl = r.length;
        if (rl < 5) {
            return false;
        }
        for (int i = 0; i < rl; i++) {
            MolAtom atom = mol.getAtom(r[i]);
            int atno = atom.getAtno();
            // A hydrogen in the ring rejects it.
            if (atno == 1) {
                return false;
            }
            int ndbs = doubleBondNumberInRing(i, r, mol, btab);
            if (ndbs != 1) {
                return false;
            }
            sum++;
        }
        huckelNo = sum % 4;
        return huckelNo == 2;
    }

    /**
     * MDL like aromaticity check for rings of at least five atoms.
     */
    static boolean isMDLAromatic(int[] r, MoleculeGraph mol, BondTable btab) {
        // Counts one electron for each atom with one double-or-aromatic ring bond and two for each
        // atom whose ring bonds are both single, then tests 2 mod 4; such a carbon must carry
        // charge -1. Example: furan gives 4 * 1 + 2 = 6, and 6 % 4 == 2.
        int sum = 0, huckelNo;
        int rl = r.length;
        if (rl < 5) {
            return false;
        }
        for (int i = 0; i < rl; i++) {
            MolAtom atom = mol.getAtom(r[i]);
            if (atom.hasValenceError()) {
                return false;
            }
            int atno = atom.getAtno();
            // Hydrogen, or membership in a repeating-unit Sgroup, rejects the ring.
            if (atno == 1 || getSmallestRepeatingUnitSgroupForAtom(atom) != null) {
                return false;
            }
            int ndbs = doubleBondNumberInRing(i, r, mol, btab);
            if (ndbs == 1) {
                sum++;
            } else if (ndbs == 0) {
                if (atno == 6) {
                    if (atom.getCharge() != -1) {
                        return false;
                    }
                }
                // Apart from that carbon check, the element and charge of an atom with two single
                // ring bonds are not examined here.
                sum += 2;
            } else {
                return false;
            }
        }
        huckelNo = sum % 4;
        return huckelNo == 2;
    }

    public static int isDaylightAromatic(BitSet s, MoleculeGraph mol, BitSet ringBondSet, int[] edonation, String ms) {
        // Public entry without the ambig5 handling.
        return isDaylightAromatic(s, mol, ringBondSet, edonation, ms, false);
    }

    /**
     * Sums cached or newly worked-out donation codes over the atoms in s and returns DL_ALIPHATIC,
     * DL_AMBIGUOUS, DL_AROMATIC or DL_UNKNOWN; any aliphatic atom ends the scan at once.
     */
    private static int isDaylightAromatic(BitSet s, MoleculeGraph mol, BitSet ringBondSet, int[] edonation, String ms, boolean ambig5) {
        // sum of electron donation atoms in the rings...
        if (logger.isLoggable(Level.TRACE)) {
            logger.log(Level.TRACE, "START new ring, size " + s.cardinality());
        }
        int sum = 0, huckelNo;
        int queryaromAtom = 0, aromN = 0, atom_SA = 0;
        boolean ambiguous_surely = false, isAmbiguousAtMost = false, ambigInFiveM = false, anybond = false;
        int atomCount = mol.getAtomCount();

        Sgroup smallestSgroup = null;
        boolean start = true;
        boolean sameSgroup = true;

        // The i < atomCount guard keeps bits beyond the atom range from indexing edonation.
        for (int i = s.nextSetBit(0); i < atomCount && i >= 0; i = s.nextSetBit(i + 1)) {
            // As in isCxnAromatic, the smallest repeating-unit Sgroup of the first atom is
            // compared with all others, but a mismatch here makes the ring ambiguous instead of
            // rejecting it.
            if (start) {
                smallestSgroup = getSmallestRepeatingUnitSgroupForAtom(mol.getAtom(i));
                start = false;
            } else if (sameSgroup && smallestSgroup != getSmallestRepeatingUnitSgroupForAtom(mol.getAtom(i))) {
                sameSgroup = false;
            }

            int e = edonation[i];
            // NOT_CALCULATED is 0, so an atom whose computed donation was 0 is worked out again
            // whenever it is met; isAmbiguousAtMost collects the flag only from donations computed
            // during this call.
            if (e == NOT_CALCULATED) {
                ElectronDonation electronDonation = calculateElectronDonation(s, mol, ringBondSet, edonation, ms, ambig5, i);
                e = electronDonation.donation;
                isAmbiguousAtMost |= electronDonation.isAmbiguous;
                if (e == DL_ALIPHATIC) return DL_ALIPHATIC;
            }

            if (e == DL_ALIPHATIC) {
                return DL_ALIPHATIC;
            }
            // Query and ambiguous markers either force DL_AMBIGUOUS or count as query aromatic
            // atoms, which may later allow an ambiguous verdict; aromatic-bond markers mostly add
            // one electron, the two-electron markers add two, and the zero-electron markers add
            // nothing without making the ring aliphatic.
            if (e == DL_UNKNOWN) {
                ambiguous_surely = true;
            } else if (e == QUERYAROMATOM) {
                queryaromAtom++;
            } else if (e == AMBIGUOUS_N) {
                queryaromAtom++;
                sum++;
            } else if (e == AMBIGUOUS_N_WITH_AROMBOND) {
                sum++;
                aromN++;
            } else if (e == MARKUSH_AMBIGUOUS) {
                ambiguous_surely = true;
            } else if (e == ATOM_W_AROMBOND) {
                sum++;
            } else if (e == ATOM_W_S_A_BOND) {
                queryaromAtom++;
                atom_SA++;
            } else if (e == ATOM_W_D_A_BOND) {
                sum++;
            } else if (e == ATOM_W_S_D_BOND) {
                queryaromAtom++;
                ambiguous_surely = true;
            } else if (e == ATOM_W_ANYBOND) {
                // non direct mdl type -> ambiguous
                anybond = true;
                queryaromAtom++;
            } else if (e == ATOM_ADDING_0_ELECTRON || e == AROMATOM_ADDING_0_ELECTRON) {
            } else if (e == AROMATOM_ADDING_2_ELECTRONS) {
                sum += 2;
            } else if (e == AMBIGUOUS_FIVEM_RA) {
                sum += 2;
                ambigInFiveM = true;
            } else {
                // Plain counts, such as 1 or 2, are added as they are.
                sum += e;
            }
            if (!sameSgroup) {
                ambiguous_surely = true;
            }
        }
        // A surely ambiguous atom decides the ring before any counting.
        if (ambiguous_surely) {
            return DL_AMBIGUOUS;
        }

        huckelNo = sum % 4;
        // Query aromatic atoms are also taken mod 4 before the ambiguity test below.
        queryaromAtom %= 4;

        // A nonzero result is a final verdict; 0 means no special case applied.
        int specialCaseReturn = checkSpecialCases(s, edonation, sum, aromN, atom_SA, ambigInFiveM, anybond, atomCount, huckelNo);
        if (specialCaseReturn != 0) {
            if ((specialCaseReturn==DL_AROMATIC)&&(isAmbiguousAtMost)) {
                return DL_AMBIGUOUS;
            }
            return specialCaseReturn;
        }

        // eg. ring NwithAmbiguousBonds and one pyrrole ring ambiguous N.
        if ((queryaromAtom > 0) && (huckelNo + queryaromAtom >= 2)) {
            return DL_AMBIGUOUS;
        }
        // Undecided rather than aliphatic, so generateRingSets may still find the ring aromatic
        // within a fused system.
        return DL_UNKNOWN;
    }

    /**
     * Works out the code for atom i; only atoms passing isDaylightAromaticAtom get their result
     * stored in edonation, while valence errors, link-node-type atoms and other elements return a
     * code that is not stored.
     */
    private static ElectronDonation calculateElectronDonation(BitSet s, MoleculeGraph mol, BitSet ringBondSet, int[] edonation, String ms, boolean ambig5, int i) {
        MolAtom a = mol.getAtom(i);
        if (a.hasValenceError()) {
            return new ElectronDonation(DL_ALIPHATIC, false);
        }
        ElectronDonation e;
        int atno = a.getAtno();
        if (isDaylightAromaticAtom(atno)) {
            e = electronsAddednew(mol, i, ringBondSet, s, ms, ambig5);
            edonation[i] = e.donation;
        } else if (aromElementsMarkushExt(a)) {
            if (ms != null) {
                a.putProperty(ms, MARKER);
            }
            e = new ElectronDonation(MARKUSH_AMBIGUOUS, false);
        } else {
            return new ElectronDonation(DL_ALIPHATIC, false);
        }
        return e;
    }

    /**
     * Only rings without single-or-aromatic query atoms are judged here. A remainder of 2 is
     * aromatic, or ambiguous when a five-ring ambiguity or an ANY bond was seen, and it sets every
     * AMBIGUOUS_N_WITH_AROMBOND atom of the ring to one electron.
     */
    private static int checkSpecialCases(BitSet s, int[] edonation, int sum, int aromN, int atom_SA, boolean ambigInFiveM, boolean anybond, int atomCount, int huckelNo) {
        if (atom_SA == 0) {
            int ringLength = s.cardinality();
            // The tolerance grows by three per eight ring atoms: 5 to 7 atoms allow 3, 8 to 15
            // allow 6.
            int allowed_electron_diff = (ringLength / 8 + 1) * 3;
            if (huckelNo == 2) {
                setAromN(s, edonation, 1);
                if (!ambigInFiveM && !anybond) {
                    return DL_AROMATIC;
                }
                return DL_AMBIGUOUS;
            } else if ((huckelNo + aromN == 2) && (sum <= ringLength + allowed_electron_diff) && (sum >= ringLength - allowed_electron_diff)) {
                // nitrogens with aromatic bonds may complete the Huckel count, within
                // an allowed difference between electron sum and ring length
                if (aromN == 1) {
                    // Example: a five-membered ring with sum 5 and one such nitrogen has remainder
                    // 1, 1 + 1 == 2 and 5 within 2..8, so it is aromatic and that nitrogen is
                    // recoded as a two-electron donor.
                    for (int i = s.nextSetBit(0); i < atomCount && i >= 0; i = s.nextSetBit(i + 1)) {
                        int e = edonation[i];
                        if (e == AMBIGUOUS_N_WITH_AROMBOND) {
                            edonation[i] = AROMATOM_ADDING_2_ELECTRONS;
                            break;
                        }
                    }
                }
                return DL_AROMATIC;
            }
        }
        // 0 tells isDaylightAromatic that no special case applied.
        return NOT_CALCULATED;
    }

    /**
     * Sets the electron donation of the AMBIGUOUS_N_WITH_AROMBOND atoms in s to the given value.
     *
     * @param type int
     */
    static void setAromN(BitSet s, int[] edonation, int type) {
        // Bounded by s.length(), one past the highest set bit, so every set bit is visited.
        for (int i = s.nextSetBit(0); i < s.length() && i >= 0; i = s.nextSetBit(i + 1)) {
            int e = edonation[i];
            if (e == AMBIGUOUS_N_WITH_AROMBOND) {
                edonation[i] = type;
            }
        }
    }


    /**
     * Turns the sp2new classification into a donation: marker codes pass through, type 1 is
     * checked per element, and atoms left unclassified fall to electronsWithoutDoubleBond.
     */
    static ElectronDonation electronsAddednew(MoleculeGraph mol, int idx, BitSet ringBondSet, BitSet s, String ms, boolean ambig5) {
        ElectronDonation donation;
        MolAtom atom = mol.getAtom(idx);
        // atom has more than 3 connections
        if (atom.getBondCount() > 3) {
            return new ElectronDonation(DL_ALIPHATIC, false);
        }
        int e = 0;
        int charge = atom.getCharge();
        int atno = atom.getAtno();
        // sp2new writes the exocyclic double-bond partner into idxes[1]; -1 remains when there is
        // none.
        int[] idxes = {idx, -1};
        //class array where idxes [0] == atomIdx; idxes[1] == exocyclicDoubleedBondedLigandIdx
        int type = sp2new(idxes, s, mol, ringBondSet, ms);
        int ext = idxes[1];
        switch (type) {
            case ATOM_W_D_A_BOND:
            case ATOM_W_S_D_BOND:
            case ATOM_W_S_A_BOND:
            case ATOM_W_AROMBOND:
            case AMBIGUOUS_N_WITH_AROMBOND:
            case AMBIGUOUS_N:
            case AROMATOM_ADDING_0_ELECTRON:
            case AROMATOM_ADDING_2_ELECTRONS:
            case MARKUSH_AMBIGUOUS:
            case ATOM_W_ANYBOND:
            case ATOM_ADDING_0_ELECTRON:
            case DL_ALIPHATIC:
            case ATOM_ADDING_2_ELECTRONS:
                donation = new ElectronDonation(type, false);
                break;
            case 1:
                // Sulfur or selenium with such a double bond donate one only as a cation of
                // valence 3.
                if (atno == 16 || atno == 34) {
                    donation = ((charge == 1) && (atom.getValence() == 3)) ? new ElectronDonation(1, false) : new ElectronDonation(DL_ALIPHATIC, false);
                } else if (atno == 7 || atno == 15) {
                    // Nitrogen or phosphorus give one when cationic with valence up to 5, neutral
                    // with valence up to 3, or neutral with valence 5 and an exocyclic double bond
                    // to oxygen.
                    if (
                            (charge == 1) && (atom.getValence() <= 5)
                                    || ((charge == 0) && ((atom.getValence() <= 3) || (atom.getValence() == 5) && (ext != -1) && (mol.getAtom(ext).getAtno() == 8)))) {
                        donation = new ElectronDonation(1, false);
                    } else if (atom.getBondCount() > 2) {
                        donation = new ElectronDonation(DL_ALIPHATIC, false);
                    } else {
                        // e is still 0 here, giving a donation of 0, which the edonation cache
                        // treats as not calculated.
                        donation = new ElectronDonation(e, false);
                    }
                } else if (atno == 128) {
                    // An atno-128 atom gives one if any of its elements passes
                    // isAromaticSMILESSubset, else it is aliphatic.
                    int[] list = atom.getList();
                    for (int i : list) {
                        if (MolAtom.isAromaticSMILESSubset(i)) {
                            donation = new ElectronDonation(1, false);
                            return donation;
                        }
                    }
                    donation = new ElectronDonation(DL_ALIPHATIC, false);
                } else {
                    donation = new ElectronDonation(1, false);
                }
                break;
            // Reached for NOT_CALCULATED and DL_UNKNOWN, for example an atom whose bonds in m are
            // all single.
            default:
                if (atom.getQueryAromaticity() == 1) {
                    donation = new ElectronDonation(QUERYAROMATOM, false);
                } else {
                    ElectronDonation electronDonation = electronsWithoutDoubleBond(atom, mol, ms, ambig5);
                    int plusze = electronDonation.donation;
                    // Negative markers pass through; a positive count keeps the ambiguity flag of
                    // electronsWithoutDoubleBond, and 0 electrons make the atom aliphatic.
                    if (plusze < 0) {
                        donation = new ElectronDonation(plusze, false);
                    } else {
                        e += plusze;
                        if (e == 0) {
                            donation = new ElectronDonation(DL_ALIPHATIC, false);
                        } else {
                            donation = electronDonation;
                        }
                    }
                }
        }
        return donation;
    }

    /**
     * Check if <tt>a -> atom index</tt> is daylight aromatic and find out, if exocyclic double bond
     * forms.
     *
     * @param idxes       [0] = true sp2 candidate, [1] = returns exocyclic ligand atom index
     * @param s           the atom set of the ring under investigation
     * @param m           mol
     * @param ringBondSet the ring system bonds in a bitSet
     * @param ms          the key for which every atom in ring containing any bond or or aromatic bond
     *                    will be marked
     * @return number of entities which are added to electron donation pot for a particular double
     * bond situations.
     * @see #sp2
     */
    private static int sp2new(int[] idxes, BitSet s, MoleculeGraph m, BitSet ringBondSet, String ms) {
        int idx = idxes[0];
        MolAtom a = m.getAtom(idx);
        if (a.containsPropertyKey(DO_NOT_AROMATIZE)) {
            return DL_ALIPHATIC;
        }
        // Without a key ms to tag them, link-node-type atoms are treated as aliphatic instead of
        // ambiguous.
        if (aromElementsMarkushExt(a)) {
            if (ms != null) {
                a.putProperty(ms, MARKER);
                return MARKUSH_AMBIGUOUS;
            }
            return DL_ALIPHATIC;
        }
        if (a.getBondCount() > 3) {
            return DL_ALIPHATIC;
        }
        if (a.isPseudo()) {
            String str = a.getAliasstr();
            if (str != null && (str.startsWith("M") || str.startsWith("X"))) {
                return DL_ALIPHATIC;
            }
        }
        int atno = a.getAtno();
        if (((atno == 15) || (atno == 7)) && (a.getValence() > 5)
                || ((atno == 16) || (atno == 34)) && (a.twicesumbonds(true, false) > 8)) {
            return DL_ALIPHATIC;
        }
        int arombc = 0, queryarombc = 0, doubleBondCount = 0, exocyclicDoubleBondCount = 0, exocyclicLigandIdx, s_d_b = 0, anyB = 0, singleBondCount = 0, singleOrAromBondCount = 0;
        int i;
        int bc = a.getBondCount();
        for (i = bc - 1; i >= 0; i--) {
            MolBond b = a.getBond(i);
            // Only bonds contained in m count, so a selection sees just its own bonds.
            if (m.contains(b)) {
                int t = b.getType();
                // A NONAROMATIC bond matters only when both its atoms are in the ring set s.
                if (b.getProperty(Aromata.NONAROMATIC) != null && isBondInRing(a, idx, s, b, m)) {
                    return DL_ALIPHATIC;
                }
                if (t == MolBond.SINGLE) {
                    singleBondCount++;
                } else if (t == AROMBOND) {
                    arombc++;
                } else if (t == MolBond.DOUBLE) {
                    doubleBondCount++;
                    MolAtom a2 = b.getOtherAtom(a);
                    int i2 = m.indexOf(a2);
                    // A double bond is exocyclic when its partner is in m and the bond is in no
                    // SSSR ring; the last such partner is reported through idxes[1].
                    if ((i2 >= 0) && (!(ringBondSet.get(m.indexOf(b))))) {
                        exocyclicDoubleBondCount++;
                        exocyclicLigandIdx = i2;
                        idxes[1] = exocyclicLigandIdx;
                    }
                } else if (t == MolBond.TRIPLE) {
                    return DL_ALIPHATIC;
                } else if (t == ANYBOND) {
                    // Query bond types tag the atom with ms and are counted separately; a
                    // double-or-aromatic bond counts as both a double bond and a query aromatic
                    // bond.
                    if (ms != null) {
                        a.putProperty(ms, MARKER);
                    }
                    anyB++;
                } else if (t == SINGLE_OR_AROMATIC) {
                    if (ms != null) {
                        a.putProperty(ms, MARKER);
                    }
                    queryarombc++;
                } else if (t == DOUBLE_OR_AROMATIC) {
                    if (ms != null) {
                        a.putProperty(ms, MARKER);
                    }
                    doubleBondCount++;
                    queryarombc++;
                } else if (t == SINGLE_OR_DOUBLE) {
                    if (ms != null) {
                        a.putProperty(ms, MARKER);
                    }
                    s_d_b++;
                }

            }
        }
        // Two aromatic bonds without ANY or single-or-double bonds: an uncharged nitrogen with one
        // implicit hydrogen or one single bond, or an anion, gives two electrons like pyrrole,
        // otherwise one; with ANY or single-or-double bonds it falls through to the general rules.
        if (a.getAtno() == 7)/*N*/ {
            if (arombc == 2) {
                if ((anyB == 0) && (s_d_b == 0)) {
                    if ((queryarombc == 0)
                            && ((a.getCharge() == 0) && ((a.getImplicitHcount() == 1) || (singleBondCount == 1))
                            || (a.getCharge() == -1))) {
                        return ATOM_ADDING_2_ELECTRONS;
                    } else if (singleOrAromBondCount == 1) {
                        return ATOM_ADDING_2_ELECTRONS;
                    }
                    return 1;
                }
            } else if (arombc == 3) {
                // Three aromatic bonds: neutral gives two, a cation one, other charges aliphatic.
                int charge = a.getCharge();
                if (charge == 0) {
                    return ATOM_ADDING_2_ELECTRONS;
                } else if (charge == 1) {
                    return 1;
                } else {
                    return DL_ALIPHATIC;
                }
            } else if (doubleBondCount == 0) {
                // No double bond: an odd ring with query aromatic bonds gives two, an aromatic
                // bond with fewer than three bonds gives AMBIGUOUS_N_WITH_AROMBOND, an ANY bond
                // gives AMBIGUOUS_N, and otherwise the general rules apply.
                int rs = s.cardinality() % 2;
                if ((queryarombc > 0) && (rs == 1)) {
                    return ATOM_ADDING_2_ELECTRONS;
                } else if (arombc > 0 && bc < 3) {
                    return AMBIGUOUS_N_WITH_AROMBOND;
                } else if (anyB > 0 && bc < 4) {
                    return AMBIGUOUS_N;
                }
            } else if (doubleBondCount == 1) {
                if (queryarombc > 0) {
                    return AMBIGUOUS_N;
                }
            }
        }

        // A double bond inside the ring gives one electron, or ATOM_W_D_A_BOND when query aromatic
        // bonds are present; an exocyclic one is judged by radical state, element, charge and
        // partner.
        if (doubleBondCount == 1) {
            if (exocyclicDoubleBondCount != 1) {
                return (queryarombc > 0) ? ATOM_W_D_A_BOND : 1;
            } else if (a.getRadicalValue() != AtomProperty.Radical.NO_RADICAL) {
                return DL_ALIPHATIC;
            } else {
                int charge = a.getCharge();
                if (atno == 7 || atno == 15) {
                    if (charge != 1) {
                        return DL_ALIPHATIC;
                    }
                    return 1;
                } else if (charge == 0) {
                    MolAtom ext = m.getAtom(idxes[1]);
                    int extAtno = ext.getAtno();
                    if (atno == 16) {
                        if (extAtno == 8) {
                            return ATOM_ADDING_2_ELECTRONS;
                        }
                        return DL_ALIPHATIC;
                    } else if (atno == 6) {
                        // A Markush-type or ambiguous partner is tagged with ms and makes the
                        // carbon ambiguous.
                        if ((aromElementsMarkushExt(ext)) || (isAmbiguousAtomType(extAtno, ext))) {
                            if (ms != null) {
                                ext.putProperty(ms, MARKER);
                            }
                            return MARKUSH_AMBIGUOUS;
                        } else {
                            if (extAtno == 6) {
                                return 1;
                            }
                            return ATOM_ADDING_0_ELECTRON;
                        }
                    } else if (isAmbiguousAtomType(atno, a)) {
                        return MARKUSH_AMBIGUOUS;
                    }
                    return DL_ALIPHATIC;
                }
            }
        } else if (doubleBondCount == 0) {
            // Two or more aromatic bonds are refined by twoAromBondConnection, whose two-electron
            // and zero-electron results become the AROMATOM codes; otherwise the first matching
            // bond kind in this order picks the code, and plain single bonds give NOT_CALCULATED.
            if (arombc > 1) {
                int plusze = twoAromBondConnection(a, m, ringBondSet);
                if (plusze == ATOM_ADDING_2_ELECTRONS) {
                    return AROMATOM_ADDING_2_ELECTRONS;
                } else if (plusze == ATOM_ADDING_0_ELECTRON) {
                    return AROMATOM_ADDING_0_ELECTRON;
                }
                return ATOM_W_AROMBOND;
            } else if (arombc > 0) {
                return ATOM_W_AROMBOND;
            } else if (s_d_b > 0) {
                return ATOM_W_S_D_BOND;
            } else if (queryarombc > 0) {
                return ATOM_W_S_A_BOND;
            } else if (anyB > 0) {
                return ATOM_W_ANYBOND;
            } else {
                return NOT_CALCULATED;
            }
        } else if (doubleBondCount > 1) {
            // Several double bonds are allowed when at most one is exocyclic and at most one is
            // not; e.g. one ring and one exocyclic double bond gives one electron.
            if (exocyclicDoubleBondCount <= 1 && doubleBondCount - exocyclicDoubleBondCount <= 1) {
                return 1;
            }
            return DL_ALIPHATIC;
        }
        return DL_UNKNOWN;
    }

    private static boolean isAmbiguousAtomType(int extAtno, MolAtom ext) {
        // True for atno 128, 131 or 129, or for atno 136 whose alias string is AH.
        return extAtno == 128
                || extAtno == 131
                || extAtno == 129
                || (extAtno == 136 && ext.getAliasstr() != null && ext.getAliasstr().equals("AH"));
    }

    private static boolean isBondInRing(MolAtom a, int idx, BitSet s, MolBond b, MoleculeGraph m) {
        // True when both ends of b are in the ring set s; idx is the index of a.
        int i2 = m.indexOf(b.getOtherAtom(a));
        return (s.get(idx) && s.get(i2));
    }

    /**
     * Electron donation of an atom with an exocyclic double bond.
     *
     * @param atom the atom
     * @param ext  the exocyclic atom
     * @param ms   the ambiguous key
     * @return Daylight electron donation of the atom
     * @see #sp2
     */
    static int exocyclicDoubleBondCheck(MolAtom atom, MolAtom ext, String ms) {
        // Donation of an atom with an exocyclic double bond to ext: radicals are aliphatic,
        // nitrogen and phosphorus need charge +1 and give one, neutral sulfur gives two toward
        // oxygen and is aliphatic otherwise, with ms set a Markush-type or atno-128 partner is
        // tagged and gives MARKUSH_AMBIGUOUS, a neutral atom toward carbon gives one, and the rest
        // give 0.
        int e = 0;
        int atno = atom.getAtno();
        int charge = atom.getCharge();
        if (atom.getRadicalValue() != AtomProperty.Radical.NO_RADICAL) {
            return DL_ALIPHATIC;
        }
        if (atno == 7 || atno == 15) {
            if (charge != 1) {
                return DL_ALIPHATIC;
            }
            e++;
        } else {
            if (charge == 0) {
                int extAtno = ext.getAtno();
                if (atno == 16) {
                    if (ext.getAtno() == 8) {
                        return ATOM_ADDING_2_ELECTRONS;
                    }
                    return DL_ALIPHATIC;
                } else if (ms != null && (aromElementsMarkushExt(ext) || extAtno == 128)) {
                    ext.putProperty(ms, MARKER);
                    return MARKUSH_AMBIGUOUS;
                } else if (ext.getAtno() == 6) {
                    e++;
                }
            }
        }
        return e;
    }



    /**
     * Donation of an atom whose ring bonds are single: the ELECTRONS lone pair for a non-positive
     * atom of real valence below 4, two for a carbon anion, a zero-electron marker for a carbon
     * cation, aliphatic for a neutral carbon; with ambig5 any two-electron donor becomes
     * AMBIGUOUS_FIVEM_RA.
     */
    static ElectronDonation electronsWithoutDoubleBond(MolAtom a, MoleculeGraph mol, String ms, boolean ambig5) {
        int e = 0;
        int atno = a.getAtno();
        // In ambig5 mode atoms of atno 131, 132 or 129, and pseudo atoms AH or QH, are ambiguous
        // at once.
        if (ambig5 && (atno == 131 || atno == 132 || atno == 129 || ambig5AdditionalAtom(a))) {
            return new ElectronDonation(AMBIGUOUS_FIVEM_RA, false);
        }
        int charge = a.getCharge();
        int c = 1;
        int[] list = null;
        if (atno == 128) {
            list = a.getList();
            c = list.length;
        }
        boolean isAmbiguous = false;
        for (int k = 0; k < c; k++) {
            atno = (list != null ? list[k] : atno);
            // Outside ambig5, sulfur or selenium with more than two bonds in mol cannot donate a
            // lone pair.
            if (!ambig5 && (atno == 16 || atno == 34) && getRealEdgeCount(a, mol) > 2) {
                return new ElectronDonation(DL_ALIPHATIC, false);
            }

            if ((charge <= 0) && (getRealValence(a, mol) < 4) && atno < 139) {
                if (k == 0) {
                    e = ELECTRONS[atno];
                    // Ambiguous atom types are assumed to donate two when none of the atom's bonds
                    // is double, and the result is flagged ambiguous.
                    boolean atomHasDoubleBond = a.bonds().stream().anyMatch(b -> b.getBondType() == BondType.DOUBLE);
                    if ((isAmbiguousAtomType(atno, a)) && !atomHasDoubleBond) {
                        e = ATOM_ADDING_2_ELECTRONS;
                        isAmbiguous = true;
                    }
                    if (ambig5 && e == ATOM_ADDING_2_ELECTRONS) {
                        return new ElectronDonation(AMBIGUOUS_FIVEM_RA, false);
                    }
                } else {
                    // further atom list elements must donate the same number of electrons
                    // as the first one, otherwise the atom is ambiguous
                    if (ambig5) {
                        e = ELECTRONS[atno];
                        if (e == ATOM_ADDING_2_ELECTRONS) {
                            return new ElectronDonation(AMBIGUOUS_FIVEM_RA, false);
                        }
                    } else if (e != ELECTRONS[atno]) {
                        // A later element whose donation differs from the first gives an ambiguous
                        // two without a key ms, or tags the atom and gives MARKUSH_AMBIGUOUS with
                        // one.
                        if (ms == null) {
                            return new ElectronDonation(ATOM_ADDING_2_ELECTRONS, true);
                        }
                        a.putProperty(ms, MARKER);
                        return new ElectronDonation(MARKUSH_AMBIGUOUS, false);
                    }
                }
            }

            // The carbon rules apply only to atoms that are not lists.
            if ((c == 1) && (atno == 6)) {
                if (charge == -1) {
                    return new ElectronDonation(ATOM_ADDING_2_ELECTRONS, false);
                } else if (charge == 1) {
                    return new ElectronDonation(ATOM_ADDING_0_ELECTRON, false);
                } else {
                    return new ElectronDonation(DL_ALIPHATIC, false);
                }
            }
        }
        // e stays 0 for elements without a lone pair and for positive or high-valence atoms, and
        // electronsAddednew turns that 0 into DL_ALIPHATIC.
        return new ElectronDonation(e, isAmbiguous);
    }

    /**
     * Donation of an atom with at least two aromatic bonds and no double bond. Example: a
     * pyridine-type nitrogen with two bonds and no implicit hydrogen has 2 + 0 != 3 and gives one.
     */
    static int twoAromBondConnection(MolAtom a, MoleculeGraph mol, BitSet ringBondSet) {
        int e = 1;
        int atno = a.getAtno();
        int charge = a.getCharge();
        // Starting value: one for sulfur or selenium with more than two bonds, for any cation or
        // for real valence above 3, else the ELECTRONS lone pair.
        if (((atno == 16 || atno == 34) && getRealEdgeCount(a, mol) > 2) || charge > 0 || getRealValence(a, mol) > 3) {
            e = 1;
        } else if (atno < 139) {
            e = ELECTRONS[atno];
        }
        int bc = a.getBondCount();
        // Neutral or positive nitrogen and phosphorus without exactly three substituents counting
        // hydrogens give one; a nitrogen anion with three bonds gives two.
        if (((atno == 7 || atno == 15) && charge >= 0)
                && (bc + a.getImplicitHcount() != 3)) {
            e = 1;
        } else if ((atno == 7 && charge == -1)
                && (bc == 3)) {
            e = ATOM_ADDING_2_ELECTRONS;
        } else {
            // A carbon anion gives two, and a cation the zero-electron marker, when it has one
            // implicit hydrogen or three bonds; otherwise either gives one.
            if (atno == 6) {
                if (charge == -1) {
                    if (a.getImplicitHcount() == 1 || bc == 3) {
                        return ATOM_ADDING_2_ELECTRONS;
                    }
                    return 1;
                } else if (charge == 1) {
                    if (a.getImplicitHcount() == 1 || bc == 3) {
                        return ATOM_ADDING_0_ELECTRON;
                    }
                    return 1;
                }
            }
            // dbb[2] holds the index of the exocyclic double-bond partner or -1; with a partner,
            // exocyclicDoubleBondCheck decides and its 0 becomes the zero-electron marker.
            int[] dbb = new int[3];
            hasDoubleBond(dbb, a, mol, ringBondSet, null);
            int id = dbb[2];
            if (id == AMBIGUOUS_BOND) {
                return AMBIGUOUS_BOND;
            }
            MolAtom ext = (id >= 0) ? mol.getAtom(id) : null;
            // id = -1 if no exocyclic double bond found
            if (id >= 0) {
                e = exocyclicDoubleBondCheck(a, ext, null);
                e = (e == 0) ? ATOM_ADDING_0_ELECTRON : e;
            }
        }
        return e;
    }

    /**
     * Classifies the two ring bonds of a ring atom.
     *
     * @param x          index of ring atom under investigation
     * @param ring       ring atom indexes
     * @param mol        molecule
     * @param btab       bondtable
     * @return 0 if both ring bonds are single, 1 if one of them is double or aromatic and the other
     * is single or aromatic, 2 otherwise, NONAROMATIC_MARKER if a ring bond carries the NONAROMATIC
     * property.
     */
    static int doubleBondNumberInRing(int x, int[] ring, MoleculeGraph mol, BondTable btab) {
        // Classifies the two ring bonds of ring[x], found through btab. Examples: single and
        // double gives 1, aromatic and aromatic gives 1, single and single gives 0, double and
        // double or single and triple gives 2.
        MolBond b;
        int size = ring.length;
        int h = ring[x];
        int p = ring[(x + size - 1) % size];
        int n = ring[(x + 1) % size];
        b = mol.getBond(btab.getBondIndex(h, n));

        if (b.getProperty(Aromata.NONAROMATIC) != null) {
            return NONAROMATIC_MARKER;
        }

        int typen = b.getType();
        b = mol.getBond(btab.getBondIndex(h, p));

        if (b.getProperty(Aromata.NONAROMATIC) != null) {
            return NONAROMATIC_MARKER;
        }

        int typep = b.getType();
        if ((typep == MolBond.SINGLE) && (typen == MolBond.SINGLE)) {
            return 0;
        }

        if ((typen == MolBond.DOUBLE) || (typen == AROMBOND)) {
            if ((typep == MolBond.SINGLE) || (typep == AROMBOND)) {
                return 1;
            }
        }

        if ((typep == MolBond.DOUBLE) || (typep == AROMBOND)) {
            if ((typen == MolBond.SINGLE) || (typen == AROMBOND)) {
                return 1;
            }
        }
        return 2;
    }


    /**
     * @param ret receives [0] the double bond count (1 if only aromatic bonds), [1] the exocyclic
     *            double bond count, [2] the exocyclic ligand index or AMBIGUOUS_BOND
     * @param a atom to calculate
     * @param m molecule, where only the bond between atom and its ligand is calculated, which are
     *          the members of
     * @return ret[0]
     */
    static int hasDoubleBond(int[] ret, MolAtom a, MoleculeGraph m, BitSet ringBondSet, String ms) {
        // Counts the atom's bonds in m: double bonds, and among them those outside ringBondSet,
        // whose last partner index goes to ret[2]; aromatic bonds count as one double bond only
        // when no real double bond exists. With a key ms, a DOUBLE_OR_AROMATIC bond tags both
        // atoms and returns AMBIGUOUS_BOND at once.
        MolBond b;
        int t, dbbc = 0, e = 0, edgeCount, el = -1, bidx;
        boolean arombond = false;
        for (int i = 0, edgeCount1 = edgeCount = a.getBondCount(); i < edgeCount1; i++) {
            b = a.getBond(i);
            if (m.contains(b)) {
                t = b.getType();
                if (t == MolBond.DOUBLE) {
                    dbbc++;
                    bidx = m.indexOf(b);
                    if (!(ringBondSet.get(bidx))) {
                        e++;
                        el = m.indexOf(a.getLigand(i));
                    }
                } else if ((t == AROMBOND) || (ms == null) && (t == DOUBLE_OR_AROMATIC)) {
                    arombond = true;
                } else if ((ms != null) && (t == DOUBLE_OR_AROMATIC)) {
                    ret[0] = 1;
                    ret[1] = 0;
                    ret[2] = AMBIGUOUS_BOND;
                    a.putProperty(ms, MARKER);
                    a.getLigand(i).putProperty(ms, MARKER);
                    return 1;
                }
            }
        }
        ret[0] = ((dbbc == 0) && arombond) ? 1 : dbbc;
        ret[1] = e;
        ret[2] = el;
        return ret[0];
    }

    /**
     * @param a atom to calculate
     * @param m molecule, where only the bond between atom and its ligand is calculated, which are
     *          the members of
     * @return the number of double and double-or-aromatic bonds of the atom
     */
    static int doubleBond(MolAtom a, MoleculeGraph m) {
        // isCxnAromatic uses a result above 1 to reject an atom whose ring bonds are both single.
        MolBond b;
        int t, s = 0;
        int edgeCount = a.getBondCount();
        for (int i = 0; i < edgeCount; i++) {
            b = a.getBond(i);
            if (m.contains(b)) {
                t = b.getType();
                if (t == MolBond.DOUBLE || t == DOUBLE_OR_AROMATIC) {
                    s++;
                }
            }
        }
        return s;
    }

    /**
     * Rings of length 5 with 4 aromatic bonds and exactly 1 single bond are aromatic.
     */
    static boolean isAzuleneRing(int[] ring, MoleculeGraph mol, BondTable btab) {
        MolBond b;
        int size = ring.length;
        if (size != 5) {
            return false;
        }

        int x = 0;
        for (int i = 0; i < size; i++) {
            int h = ring[i];
            int n = ring[(i + 1) % size];
            b = mol.getBond(btab.getBondIndex(h, n));
            if (b.getType() == MolBond.SINGLE) {
                x++;
            } else if (b.getType() != AROMBOND) {
                return false;
            }
        }
        return x == 1;
    }

    static boolean hasOnlyAromBonds(int[] ring, MoleculeGraph mol, BondTable btab) {
        // True when every ring bond, including the closing one, is AROMBOND.
        MolBond b;
        int size = ring.length;
        for (int i = 0; i < size; i++) {
            int h = ring[i];
            int n = ring[(i + 1) % size];
            b = mol.getBond(btab.getBondIndex(h, n));
            if (b.getType() != AROMBOND) {
                return false;
            }
        }
        return true;
    }

    static int getRealEdgeCount(MolAtom a, MoleculeGraph m) {
        // For a SelectionMolecule only bonds contained in m are counted; other graphs give the
        // atom's full bond count.
        int n = 0;
        MolBond e;
        if (m instanceof SelectionMolecule) {
            for (int i = 0, edgeCount = a.getBondCount(); i < edgeCount; i++) {
                e = a.getBond(i);
                if (m.contains(e)) {
                    n++;
                }
            }
        } else {
            n = a.getBondCount();
        }
        return n;
    }

    /**
     * Return real valence of atom.
     */
    static int getRealValence(MolAtom a, MoleculeGraph m) {
        // For a SelectionMolecule bond orders are summed in half units, single 2, double 4,
        // aromatic 3, other types 0, and halved; e.g. two aromatic bonds and one single bond give
        // (3 + 3 + 2) / 2 = 4. Other graphs use getValence.
        int n = 0, t;
        MolBond b;
        if (m instanceof SelectionMolecule) {
            for (int i = 0, edgeCount = a.getBondCount(); i < edgeCount; i++) {
                b = a.getBond(i);
                if (m.contains(b)) {
                    t = b.getType();
                    n += ((t < 3) ? 2 * t : (t == AROMBOND ? 3 : 0));
                }
            }
            return n / 2;
        } else {
            return a.getValence();
        }
    }

    /**
     * Marks every bond of ring r aromatic, wrapping from the last atom to the first; bonds already
     * aromatic or query aromatic are kept.
     */
    static void setAromRing(MoleculeGraph m, int[] r, BondTable btab) {
        int rl = r.length;
        for (int i = 0; i < rl; i++) {
            int h = r[i];
            int n = (i == r.length - 1) ? r[0] : r[i + 1];
            int bIdx = btab.getBondIndex(h, n);
            setToAromatic(m.getBond(bIdx), false);
        }
    }

    /**
     * Single becomes SINGLE_OR_AROMATIC and double DOUBLE_OR_AROMATIC; other non-aromatic types
     * are written back unchanged, and aromatic kinds are skipped.
     */
    private static void setToQueryAromatic(MolBond bond) {
        int bondflag = bond.getFlags();
        int bt = bondflag & MolBond.TYPE_MASK;
        if (bt != AROMBOND && bt != SINGLE_OR_AROMATIC && bt != DOUBLE_OR_AROMATIC) {
            bondflag &= ~MolBond.TYPE_MASK;
            if (bt == MolBond.SINGLE) {
                bt = SINGLE_OR_AROMATIC;
            } else if (bt == MolBond.DOUBLE) {
                bt = DOUBLE_OR_AROMATIC;
            }
            bond.setFlags(bondflag | bt);
        }
    }

    /**
     * With ambig5 the bond is forced to AROMBOND even if it already had a query aromatic type.
     */
    private static void setToAromatic(MolBond bond, boolean ambig5) {
        int bondflag = bond.getFlags();
        int bt = bondflag & MolBond.TYPE_MASK;
        if (ambig5 || bt != AROMBOND && bt != SINGLE_OR_AROMATIC && bt != DOUBLE_OR_AROMATIC) {
            setToAromatic(bond);
        }
    }

    /**
     * Clears the bits in 0x01CF before setting AROMBOND; a bond already aromatic keeps all its
     * flags.
     */
    private static void setToAromatic(MolBond bond) {
        int bondflag = bond.getFlags();
        if ((bondflag & MolBond.TYPE_MASK) != AROMBOND) {
            bondflag &= ~0x01CF;
            bond.setFlags(bondflag | AROMBOND);
        }
    }

    /**
     * Writes the verdicts for SSSR rings; only DL_AROMATIC and DL_AMBIGUOUS rings are touched.
     * Their bond indices go into aromBondSet when calcRingAtomIdxes is set, and with setbonds
     * aromatic rings get AROMBOND while ambiguous rings get query aromatic types if
     * setQueryAromaticBonds allows, else keep their types.
     */
    static void setAromRing(int[] aromVal, MoleculeGraph m, int[][] ringAtomIndices, BondTable btab, boolean setbonds, boolean calcRingAtomIdxes, BitSet aromBondSet, boolean setQueryAromaticBonds) {
        int ringCount = ringAtomIndices.length;
        for (int ringIdx = 0; ringIdx < ringCount; ringIdx++) {
            int arom = aromVal[ringIdx];
            if (arom != DL_AROMATIC && arom != DL_AMBIGUOUS) {
                continue;
            }

            int[] atomIndices = ringAtomIndices[ringIdx];
            int atomCount = atomIndices.length;
            if (logger.isLoggable(Level.TRACE)) {
                logger.log(Level.TRACE, "GENERAL aromatic " + toString(atomIndices));
            }
            for (int i = 0; i < atomCount; i++) {
                int current = atomIndices[i];
                int next = (i == atomIndices.length - 1) ? atomIndices[0] : atomIndices[i + 1];
                int bondIndex = btab.getBondIndex(current, next);
                if (calcRingAtomIdxes) {
                    aromBondSet.set(bondIndex);
                }
                if (setbonds) {
                    if (arom == DL_AMBIGUOUS) {
                        if (setQueryAromaticBonds) {
                            setToQueryAromatic(m.getBond(bondIndex));
                        }
                    } else {
                        setToAromatic(m.getBond(bondIndex));
                    }
                }
            }
        }
    }

    /**
     * Clears the query aromaticity flag of each ring atom once the ring is plainly aromatic.
     */
    static void setAromAtoms(MoleculeGraph m, int[] r) {
        MolAtom a;
        for (int j : r) {
            a = m.getAtom(j);
            a.setQueryAromaticity(0);
        }
    }

    /**
     * Checks whether the atom may be an sp2 aromatic ring atom.
     *
     * @param a atom
     * @return true if the atom may be aromatic
     */
    static boolean sp2(MolAtom a) {
        // Rejects atoms with more than three bonds, DO_NOT_AROMATIZE atoms, nitrogen or phosphorus
        // above valence 5, sulfur or selenium with twicesumbonds of 8 or more, carbon with four or
        // more substituents counting implicit hydrogens (a ring CH2 has 2 + 2), and pseudo atoms
        // whose alias starts with M or X.
        int atno;
        int bc = a.getBondCount();
        if (bc > 3) {
            return false;
        }

        if (a.containsPropertyKey(DO_NOT_AROMATIZE)) {
            return false;
        }
        atno = a.getAtno();
        if ((atno == 15 || atno == 7) && (a.getValence() > 5)) {
            return false;
        } else if ((atno == 16 || atno == 34) && (a.twicesumbonds(true, false) >= 8)) {
            return false;
        } else if (atno == 6) {
            return (bc + a.getImplicitHcount()) < 4;
        } else if (a.isPseudo()) {
            String str = a.getAliasstr();
            if (str != null && (str.startsWith("M") || str.startsWith("X"))) {
                return false;
            }
        }
        return true;
    }

    private static Sgroup getSmallestRepeatingUnitSgroupForAtom(MolAtom a) {
        // Only atoms whose parent is a Molecule are looked up; among the smallest Sgroups
        // containing the atom, findAny returns one RepeatingUnitSgroup or null.
        MoleculeGraph g = a.getParent();
        if (!(g instanceof Molecule)) {
            return null;
        }
        Molecule m = (Molecule) g;
        Set<Sgroup> sgs = m.findSmallestSgroupsContaining(a);
        return sgs.stream().filter(s -> s instanceof RepeatingUnitSgroup).findAny().orElse(null);
    }

    /**
     * Determine whether an atom is a Daylight aromatic atom.
     */
    static boolean isDaylightAromaticAtom(int atno) {
        // True for elements in the aromatic SMILES subset and for atno 128, 129, 132 and 136.
        return MolAtom.isAromaticSMILESSubset(atno) || atno == 128 || atno == 129 || atno == 132 || atno == 136;
    }

    /**
     * Return if atom is not-aromatic ambiguous pseudo atom in 5M ring (like AH, QH).
     */
    static boolean ambig5AdditionalAtom(MolAtom a) {
        if (a.isPseudo()) {
            String s = a.getAliasstr();
            return "AH".equals(s) || "QH".equals(s);
        }
        return false;
    }

    /**
     * Removes coordinative bonds from a copy of the molecule. The parameter molecule is not affected.
     *
     * @param m input molecule
     * @return copy without coordinate bonds
     */
    static MoleculeGraph removeCoordinativeBonds(MoleculeGraph m) {
        // Bonds are removed from the last index down so that removal does not shift bonds not yet
        // visited; transferInfo later pairs bonds by the order of the non-coordinate ones.
        MoleculeGraph mol = m.clone();
        for (int i = mol.getBondCount() - 1; i >= 0; i--) {
            MolBond b = mol.getBond(i);
            if (b.isCoordinate()) {
                mol.removeBond(b);
            }
        }
        return mol;
    }

    static void resetToOriginal(int[] bondData, MoleculeGraph mol) {
        // Only the type bits are replaced, bond by bond index, so bondData must come from the same
        // graph with the same bond order.
        int bl = bondData.length;
        for (int i = 0; i < bl; i++) {
            MolBond b = mol.getBond(i);
            b.setFlags(bondData[i], MolBond.TYPE_MASK);
        }
    }

    static boolean isEmpty(BitSet s) {
        // A null set counts as empty, which covers the null returned by
        // daylightAromatizationWithBitSet.
        return s == null || s.isEmpty();
    }

    static void separateAromNonaromRings(int[][] rings, ArrayList<int[]> aromRing, ArrayList<int[]> nonAromRing, BitSet s, BondTable btab) {
        boolean aromatic;
        if (logger.isLoggable(Level.DEBUG)) {
        }
        // A ring goes to aromRing only if every bond, including the closing one, is set in s.
        for (int[] ring : rings) {
            aromatic = true;
            int rl = ring.length;
            for (int j = 0; j < rl; j++) {
                int bidx = btab.getBondIndex(ring[j], ring[(j + 1) % rl]);
                if (!s.get(bidx)) {
                    aromatic = false;
                    break;
                }
            }
            if (logger.isLoggable(Level.TRACE)) {
            }
            if (aromatic) {
                aromRing.add(ring);
            } else {
                nonAromRing.add(ring);
            }
        }
    }

    /**
     * Marks the SSSRs set in s as DL_AROMATIC.
     *
     * @param aromVal   int
     */
    static void setSSSRtoAromatic(BitSet s, int[] aromVal, int[] conv) {
        // Bits of s are candidate indices; conv turns each into its SSSR index.
        for (int i = s.nextSetBit(0); i >= 0; i = s.nextSetBit(i + 1)) {
            aromVal[conv[i]] = DL_AROMATIC;
        }
    }

    /**
     * Marks the SSSRs set in s as DL_AMBIGUOUS.
     *
     * @param aromVal   int
     */
    static void setSSSRtoAmbiguous(BitSet s, int[] aromVal, int[] conv) {
        for (int i = s.nextSetBit(0); i >= 0; i = s.nextSetBit(i + 1)) {
            aromVal[conv[i]] = DL_AMBIGUOUS;
        }
    }

    /**
     * Checks whether the atom is a link node.
     *
     * @param a the atom
     * @return true if the atom is a link node
     */
    static boolean aromElementsMarkushExt(MolAtom a) {
        // True for link nodes and for atno 134.
        if (a.isLinkNode()) {
            return true;
        }
        return a.getAtno() == 134;
    }

    /**
     * Copies AROMBOND types from the coordinate-free copy back to the original: n walks the copy's
     * bonds while the original's coordinate bonds are skipped. Example: original bonds [A,
     * coordinate, B] pair with copy bonds [A', B'], so B takes the type of B'. Only aromatic types
     * are copied, and the STEREO2_MASK bits are cleared on them.
     */
    static void transferInfo(MoleculeGraph from, MoleculeGraph to) {
        int t;
        int n = 0;
        for (int i = 0; i < to.getBondCount(); i++) {
            MolBond b = to.getBond(i);
            if (!b.isCoordinate()) {
                MolBond origbond = from.getBond(n);
                t = origbond.getType();
                if (t == AROMBOND) {
                    int flags = b.getFlags();
                    flags &= ~MolBond.TYPE_MASK;
                    flags |= (t & MolBond.TYPE_MASK);
                    flags &= ~MolBond.STEREO2_MASK;
                    b.setFlags(flags);
                }
                n++;
            }
        }
    }

    /**
     * Turns ANY, DOUBLE_OR_AROMATIC and SINGLE_OR_AROMATIC ring bonds into AROMBOND for the
     * calculation and returns whether any did. For a single-or-aromatic bond, its first atom gets
     * one implicit hydrogen when it is nitrogen or phosphorus with two bonds and none.
     */
    static boolean replaceBonds(int[] r, MoleculeGraph m, BondTable btab) {
        int rl = r.length;
        boolean queryMolecule = false;
        for (int i = 0; i < rl; i++) {
            int idx = r[i];
            MolBond bond = m.getBond(btab.getBondIndex(idx, r[(i + 1) % rl]));
            int t = bond.getType();
            if (t == ANYBOND || t == DOUBLE_OR_AROMATIC) {
                // arombond is only needed for the calculation
                bond.setFlags(AROMBOND, MolBond.TYPE_MASK);
                queryMolecule = true;
            } else if (t == SINGLE_OR_AROMATIC) {
                MolAtom a = m.getAtom(idx);
                int atno = a.getAtno();
                boolean addH = (atno == 7 || atno == 15) && a.getBondCount() == 2 && a.getImplicitHcount() == 0;

                bond.setFlags(AROMBOND, MolBond.TYPE_MASK);

                if (addH) {
                    a.setImplicitHcount(1);
                }
                queryMolecule = true;
            }
        }
        return queryMolecule;
    }

    /**
     * Restores the query bond types of the aromatic rings whose query bonds were changed.
     *
     * @param m     mol
     * @param rings ArrayList of rings to change
     * @param t     original types of the bonds
     */
    static void setQueryAromaticBonds(MoleculeGraph m, ArrayList<int[]> rings, int[] t) {
        BondTable btab = m.getBondTable();
        for (int[] ring : rings) {
            setQueryAromaticBonds(m, ring, t, btab);
        }
    }


    /**
     * Acts only if some ring bond that was originally a query type no longer has it. Then each
     * ring bond takes a query type from its original type, ANY staying ANY, single or
     * single-or-aromatic becoming SINGLE_OR_AROMATIC and double or double-or-aromatic becoming
     * DOUBLE_OR_AROMATIC; other bonds stay as found, and atoms on changed bonds get a valence
     * check.
     */
    static void setQueryAromaticBonds(MoleculeGraph m, int[] r, int[] t, BondTable btab) {
        int t_orig;
        int t_act;
        boolean changeBonds = false;
        int rl = r.length;
        for (int j = 0; j < rl; j++) {
            int idx_next = (j + 1) % rl;
            int bidx = btab.getBondIndex(r[j], r[idx_next]);
            t_orig = t[bidx];
            t_act = m.getBond(bidx).getType();
            if (t_orig == ANYBOND || t_orig == SINGLE_OR_AROMATIC || t_orig == DOUBLE_OR_AROMATIC) {
                if (t_act != t_orig) {
                    changeBonds = true;
                }
            }
        }
        if (changeBonds) {
            boolean[] modifiedAtoms = new boolean[m.getAtomCount()];
            for (int j = 0; j < rl; j++) {
                int idx_next = (j + 1) % rl;
                int bidx = btab.getBondIndex(r[j], r[idx_next]);
                MolBond b = m.getBond(bidx);
                switch (t[bidx]) {
                    case ANYBOND:
                        b.setFlags(ANYBOND, MolBond.TYPE_MASK);
                        modifiedAtoms[r[j]] = true;
                        modifiedAtoms[r[idx_next]] = true;
                        break;
                    case MolBond.SINGLE:
                    case SINGLE_OR_AROMATIC:
                        b.setFlags(SINGLE_OR_AROMATIC, MolBond.TYPE_MASK);
                        modifiedAtoms[r[j]] = true;
                        modifiedAtoms[r[idx_next]] = true;
                        break;
                    case MolBond.DOUBLE:
                    case DOUBLE_OR_AROMATIC:
                        b.setFlags(DOUBLE_OR_AROMATIC, MolBond.TYPE_MASK);
                        modifiedAtoms[r[j]] = true;
                        modifiedAtoms[r[idx_next]] = true;
                        break;
                    default:
                        break;
                }
            }
            for (int i = 0; i < modifiedAtoms.length; i++) {
                if (modifiedAtoms[i]) {
                    m.getAtom(i).valenceCheck();
                }
            }
        }
    }

    /**
     * Restores the orginal bond types after aromaticity calculations
     *
     * @param m     mol
     * @param r     int[] ring
     * @param t     int[] orig bond types
     * @param btab  the bondTable
     */
    static void resetChangedBonds(MoleculeGraph m, int[] r, int[] t, BondTable btab) {
        // Acts only when some originally query-typed ring bond has changed, and then restores just
        // those query types; other bonds keep their current types.
        int t_orig;
        int t_act;
        boolean changeBonds = false;
        int rl = r.length;
        for (int j = 0; j < rl; j++) {
            int idx_next = (j + 1) % rl;
            int bidx = btab.getBondIndex(r[j], r[idx_next]);
            t_orig = t[bidx];
            t_act = m.getBond(bidx).getType();
            if (t_orig == ANYBOND || t_orig == SINGLE_OR_AROMATIC || t_orig == DOUBLE_OR_AROMATIC) {
                if (t_act != t_orig) {
                    changeBonds = true;
                }
            }
        }
        if (changeBonds) {
            for (int j = 0; j < rl; j++) {
                int idx_next = (j + 1) % rl;
                int bidx = btab.getBondIndex(r[j], r[idx_next]);
                MolBond b = m.getBond(bidx);
                int type = t[bidx];
                if ((type == ANYBOND) || (type == SINGLE_OR_AROMATIC) || (type == DOUBLE_OR_AROMATIC)) {
                    b.setFlags(type, MolBond.TYPE_MASK);
                }
            }
        }
    }

    static String toString(int[] r) {
        // Space-separated indices for log messages.
        StringBuilder s = new StringBuilder();
        for (int elem : r) {
            s.append(elem).append(" ");
        }
        return s.toString();
    }

    private static void logEDonation(int i, int e) {
        // Turns a donation code into a label for trace logging, falling back to the raw number.
        logger.log(Level.TRACE,
                " atom " + i + " " +
                        (e == DL_ALIPHATIC ? "DL_ALIPHATIC" :
                                (e == DL_UNKNOWN
                                        ? "DL+UNKNOWN" :
                                        (e == QUERYAROMATOM
                                                ? "QUERYAROMATOM" :
                                                (e == MARKUSH_AMBIGUOUS
                                                        ? "AMBIGUOUS_ATOM" :
                                                        (e == AMBIGUOUS_BOND
                                                                ? "AMBIGUOUS_BOND" :
                                                                (e == ATOM_ADDING_0_ELECTRON
                                                                        ? "ATOM_ADDING_0_ELECTRONS" :
                                                                        (e == AROMATOM_ADDING_0_ELECTRON
                                                                                ? "AROMATOM_ADDING_0_ELECTRONS" :
                                                                                (e == AROMATOM_ADDING_2_ELECTRONS ?
                                                                                        "AROMATOM_ADDING_2_ELECTRONS" : "electrons " + e)))))))));
    }
}
