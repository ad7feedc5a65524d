package beldetia.core.calculations;

import beldetia.common.util.ArrayTools;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.PeriodicSystem;
import beldetia.struc.SelectionMolecule;
import beldetia.struc.StereoConstants;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A class for generating graph invariants. These invariants are different
 * numbers that are specific to a given atom in the molecule, and can be used
 * for providing an ordering for the atoms.
 * <p>
 * The resulting graph invariants array can be also used to atom mapping or
 * generating canonical SMILES.
 */
public final class GraphInvariants implements StereoConstants {
    private static final int[] MIN_MASSNO = new int[110];
    /**
     * Seeded with 2 so that the last-prime lookup in getPrimeNumbers always has an element.
     */
    private static final AtomicReference<long[]> primeNumbers0 = new AtomicReference<long[]>(new long[]{2});

    /** Calculates canonical SMILES */
    public static final int MASK_UNIQUE_SMILES = 0x01;
    /** Ignores explicit hydrogens */
    public static final int MASK_IGNORE_EXPLICIT_H = 0x02;
    /** Include atom mappings into consideration */
    public static final int MASK_INCLUDE_ATOM_MAPS = 0x04;
    /** Ignores stereo in rings */
    public static final int IGNORE_STEREO_IN_RINGS = 0x08;
    /** Ignores charges */
    public static final int IGNORE_CHARGE = 0x10;
    /** Ignores detailed bond types */
    public static final int IGNORE_BONDTYPE = 0x40;

    private int modeFlag = 0;
    private int[] stereo = null;

    /** No possible stereo atom */
    static final int NO_STEREO = 0;
    /** Parity stereo atom whose neighbours all have distinct ranks */
    static final int STEREO_PAR = 11;
    /** Double bond stereo atom whose neighbours all have distinct ranks */
    private static final int STEREO_DBS = 12;
    /** Parity stereo atom with neighbours of equal rank */
    static final int POSSIBLE_STEREO_PAR = 1;
    /** Double bond stereo atom with neighbours of equal rank */
    private static final int POSSIBLE_STEREO_DBS = 2;

    private int[] calculatedChirality = null;

    static {
        // Entry 0 is the fallback for atomic numbers past the table.
        MIN_MASSNO[0] = 0;
        for (int atno = 1; atno < MIN_MASSNO.length; atno++) {
            MIN_MASSNO[atno] = PeriodicSystem.getIsotope(atno, 0);
        }
    }

    private void init() {
        // The explicit-H, map, charge, bond-type and ring-stereo bits and the chirality cache are
        // reset. The unique bit from an earlier call stays set.
        modeFlag &= ~MASK_IGNORE_EXPLICIT_H;
        modeFlag &= ~MASK_INCLUDE_ATOM_MAPS;
        modeFlag &= ~(IGNORE_CHARGE | IGNORE_BONDTYPE | IGNORE_STEREO_IN_RINGS);
        calculatedChirality = null;
    }

    /**
     * Calculates graph invariants for the molecule. Explicit hydrogens are
     * included and atom mappings are not considered. The user may later want
     * to remove ranks for all hydrogen atoms (for removing the selectable
     * ability).
     *
     * @param mol molecule to calculate graph invariants
     * @param ranks ranks array to be filled
     * @return number of different ranks
     */
    public int calculate(MoleculeGraph mol, final int[] ranks) {
        init();
        long[] flags = makeInitial(mol);
        return makeRanks(mol.getCtab(), flags, ranks, isNoHydro());
    }

    /**
     * Calculates graph invariants for the molecule. This method reads the most
     * commonly used modes from the <code>options</code> parameter. The user may
     * later want to remove ranks for all hydrogen atoms (for removing the
     * selectable ability).
     *
     * @param mol molecule to calculate graph invariants
     * @param ranks ranks array to be filled
     * @param options modes for generating grinv
     * @return number of different ranks
     */
    public int calculate(final MoleculeGraph mol, final int[] ranks, final int options) {
        init();
        if ((options & IGNORE_STEREO_IN_RINGS) != 0) {
            modeFlag |= IGNORE_STEREO_IN_RINGS;
        }
        if ((options & IGNORE_CHARGE) != 0) {
            modeFlag |= IGNORE_CHARGE;
        }
        if ((options & IGNORE_BONDTYPE) != 0) {
            modeFlag |= IGNORE_BONDTYPE;
        }
        // Public option bits map onto different internal bits: MASK_UNIQUE_SMILES turns on
        // explicit-H ignoring, MASK_INCLUDE_ATOM_MAPS turns on unique mode, and 0x20 turns on map
        // inclusion.
        if ((options & MASK_UNIQUE_SMILES) != 0) {
            modeFlag |= MASK_IGNORE_EXPLICIT_H;
        }
        // This path returns before the map options are read, so those options have no effect
        // alongside MASK_IGNORE_EXPLICIT_H.
        if ((options & MASK_IGNORE_EXPLICIT_H) != 0) {
            return makeStereoRanks(ranks, mol);
        }

        if ((options & MASK_INCLUDE_ATOM_MAPS) != 0) {
            modeFlag |= MASK_UNIQUE_SMILES;
        }
        if ((options & 0x20) != 0) {
            modeFlag |= MASK_INCLUDE_ATOM_MAPS;
        }
        long[] flags = makeInitial(mol, isUniqueNeeded(), isNoHydro());
        return makeRanks(mol.getCtab(), flags, ranks, isNoHydro());
    }

    /**
     * Calculates graph invariants for the molecule. This variant of the
     * method ignores the stereo canonization options.
     *
     * @param mol molecule to calculate graph invariants
     * @param ranks ranks array to be filled
     * @param uniqueFlag if true, generates a unique SMILES based sorting for
     * the atoms
     * @return number of different ranks
     */
    public int calculate(final MoleculeGraph mol, final int[] ranks, boolean uniqueFlag) {
        init();
        if (uniqueFlag) {
            modeFlag |= MASK_UNIQUE_SMILES;
        } else {
            modeFlag &= ~MASK_UNIQUE_SMILES;
        }
        long[] flags = makeInitial(mol, isUniqueNeeded(), isNoHydro());
        return makeRanks(mol.getCtab(), flags, ranks, isNoHydro());
    }

    /**
     * Alternates stereo adjustment and re-ranking while the rank count keeps changing and two
     * stereo candidates still share a rank.
     */
    private Integer makeStereoRanks(final int[] ranks, final MoleculeGraph mol) {
        long[] flags = makeInitial(mol);
        if ((modeFlag & IGNORE_STEREO_IN_RINGS) == 0) {
            correctGrinvCalc(flags, mol, isNoHydro());
        }

        int old_n = 0;
        int new_n = makeRanks(mol.getCtab(), flags, ranks, isNoHydro());


        // stereo is set back to null before returning, so every call finds stereo atoms afresh
        // from its first ranking.
        if (stereo == null) {
            int an = mol.getAtomCount();
            stereo = findStereoAtoms(an, mol, ranks);
        }
        while (old_n != new_n && consideringStereoMakesSense(mol, ranks, stereo)) {

            updateStereoWithNewGrinv(mol, ranks, stereo);

            for (int i = 0; i < mol.getAtomCount(); i++) {
                // Atoms ranked -1 keep the -1 that makeRanks left in flags.
                if (ranks[i] != -1) {
                    flags[i] = 100 * ranks[i] + stereoAdjustment(mol, i, ranks);
                }
            }

            old_n = new_n;
            new_n = makeRanks(mol.getCtab(), flags, ranks, isNoHydro());
        }
        stereo = null;
        return new_n;
    }

    static void updateStereoWithNewGrinv(MoleculeGraph mol, int[] ranks, int[] stereo) {
        for (int i = 0; i < stereo.length; i++) {
            if (stereo[i] == POSSIBLE_STEREO_DBS) {
                if (hasDiffGrinvNeighbors(mol, i, ranks)) {
                    stereo[i] = STEREO_DBS;
                }
            } else if (stereo[i] == POSSIBLE_STEREO_PAR) {
                if (hasDiffGrinvNeighbors(mol, i, ranks)) {
                    stereo[i] = STEREO_PAR;
                }
            }
        }
    }

    /**
     * Returns 0-4, which is added to 100 * rank, so it can split equal ranks but never reorder
     * different ones. Chirality 16 gives 1 and 8 gives 2; E/Z 64 gives 3 and 128 gives 4. Example:
     * rank 5 with chirality 8 gives 502.
     */
    private int stereoAdjustment(final MoleculeGraph mol, int i, final int[] ranks) {
        // Values below 10 are undecided candidates (1, 2) or none, and get no adjustment.
        if (stereo[i] < 10) {
            return 0;
        } else if(stereo[i] == STEREO_PAR){
            int chirality;
            if(calculatedChirality == null){ 
                calculatedChirality = new int[mol.getAtomCount()];
            }
            chirality = GraphInvariants.getChirality(mol, i, ranks, calculatedChirality);
            if (chirality == 16) {
                return 1;
            } else if (chirality == 8) {
                return 2;
            }
        } else if(stereo[i] == STEREO_DBS){
            int[] neighbs = mol.getCtab()[i];
            for (int j = 0; j < neighbs.length; j++) {
                int neighb = neighbs[j];
                int bondIdx = mol.getBondTable().getBondIndex(i, neighb);
                MolBond bond = mol.getBond(bondIdx);
                if (bond.getType() == MolBond.DOUBLE) {
                    // A ring double bond drops the atom from the stereo candidates for the rest of
                    // this call.
                    if (mol.isRingBond(bondIdx)) {
                        stereo[i] = NO_STEREO;
                        return 0;
                    }
                    int st2 = calcGrinvBasedEZ(mol, bond, i, neighb, ranks);
                    if (st2 == 64) {
                        return 3;
                    } else if (st2 == 128) {
                        return 4;
                    }
                }
            }
        }
        return 0;
    }

    private static int getChirality(MoleculeGraph mol, int idx, final int[] ranks, int[] cc) {
        // 0 marks an entry not computed yet, so atoms whose result is 0 are recomputed on every
        // call; 3 is never stored either.
        if (cc[idx] != 0) {
            return cc[idx];
        }
        MolAtom a = mol.getAtom(idx);
        // nitrogen is only considered when it belongs to at least three rings
        if (a.getAtno() == 7) {
            int atomInRings[][] = mol.getSSSRIdxesForAtoms();
            if (atomInRings[idx].length < 3) {
                return NO_STEREO;
            }
        }
        int[][] ctab = mol.getCtab();
        int[] an = ctab[idx];
        int anl = an.length;
        int chirality = mol.getLocalParity(idx);
        // Only atoms with more than two neighbours and a parity other than 0 or 3 are evaluated;
        // other parities are returned unchanged.
        if (anl > 2 && chirality != 0 && chirality != 3) {
            int[] g = new int[4],       // ranks
                  an2 = new int[ctab.length];  // real atom idx
            int i = 0;
            for (i = 0; i < an.length && i < 4; i++) {
                int ligIdx = an[i];
                MolAtom lig = mol.getAtom(ligIdx);
                lig.getMassno();
                if (lig.isPlainHydrogen()) {
                    g[i] = -1;
                    an2[i] = -1;
                } else {
                    g[i] = ranks[ligIdx];
                    an2[i] = an[i];
                }
            }
            // Missing ligand slots get -1, like plain hydrogens.
            for (; i < 4; i++) {
                g[i] = -1;
            }
            // s1 is the parity sign of the neighbour order by atom index, and s2 that of the same
            // order by rank. When they disagree, XOR with 0x18 swaps 8 and 16. A zero sign from
            // either call yields 0.
            int s1 = MolAtom.paritySign(an2[0], an2[1], an2[2], anl > 3 ? an2[3] : -1);
            int s2 = MolAtom.paritySign(g[0], g[1], g[2], g[3]);
            // Parity 1 maps to 8 and any other evaluated parity to 16 before the sign comparison.
            chirality = chirality == 1 ? 8 : 16;
            if (s1 == 0 || s2 == 0) {
                chirality = 0;
            } else if (s1 != s2) {
                chirality ^= 0x18;
            }
        }
        if (chirality != 3) {
            cc[idx] = chirality;
        }
        return chirality;
    }

    /**
     * Calculate E/Z values based on the ranks of the neighbours.
     * @return 0 if the bond can't be cis/trans,
     * otherwise the calculated stereo value
     */
    static int calcGrinvBasedEZ(MoleculeGraph mol, MolBond bond, int idx1, int idx2, int[] ranks) {
        if (!mol.canBeCT(idx1, idx2, false)) {
            return 0;
        }
        int[][] ctab = mol.getCtab();
        int[] an = ctab[idx1];
        int l = an.length;
        // The highest-ranked ligand on each side, other than the partner atom, is the reference.
        // Starting at -10 lets a ligand of rank -1 be chosen.
        int maxId = -1;
        int maxVal = -10;
        for (int i = 0; i < l; i++) {
            int lig = an[i];
            int g = ranks[lig];
            if (lig != idx2 && g > maxVal) {
                maxId = lig;
                maxVal = g;
            }
        }
        int lig0 = maxId;
        an = ctab[idx2];
        l = an.length;
        maxId = -1;
        maxVal = -10;
        for (int i = 0; i < l; i++) {
            int lig = an[i];
            int g = ranks[lig];
            if (lig != idx1 && g > maxVal) {
                maxId = lig;
                maxVal = g;
            }
        }
        int lig3 = maxId;
        int dim = mol.getDim();
        int stereo = 0;
        {
            MolAtom a1 = mol.getAtom(lig0);
            MolAtom a4 = mol.getAtom(lig3);
            // Below two dimensions, the stored bond flags (mask 0x1c0) are re-expressed relative
            // to the chosen ligands; otherwise the value comes from coordinates.
            if (dim < 2) {
                stereo = bond.getFlags() & MolBond.STEREO2_MASK;
                stereo = bond.transformCT(a1, a4, stereo);
            } else {
                stereo = bond.calcStereo2(a1, a4);
            }
        }
        return stereo;
    }

    /**
     * Returns true when two stereo candidates share a rank. As a side effect it clears candidates
     * on a ring double bond; % 10 makes STEREO_DBS (12) and POSSIBLE_STEREO_DBS (2) both match.
     */
    static boolean consideringStereoMakesSense(final MoleculeGraph mol, final int[] ranks, int[] stereo) {
        int an = mol.getAtomCount();
        for (int i = 0; i < an; i++) {
            if (stereo[i] > 0) {
                for (int j = i + 1; j < an; j++) {
                    if (stereo[j] > 0 && ranks[i] == ranks[j]) {
                        if (stereo[i] % 10 == POSSIBLE_STEREO_DBS && isRingDoubleAtom(mol, i)) {
                            stereo[i] = NO_STEREO;
                            // break abandons atom i, while continue below only skips atom j.
                            break;
                        }
                        if (stereo[j] % 10 == POSSIBLE_STEREO_DBS && isRingDoubleAtom(mol, j)) {
                            stereo[j] = NO_STEREO;
                            continue;
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Only the first double bond of the atom is checked.
     */
    private static boolean isRingDoubleAtom(MoleculeGraph mol, int j) {
        MolAtom ma = mol.getAtom(j);
        for (int i = 0; i < ma.getBondCount(); i++) {
            MolBond mb = ma.getBond(i);
            if (mb.getType() == MolBond.DOUBLE) {
                return mol.isRingBond(mol.indexOf(mb));
            }
        }
        return false;
    }

    /**
     * Marks an atom 11 or 12 when all its neighbours already have distinct ranks, 1 or 2 when some
     * tie, and 0 otherwise. A double-bond mark overwrites a parity mark on the same atom.
     */
    private int[] findStereoAtoms(int an, MoleculeGraph mol, int[] ranks) {
        int[] parity = new int[an];
        for (int i = 0; i < an; i++) {
            if (ranks[i] != -1) {
                int p = mol.getLocalParity(i);
                if (p == 2 || p == 1) {
                    if (hasDiffGrinvNeighbors(mol, i, ranks)) {
                        parity[i] = STEREO_PAR;
                    } else {
                        parity[i] = POSSIBLE_STEREO_PAR;
                    }
                }
            }
        }
        int bondCount = mol.getBondCount();
        for (int i = 0; i < bondCount; i++) {
            MolBond bond = mol.getBond(i);
            if (bond.getType() == MolBond.DOUBLE) {
                int stereo2 = bond.calcStereo2();
                // Skips bonds whose calcStereo2 is 0 or 192, and those whose stereo value from the
                // CT atoms is not 64 or 128.
                if (stereo2 == CIS_TRANS || stereo2 == 0) {
                    continue;
                }
                stereo2 = mol.getStereo2(bond, bond.getCTAtom1(), bond.getCTAtom4());
                if (stereo2 != TRANS && stereo2 != CIS) {
                    continue;
                }
                // Both ends need distinct-ranked neighbours before they are marked STEREO_DBS.
                if (hasDiffGrinvNeighbors(mol, mol.indexOf(bond.getAtom1()), ranks)
                        && hasDiffGrinvNeighbors(mol, mol.indexOf(bond.getAtom2()), ranks)) {
                    parity[mol.indexOf(bond.getAtom1())] = STEREO_DBS;
                    parity[mol.indexOf(bond.getAtom2())] = STEREO_DBS;
                } else {
                    parity[mol.indexOf(bond.getAtom1())] = POSSIBLE_STEREO_DBS;
                    parity[mol.indexOf(bond.getAtom2())] = POSSIBLE_STEREO_DBS;
                }
            }
        }
        return parity;
    }

    /**
     * True when no two neighbours share a rank, so atoms with zero or one neighbour return true;
     * two neighbours ranked -1 count as equal.
     */
    static boolean hasDiffGrinvNeighbors(MoleculeGraph mol, int i, int[] ranks) {
        int[] neighbors = mol.getCtab()[i];
        for (int j = 0; j < neighbors.length; j++) {
            int n1 = neighbors[j];
            for (int k = j + 1; k < neighbors.length; k++) {
                int n2 = neighbors[k];
                if (ranks[n1] == ranks[n2]) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Overwrites the unique and explicit-H bits of modeFlag; later isUniqueNeeded and isNoHydro
     * calls see the new values.
     */
    public long[] makeInitial(final MoleculeGraph mol, boolean uniqueFlag, boolean noHydro) {
        if (uniqueFlag) {
            modeFlag |= MASK_UNIQUE_SMILES;
        } else {
            modeFlag &= ~MASK_UNIQUE_SMILES;
        }
        if (noHydro) {
            modeFlag |= MASK_IGNORE_EXPLICIT_H;
        } else {
            modeFlag &= ~MASK_IGNORE_EXPLICIT_H;
        }
        return makeInitial(mol);
    }

    public long[] makeInitial(final MoleculeGraph mol, boolean isNoHydro) {
        return makeInitial(mol, false, isNoHydro);
    }

    /**
     * Chirality is added only in unique mode, with a nonzero getGrinvCC, and when the graph union
     * is not a SelectionMolecule.
     */
    public long[] makeInitial(final MoleculeGraph mol) {
        MoleculeGraph gUnion = mol.getGraphUnion();
        long[] flags = getInitialInvariants(gUnion, modeFlag);
        if (isUniqueNeeded() && gUnion.getGrinvCC() != 0 && !(gUnion instanceof SelectionMolecule)) {
            if ((modeFlag & IGNORE_STEREO_IN_RINGS) == 0) {
                // From here on flags holds ranks, so the chirality bits at shift 18 are added to
                // ranks rather than to packed fields.
                correctGrinvCalc(flags, gUnion, isNoHydro());
            }
            gUnion.adjustMultiChiralFlag();
            if (gUnion.isMultiChiral()) {
                flags = addChiralityToGraphInvariants(flags, gUnion);
            }
        }
        return flags;
    }

    /**
     * Recalculates the graph invariants with respect to the provided molecule.
     * The options are taken from the graph invariant options of the molecule.
     *
     * @param mol the molecule to recalculate the canonical values
     * @return the new canonical values for the molecule
     */
    public long[] recalcCanInv(final MoleculeGraph mol) {
    	MoleculeGraph gUnion = mol.getGraphUnion();
        int grinvOptions = gUnion.getGrinvOptions();
        // Bits are only set here, never cleared. Unlike makeInitial, this method applies no ring
        // stereo correction.
        if ((grinvOptions & 1) != 0){
        	modeFlag |= MASK_IGNORE_EXPLICIT_H;
        }
        if ((grinvOptions & 4) != 0){
        	modeFlag |= MASK_UNIQUE_SMILES;
        }
        if ((grinvOptions & 0x20) != 0){
        	modeFlag |= MASK_INCLUDE_ATOM_MAPS;
        }
        long[] flags = getInitialInvariants(gUnion, modeFlag);
        if (isUniqueNeeded() && gUnion.getGrinvCC() != 0 && !(gUnion instanceof SelectionMolecule)) {
            gUnion.adjustMultiChiralFlag();
            if (gUnion.isMultiChiral()) {
                flags = addChiralityToGraphInvariants(flags, gUnion);
            }
        }
        return flags;
    }

    private static long[] getInitialInvariants(MoleculeGraph mol, int options) {
        final boolean isNoHydro = (options & MASK_IGNORE_EXPLICIT_H) != 0;
        final boolean isMappingConsidered = (options & MASK_INCLUDE_ATOM_MAPS) != 0;
        final boolean useCharges = (options & IGNORE_CHARGE) == 0;
        final boolean useBondtypes = (options & IGNORE_BONDTYPE) == 0;

        mol = mol.getGraphUnion();
        int[] fragIDs = mol.getFragIds(1);
        int[] nn = getFragSizes(fragIDs);
        int[] sr = mol.getSmallestRingSizeForIdx();
        int[][] ctab = mol.getCtab();
        int na = ctab.length;
        long[] flags = new long[na];

        for (int i = 0; i < na; i++) {
            int[] ctabi = ctab[i];
            MolAtom a = mol.getAtom(i);
            if (isNoHydro && isPlainH(a)) {
                // -1 marks an excluded hydrogen, which genRanks then ranks -1.
                flags[i] = -1;
                continue;
            }

            int value;
            // Fields are packed from high to low bits: fragment size from bit 48, connectivity
            // 45-47, bond-order sum 41-44, atom type from 34, charge 30-33, hydrogen count 26-29,
            // mass difference 20-25, atom map 10-17 and ring size 6-8. Bits 18-19 are left for
            // chirality added later. Fragment size sits highest, so it outweighs every field below
            // it.
            flags[i] |= (long) nn[fragIDs[i]] << 48;  //fragment size

            // Capped at 7 to fit three bits; plain hydrogen neighbours are subtracted when they
            // are ignored.
            int conn = Math.min(ctabi.length, 7);
            if (useBondtypes) {
                value = 0;
                for (int j = 0; j < ctabi.length; j++) {
                    MolAtom neighbour = mol.getAtom(ctabi[j]);
                    if (neighbour.getAtno() != 1) {
                        int t = a.getBondTo(neighbour).getType();
                        // Aromatic bonds count 3, and types 1-3 count twice their type; other
                        // types and hydrogen neighbours add nothing. Only the low four bits of the
                        // sum are kept; e.g. two double bonds give 8.
                        value += (t == MolBond.AROMATIC) ? 3 : (t <= 3 ? 2 * t : 0);
                    } else {
                        if (isNoHydro && isPlainH(neighbour)) {
                            conn--;
                        }
                    }
                }
                flags[i] |= (long) (value & 0xf) << 41;
                // Connectivity is stored only when bond types are used.
                flags[i] |= (long) conn << 45; //connectivity (for neighbour sorting)
            }

            value = a.getAtno();
            // R-groups, attachment points and "_AP" aliases get codes above the plain element
            // range, capped at 250 or 255. "_AP2" gives 252; any other alias length uses order 10,
            // giving 255.
            if (value == 134) {     // R-group
                value = Math.min(138 + a.getRgroup(), 250);
            } else if (value == 138) {     // attachment point
                value = Math.min(250 + a.getRgroupAttachmentPointOrder(), 255);
            } else if (value == 131) {     // alias
                String alias = a.getAliasstr();
                if (alias != null && alias.startsWith("_AP")) {
                    int order = alias.length() == 4 ? Character.getNumericValue(alias.charAt(3)) : 10;
                    value = Math.min(250 + order, 255);
                }
            }
            flags[i] |= (long) (value & 0xff) << 34;	//atom type

            if (useCharges) {
                value = a.getCharge();
                if (value < -7) {
                    value = -7;
                } else if (value > 7) {
                    value = 7;
                }
                // Clamped to -7..7. Negatives are stored as 8 - charge so both signs fit four
                // bits; e.g. -2 gives 10 and +2 gives 2.
                flags[i] |= (long) ((value < 0 ? 8 - value : value) & 0xf) << 30;    // charge
            }

            value = a.getImplicitHcount() + a.getExplicitHcount();
            // Implicit plus explicit hydrogens, capped at 15.
            flags[i] |= (long) (Math.min(value, 15) << 26);             //hydrogen
            value = a.getMassno();
            if (value != 0) {
                int atno = a.getAtno();
                // Atomic numbers past the table use entry 0, so the whole mass number is used;
                // only its low six bits are kept.
                value -= MIN_MASSNO[atno < MIN_MASSNO.length ? atno : 0];
                flags[i] |= (long) ((value & 0x3f) << 20);	//mass number difference
            }
            if (isMappingConsidered) {
                value = a.getAtomMap();
                if (value > 0) {
                    long mapShift = ((long) (value & 0xff) << 10);
                    flags[i] |= mapShift;	//map8, shift: 10
                }
            }

            // Smallest ring size minus 2, capped at 7; e.g. a six-membered ring gives 4.
            if (sr[i] > 2) {                            // otherwise not a ring atom
                int s = sr[i] - 2;
                s = Math.min(s, 7);
                flags[i] |= (long) (s << 6);                //ring size
            }
        }
        return flags;
    }

    private boolean isNoHydro() {
        return (modeFlag & MASK_IGNORE_EXPLICIT_H) == MASK_IGNORE_EXPLICIT_H;
    }

    private boolean isUniqueNeeded() {
        return (modeFlag & MASK_UNIQUE_SMILES) == MASK_UNIQUE_SMILES;
    }

    private static boolean isPlainH(MolAtom a) {
        return a.getAtno() == 1 && (a.getMassno() == 0);
    }

    /**
     * Orders by current rank first, then by the neighbour prime product.
     */
    private static class RankedElement implements Comparable<RankedElement> {

        int oldRank, rank;
        long caninv;
        private final int index; // in array of 'ranks'

        RankedElement(int rank, long caninv, int index) {
            this.rank = rank;
            this.caninv = caninv;
            this.index = index;
        }

        @Override
        public int compareTo(RankedElement that) {
            int rankComp = this.rank - that.rank;
            if (rankComp == 0) {
                return Long.signum(this.caninv - that.caninv);
            }
            return rankComp;
        }
    }

    /**
     * Refines ranks until they are stable. Each pass replaces an atom's invariant by the product
     * of primes indexed by its neighbours' ranks, so atoms of equal rank whose neighbour-rank
     * multisets differ split apart. The current rank stays the primary sort key, so classes only
     * split and never merge. Atoms ranked -1 keep -1 and are left out of their neighbours'
     * products. caninv is overwritten.
     */
    public static int makeRanks(final int[][] ctab, long[] caninv, int[] ranks, boolean noHydro) {
        int na = ctab.length;
        if (na == 0){
            return 0;
        }
        // Ranks are always below na, so na primes cover every index the product uses.
        long[] primeNumbers = getPrimeNumbers(na);
        int rankCount = genRanks(caninv, ranks, noHydro, na);

        RankedElement[] rankedElements = null;
        int rankedElementCount = -1;

        boolean changed;
        do {
            for (int i = 0; i < na; i++) {
                if (ranks[i] == -1) {
                    continue;
                }
                int[] neighbors = ctab[i];
                // Example: neighbours ranked 0, 0 and 2 give 2 * 2 * 5 = 20, and neighbours ranked
                // 1 and 1 give 3 * 3 = 9.
                long x = 1;
                for (int neighbor : neighbors) {
                    int rankOfNeighbor = ranks[neighbor];
                    if (rankOfNeighbor != -1) {
                        x *= primeNumbers[rankOfNeighbor];
                    }
                }
                caninv[i] = x;
            }
            if (rankedElements == null) {
                rankedElements = new RankedElement[na];
                rankedElementCount = 0;
                for (int i = 0; i < na; i++) {
                    if (ranks[i] == -1) {
                        continue;
                    }
                    rankedElements[rankedElementCount] = new RankedElement(ranks[i], caninv[i], i);
                    rankedElementCount++;
                }
                if (rankedElementCount == 0) {
                    return rankCount;
                }
                Arrays.sort(rankedElements, 0, rankedElementCount);
            } else {
                for (int i = 0; i < rankedElementCount; i++) {
                    RankedElement re = rankedElements[i];
                    int index = re.index;
                    re.oldRank = re.rank;
                    re.rank = ranks[index];
                    re.caninv = caninv[index];
                }
                int j;
                for (int i = 0; i < rankedElementCount; i = j) {
                    int oldRank = rankedElements[i].oldRank;
                    for (j = i + 1; j < rankedElementCount && rankedElements[j].oldRank == oldRank; j++);
                    Arrays.sort(rankedElements, i, j);
                }
            }
            changed = false;
            int lastNewRank = 0;
            for (int i = 0; i < rankedElementCount; i++) {
                RankedElement re = rankedElements[i];
                // New ranks are dense from 0 and advance only where the sort key changes.
                if (i > 0 && re.compareTo(rankedElements[i - 1]) != 0) {
                    lastNewRank++;
                }
                int index = re.index;
                changed |= ranks[index] != lastNewRank;
                ranks[index] = lastNewRank;
            }
            rankCount = lastNewRank + 1;
        } while (changed);
        return rankCount;
    }

    /**
     * Returns a prime number array, containing at least the first np primes.
     */
    public static long[] getPrimeNumbers(int np) {
        long[] primeNumbers = GraphInvariants.primeNumbers0.get();
        int nprimes = primeNumbers.length;
        if (nprimes < np) {
            long n = primeNumbers[nprimes - 1];
            // A fresh array is filled, so an array already published in primeNumbers0 is never
            // modified.
            long[] newarr = new long[np];
            System.arraycopy(primeNumbers, 0, newarr, 0, nprimes);
            primeNumbers = newarr;
            test:
            while (nprimes < np) {
                n++;
                // Trial division by the primes found so far, stopping once a divisor reaches n /
                // 2; for example, n = 9 is rejected by 3.
                long max = n / 2;
                int k = 0;
                long p;
                do {
                    p = primeNumbers[k];
                    if (n % p == 0) {
                        continue test;
                    }
                    k++;
                } while (p < max);
                primeNumbers[nprimes++] = n;
            }
            // Another caller may have published a longer array meanwhile; setPrimeNumbers keeps
            // whichever is longer.
            GraphInvariants.setPrimeNumbers(primeNumbers);
        }
        return primeNumbers;
    }

    /** Assigns the newArray to the GraphInvariants.primeNumbers0 field
     *  if it is longer than the array already stored there.
     *  After the method has been finished the GraphInvariants.primeNumbers0 will
     *  hold the largest prime number array.
     * @param newArray array to be assigned
     */
    private static void setPrimeNumbers(long[] newArray){
        GraphInvariants.primeNumbers0.updateAndGet(oldArray -> {
            return newArray.length > oldArray.length ? newArray : oldArray;
        });
    }

    /** Generates atomic ranks.
     * @param caninv Must contain input graph invariants [na]
     * (inner caninv values will be lost)
     * @param ranks ranks array to fill [la,>=na]
     * @param noHydro if true, atoms with invariant -1 get rank -1
     * @param na length of caninv (=ctab.length)
     * @return number of different ranks
     */
    public static int genRanks(long[] caninv, int[] ranks, boolean noHydro, int na) {
        if (na==0){
            return 0;
        }
        int l = ranks.length;
        int[] idx = new int[l];
        for (int i = 0; i < na; i++) {
            idx[i] = i;
        }
        ArrayTools.sort(caninv, idx, 0, na);
        int rankCount = 0;
        long p = -1;
        int s = 0;
        for (int i = 0; i < na; i++) {
            long inv = caninv[i];
            if (noHydro && inv == -1) {
                ranks[idx[i]] = -1;
                s = i + 1;
                continue;
            }
            // s is the position of the first non-excluded entry, so that entry gets rank 0 rather
            // than 1. Example: invariants [5, -1, 5, 9] with noHydro give ranks [0, -1, 0, 1] and
            // return 2.
            if (i > s && p != inv) {
                rankCount++;
            }
            ranks[idx[i]] = rankCount;
            p = inv;
        }
        // caninv is now in sorted order rather than atom order, so it is blanked to -1; callers
        // that still need the input pass a copy.
        Arrays.fill(caninv, -1);
        // When every entry is -1, the result is still 1.
        rankCount++;
        return rankCount;
    }

    private long[] addChiralityToGraphInvariants(long[] invFlags, MoleculeGraph mg) {
        mg = mg.getGraphUnion();
        int atomCount = mg.getAtomCount();
        final int shift = 18;

        // Ranks come from a copy because genRanks overwrites its input, and they get no neighbour
        // refinement.
        int[] ranks = new int[atomCount];
        long caninv[] = new long[atomCount];
        System.arraycopy(invFlags, 0, caninv, 0, atomCount);
        genRanks(caninv, ranks, true, atomCount);
        for (int atomIdx = 0; atomIdx < atomCount; atomIdx++) {
            if (isNoHydro() && invFlags[atomIdx] == -1) {
                continue;
            }
            int chirality;
            if (calculatedChirality == null) {
                calculatedChirality = new int[mg.getAtomCount()];
            }
            chirality = GraphInvariants.getChirality(mg, atomIdx, ranks, calculatedChirality);
            // Chirality 3, 8 and 16 become 1, 2 and 3 in bits 18-19; other values add nothing.
            switch (chirality) {
                case 3:
                    invFlags[atomIdx] |= 1L << shift;
                    break;
                case 8:
                    invFlags[atomIdx] |= 2L << shift;
                    break;
                case 16:
                    invFlags[atomIdx] |= 3L << shift;
                    break;
            }
        }

        return invFlags;
    }

    /** Returns the smallest ring sizes for the atom indices.
     * @param m Compound
     */
    public static int[] generateSmallestRingToIdx(MoleculeGraph m) {
        return m.getSmallestRingSizeForIdx();
    }

    /** Calculates the number of atoms in each fragment
     * @param fragIDs Must contain fragids [na]
     * @return the number of atoms for each fragment [fragmentcount]
     */
    private static int[] getFragSizes(final int[] fragIDs) {
        // Fragment ids must lie in 0..length-1. For example, ids [0, 1, 0] give [2, 1], and empty
        // input gives an empty array.
        int l = fragIDs.length;
        int[] fragLength = new int[l];
        int max = -1;
        for (int i = 0; i < l; i++) {
            int n = fragIDs[i];
            fragLength[n]++;
            if (n > max) {
                max = n;
            }
        }
        max++;
        int[] t = new int[max];
        System.arraycopy(fragLength, 0, t, 0, max);
        return t;
    }

    /**
     * This function corrects the ring digits of the atom in result of stereo information in the rings.
     */
    static void correctGrinvCalc(final long[] caninv, final MoleculeGraph mol, boolean noHydro) {
        // After this call caninv holds plain ranks, not the packed bit fields.
        int[][] sssr = mol.getCSSR();
        int sssrl = sssr.length;
        if(sssrl==0){
            return;
        }
        // Counts how many rings contain each atom; atoms in three or more rings get no correction.
        int[] atomInRing = new int[mol.getAtomCount()];
        for (int i = 0; i < sssrl; i++) {
            final int[] r = sssr[i];
            int rl = r.length;
            for (int j = 0; j < rl; j++) {
                int idx = r[j];
                atomInRing[idx]++;
            }
        }

        int[] g = new int[caninv.length];
        int[][] ctab = mol.getCtab();
        makeRanks(ctab, caninv, g, noHydro);
        int l = g.length;
        for (int i = 0; i < l; i++) {
            // Scaling by the atom count leaves room for the ring parity offset (1 or 2) without
            // reaching the next rank. For example, with 10 atoms rank 3 becomes 30, and a
            // correction gives 31 or 32.
            caninv[i] = g[i] == -1 ? -1 // hydrogen atoms
                    : g[i] * l;  //where l is number of all atoms
        }
        for (int i = 0; i < sssrl; i++) {
            final int[] r = sssr[i];
            int rl = r.length;
            for (int j = 0; j < rl; j++) {
                int idx = r[j];
                // Only atoms whose neighbours still share a rank get an offset.
                if (atomInRing[idx] < 3 && !hasDiffGrinvNeighbors(mol, idx, g)) {
                    caninv[idx] += convertRingParity(j, ctab[idx], g, mol, r);
                }
            }
        }

        makeRanks(ctab, caninv, g, noHydro);
        for (int i = 0; i < l; i++) {
            caninv[i] = g[i];
        }

    }

    /** Correct ring atom parity
     * @param i ring atom serial number
     * @param an atom neighbour indices
     * @param g atom ranks
     * @param mol the molecule
     * @param r the ring atom indices
     */
    static int convertRingParity(int i, int[] an, final int[] g, final MoleculeGraph mol, final int[] r) {
        int idx = r[i];
        int parity = mol.getLocalParity(idx);
        if (parity == 0 || parity == 3) {
            return 0;
        }
        // i0 and i1 are the ring predecessor and successor, wrapping at the ends of r.
        int l = r.length;
        int i0 = r[(l + i - 1) % l];
        int i1 = r[(i + 1) % l];
        // find the neighbours outside the ring
        int i2 = -1;
        int i3 = -1;
        int anl = an.length;
        for (int j = 0; j < anl; j++) {
            int lig = an[j];
            if (lig != i0 && lig != i1) {
                if (i2 < 0) {
                    i2 = lig;
                } else {
                    i3 = lig;
                }
            }
        }
        // The higher-ranked outside neighbour goes to i2; equal ranks give no correction.
        if(i3 >= 0){
            if(g[i2] < g[i3]){
                int t = i2;
                i2 = i3;
                i3 = t;
            }else if (g[i2] == g[i3]) {
                return 0;
            }
        }
        // A lone outside neighbour is paired with Integer.MAX_VALUE in the last slot.
        i3 = i3<0?Integer.MAX_VALUE:i3;
        int cs = MolAtom.paritySign(i0, i1, i2, i3);
        // Returns the parity when the sign is positive, otherwise the other value (1 ^ 3 = 2, 2 ^
        // 3 = 1).
        cs = cs > 0 ? parity : parity ^ 3;
        return cs;
    }
}
