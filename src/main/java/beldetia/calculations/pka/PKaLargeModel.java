/*
 * Estimates acidic and basic pKa values for the atoms of a molecule, and from them builds species
 * distributions, charge-versus-pH curves, the isoelectric point and the major microspecies at a
 * chosen pH. setMolecule keeps a neutralized clone. calcMacropKa then steps the pH by 0.5. At each
 * step it takes micro pKa values from IntrinsicIonization, selects up to eight ionizable atoms
 * near that pH, and weights their 2^GC ionization states. It turns the weights into macroscopic
 * pKa values, assigns each value to an atom, and re-ionizes the working clone for the next step.
 * All results live in shared fields, chiefly gAMacropKa and gBMacropKa, so setMolecule must come
 * before any calculation, and a calculation must come before the getters.
 */
package beldetia.calculations.pka;

import beldetia.common.util.MProgressMonitor;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.Arrays;

public class PKaLargeModel {

    /**
     * Progress increment per sweep step. calcMacropKa replaces both values through this with 100 /
     * (hph - lph) and 100 / (hph - lph + 6). Because the fields are static and non-final, a value
     * written by one instance is seen by every instance.
     */
    private static double CALCSTATUS_PKA_STEP = 100.0 / 30;
    private static double CALCSTATUS_PI_STEP = 100.0 / 36;

    /**
     * True only while calcIsoelectricPoint runs. It fixes the sweep window of calcMacropKa to pH
     * -2..18, lets setpKaOfpI fill pKaOfpI, and makes calcStatuspI the reported progress.
     */
    private boolean pIcalc = false;
    private MProgressMonitor progressMonitor = null;

    /**
     * Applies center corrections and the ionic strength effect. It is created in
     * calcProteinMicropKa when a correction library path is set, otherwise in
     * setIonicStrenghEffect when first needed. getpKaConc dereferences it.
     */
    private Ionizer ionizer;

    /**
     * Source of the atom-level micro pKa values and the type-code tables. It is built on the first
     * calcProteinMicropKa after setMolecule and then re-pointed at each ionized clone, so its
     * tables describe the last molecule passed to it.
     */
    private IntrinsicIonization pkalc;

    /**
     * Working copy prepared by neutralize. calcMacropKa changes its protonation after every pH
     * step through setTemporarlyIonState, so each step starts from the state the previous step
     * left.
     */
    private Molecule protein = null; //neutral protein
    private String pKaDirectoryPath = null;

    /**
     * Atom count of the molecule last given to calcProteinMicropKa; every per-atom micro array is
     * sized by it.
     */
    int MOLATOMS;

    /**
     * Display limits for basic and acidic macro pKa values. By default they also bound the pH
     * sweep: it starts at (int) BCUTOFF, no lower than -10, and stops at (int) ACUTOFF, no higher
     * than 60, so the defaults give -10..60.
     */
    private double BCUTOFF = -100;
    private double ACUTOFF = 200;

    /**
     * Basic and acidic micro pKa values of the current molecule. storesMpKa fills them, and
     * calcInitAtomSet sorts them ascending together with their atom indexes bInd and aInd.
     */
    double[] BpKa = null;
    double[] ApKa = null;

    int[] bInd = null;
    int[] aInd = null;

    /**
     * Numbers of basic and acidic micro pKa values, counting secondary values too. excludeNH
     * lowers them before initArrays sizes BpKa and ApKa. getCuttingIndexes sets a count to zero
     * when no group of that kind lies near the pH.
     */
    int bCount = 0;
    int aCount = 0;

    /**
     * Upper bound on the number of atoms treated together; with eight atoms the state table holds
     * 2^8 = 256 ionization states.
     */
    final int GCOrigin = 8;
    /**
     * Number of atoms actually selected at the current pH step. It starts as GCOrigin and is
     * reduced to aGCount + bGCount when fewer candidates exist.
     */
    int GC;

    double pH;

    /**
     * Bounds of the kept part of the sorted lists. Basic values from bCutIndex upward and acidic
     * values up to aCutIndex lie within 3 pH units of pH.
     */
    int bCutIndex = -1;
    int aCutIndex = -1;
    /**
     * Numbers of acidic and basic atoms chosen for the GC positions. setMainBaseAtoms puts bases
     * in the first bGCount positions and setMainAcidAtoms puts acids after them; calcInitAtomSet
     * then re-sorts all positions by pKa.
     */
    int aGCount;
    int bGCount;

    /**
     * pKa and atom index of each selected position. ionType is indexed by atom and holds ACIDIC or
     * BASIC for the selected atoms.
     */
    double gpKa[] = null;
    int[] gAtoms = null;
    int[] ionType = null;

    public final static int ACIDIC = -1;
    public final static int BASIC = 1;
    public final static int UNKNOWN = -2;

    /**
     * STATICpKaPREFIX makes getpKaSet return only the value of the requested type.
     * DYNAMICpKaPREFIX makes it consult the charge of the atom in the molecule given to
     * setMolecule.
     */
    private int pKaPrefixType = STATICpKaPREFIX;

    public final static int STATICpKaPREFIX = 1;
    public final static int DYNAMICpKaPREFIX = 2;

    /**
     * One row per ionization state. Columns 0..GC-1 hold ACIDIC or BASIC for each ionized position
     * and UNKNOWN otherwise. Column GC holds the ionization level; GC+1 and GC+2 the first and
     * last state index of that level; GC+3 the lost-proton count; GC+4 the position added last;
     * GC+5 that position's kind.
     */
    int gInfo[][] = null;

    /**
     * Atom index of each ionized position per state, UNKNOWN elsewhere. iLInfo holds the level,
     * first index and last index of one ionization level.
     */
    int[][] gAtomInfo = null;
    int[] iLInfo = null;

    /**
     * Ionized prefix of the last state whose molecule was recomputed. isNewCalc compares against
     * it, so consecutive states sharing that prefix reuse one recomputation.
     */
    int[] check = null;

    /**
     * Per state, the micro pKa of the step that created it from its parent. It is stored at gIndex
     * - 1 because state 0 is the reference and has no step.
     */
    double gMicropka[] = null;
    int gCount; //number of groups (2^GC)

    /**
     * gdist holds state populations in percent and gdistMan their base-10 logarithms. Before
     * normalization both are indexed gIndex - 1, and gdistMan holds each state's p value relative
     * to state 0. gOrd is the order in which states are compared; its first entry is the reference
     * in calcGroupDistribution.
     */
    double[] gdist = null;
    int[] gOrd = null;

    double protonConc;

    /**
     * Whether any acidic or basic micro pKa lies within 3 units of pH, as set by
     * getCuttingIndexes.
     */
    boolean aExist;
    boolean bExist;

    /**
     * Net charge per pH point, and per point the negative part (index 0) and the positive part
     * (index 1). Each includes the fixed charges fpchg - fnchg.
     */
    double[] pHCharge = null;
    double[][] pHChg = null;

    /**
     * The default grid runs 0..14 in steps of 0.5, i.e. 28 steps and 29 points.
     */
    double pHLower = 0, pHUpper = 14, pHStepSize = 0.5;

    /**
     * Number of steps of the pH grid. The grid has pHStepCount + 1 points, so a single point gives
     * zero.
     */
    int pHStepCount;

    private double[] pHPoints = null;

    /**
     * Primary micro pKa and its kind per atom; the kind is UNKNOWN for atoms with neither value.
     */
    int[] micropKaType = null;
    double[] microK = null;

    /**
     * For an atom that has both an acidic and a basic micro pKa, the one that is not primary, with
     * its kind; NaN and UNKNOWN otherwise.
     */
    double[] secondMicropKa = null;
    int[] secondMicropKaType = null;
    /**
     * Temperature in Kelvin, handed to IntrinsicIonization when it is created.
     */
    double temp = 298.0;

    /**
     * Bit code of each ionization state: bit i set means the atom at position i is ionized.
     * microSpecInfo holds, per ionization level, the level and the first and last state index.
     */
    int[] microSpec = null;

    int[][] microSpecInfo = null;

    //Group calculations
    int[] ionizableAtoms = null;
    /**
     * During the sweep, one macro pKa per position for the current pH step. After
     * setIonicStrenghEffect, one primary value per atom.
     */
    double macropKa[] = null;

    double[] secMacropKa = null;

    int ionCount;

    double sumMolecule;
    /**
     * Class of the selected atoms: both kinds, only bases, or only acids. getGroupCounts sets one
     * flag, and calcMacropKa clears all three before each pH step.
     */
    boolean zwitterIon;
    boolean bMolecule;
    boolean aMolecule;
    /**
     * True when two states of the same ionization level have micro pKa values equal to within
     * 1E-8; assignGroup then weights states by TO.
     */
    boolean symmetric = false;
    /**
     * Tolerance setDegIndex uses to treat two state populations as equal.
     */
    double TOLERANCE = 0.001;
    double[] TO = null;

    /**
     * Atom that received each macro pKa of the current step. gAMacropKa and gBMacropKa are the
     * per-atom acidic and basic macro pKa results, NaN where none exists.
     */
    int[] macropKaAtoms = null;
    int[] gMacropKaSign = null;
    double[] gAMacropKa = null;
    double[] gBMacropKa = null;

    /**
     * Per atom, -1 for acidic and 1 for basic as set by setIonizableAtoms. calcMacropKa
     * initializes the array to UNKNOWN, so atoms never selected keep that value.
     */
    int pKaType[] = null;
    int[] mAcidicGCIndex = null;
    int[] mBasicGCIndex = null;

    /**
     * Kind of the primary and of the secondary value per atom, as set by setMacroType; 0 when the
     * atom has no value.
     */
    int[] macropKaType = null;
    int[] secmacropKaType = null;

    /**
     * Marks with 1 each negative carbon that neutralize keeps charged under the
     * isNeutralIsocyanide pattern.
     */
    int[] dcb = null;

    /**
     * Set by setMolecule so the next calcProteinMicropKa creates a new IntrinsicIonization;
     * cleared after that first run.
     */
    private boolean proteinStart;
    /**
     * Numbers of acidic and basic macro pKa values. They size the lists in
     * calcMacroSpeciesDistribution and runCalcChargepHDist and give the macrospecies count.
     */
    int acidpKaCount;
    int basepKaCount;

    /**
     * pI from calcIsoelectricPoint, NaN when no sign change is found. chgCond is true when,
     * somewhere on the grid, the negative contributions reach -0.01 and, somewhere, the positive
     * contributions reach 0.01.
     */
    double isoPoint;
    boolean chgCond;

    /**
     * Progress in percent of the pKa and the pI calculations.
     */
    double calcStatuspKa;
    double calcStatuspI;

    /**
     * Macrospecies percentages: one row per species, in the charge order of macroSpecCharge, and
     * one column per pH point.
     */
    double[][] X = null;
    int[] macroSpecCharge = null;

    /**
     * Atom index, micro pKa and kind recorded by storeInitMicropKa from the first micro pKa pass
     * for atoms with certain type codes. correctAraN restores these values.
     */
    int[] initNIndex = null;
    double[] initNpKa = null;
    int[] initNType = null;

    /**
     * Chooses which of an atom's two overlapping ionizations excludeNH drops. BASIC drops the
     * basic one; ACIDIC or UNKNOWN drops the acidic one. reCalcAtomSet sets it to the opposite of
     * the newest position's kind.
     */
    int exNHType = UNKNOWN;

    boolean tautomerCalculation = false;
    /**
     * pH that decides which value of an atom with both kinds is primary: the acidic one when the
     * mean of the two lies below majpH. getMajorMicroSpecies sets it.
     */
    double majpH = 7.4;
    /**
     * The molecule passed to setMolecule, stored without cloning; getpKaSet reads atom charges
     * from it.
     */
    Molecule molCopy;
    /**
     * True during getMajorMicroSpecies. It narrows the sweep to majpH ± 6 and makes neutralize use
     * aromatize(1).
     */
    boolean majorMsCalc;
    /**
     * Set when neutralize meets a negative aromatic carbon that is still unsaturated after
     * dearomatizing, or when getMajorMicroSpecies hits a structure error.
     */
    boolean structureError;
    /**
     * Whether a correction library path is set. correctionInfoAvailable is whether the Ionizer
     * found center information for the molecule.
     */
    boolean createCenterInfo = false;
    boolean correctionInfoAvailable = false;
    double[] gdistMan;
    /**
     * Charges that neutralize leaves in place: positive charges on atoms that cannot lose a
     * proton, and negative charges for two of the kept anion patterns. Both shift every reported
     * charge.
     */
    int fpchg;
    int fnchg;

    double pKaSigma = 0.3;

    double[] metalIonpKa;
    int actAtomIndex;

    //pKa values used for the isoelectric point
    double[][] pKaOfpI;

    /**
     * Result of the last IonizeAcidicAtoms call: Oxidized after a deprotonation, Reduced after a
     * reprotonation, -2 when nothing changed.
     */
    int ionizationOccured;
    int Oxidized = -1;
    int Reduced = 1;

    /**
     * Sorted list of all micro pKa values of the first pass, with atom, kind and symmetry run id,
     * plus per entry the best counts accepted by checkGroupSymmetryCondition. symGroupInfo holds
     * the start, end and size of each run of equal values.
     */
    int[] mpKaInd;
    int[] mpKaType;
    int[] mpKaGroupId;
    int[] mpKaSymGroupCount;
    int[] mpKaGroupCount;
    int[][] symGroupInfo;

    /**
     * Reference ionic strength in M. ionicStrength starts equal to it and is passed to the Ionizer
     * after the sweep.
     */
    final double refIonicStrength = 0.05;

    double ionicStrength = refIonicStrength;

    /**
     * Atom being ionized in the current IonizeAcidicAtoms or IonizeBasicAtoms call. addHydrogen
     * tests this index, not its argument, for the isRNC case.
     */
    int actAtom;

    /**
     * Copy of IntrinsicIonization's critical error flag, taken when it is created; the calculation
     * loops stop when it is set.
     */
    boolean molStructurError;

    /**
     * Sets the [MProgressMonitor] to be used to display pKa calculation
     * progress.
     *
     * @param pmon the progress monitor to be used
     */
    public void setProgressMonitor(final MProgressMonitor pmon) {
        progressMonitor = pmon;
    }

    /**
     * Sets the [Molecule] for pKa calculation.
     *
     * @param m the molecule whose pKa value will be calculated
     */
    public void setMolecule(final Molecule m) {
        // Keeps the caller's molecule for getMolecule and getpKaSet, while all calculation runs on
        // a neutralized clone. proteinStart forces a fresh IntrinsicIonization on the next
        // calculation.
        molCopy = m;
        protein = m.cloneMoleculeWithDocument();
        proteinStart = true;
        neutralize(protein);
    }

    /**
     * Return the molecule
     *
     * @return molecule
     */
    public Molecule getMolecule() {
        return molCopy;
    }

    /**
     * Sets the value of pH for which the protein ionization is to be
     * calculated.
     *
     * @param pH the value of pH
     */
    public void setpH(double pH) {
        // Read by the atom selection and the state weighting; calcProteinIonization overwrites it
        // with the pH of each sweep step.
        this.pH = pH;
    }

    /**
     * Sets the lower pH value for a range of pH points that are used for
     * ionization calculations. Ionization is calculated for the whole
     * pH range.
     * Returns <tt>true</tt> if, as a result, the pH range changed.
     *
     * @param pHL the lower value of the range
     * @return <tt>true</tt> if the range changed, or <tt>false</tt>
     *         otherwise
     */
    public boolean setpHL(double pHL) {
        // Takes effect only when setpHInfo rebuilds the grid, in calcMacroSpeciesDistribution and
        // in the charge calculations.
        boolean changed = pHLower != pHL;
        pHLower = pHL;
        return changed;
    }

    /**
     * Sets the upper pH value for a range of pH points that are used for
     * ionization calculations. Ionization is calculated for the whole pH range.
     * Returns true if, as a result, the pH range changed.
     *
     * @param pHU the upper value of the range
     * @return <tt>true</tt> if the range changed, or <tt>false</tt>
     *         otherwise
     */
    public boolean setpHU(double pHU) {
        boolean changed = pHUpper != pHU;
        pHUpper = pHU;
        return changed;
    }

    /**
     * Sets the size of an interval between the points that are used for
     * calculations.
     *
     * @param pHS the size of the interval
     * @return <tt>true</tt> if the interval size changed,
     *         or <tt>false</tt> otherwise
     */
    public boolean setpHS(double pHS) {
        boolean changed = pHStepSize != pHS;
        pHStepSize = pHS;
        return changed;
    }

    /**
     * Returns the number of points into which the pH range is divided, i.e. the
     * number of pH points for which ionization is calculated.
     *
     * @return the number of pH points
     */
    public int getSize() {
        // Zero until setpHInfo has run.
        return pHStepCount;
    }

    /**
     * Sets the lower limit up to which the program should display the
     * pKa values of basic groups.
     *
     * @param bpka the lower limit for basic pKa
     */
    public void setBasicpKaLowerLimit(double bpka) {
        BCUTOFF = bpka;
    }

    /**
     * Sets the upper limit up to which the program should display the
     * pKa values of acidic groups.
     *
     * @param apka the upper limit for acidic pKa
     */
    public void setAcidicpKaUpperLimit(double apka) {
        ACUTOFF = apka;
    }

    /**
     * Sets the temperature for the pKa calculation, in Kelvin.
     *
     * @param Temp the temperature in Kelvins
     */
    public void setTemperature(double Temp) {
        temp = Temp;
    }

    /**
     * Gets the temperature for the pKa calculation, in Kelvin.
     *
     * @return the temperature in Kelvins
     */
    public double getTemperature() {
        return temp;
    }

    /**
     * Sets the value of ionic strength, in M.
     *
     * @param IonicStr ionic strength in M
     */
    public void setIonicStrength(double IonicStr) {
        ionicStrength = IonicStr;
    }

    /**
     * Gets the value of ionic strength, in M.
     *
     * @return the ionic strength in M
     */
    public double getIonicStrength() {
        return ionicStrength;
    }

    public double getRefIonicStrength() {
        return refIonicStrength;
    }

    /**
     * Returns the critical error flag. Use this method to determine if the
     * molecule has a structure error. In that case pKa calculation will be
     * aborted.
     *
     * @return <tt>true</tt> if the molecule has a structure error,
     *         <tt>false</tt> otherwise
     */
    public boolean getCriticalErrorFlag() {
        // Delegates to IntrinsicIonization, which exists only once a calculation has started after
        // setMolecule.
        return pkalc.getCriticalErrorFlag();
    }

    /**
     * Set the prefix type of the pKa values.
     * <ul>
     * <li> STATICpKaPREFIX returns the pKa value of the requested type only
     * <li> DYNAMICpKaPREFIX returns the pKa values depending on the charge of the atom
     * </ul>
     *
     * @param pKaPtype pKa prefix type
     */
    public void setpKaPrefixType(final int pKaPtype) {
        pKaPrefixType = pKaPtype;
    }

    /**
     * Returns the prefix type of the pKa values
     *
     * @return pKa prefix type
     */
    public int getpKaPrefixType() {
        return pKaPrefixType;
    }

    /**
     * Sets the tautomer calculation flag.
     *
     * @param tauCalc boolean
     */
    public void setTautomerCalcFlag(final boolean tauCalc) {
        tautomerCalculation = tauCalc;
    }

    /**
     * Sets the absolute path of the correction library, which stores
     * correction values of pKa values due to intramolecular interactions.
     *
     * @param path String absolute path
     */
    public void setCorrectionLibraryAbsolutePath(final String path) {
        pKaDirectoryPath = path;
        // A non-null path lets the next calculation start create an Ionizer with center
        // corrections; an existing Ionizer is updated at once.
        createCenterInfo = path != null;
        if (ionizer != null) { //there is some pKa calculation
            ionizer.setCorrectionLibraryAbsolutePath(path);
        }
    }

    /**
     * Called after excludeNH, so the arrays match the reduced bCount and aCount that storesMpKa
     * will fill.
     */
    private void initArrays(Molecule m) {
        BpKa = new double[bCount];
        ApKa = new double[aCount];

        bInd = new int[bCount];
        aInd = new int[aCount];

        gpKa = new double[GC];
        gAtoms = new int[GC];

        MOLATOMS = m.getAtomCount();
        ionType = new int[MOLATOMS];
    }

    private void setpHInfo() {
        // Example: 0..14 with step 0.5 gives round(28) = 28 steps and points 0.0, 0.5, ..., 14.0.
        // Equal lower and upper limits give one point.
        pHStepCount = (int) Math.round((pHUpper - pHLower) / pHStepSize);
        pHPoints = new double[pHStepCount + 1];
        for (int i = 0; i <= pHStepCount; i++) {
            pHPoints[i] = pHLower + i * pHStepSize;
        }

        // The charge arrays are re-created here, so every rebuild of the grid discards earlier
        // charge curves.
        pHCharge = new double[pHStepCount + 1];
        pHChg = new double[pHStepCount + 1][2];

    }

    /**
     * Brings charged atoms to a neutral form in place by adding or removing implicit hydrogens.
     * Charges that cannot be removed this way are tallied in fpchg and fnchg. Only atoms with
     * atomic number 7, 8, 15 or 16, isolated anions and negative carbons are changed. Other atoms
     * only add positive charge to fpchg, or, when isDativeZwIon matches a neutral carbon, lose a
     * hydrogen. Neutral atoms matching isProtonatedNO2, isProtonatedTMAO or isProtonatedPYRRNO are
     * turned back into their negative form.
     */
    private void neutralize(final Molecule m) {
        int atomCount = m.getAtomCount();
        // Reset on each call, so the tallies describe the last molecule neutralized.
        fpchg = 0;
        fnchg = 0;
        boolean dearomaOccurred = false;
        dcb = new int[atomCount];

        for (int atom = 0; atom < atomCount; atom++) {
            MolAtom a = m.getAtom(atom);
            int pCount = a.getAtno();
            int charge = a.getCharge();
            boolean single = false;
            int bc = a.getBondCount();
            // An atom with negative charge and neither neighbours nor hydrogens is handled like a
            // heteroatom.
            if (isSingleAnion(a, charge)) {
                single = true;
            }

            if (pCount == 8 || pCount == 7 ||
                    pCount == 16 || pCount == 15 ||
                    single || (pCount == 6 && charge == -1)) {
                if (charge != 0) {
                    int y;
                    int implicitHCount = a.getImplicitHcount();
                    dearomaOccurred = false;
                    if (charge < 0) { //anions
                        // Valence including the charge. The y - (-1) * charge passed below removes
                        // the charge again, leaving hydrogens plus bonds, which must equal 1 for
                        // the ylide tests to match.
                        y = implicitHCount + bc + (-1) * charge; //valence
                        // A negative aromatic carbon is dearomatized first so its bonds can be
                        // checked. If it still has a multiple bond, adding hydrogens cannot
                        // neutralize it, so the structure is flagged and the remaining atoms are
                        // left untouched.
                        if (pCount == 6 && a.hasAromaticBond()) {
                            m.dearomatize();
                            dearomaOccurred = true;
                            // Fetches the atom again after dearomatize before testing its bonds.
                            a = m.getAtom(atom);
                            if (isUnsaturated(a)) {
                                structureError = true;
                                return;
                            }
                        }
                        // Some anions keep their charge. Those matching isYLIDENO2 or isYLIDETMAO
                        // stay as they are. Those matching isYLIDEPYRRNO, and negative carbons
                        // matching isNeutralIsocyanide, also count toward fnchg.
                        if (bc != 0) {
                            if (isYLIDENO2(charge, y - (-1) * charge, a)) {
                                continue;
                            } else if (isYLIDETMAO(charge, y - (-1) * charge, a)) {
                                continue;
                            } else if (isYLIDEPYRRNO(charge, y - (-1) * charge, a)) {
                                fnchg++;
                                continue;
                            } else if (isNeutralIsocyanide(atom, m)) {
                                dcb[atom] = 1;
                                fnchg++;
                                continue;
                            }
                        }
                        //do neutralization
                        a.setImplicitHcount(implicitHCount + (-1) * charge);
                        // Example: an oxygen with charge -1 and no hydrogen has just gained one
                        // hydrogen and becomes neutral here.
                        a.setCharge(0);
                    } else { //cations
                        // A cation with hydrogens loses as many as its charge, e.g. a nitrogen
                        // with charge +1 and four hydrogens keeps three. Without hydrogens the
                        // charge stays, and it is counted once in fpchg unless isYLIDE_Nitrogen
                        // matches.
                        if (implicitHCount > 0) {
                            a.setImplicitHcount(implicitHCount - charge);
                            a.setCharge(0);
                        } else {
                            if (bc != 0) { // don't change if ylide
                                if (!isYLIDE_Nitrogen(a, charge)) {
                                    fpchg++;
                                }
                            }
                        }
                    }
                } else {
                    // A neutral atom matching one of the protonated patterns gives up one hydrogen
                    // and takes charge -1, restoring the charged form the anion branch keeps. The
                    // bond-count guard matters because those tests read the first bond.
                    if (bc != 0) {
                        if (isProtonatedNO2(a)) {
                            int implicitHCount = a.getImplicitHcount();
                            if (implicitHCount != 0) {
                                a.setImplicitHcount(implicitHCount - 1);
                                a.setCharge(-1);
                            }
                        } else if (isProtonatedTMAO(a)) {
                            int implicitHCount = a.getImplicitHcount();
                            if (implicitHCount != 0) {
                                a.setImplicitHcount(implicitHCount - 1);
                                a.setCharge(-1);
                            }
                        } else if (isProtonatedPYRRNO(a)) {
                            int implicitHCount = a.getImplicitHcount();
                            if (implicitHCount != 0) {
                                a.setImplicitHcount(implicitHCount - 1);
                                a.setCharge(-1);
                            }
                        }
                    }
                }
            } else {
                // Other elements are never neutralized: a positive charge is only added to fpchg,
                // and a neutral carbon found by isDativeZwIon loses one hydrogen and becomes
                // negative.
                if (charge > 0) {
                    fpchg += charge;
                } else if (charge == 0 && isDativeZwIon(atom, m)) {
                    int implicitHCount = a.getImplicitHcount();
                    if (implicitHCount != 0) {
                        a.setImplicitHcount(implicitHCount - 1);
                        a.setCharge(-1);
                    }
                }
            }
        }
        // Restores aromaticity once after the loop; aromatize(1) is used while the major
        // microspecies is being built.
        if (dearomaOccurred) {
            if (majorMsCalc) {
                m.aromatize(1);
            } else {
                m.aromatize();
            }
        }
    }

    /**
     * Sum of bond type values, e.g. one double and two single bonds give 4.
     */
    private int getValCount(MolAtom a) {
        int y = 0;
        for (int i = 0; i < a.getBondCount(); i++) {
            y += a.getBond(i).getType();
        }
        return y;
    }

    /**
     * True if any bond is above single.
     */
    private boolean isUnsaturated(MolAtom a) {
        for (int i = 0; i < a.getBondCount(); i++) {
            if (a.getBond(i).getType() > MolBond.SINGLE) {
                return true;
            }
        }
        return false;
    }

    private boolean isSingleAnion(MolAtom a, int chg) {
        if (chg < 0 && a.getImplicitHcount() == 0 && a.getBondCount() == 0) {
            return true;
        }
        return false;
    }


    /**
     * Calculate protein microscopic ionization.
     * <p>
     * If the molecule is a protein (or we want to compute only microscopic
     * ionization of a protein) this method is used to calculate the protein
     * microspecies pKa values.
     * </p>
     *
     * @param ph double
     */
    public void calcProteinIonization(final double ph) {
        // Micro pKa values are computed first. The pH is then set before calcInitAtomSet, which
        // keeps only atoms within 3 units of it.
        calcMicropKa(protein);
        if (molStructurError) {
            return;
        }

        setpH(ph);

        // GC and exNHType are reset because reCalcAtomSet changed them while processing the
        // previous step.
        GC = GCOrigin;
        exNHType = UNKNOWN;

        calcInitAtomSet(protein);

        // Fewer candidates than GCOrigin shrink the state table, e.g. 2 bases and 1 acid give GC =
        // 3 and 8 states.
        if (aGCount + bGCount < GC) {
            GC = aGCount + bGCount;
        }

        // With no candidate atom nothing below runs, and the state tables keep their earlier
        // contents.
        if (GC != 0) {
            initGAtomInfo();

            int gIndex, i;
            // Copies the pKa of each selected position into gMicropka[0..GC-1]. These are the pKa
            // values of the single-ionization states 1..GC, where state i + 1 has only position i
            // ionized.
            for (i = 0; i < GC; i++) {
                gMicropka[i] = gpKa[i];
            }

            for (gIndex = 0; gIndex < gCount; gIndex++) {
                setGroupInfo(gIndex);
            }

            // A state with two or more ionized atoms needs the pKa of its last atom in the
            // presence of the others, which reCalcAtomSet supplies.
            for (gIndex = 0; gIndex < gCount; gIndex++) {
                if (gInfo[gIndex][GC] > 1) {
                    reCalcAtomSet(gIndex, isNewCalc(gIndex));
                }
            }

            // Decided before the ratios, so assignGroup later knows whether to weight states by
            // degeneracy.
            symmetric = isSymmetric();

            calcRatios();

            calcGroupDistribution();
        }
    }

    /**
     * Sets IntrinsicIonization's ARACH flag when column 5 of the atom's acid type is 4, column 8
     * is non-negative, and the atom is a carbon with four connections counting hydrogens.
     */
    private void setRingTypeMayChange(final int ai, MolAtom a) {
        if (pkalc.pkaAcidType[ai][5] == 4 && pkalc.pkaAcidType[ai][8] >= 0) {
            if (a.getAtno() == 6) {
                int y = a.getBondCount() + a.getImplicitHcount();
                if (y == 4) {
                    pkalc.setARACHFlag(true);
                }
            }
        }
    }

    private void initGAtomInfo() {
        // gCount = 2^GC, e.g. 8 for GC = 3; calcProteinGroups needs it to size microSpec.
        gCount = (int) Math.pow(2, GC);
        calcProteinGroups();

        gAtomInfo = new int[gCount][GC];
        gMicropka = new double[gCount];

        // Six extra columns per state beyond the GC positions hold the level and bookkeeping
        // values.
        gInfo = new int[gCount][GC + 6];
        iLInfo = new int[3];
        check = new int[GC];
        int i;
        for (int gIndex = 0; gIndex < gCount; gIndex++) {
            // Every table starts as UNKNOWN, so unused positions and states read as not ionized.
            gMicropka[gIndex] = UNKNOWN;
            for (i = 0; i < GC; i++) {
                gAtomInfo[gIndex][i] = UNKNOWN;
            }
            for (i = 0; i < GC + 6; i++) {
                gInfo[gIndex][i] = UNKNOWN;
            }
        }
        for (i = 0; i < 3; i++) {
            iLInfo[i] = UNKNOWN;
        }
        for (i = 0; i < GC; i++) {
            check[i] = UNKNOWN;
        }
    }

    //check if it contains any parent group with new atoms
    private boolean isNewCalc(final int gIndex) {
        int lbp = getLargestGroupPos(gIndex);

        // Compares the positions below the newest one with the stored prefix. On the first
        // difference it stores the new prefix and reports that the molecule must be rebuilt;
        // otherwise the previous recomputation still applies.
        for (int i = 0; i < lbp; i++) {
            if (gAtomInfo[gIndex][i] != check[i]) {
                int j;
                for (j = 0; j < GC; j++) {
                    check[j] = UNKNOWN;
                }
                for (j = 0; j < lbp; j++) {
                    check[j] = gAtomInfo[gIndex][j];
                }
                return true;
            }
        }

        return false;
    }

    private int getParentGroup(final int child) {
        int i;
        for (i = 0; i < child; i++) {

        }
        return 0;
    }

    /**
     * Fills the ionization info of a group from its microspecies bit code.
     *
     * @param gIndex int
     */
    public void setGroupInfo(final int gIndex) {
        // Walks the bit code with j = 1, 2, 4, and so on. Example: code 5 (binary 101) with GC = 3
        // marks positions 0 and 2, so ionDegree = 2 and the last added position is 2.
        int j = 1, ac = 0, bc = 0;
        int mSpecies = getProteinGroupIndex(gIndex);
        int bitCount = 0;
        int ionDegree = 0;

        int lastAddedAtomgIndex = UNKNOWN;
        //each set bit marks the atom gAtoms[bitCount] as ionized in this group
        while (bitCount < GC) {
            if ((mSpecies & j) == j) {
                ionDegree++;
                int yy = ionType[gAtoms[bitCount]];
                if (yy == BASIC) {
                    gInfo[gIndex][bitCount] = yy;
                } else {
                    gInfo[gIndex][bitCount] = yy;
                }
                gAtomInfo[gIndex][bitCount] = gAtoms[bitCount];
                if (yy == ACIDIC) {
                    ac++;
                } else {
                    bc++;
                }

                lastAddedAtomgIndex = bitCount;
            }
            bitCount++;
            j = 2 * j;
        }

        // Level information is looked up by the number of ionized atoms, so it relies on
        // calcProteinGroups having filled microSpecInfo.
        iLInfo = getProteinGroupInfo(ionDegree);
        gInfo[gIndex][GC] = iLInfo[0];
        gInfo[gIndex][GC + 1] = iLInfo[1];
        gInfo[gIndex][GC + 2] = iLInfo[2];
        // Lost protons relative to the form with every base protonated and no acid ionized: one
        // per ionized acid plus one per base not protonated. E.g. 1 ionized acid with 1 of 2 bases
        // protonated gives 1 + 1 = 2.
        gInfo[gIndex][GC + 3] = ac + (bGCount - bc);
        gInfo[gIndex][GC + 4] = lastAddedAtomgIndex;
        if (lastAddedAtomgIndex != UNKNOWN) {
            gInfo[gIndex][GC + 5] = ionType[gAtoms[lastAddedAtomgIndex]];
        }

        // The reference state has no ionized position, so its lost-proton count is the number of
        // bases, and its kind is BASIC if any base exists, otherwise ACIDIC.
        if (gIndex == 0) {
            gInfo[gIndex][GC + 3] = bGCount;
            if (bGCount != 0) {
                gInfo[gIndex][GC + 5] = BASIC;
            } else {
                gInfo[gIndex][GC + 5] = ACIDIC;
            }
        }
    }

    //fills an atom and subsequent ionization state set for molecules
    private void reCalcAtomSet(final int gIndex, final boolean newC) {
        int lbp = getLargestGroupPos(gIndex);

        // The newest position's kind is kept when excludeNH runs during the recomputation; the
        // opposite kind of an overlapping atom is dropped.
        exNHType = ((gInfo[gIndex][lbp] == BASIC) ? ACIDIC : BASIC);

        int oLbp = lbp;
        // gAtoms and ionType are saved because calcInitAtomSet on the ionized clone overwrites
        // them; they are restored below.
        int[] tempGAtoms = new int[gAtoms.length];
        int[] tempIonType = new int[ionType.length];

        for (int i = 0; i < gAtoms.length; i++) {
            tempGAtoms[i] = gAtoms[i];
        }
        for (int i = 0; i < ionType.length; i++) {
            tempIonType[i] = ionType[i];
        }

        // Only when the prefix changed: builds a clone ionized like the parent state, recomputes
        // all micro pKa values on it, and refreshes the sorted BpKa/ApKa lists the lookup below
        // searches. Otherwise the lists from the previous recomputation are reused.
        if (newC) {
            Molecule prot = getMicroGroupMolecule(gIndex);

            calcMicropKa(prot);

            calcInitAtomSet(prot);
        }

        lbp = correctLbp(gIndex, oLbp);

        lbp = -1;
        if (lbp >= 0) {
            gAtomInfo[gIndex][oLbp] = gAtoms[lbp];
            gMicropka[gIndex - 1] = gpKa[lbp];
            gInfo[gIndex][oLbp] = ionType[gAtoms[lbp]];
        } else {
            //reset
            for (int i = 0; i < gAtoms.length; i++) {
                // Restores the selection made on the neutral molecule, so later states keep the
                // same atoms at the same positions.
                gAtoms[i] = tempGAtoms[i];
            }
            for (int i = 0; i < ionType.length; i++) {
                ionType[i] = tempIonType[i];
            }

            // Looks up the newest atom in the sorted list of its kind. If the atom is not there,
            // the search runs past the end and the ArrayIndexOutOfBoundsException handler falls
            // back to its primary micro pKa microK.
            if (gInfo[gIndex][oLbp] == BASIC) {
                int i = 0;
                try {
                    for (i = 0; bInd[i] != gAtomInfo[gIndex][oLbp]; i++) {

                    }
                    gMicropka[gIndex - 1] = BpKa[i];
                } catch (ArrayIndexOutOfBoundsException e) {
                    int aindx = gAtomInfo[gIndex][oLbp];
                    gMicropka[gIndex - 1] = microK[aindx];
                }
            } else if (gInfo[gIndex][oLbp] == ACIDIC) {
                int i = 0;
                try {
                    for (i = 0; aInd[i] != gAtomInfo[gIndex][oLbp]; i++) {

                    }
                    gMicropka[gIndex - 1] = ApKa[i];
                } catch (ArrayIndexOutOfBoundsException e) {
                    int aindx = gAtomInfo[gIndex][oLbp];
                    gMicropka[gIndex - 1] = microK[aindx];
                }
            }
        }
    }


    /**
     * ra and rb count the kept acidic and basic candidates. Returns -1 when the newest position's
     * kind contradicts the molecule class (switching the class flags) or when fewer candidates
     * than GC remain; otherwise returns the position unchanged.
     */
    private int correctLbp(final int gInd, final int lbp) {
        int ra = aCutIndex + 1;
        int rb = bCount - bCutIndex;

        if (bMolecule) {
            if (gInfo[gInd][lbp] == ACIDIC) {
                bMolecule = false;
                aMolecule = true;
                return -1;
            }
            if (rb < GC) {
                return -1;
            }
        } else if (aMolecule) {
            if (gInfo[gInd][lbp] == BASIC) {
                bMolecule = true;
                aMolecule = false;
                return -1;
            }
            if (ra < GC) {
                return -1;
            }
        } else if (zwitterIon) {
            if (gInfo[gInd][lbp] == BASIC) {
                if (rb < GC) {
                    return -1;
                } else {
                    if (ionType[gAtoms[lbp]] != BASIC) {
                        return -1;
                    }
                }
            } else if (gInfo[gInd][lbp] == ACIDIC) {
                if (ra < GC) {
                    return -1;
                } else {
                    if (ionType[gAtoms[lbp]] != ACIDIC) {
                        return -1;
                    }
                }
            }
        }

        return lbp;
    }

    /**
     * Clones the neutral working molecule, so the ionization for one state never touches protein
     * itself.
     */
    private Molecule getMicroGroupMolecule(final int gIndex) {
        Molecule mgroup;
        mgroup = protein.cloneMoleculeWithDocument();
        setGroupIonizationState(gIndex, mgroup);
        return mgroup;
    }

    private void setGroupIonizationState(final int gIndex, Molecule m) {
        // Applies only the positions below the newest one, giving the parent state. The micro pKa
        // computed afterwards is therefore that of the newest atom in the presence of the others.
        int lbp = getLargestGroupPos(gIndex);

        for (int j = 0; j < lbp; j++) {
            if (gInfo[gIndex][j] == ACIDIC) {
                MolAtom a = m.getAtom(gAtomInfo[gIndex][j]);
                //check for ring type changing
                setRingTypeMayChange(gAtomInfo[gIndex][j], a);
                removeHydrogen(a);
            } else if (gInfo[gIndex][j] == BASIC) {
                MolAtom a = m.getAtom(gAtomInfo[gIndex][j]);
                addHydrogen(a);
            }
        }
    }

    /**
     * The charge becomes -1 even when the atom has no implicit hydrogen to lose.
     */
    private void removeHydrogen(MolAtom a) {
        int actualHcount = a.getImplicitHcount();

        if (actualHcount != 0) {
            a.setImplicitHcount(actualHcount - 1);
        }
        a.setCharge(-1);
    }

    //protonation
    private void addHydrogen(MolAtom a) {
        // Three cases end neutral with exactly one hydrogen: a negative atom whose single
        // neighbour is a cationic nitrogen matching isYLIDETMAO, one matching isYLIDEPYRRNO, and
        // any atom when isRNC holds for actAtom. Another carbon stays unchanged. Every remaining
        // atom gains one hydrogen and charge +1.
        if (isYLIDETMAO(a.getCharge(), a.getBondCount() + a.getImplicitHcount(), a)) {
            a.setImplicitHcount(1);
            a.setCharge(0);
            return;
        } else if (isYLIDEPYRRNO(a.getCharge(), a.getBondCount() + a.getImplicitHcount(), a)) {
            a.setImplicitHcount(1);
            a.setCharge(0);
            return;
        } else if (isRNC(actAtom)) {
            a.setImplicitHcount(1);
            a.setCharge(0);
            return;
        } else if (a.getAtno() == 6) {
            return;
        }
        int actualHcount = a.getImplicitHcount();
        a.setImplicitHcount(actualHcount + 1);
        a.setCharge(1);
    }

    //deprotonation
    private void neutralizeCation(MolAtom a) {
        // Loses one hydrogen when it has any, and becomes neutral either way.
        int actualHcount = a.getImplicitHcount();

        if (actualHcount != 0) {
            a.setImplicitHcount(actualHcount - 1);
        }
        a.setCharge(0);
    }

    //protonation
    private void neutralizeAnion(MolAtom a) {
        int actualHcount = a.getImplicitHcount();

        a.setImplicitHcount(actualHcount + 1);
        a.setCharge(0);
    }

    /**
     * Highest ionized position; 0 both for state 0 and for states ionized only at position 0.
     */
    private int getLargestGroupPos(final int gIndex) {
        int i;
        int maxPos = 0;
        for (i = 0; i < GC; i++) {
            if (gInfo[gIndex][i] != UNKNOWN) {
                maxPos = i;
            }
        }

        return maxPos;
    }

    private void calcMicropKa(final Molecule prot) {
        calcProteinMicropKa(prot);
    }

    //sets the protein main acid/base atomset
    private void calcInitAtomSet(final Molecule prot) {
        // excludeNH runs first because it lowers bCount and aCount, which initArrays uses to size
        // the lists.
        excludeNH();

        initArrays(prot);

        storesMpKa();

        // Both lists are sorted ascending, which the cut logic relies on.
        sortMicropKa(BpKa, bInd, 0, BpKa.length); /* increasing order */
        sortMicropKa(ApKa, aInd, 0, ApKa.length);

        getCuttingIndexes();

        getGroupCounts();

        if (bExist) {
            setMainBaseAtoms();
        }

        if (aExist) {
            setMainAcidAtoms();
        }

        // The chosen bases and acids are then sorted together by pKa, so after this the positions
        // no longer group by kind.
        int G_C = bGCount + aGCount;
        sortMicropKa(gpKa, gAtoms, 0, G_C); /* increasing order */
    }

    /**
     * An atom may have both an acidic and a basic micro pKa that overlap the window: acidic below
     * pH + 3 and basic above pH - 3. One of them is then set to NaN and its count lowered, so the
     * atom enters the selection once. Example at pH 7: acidic 9 and basic 5 overlap, and with
     * exNHType UNKNOWN the acidic 9 is dropped.
     */
    private void excludeNH() {
        for (int i = 0; i < MOLATOMS; i++) {
            if (!Double.isNaN(secondMicropKa[i]) &&
                    !Double.isNaN(microK[i])) {
                if (secondMicropKaType[i] == ACIDIC) {
                    double a = secondMicropKa[i];
                    double b = microK[i];
                    if (a < pH + 3 && b > pH - 3) {
                        if (exNHType == BASIC) {
                            microK[i] = Double.NaN; //basic type
                            bCount--;
                        } else if (exNHType == ACIDIC || exNHType == UNKNOWN) {
                            secondMicropKa[i] = Double.NaN; //acidic type
                            aCount--;
                        }
                    }
                } else { // Basic
                    double a = microK[i];
                    double b = secondMicropKa[i];
                    if (a < pH + 3 && b > pH - 3) {
                        if (exNHType == BASIC) {
                            secondMicropKa[i] = Double.NaN;
                            bCount--;
                        } else if (exNHType == ACIDIC || exNHType == UNKNOWN) {
                            microK[i] = Double.NaN;
                            aCount--;
                        }
                    }
                }
            }
        }
    }

    /**
     * Splits primary and secondary values into BpKa/ApKa with their atom indexes, in atom order.
     * The write positions assume the number of non-NaN values matches bCount and aCount.
     */
    private void storesMpKa() {
        int bj = 0, aj = 0;
        for (int i = 0; i < MOLATOMS; i++) {
            double bpk;
            bpk = getGroupMicropKa(i, BASIC);

            if (!Double.isNaN(bpk)) {
                BpKa[bj] = bpk;
                bInd[bj] = i;
                bj++;
            }

            double apk;
            apk = getGroupMicropKa(i, ACIDIC);
            if (!Double.isNaN(apk)) {
                ApKa[aj] = apk;
                aInd[aj] = i;
                aj++;
            }

        }
    }

    /**
     * Selection sort ascending over [from, to), with the index entries moved along. Because of <=
     * the last of equal values is chosen, e.g. {5, 3, 3} with indexes {a, b, c} becomes {3, 3, 5}
     * with {c, b, a}.
     */
    private void sortMicropKa(final double[] mpka, final int[] index, final int from, final int to) {

        int i, j, k;
        double p;
        int ind;
        for (i = from; i < to - 1; i++) {
            k = i;
            p = mpka[i];
            ind = index[i];
            for (j = i + 1; j < to; j++) {
                if (mpka[j] <= p) {
                    k = j;
                    p = mpka[j];
                    ind = index[j];
                }
            }
            if (k != i) {
                mpka[k] = mpka[i];
                mpka[i] = p;
                index[k] = index[i];
                index[i] = ind;
            }
        }
    }

    /*
    Finds the cutting indexes of the sorted basic and acidic pKa lists:
    only pKa values within 3 units of the pH are kept for the main groups.
    */
    private void getCuttingIndexes() {
        //basic
        bCutIndex = -1;
        // The basic list is scanned from the highest value down, and the first value below pH - 3
        // puts the cut just above it. Example at pH 7 with BpKa {2, 5, 9}: 2 < 4 at i = 0 gives
        // bCutIndex 1, keeping 5 and 9. If even the highest value is below pH - 3, no basic group
        // exists.
        int i = bCount - 1;
        aExist = true;
        bExist = true;
        while (bCutIndex == -1 && i >= 0) {
            if (BpKa[i] < pH - 3) {
                bCutIndex = i + 1;
                if (i == bCount - 1) {
                    bExist = false;
                    i = -1;
                }
            }
            i--;
        }

        // No basic value at all, or none kept, leaves an empty basic range, and bCount is zeroed
        // in the latter case. With nothing below the limit, the whole list is kept.
        if (bCount == 0) {
            bExist = false;
            bCutIndex = 0;
        } else if (!bExist) {
            bCount = 0;
            bCutIndex = 0;
        } else if (bCutIndex == -1) {
            bCutIndex = 0;
        }

        //acidic
        aCutIndex = -1;
        // The acidic list is scanned upward, and the first value above pH + 3 ends the kept range
        // just before it. Example at pH 7 with ApKa {3, 8, 12}: 12 > 10 at i = 2 gives aCutIndex
        // 1, keeping 3 and 8.
        i = 0;
        while (aCutIndex == -1 && i < aCount) {
            if (ApKa[i] > pH + 3) {
                aCutIndex = i - 1;
                if (i == 0) {
                    aExist = false;
                    i = aCount;
                }
            }
            i++;
        }

        // With nothing above the limit, every acidic value is kept.
        if (aCount == 0) {
            aExist = false;
        } else if (!aExist) {
            aCount = 0;
        } else if (aCutIndex == -1) {
            aCutIndex = aCount - 1;
        }
    }

    /**
     * Splits the GC positions between the kept acids (a) and bases (b) in proportion, capped at
     * what exists. It then adjusts until the total is GC or no candidates remain, and finally sets
     * the molecule class.
     */
    private void getGroupCounts() {

        int a = 0, b = 0, s;
        boolean full = false;
        a = aCutIndex + 1;
        b = bCount - bCutIndex;

        if (!aExist) {
            a = 0;
            aGCount = 0;
        } else {
            // GC * a / (a + b) is integer division, done before adding 0.5. Example GC = 8, a = 2,
            // b = 10: 16 / 12 = 1, so aGCount = round(1.5) = 2. The bases give 80 / 12 = 6 and
            // round(6.5) = 7, and the total 9 is lowered below to 8 by removing one base.
            aGCount = Math.round((float) 0.5 + GC * a / (a + b));
            if (aGCount > a) {
                aGCount = a;
            }
            // With one kind only, a ≤ GC yields round(GC + 0.5) = GC + 1, capped to a; more than
            // GC candidates give GC.
            if (!bExist && a > GC) {    // if acidic pKa is valid only
                aGCount = GC;
            }
        }

        if (!bExist) {
            b = 0;
            bGCount = 0;
        } else {
            bGCount = Math.round((float) 0.5 + GC * b / (a + b));
            if (bGCount > b) {
                bGCount = b;
            }
            if (!aExist && b > GC) {
                bGCount = GC;
            }
        }

        s = aGCount + bGCount;
        if (aExist && bExist) {  // valid pKaA & pKaB
            // Grows the smaller side first, falling back to the other side when it has no more
            // candidates, and shrinks the larger side. full ends the loop when both are exhausted.
            while (s != GC && !full) {
                if (s < GC) {           // increase
                    if (aGCount < bGCount) {
                        if ((aGCount + 1) <= a) {
                            aGCount++;
                        } else if ((bGCount + 1) <= b) {
                            bGCount++;
                        } else {
                            full = true;
                        }
                    } else {
                        if ((bGCount + 1) <= b) {
                            bGCount++;
                        } else if ((aGCount + 1) <= a) {
                            aGCount++;
                        } else {
                            full = true;
                        }
                    }
                    s++;
                } else if (s > GC) {    // decrease
                    if (aGCount > bGCount) {
                        aGCount--;
                    } else {
                        bGCount--;
                    }
                    s--;
                }
            }

        }

        // The flags are only ever set here; calcMacropKa clears them before each step.
        if (bGCount != 0 && aGCount != 0) {
            zwitterIon = true;
        } else if (bGCount != 0) {
            bMolecule = true;
        } else if (aGCount != 0) {
            aMolecule = true;
        }

    }


    /**
     * A total below GC takes bGCount bases from bCutIndex upward, the lowest kept ones. A total of
     * exactly GC takes the bGCount highest basic values.
     */
    private void setMainBaseAtoms() {
        if ((bGCount + aGCount) < GC) {
            for (int k = 0; k < bGCount; k++) {
                gpKa[k] = BpKa[bCutIndex + k];
                gAtoms[k] = bInd[bCutIndex + k];
                ionType[gAtoms[k]] = BASIC;
            }
        } else if ((bGCount + aGCount) == GC) {
            for (int k = 0; k < bGCount; k++) {
                gpKa[k] = BpKa[bCount - 1 - k];
                gAtoms[k] = bInd[bCount - 1 - k];
                ionType[gAtoms[k]] = BASIC;
            }
        }
    }

    /**
     * Both branches take acids from aCutIndex downward, the highest kept acidic values first, into
     * the positions after the bases.
     */
    private void setMainAcidAtoms() {
        if ((bGCount + aGCount) < GC) {
            int r = 0;
            for (int k = bGCount; k < bGCount + aGCount; k++) {
                gpKa[k] = ApKa[aCutIndex - r];
                gAtoms[k] = aInd[aCutIndex - r];
                ionType[gAtoms[k]] = ACIDIC;
                r++;
            }
        } else if ((bGCount + aGCount) == GC) {
            int r = 0;

            for (int k = bGCount; k < bGCount + aGCount; k++) {
                gpKa[k] = ApKa[aCutIndex - r];
                gAtoms[k] = aInd[aCutIndex - r];
                ionType[gAtoms[k]] = ACIDIC;
                r++;
            }
        }
    }

    /**
     * Turns the p values in gdistMan into percentages in gdist and their log10 in gdistMan, now
     * indexed by state. A p value is minus log10 of a state's population relative to state 0,
     * stored at gIndex - 1. mr holds each state's p value relative to the state that gOrd places
     * first, so powers of ten are taken relative to that state.
     */
    private void calcGroupDistribution() {
        double[] mr = new double[gCount];
        double ln10 = 2.302585092994046; //ln(10)
        double sum = 0.0;
        int gIndex;
        int i;

        int argN;
        int argD = Math.max(gOrd[0] - 1, 0);

        for (i = 1; i < gCount; i++) {
            double ratio;
            argN = Math.max(gOrd[i] - 1, 0);
            // State 0 has p value 0, so its relative value is minus the reference's. A reference
            // of state 0 leaves the other values as they are.
            if (gOrd[i] == 0) {
                ratio = -gdistMan[argD];
            } else if ((gOrd[0] - 1) < 0) {
                ratio = gdistMan[argN];
            } else {
                ratio = gdistMan[argN] - gdistMan[argD];
            }
            mr[gOrd[i]] = ratio;
        }

        for (gIndex = 0; gIndex < gCount; gIndex++) {
            // Example: one base with micro pKa 9 at pH 7 gives p = -2 for the protonated state,
            // gOrd {1, 0}, mr = {2, 0}, sum = 1.01, and percentages 0.99 and 99.01.
            sum += java.lang.Math.pow(10.0, -mr[gIndex]);
        }

        double c = 100.0 / sum;
        // c is log10(100 / sum), so c - mr is the log10 of each percentage; calcMacropKa falls
        // back on it when percentages underflow.
        c = Math.log(c) / ln10;

        for (gIndex = 0; gIndex < gCount; gIndex++) {
            gdist[gIndex] = (100 * java.lang.Math.pow(10.0, -mr[gIndex])) / sum;
            gdistMan[gIndex] = c - mr[gIndex];
        }
    }

    /**
     * Number of protonated bases in a state.
     */
    private int getBaseGroupCharge(final int gIndex) {
        int gCharge = 0;
        for (int i = 0; i < GC; i++) {
            if (gInfo[gIndex][i] == BASIC) {
                gCharge++;
            }
        }
        return gCharge;
    }

    /**
     * Number of deprotonated acids in a state.
     */
    private int getAcidicGroupCharge(final int gIndex) {
        int gCharge = 0;
        for (int i = 0; i < GC; i++) {
            if (gInfo[gIndex][i] == ACIDIC) {
                gCharge++;
            }
        }
        return gCharge;
    }

    /**
     * Index 0 counts ionized acids and index 1 protonated bases; calcMacropKa groups zwitterion
     * states by their difference.
     */
    private int[] getZwitterGroupCharge(final int gIndex) {
        int[] gCharge = new int[2];
        gCharge[0] = 0;
        gCharge[1] = 0;
        for (int i = 0; i < GC; i++) {
            if (gInfo[gIndex][i] == BASIC) {
                gCharge[1]++;
            } else if (gInfo[gIndex][i] == ACIDIC) {
                gCharge[0]++;
            }
        }
        return gCharge;
    }

    /**
     * gdist and gdistMan are new zero arrays, which calcGroupRatios relies on when it adds to
     * them; gOrd starts as the identity.
     */
    private void calcRatios() {
        int gIndex;

        gdist = new double[gCount]; //common array for group ratios
        gdistMan = new double[gCount]; //common array for group ratios (pValues)
        gOrd = new int[gCount];
        for (gIndex = 0; gIndex < gCount; gIndex++) {
            gOrd[gIndex] = gIndex;
        }
        //ratios calculation
        for (gIndex = 1; gIndex < gCount; gIndex++) {
            // State gIndex's ratio goes to slot gIndex - 1. calcGroupRatios reads the parent's
            // slot, and parents sit at a lower level, i.e. lower indexes, so they are filled
            // first.
            gdist[gIndex - 1] = calcGroupRatios(gIndex);
        }
        sortGroupRatios();
    }

    /**
     * First moves every state with a negative p value, i.e. more populated than state 0, in front
     * of state 0. Then, for each pair where the later state has a lower p value, moves it ahead.
     */
    private void sortGroupRatios() {
        for (int i = 0; i < gCount - 1; i++) {
            double ratio = gdistMan[i];
            if (ratio < 0) {
                changeGroupRatioOrder(0, i + 1);
            }
        }

        for (int i = 0; i < gCount - 1; i++) {
            for (int j = i + 1; j < gCount - 1; j++) {
                double ratio = gdistMan[j] - gdistMan[i];
                if (ratio < 0) {
                    changeGroupRatioOrder(i + 1, j + 1);
                }
            }
        }
    }

    //moves the group ratioIndex2 in front of the group ratioIndex1 in the group order
    private void changeGroupRatioOrder(final int ratioIndex1, final int ratioIndex2) {
        // Finds the order positions of the two state indexes. If the second comes later it takes
        // the first's place and the states in between shift back by one, or the two are swapped
        // when adjacent. Example: gOrd {0, 1, 2, 3}, moving 3 ahead of 1, gives {0, 3, 1, 2}.
        int indexOf1;
        for (indexOf1 = 0; gOrd[indexOf1] != ratioIndex1; indexOf1++) {

        }
        int indexOf2;
        for (indexOf2 = 0; gOrd[indexOf2] != ratioIndex2; indexOf2++) {

        }
        if (indexOf2 - indexOf1 > 1) {
            int a = gOrd[indexOf2];
            for (int i = 0; indexOf2 - i > indexOf1; i++) {
                gOrd[indexOf2 - i] = gOrd[indexOf2 - i - 1];
            }
            gOrd[indexOf1] = a;
        } else if (indexOf2 > indexOf1) {
            int a = gOrd[indexOf1];
            gOrd[indexOf1] = gOrd[indexOf2];
            gOrd[indexOf2] = a;
        }
    }

    /**
     * A state's p value is its parent's plus the step term: pH - pKa for a protonated base, pKa -
     * pH for a deprotonated acid. Each term is minus log10 of the population ratio to the parent.
     * Example: a base with pKa 9 at pH 7 adds -2, so the child is 100 times as populated. The
     * returned ratio is 10^p relative to state 0.
     */
    private double calcGroupRatios(final int ChildgIndex) {
        int lbp = getLargestGroupPos(ChildgIndex);
        int pg = getParentGroup(ChildgIndex, lbp);

        //ignore the reference 0
        double ratio = (pg == 0) ? 1 : gdist[pg - 1];
        double pKa = gMicropka[ChildgIndex - 1];

        if (gInfo[ChildgIndex][lbp] == BASIC) {
            ratio *= java.lang.Math.pow(10.0, (pH - pKa));
            gdistMan[ChildgIndex - 1] += pH - pKa;
        } else if (gInfo[ChildgIndex][lbp] == ACIDIC) {
            ratio *= java.lang.Math.pow(10.0, (pKa - pH));
            gdistMan[ChildgIndex - 1] += pKa - pH;
        }

        if (pg == 0) {
            gdistMan[ChildgIndex - 1] += 0;
        } else {
            gdistMan[ChildgIndex - 1] += gdistMan[pg - 1];
        }
        return ratio;
    }

    //finds the group of the previous ionization level that differs only at position lbp
    private int getParentGroup(final int ChildGindex, final int lbp) {
        // Searches the previous level for a state that agrees with the child in all GC - 1
        // positions other than lbp. State 0 sits at level 0 and is the parent of every
        // single-ionization state; 0 is also returned when nothing matches.
        int parentiL = gInfo[ChildGindex][GC] - 1;
        int c = 0;
        for (int gIndex = 0; gIndex < gCount; gIndex++) {
            if (gInfo[gIndex][GC] == parentiL) {
                c = 0;
                for (int i = 0; i < GC; i++) {
                    if (i != lbp && gInfo[gIndex][i] == gInfo[ChildGindex][i]) {
                        c++;
                    }
                }
            }
            if (c == GC - 1) {
                return gIndex;
            }
        }
        return 0;
    }

    /**
     * Recalculates the group distribution for a new pH value
     * (without re-calculation of the microscopic pKa values).
     *
     * @param newpH pH
     */
    public void recalcGroupDistribution(double newpH) {
        // Repeats the ratio building, ordering and normalization for newpH with the stored
        // gMicropka, so only the pH-dependent terms change.
        for (int gIndex = 0; gIndex < gCount; gIndex++) {
            gOrd[gIndex] = gIndex;
        }

        for (int gIndex = 0; gIndex < gCount; gIndex++) {
            gdist[gIndex] = 0;
            gdistMan[gIndex] = 0;
        }

        int ab = 0;
        for (int gIndex = 1; gIndex < gCount; gIndex++) {
            int lbp = getLargestGroupPos(gIndex);
            int pg = getParentGroup(gIndex, lbp);

            //ignore the reference 0
            double ratio = (pg == 0) ? 1 : gdist[pg - 1];
            double k = gMicropka[gIndex - 1];

            ab = isBaseorAcid(gIndex, lbp);

            if (ab == BASIC) {
                ratio *= java.lang.Math.pow(10.0, (newpH - k));
                gdistMan[gIndex - 1] += newpH - k;
            } else if (ab == ACIDIC) {
                ratio *= java.lang.Math.pow(10.0, (k - newpH));
                gdistMan[gIndex - 1] += k - newpH;
            }
            gdist[gIndex - 1] = ratio;

            if (pg == 0) {
                gdistMan[gIndex - 1] += 0;
            } else {
                gdistMan[gIndex - 1] += gdistMan[pg - 1];
            }
        }


        for (int i = 0; i < gCount - 1; i++) {
            double ratio = gdistMan[i];
            if (ratio < 0) {
                changeGroupRatioOrder(0, i + 1);
            }
        }

        for (int i = 0; i < gCount - 1; i++) {
            for (int j = i + 1; j < gCount - 1; j++) {
                double ratio = gdistMan[j] - gdistMan[i];
                if (ratio < 0) {
                    changeGroupRatioOrder(i + 1, j + 1);
                }
            }
        }
        calcGroupDistribution();
    }

    private int isBaseorAcid(final int ChildgIndex, final int lbp) {
        if (gInfo[ChildgIndex][lbp] == BASIC) {
            return BASIC; //one base group
        } else if (gInfo[ChildgIndex][lbp] == ACIDIC) {
            return ACIDIC;  //one acid group
        } else {
            return 0;
        }
    }

    //micropkas calculation
    private void calcProteinMicropKa(final Molecule prot) {

        // The first call creates IntrinsicIonization with model type 1, plus the Ionizer when
        // corrections are on; later calls reuse it on the new clone.
        if (proteinStart) {
            pkalc = new IntrinsicIonization(prot);
            pkalc.setpKaModelType(1);
            pkalc.setTemperature(temp);
            molStructurError = pkalc.getCriticalErrorFlag();
            if (createCenterInfo && !pkalc.getCriticalErrorFlag()) {
                ionizer = new Ionizer();
                ionizer.setCorrectionLibraryAbsolutePath(pKaDirectoryPath);
                ionizer.setCorrectionParameters();
                ionizer.setCenters(prot);
                correctionInfoAvailable = ionizer.isCenterInfoAvailable();
            }
        } else {
            pkalc.setMolecule(prot);
        }

        MOLATOMS = prot.getAtomCount();
        // The per-atom arrays are re-created on each call, so they always match the molecule just
        // passed in.
        micropKaType = new int[MOLATOMS];
        microK = new double[MOLATOMS];

        secondMicropKa = new double[MOLATOMS];
        secondMicropKaType = new int[MOLATOMS];

        int i;

        for (i = 0; i < MOLATOMS; i++) {
            micropKaType[i] = UNKNOWN;
            secondMicropKa[i] = Double.NaN;
            secondMicropKaType[i] = UNKNOWN;
        }

        // A structure error leaves every atom without values.
        if (pkalc.getCriticalErrorFlag()) {
            return;
        }

        // First run: micro pKa values are computed, recorded by storeInitMicropKa, and passed to
        // initGeneralHBondTable, storepk0 and setHBondTable. They are then computed again, and
        // that second set builds the symmetry groups.
        if (proteinStart) {
            getProteinMicropka(prot);
            storeInitMicropKa();
            pkalc.initGeneralHBondTable(microK);
            pkalc.storepk0(microK);
            pkalc.setHBondTable();
            getProteinMicropka(prot);
            setGroupSymmetryCondition();

            proteinStart = false;
        } else {
            // On a clone with corrections, the center corrections are recomputed and cyanoInc is
            // cleared before the table is rebuilt.
            if (createCenterInfo && correctionInfoAvailable) {
                ionizer.setCorrectionLibraryAbsolutePath(pKaDirectoryPath);
                ionizer.setCenters(prot);
                for (i = 0; i < prot.getAtomCount(); i++) {
                    pkalc.cyanoInc[i] = 0;
                }
                pkalc.setHBondTable();
            }
            getProteinMicropka(prot);

            pkalc.storepk0(microK);
        }
        // Adds cyanoInc to each secondary value; NaN entries stay NaN.
        CorrectSecMacpKa();
    }


    private void CorrectSecMacpKa() {
        for (int i = 0; i < MOLATOMS; i++) {
            secondMicropKa[i] += pkalc.cyanoInc[i];
        }
    }

    /**
     * Runs the same type-code tests twice: the first pass counts matches to size initNIndex,
     * initNpKa and initNType, the second fills them. For acid codes 5 or 29 in column 0, the value
     * kept is microK when the primary kind is acidic, otherwise the secondary value, typed BASIC.
     */
    private void storeInitMicropKa() {
        int k = 0;

        for (int i = 0; i < MOLATOMS; i++) {
            if (pkalc.pkaAcidType[i][5] == 2) {
                if (pkalc.pkaAcidType[i][0] == 0) {
                    k++;
                } else if (pkalc.pkaAcidType[i][0] == 5) {
                    k++;
                } else if (pkalc.pkaAcidType[i][0] == 29) {
                    k++;
                }
            } else {
                if (pkalc.pkaBasicType[i][0] == 200) {
                    k++;
                } else {
                    if (pkalc.pkaAcidType[i][5] == 1) {
                        if (pkalc.pkaAcidType[i][7] == 10) {
                            k++;
                        }
                    } else if (pkalc.pkaAcidType[i][5] == 3) {
                        if (pkalc.pkaAcidType[i][7] == 10) {
                            k++;
                        }
                    }
                }
            }
        }

        if (k != 0) {
            initNIndex = new int[k];
            initNpKa = new double[k];
            initNType = new int[k];

            k = 0;
            for (int i = 0; i < MOLATOMS; i++) {
                if (pkalc.pkaAcidType[i][5] == 2) {
                    if (pkalc.pkaAcidType[i][0] == 0) {
                        initNIndex[k] = i;
                        initNpKa[k] = microK[i];
                        initNType[k] = ACIDIC;
                        k++;
                    } else if (pkalc.pkaAcidType[i][0] == 5) {
                        initNIndex[k] = i;

                        if (micropKaType[i] == ACIDIC) {
                            initNpKa[k] = microK[i];
                            initNType[k] = ACIDIC;
                        } else {
                            initNpKa[k] = secondMicropKa[i];
                            initNType[k] = BASIC;
                        }
                        k++;
                    } else if (pkalc.pkaAcidType[i][0] == 29) {
                        initNIndex[k] = i;
                        if (micropKaType[i] == ACIDIC) {
                            initNpKa[k] = microK[i];
                            initNType[k] = ACIDIC;
                        } else {
                            initNpKa[k] = secondMicropKa[i];
                            initNType[k] = BASIC;
                        }

                        k++;
                    }
                } else {
                    if (pkalc.pkaBasicType[i][0] == 200) {
                        initNIndex[k] = i;
                        initNpKa[k] = microK[i];
                        initNType[k] = ACIDIC;
                        k++;
                    } else if (pkalc.pkaAcidType[i][5] == 1) {
                        if (pkalc.pkaAcidType[i][7] == 10) {
                            initNIndex[k] = i;
                            initNpKa[k] = microK[i];
                            initNType[k] = ACIDIC;
                            k++;
                        }
                    } else if (pkalc.pkaAcidType[i][5] == 3) {
                        if (pkalc.pkaAcidType[i][7] == 10) {
                            initNIndex[k] = i;
                            initNpKa[k] = microK[i];
                            initNType[k] = ACIDIC;
                            k++;
                        }
                    }
                }
            }
        }
    }


    /**
     * Compares the micro pKa of pairs of non-reference states; equality within 1E-8 at the same
     * ionization level is enough.
     */
    private boolean isSymmetric() {
        for (int i = 1; i < gCount - 1; i++) {
            for (int j = i + 1; j < gCount; j++) {
                if ((Math.abs(gMicropka[i - 1] - gMicropka[j - 1])) < 1E-8) {
                    int a1 = gInfo[j][GC];
                    int a2 = gInfo[i][GC];
                    if (a1 == a2) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /*calculates pKa values, and sets microScopic arrays*/
    private void getProteinMicropka(final Molecule prot) {
        double charge = 0;
        // The counts are rebuilt here, and an atom with both kinds adds one to each.
        aCount = 0;
        bCount = 0;
        int jj;

        double[] corr = new double[2];
        corr[0] = 0;
        corr[1] = 0;

        for (int i = 0; i < MOLATOMS; i++) {
            double apka = Double.NaN;
            double bpka = Double.NaN;

            MolAtom a = prot.getAtom(i);
            charge = a.getCharge();

            // Only neutral atoms and atoms matching isTMAO, isPYRRNO or isRNC get values; other
            // charged atoms are skipped.
            if ((charge == 0) || isTMAO(i) || isPYRRNO(i) || isRNC(i)) {
                // corr[1] corrects the acidic value and corr[0] the basic one; without corrections
                // both stay 0.
                if (createCenterInfo && correctionInfoAvailable) {
                    corr = ionizer.getCenterCorrection(i);
                }
                apka = pkalc.getAcidicpKa(i) + corr[1];
                bpka = pkalc.getBasicpKa(i) + corr[0];
            }

            boolean acid = false;
            boolean base = false;
            if (Double.isNaN(bpka) && Double.isNaN(apka)) {
                continue;
            } else if (!Double.isNaN(bpka) && !Double.isNaN(apka)) {
                // With both values, the acidic one is primary when their mean lies below majpH.
                // Example: majpH 7.4, acidic 4 and basic 9 give 14.8 - 13 = 1.8 > 0, so 4 is
                // primary and 9 secondary. An acidic value of 1E+8 or more, or a basic one of
                // -1E+8 or less, is not taken.
                if (((2 * majpH) - (bpka + apka)) > 0) {
                    if (apka < 1E+8) {
                        acid = true;
                        aCount++;
                        secondMicropKa[i] = bpka;
                        secondMicropKaType[i] = BASIC;
                        bCount++;
                    } else if (bpka > -1E+8) {
                        base = true;
                        bCount++;
                        secondMicropKa[i] = apka;
                        secondMicropKaType[i] = ACIDIC;
                        aCount++;
                    }
                } else {
                    if (bpka > -1E+8) {
                        base = true;
                        bCount++;
                        secondMicropKa[i] = apka;
                        secondMicropKaType[i] = ACIDIC;
                        aCount++;
                    } else if (apka < 1E+8) {
                        acid = true;
                        aCount++;
                        secondMicropKa[i] = bpka;
                        secondMicropKaType[i] = BASIC;
                        bCount++;
                    }
                }
            } else if (bpka > -1E+8) {
                base = true;
                bCount++;
            } else if (apka < 1E+8) {
                acid = true;
                aCount++;
            } else if (!Double.isNaN(bpka)) {
                pkalc.pkaBasicType[i][0] = -1;
            } else if (!Double.isNaN(apka)) {
                pkalc.pkaAcidType[i][0] = -1;
            }

            if (acid) {
                microK[i] = apka;
                micropKaType[i] = ACIDIC;
            } else if (base) {
                microK[i] = bpka;
                micropKaType[i] = BASIC;
            }
            // Copies the chosen kind into IntrinsicIonization's own atom numbering.
            jj = pkalc.pkaAtomIndex[i];
            pkalc.pKaType[jj] = micropKaType[i];
            correctAraN(i);
        }
    }


    /**
     * Tests carboxy code 1880 together with group property 1900 from IntrinsicIonization's polar
     * group tables.
     */
    private boolean isTMAO(final int ai) {
        if (pkalc.getPolarGroups().getCarboxy()[ai] == 1880) {
            if (pkalc.getPolarGroups().getGroupProperty()[ai] == 1900) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tests carboxy code 1880 together with group property 4000.
     */
    private boolean isPYRRNO(final int ai) {
        if (pkalc.getPolarGroups().getCarboxy()[ai] == 1880) {
            if (pkalc.getPolarGroups().getGroupProperty()[ai] == 4000) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tests group property 3100; indexes at or beyond MOLATOMS give false instead of reading past
     * the table.
     */
    private boolean isRNC(int index) {
        if (index < MOLATOMS) {
            if (pkalc.getPolarGroups().getGroupProperty()[index] == 3100) {
                return true; //RNC
            }
        } else {
            return false;
        }
        return false;
    }

    private boolean isRNCH(int index) {
        if (index < MOLATOMS) {
            if (pkalc.getPolarGroups().getGroupType()[index] == 7525) {
                return true; //RNCH
            }
        } else {
            return false;
        }
        return false;
    }


    //restores the initial micro pKa of atoms that were automatically protonated/deprotonated
    private void correctAraN(final int atom) {
        double r;

        // Flags raised in pkalc for this atom are cleared after use, so they apply to one atom
        // only. getInitMpKa returns UNKNOWN when no values were recorded, and NaN for an atom not
        // in the list.
        if (pkalc.deprotonation) {
            r = getInitMpKa(atom);
            if (r != UNKNOWN) {
                microK[atom] = getInitMpKa(atom);
            }
            pkalc.deprotonation = false;
        }

        if (pkalc.protonation) {
            double rr = getInitMpKa(atom);

            if (micropKaType[atom] == ACIDIC) {
                if (rr != UNKNOWN) {
                    microK[atom] = getInitMpKa(atom);
                } else {
                    if (rr != UNKNOWN) {
                        secondMicropKa[atom] = getInitMpKa(atom);
                    }
                }
            }
            pkalc.protonation = false;
        }
    }

    private double getInitMpKa(final int atom) {
        if (initNIndex == null) {
            return UNKNOWN;
        }
        for (int i = 0; i < initNIndex.length; i++) {
            if (initNIndex[i] == atom) {
                return initNpKa[i];
            }
        }
        return Double.NaN;
    }

    /**
     * Same rule as getProteinMicropka, applied to macro values: with both values, ACIDIC when
     * their mean is below majpH. The arrays must have been filled by calcMacropKa or
     * calcMetalIonChargeDistribution.
     */
    public int getMacropKaType(final int atomIndex) {
        final double b = gBMacropKa[atomIndex];
        final double a = gAMacropKa[atomIndex];
        if (!Double.isNaN(b) && !Double.isNaN(a)) {
            if (((2 * majpH) - (a + b)) > 0) {
                return ACIDIC;
            }
            return BASIC;
        } else if (!Double.isNaN(b)) {
            return BASIC;
        } else if (!Double.isNaN(a)) {
            return ACIDIC;
        }
        return UNKNOWN;
    }

    /**
     * Returns the macroscopic pKa value for a given atom. Does not take into
     * account the pKa type (ACIDIC or BASIC); if the atom has both an acidic
     * and a basic pKa value, the one relevant at the major microspecies pH
     * is returned.
     *
     * @param atomIndex int
     * @return double
     */
    public double getMacropKa(final int atomIndex) {
        final double b = gBMacropKa[atomIndex];
        final double a = gAMacropKa[atomIndex];
        if (!Double.isNaN(b) && !Double.isNaN(a)) {
            // Example: majpH 7.4 with acidic 3 and basic 10 gives 14.8 - 13 > 0, so 3 is returned.
            if (((2 * majpH) - (a + b)) > 0) {
                return a;
            }
            return b;
        } else if (!Double.isNaN(b)) {
            return b;
        } else if (!Double.isNaN(a)) {
            return a;
        }
        return Double.NaN;
    }

    /**
     * Get all pKa values for a given atom.
     * <p>
     * The type represents whether the pKa is for an acid (deprotonation) or
     * for a base (protonation) effect. The atomIndex is the index of the atom
     * in the molecule that is given by the [setMolecule] method.
     * </p>
     *
     * @param atomIndex int
     * @param type      int (BASIC or ACIDIC)
     * @return double[]
     */
    public double[] getpKaSet(final int atomIndex, final int type) {
        // Both slots start as NaN and s counts the filled ones. Acidic and basic values are read
        // through the cut-offs.
        double[] result = null;
        final double[] K = {0, 0};

        K[0] = Double.NaN;
        K[1] = Double.NaN;
        int s = 0;
        int chg = 0;
        final double apKa = getMacropKa(atomIndex, ACIDIC);
        final double bpKa = getMacropKa(atomIndex, BASIC);
        Molecule m;
        MolAtom a;
        // Dynamic mode uses the charge in the caller's molecule. ACIDIC on a cation returns the
        // acidic value, plus the basic one if present; on a neutral atom, only the acidic one.
        // BASIC on an anion returns the acidic value plus the basic one, if an acidic value
        // exists; on a neutral atom, the basic one. Other combinations give null.
        if (pKaPrefixType == DYNAMICpKaPREFIX) {
            if (!Double.isNaN(apKa) || !Double.isNaN(bpKa)) {
                m = getMolecule();
                a = m.getAtom(atomIndex);
                chg = a.getCharge();
                if (type == ACIDIC) {
                    if (chg > 0) {
                        if (!Double.isNaN(apKa)) {
                            K[0] = apKa;
                            s++;
                            if (!Double.isNaN(bpKa)) {
                                K[1] = bpKa;
                                s++;
                            }
                        }
                    } else if (chg == 0) {
                        if (!Double.isNaN(apKa)) {
                            if (Double.isNaN(K[0])) {
                                K[0] = apKa;
                                s++;
                            } else if (Double.isNaN(K[1])) {
                                K[1] = apKa;
                                s++;
                            }
                        }
                    }
                } else if (type == BASIC) {
                    if (chg < 0) {
                        if (!Double.isNaN(apKa)) {
                            K[0] = apKa;
                            s++;
                            if (!Double.isNaN(bpKa)) {
                                K[1] = bpKa;
                                s++;
                            }
                        }
                    } else if (chg == 0) {
                        if (!Double.isNaN(bpKa)) {
                            if (Double.isNaN(K[0])) {
                                K[0] = bpKa;
                                s++;
                            } else if (Double.isNaN(K[1])) {
                                K[1] = bpKa;
                                s++;
                            }
                        }
                    }
                }
            }
        } else if (pKaPrefixType == STATICpKaPREFIX) {
            double p = getMacropKa(atomIndex, type);
            if (!Double.isNaN(p)) {
                result = new double[1];
                result[0] = p;
            }
            return result;
        }
        if (Double.isNaN(K[0])) {
            return null;
        }
        result = new double[s];
        // Two values are ordered ascending for a cation and descending for an anion; e.g. a cation
        // with 10 and 4 returns {4, 10}.
        if (s == 1) {
            result[0] = K[0];
        } else if (s == 2) {
            result[0] = K[0];
            result[1] = K[1];
            if (chg > 0) { //+
                if (result[0] > result[1]) {
                    double c = result[0];
                    result[0] = result[1];
                    result[1] = c;
                }
            } else if (chg < 0) { //-
                if (result[0] < result[1]) {
                    double b = result[0];
                    result[0] = result[1];
                    result[1] = b;
                }
            }
        }

        return result;
    }

    /**
     * Adds the proton activity coefficient to the macroscopic pKa of the atom
     * and returns it.
     *
     * @param atomIndex int
     * @return double
     */
    public double getpKaConc(int atomIndex) {
        if (macropKa == null) {
            return Double.NaN;
        }
        // The coefficient is written back into macropKa, so getpKaMix then returns the shifted
        // value and a further call adds it again.
        double y = ionizer.getProtonActivityCoeff(true);
        macropKa[atomIndex] = macropKa[atomIndex] + y;
        return macropKa[atomIndex];
    }

    /**
     * Adds the proton activity coefficient to all macroscopic pKa values
     * and returns them.
     *
     * @return double[]
     */
    public double[] getpKaConc() {
        if (macropKa == null) {
            return null;
        }
        int i;
        double y = ionizer.getProtonActivityCoeff(true);
        for (i = 0; i < macropKa.length; i++) {
            macropKa[i] = macropKa[i] + y;
        }
        return macropKa;
    }

    /**
     * Returns the macroscopic pKa of the atom.
     *
     * @param atomIndex int
     * @return double
     */
    public double getpKaMix(int atomIndex) {
        if (macropKa == null) {
            return Double.NaN;
        }
        return macropKa[atomIndex];
    }

    /**
     * Returns the macroscopic pKa values.
     *
     * @return double[]
     */
    public double[] getpKaMix() {
        if (macropKa == null) {
            return null;
        }
        return macropKa;
    }

    /**
     * Returns the macroscopic pKa of the given type for the atom, or NaN if it
     * is outside the set limits.
     *
     * @param atomIndex int
     * @param type      int
     * @return double
     */
    public double getMacropKa(final int atomIndex, final int type) {
        // A basic value must exceed BCUTOFF and an acidic one must lie below ACUTOFF; NaN
        // otherwise.
        if (type == BASIC) {
            if (!Double.isNaN(gBMacropKa[atomIndex])) {
                if (gBMacropKa[atomIndex] > BCUTOFF) {
                    return gBMacropKa[atomIndex];
                }
            }
        } else if (type == ACIDIC) {
            if (!Double.isNaN(gAMacropKa[atomIndex])) {
                if (gAMacropKa[atomIndex] < ACUTOFF) {
                    return gAMacropKa[atomIndex];
                }
            }
        }

        return Double.NaN;
    }


    /**
     * Returns the lowest acidic pKa value of a molecule
     * (from all the ionizable atoms).
     *
     * @return double pKa
     */
    public double getStrongestAcidicMacropKa() {
        // Minimum of the acidic values below ACUTOFF, starting from 1E+100; NaN when none
        // qualifies.
        int i, m = gAMacropKa.length;
        double minApKa = 1E+100;
        boolean exist = false;
        for (i = 0; i < m; i++) {
            if (!Double.isNaN(gAMacropKa[i])) {
                if (gAMacropKa[i] < ACUTOFF) {
                    if (gAMacropKa[i] < minApKa) {
                        minApKa = gAMacropKa[i];
                        exist = true;
                    }
                }
            }
        }
        if (!exist) {
            minApKa = Double.NaN;
        }
        return minApKa;
    }


    /**
     * Returns the primary value when its kind matches the request, otherwise the secondary value;
     * NaN for atoms without a primary kind.
     */
    private double getGroupMicropKa(final int atomIndex, final int type) {
        final int type1 = getGrouppKaType(atomIndex);
        double pKa = Double.NaN;
        if (type1 != UNKNOWN) {
            if (type == type1) {
                pKa = microK[atomIndex];
            } else {
                if (!Double.isNaN(secondMicropKa[atomIndex])) {
                    pKa = secondMicropKa[atomIndex];
                }
            }
        }

        return pKa;
    }

    private int getGrouppKaType(final int atomIndex) {
        return micropKaType[atomIndex];
    }


    //returns the value unchanged
    private double addTempCorrection(final int atomIndex, final double micropKa) {
        return micropKa;
    }


    /*
        Creates a hierarchical structure of all the possible groups (2^GC states).
        Each group is coded by the bits of its ionized atoms; the groups are
        stored by increasing ionization level, and microSpecInfo holds the
        level, the first and the last index of each ionization level.
    */
    private void calcProteinGroups() {
        microSpec = new int[gCount];
        microSpecInfo = new int[GC + 1][3];

        int startMsIndex, finalMsIndex, parentMsIndex, ionizationLevel, i;
        int parentCount, bitPos;
        ionizationLevel = 1;
        startMsIndex = 1;
        finalMsIndex = 1;
        int[] parentInfo = new int[3];
        parentInfo[0] = 0;
        parentInfo[1] = 0;
        parentInfo[2] = 0;
        int N = GC;

        //groups with one ionized atom
        for (i = 0; i < N; i++) {
            setMsBit(i, finalMsIndex);
            finalMsIndex++;
        }

        setMsInfo(ionizationLevel, startMsIndex, finalMsIndex - 1);

        //each further level: parent group + one more ionized atom
        for (ionizationLevel = 2; ionizationLevel < N; ionizationLevel++) {
            // Example GC = 3: level 1 is states 1..3 with codes 1, 2 and 4. Level 2 extends each
            // parent only with bits above its highest one, giving codes 3, 5 and 6 as states 4..6,
            // and code 7 is state 7. Each combination thus appears once, and each level is a
            // contiguous block.
            parentInfo = getProteinGroupInfo(ionizationLevel - 1);

            parentCount = parentInfo[2] - parentInfo[1] + 1;

            for (int parent = 0; parent < parentCount; parent++) {
                parentMsIndex = parent + parentInfo[1];
                bitPos = getLargestBitPos(parentMsIndex);

                for (i = bitPos + 1; i < N; i++) {
                    copyParent(parentMsIndex, finalMsIndex);
                    setMsBit(i, finalMsIndex);
                    finalMsIndex++;
                }
            }
            startMsIndex = parentInfo[2] + 1;
            setMsInfo(ionizationLevel, startMsIndex, finalMsIndex - 1);
        }
        //fully ionized group
        microSpec[gCount - 1] = gCount - 1;
        // finalMsIndex now equals gCount - 1, the last state.
        setMsInfo(N, finalMsIndex, finalMsIndex);

        //reference (non-ionized) group
        microSpec[0] = 0;
        setMsInfo(0, 0, 0);
    }



    /**
     * Returns the bit code of the group.
     *
     * @param gIndex int
     * @return int
     */
    public int getProteinGroupIndex(final int gIndex) {
        return microSpec[gIndex];
    }


    /**
     * Returns the ionization level, first and last group index of the
     * given ionization level.
     *
     * @param ionizationLevel int
     * @return int[]
     */
    public int[] getProteinGroupInfo(final int ionizationLevel) {
        return microSpecInfo[ionizationLevel];
    }


    /**
     * Math.pow(2, bitPos) cast to int equals 1 << bitPos for the positions used here, which are
     * below 8.
     */
    private void setMsBit(final int bitPos, final int MsIndex) {
        microSpec[MsIndex] = (microSpec[MsIndex] | ((int) java.lang.Math.pow(2.0, bitPos)));
    }


    /**
     * Returns 0 for code 0 as well.
     */
    private int getLargestBitPos(final int globalMsIndex) {
        int i = 1;
        int mSpecies = microSpec[globalMsIndex];
        int bitCount = 0;
        int maxBitPos = 0;
        while (bitCount < GC) {
            maxBitPos = ((mSpecies & i) == i) ? bitCount : maxBitPos;
            bitCount++;
            i = 2 * i;
        }
        return maxBitPos;
    }


    private void setMsInfo(final int ionizationLevel, final int fistIndex, final int lastIndex) {
        microSpecInfo[ionizationLevel][0] = ionizationLevel;
        microSpecInfo[ionizationLevel][1] = fistIndex;
        microSpecInfo[ionizationLevel][2] = lastIndex;
    }

    private void copyParent(final int parent, final int child) {
        microSpec[child] = microSpec[parent];
    }


    /**
     * Sets the given values as acidic pKa values and calculates the
     * charge distribution.
     *
     * @param mpKa double
     */
    public void calcMetalIonChargeDistribution(double[] mpKa) {
        setAcidicpKaValueOfMetalIons(mpKa);
        runCalcChargepHDist();
    }


    /**
     * The arrays are sized to the larger of the atom count and the given list, and entries beyond
     * the list stay NaN. acidpKaCount is raised from its current value, not reset.
     */
    private void setAcidicpKaValueOfMetalIons(double[] mpKa) {
        int i;
        int size = protein.getAtomCount() > mpKa.length ? protein.getAtomCount() : mpKa.length;
        gAMacropKa = new double[size];
        gBMacropKa = new double[size];
        pKaType = new int[size];

        for (i = 0; i < size; i++) {
            gAMacropKa[i] = Double.NaN;
            gBMacropKa[i] = Double.NaN;
        }
        for (i = 0; i < mpKa.length; i++) {
            gAMacropKa[i] = mpKa[i];
            pKaType[i] = -1;
            acidpKaCount++;
        }
    }


    /**
     * Calculates macroscopic pKa values for molecule atoms.
     *
     * @see [calcProteinIonization]()
     */
    public void calcMacropKa() {
        // In pI mode calcIsoelectricPoint has already started the monitor.
        if (!pIcalc) {
            calcStatuspKa = 0.0;
            initProgressMonitor();
        }

        final int m = protein.getAtomCount();
        gAMacropKa = new double[m];
        gBMacropKa = new double[m];
        pKaType = new int[m];

        mAcidicGCIndex = new int[m];
        mBasicGCIndex = new int[m];

        int i, loopCount = 0;

        for (i = 0; i < m; i++) {
            gAMacropKa[i] = Double.NaN;
            gBMacropKa[i] = Double.NaN;
            pKaType[i] = UNKNOWN;
        }
        double pp;
        // Sweep window: by default the cut-offs clamped to -10..60. For the major microspecies it
        // is majpH ± 6 clamped to -2..18, e.g. 7.4 gives 1..13. For the pI it is always -2..18.
        int lph = (int) BCUTOFF;
        if (lph < -10) {
            lph = -10;
        }

        int hph = (int) ACUTOFF;
        if (hph > 60) {
            hph = 60;
        }


        if (majorMsCalc) {
            lph = (int) (majpH - 6);
            if (lph < -2) {
                lph = -2;
            }

            hph = (int) (majpH + 6);
            if (hph > 18) {
                hph = 18;
            }
        }

        if (pIcalc) {
            lph = -2;
            hph = 18;
        }

        this.CALCSTATUS_PKA_STEP = 100.0 / (hph - lph);
        this.CALCSTATUS_PI_STEP = 100.0 / (hph - lph + 6);


        double phs;

        // The sweep always runs forward from lph in steps of 0.5; the stop test excludes hph
        // itself.
        int FORWARD = 1;
        int BACKWARD = -1;
        int direction = FORWARD;

        if (direction == FORWARD) {
            pp = lph;
            phs = 1;
            phs = 0.5;
        } else {
            pp = hph;
            phs = -1;
            phs = -0.5;
        }
        while (true) {
            if (direction == FORWARD) {
                if (pp >= hph) {
                    break;
                }
            } else if (pp <= lph) {
                break;
            }

            // The class flags are only set by getGroupCounts, so they are cleared before each
            // step.
            zwitterIon = false;
            bMolecule = false;
            aMolecule = false;

            // Also sets the field pH to pp.
            calcProteinIonization(pp);
            if (molStructurError) {
                return;
            }

            setIonizableAtoms();

            int gIndex, pKaInd;

            double ln10 = 2.302585092994046; //ln(10)

            double D1;
            double maxD = -1E10;
            double N = 0;
            double maxN = -1E10;
            // Proton concentration at this step, 10^-pH.
            double H = java.lang.Math.pow(10.0, -pH);

            macropKa = new double[GC];
            gMacropKaSign = new int[GC];

            int lostP;

            pKaInd = 1;

            String ttr = "";
            // startCharge is the number of acidic positions, read from the fully ionized state:
            // the highest acid-minus-base count any state can have. For a zwitterion each macro
            // pKa relates states with that difference (N) to those with one less (D1), and the
            // difference drops by one per pKa.
            int[] cc = getZwitterGroupCharge(gCount - 1); //acidic, basic
            int startCharge = cc[0];
            // One macro pKa per position. For pure bases, step k compares states with k protonated
            // bases (D1) to those with k - 1 (N). For pure acids, N has k deprotonated acids and
            // D1 has k - 1. N is always the class with one proton fewer, so pKa = -log10([H] * N /
            // D1).
            while (pKaInd <= GC) {
                N = 0;
                D1 = 0;
                lostP = 0;
                maxN = -1E10;
                maxD = -1E10;

                for (gIndex = 0; gIndex < gCount; gIndex++) {
                    if (zwitterIon) {
                        cc = getZwitterGroupCharge(gIndex); // no of acidic, no of basic
                        if ((cc[0] - cc[1]) == startCharge) {
                            if (gdistMan[gIndex] > maxN) {
                                maxN = gdistMan[gIndex];
                            }

                            N += gdist[gIndex];
                        }
                        if ((cc[0] - cc[1]) == (startCharge - 1)) {
                            if (gdistMan[gIndex] > maxD) {
                                maxD = gdistMan[gIndex];
                            }
                            D1 += gdist[gIndex];
                        }
                    } else if (bMolecule) {
                        int c = getBaseGroupCharge(gIndex);
                        if (c == pKaInd) {
                            if (gdistMan[gIndex] > maxD) {
                                maxD = gdistMan[gIndex];
                            }

                            D1 += gdist[gIndex];
                        } else if (c == (pKaInd - 1)) {
                            if (gdistMan[gIndex] > maxN) {
                                maxN = gdistMan[gIndex];
                            }
                            N += gdist[gIndex];
                        }
                    } else if (aMolecule) {
                        int c = getAcidicGroupCharge(gIndex);
                        if (c == pKaInd) {
                            if (gdistMan[gIndex] > maxN) {
                                maxN = gdistMan[gIndex];
                            }

                            N += gdist[gIndex];
                        } else if (c == (pKaInd - 1)) {
                            if (gdistMan[gIndex] > maxD) {
                                maxD = gdistMan[gIndex];
                            }

                            D1 += gdist[gIndex];
                        }
                    }
                }
                // When N sums to 0 because the populations underflowed, the largest log10
                // percentage of each class stands in. log10 of D1 is used instead when D1 itself
                // is non-zero.
                if (N == 0) {
                    //fall back to the logarithmic ratios
                    N = maxN;
                    if (D1 == 0) {
                        D1 = maxD;
                    } else {
                        D1 = java.lang.Math.log(D1) / ln10;
                    }
                    double t = java.lang.Math.pow(10.0, (N - D1));
                    macropKa[pKaInd - 1] = -java.lang.Math.log(H * t) / ln10;
                } else {
                    // Example: one base with micro pKa 9 at pH 7 gives D1 = 99.01 and N = 0.99, so
                    // pKa = -log10(1E-7 * 0.99 / 99.01) ≈ 9.0.
                    macropKa[pKaInd - 1] = -java.lang.Math.log(H * N / D1) / ln10;
                }
                if (zwitterIon) {
                    if (startCharge > 0) {
                        gMacropKaSign[pKaInd - 1] = ACIDIC;
                    } else {
                        gMacropKaSign[pKaInd - 1] = BASIC;
                    }
                } else if (aMolecule) {
                    gMacropKaSign[pKaInd - 1] = ACIDIC;
                } else if (bMolecule) {
                    gMacropKaSign[pKaInd - 1] = BASIC;
                }

                pKaInd++;
                startCharge--;
            }

            // Assigns this step's macro pKa values to atoms, then ionizes the working molecule at
            // this pH so the next step's micro pKa values see it.
            assignGroup(loopCount);

            setTemporarlyIonState(m, protein);
            calcStatuspKa += CALCSTATUS_PKA_STEP;
            calcStatuspI += CALCSTATUS_PI_STEP;


            setProgressValue(pIcalc ? calcStatuspI : calcStatuspKa);

            pp += phs;
            loopCount++;
        }

        // Counts are taken from the final arrays, before the ionic strength step.
        acidpKaCount = 0;
        basepKaCount = 0;
        for (i = 0; i < m; i++) {
            if (!Double.isNaN(gAMacropKa[i])) {
                acidpKaCount++;
            }
            if (!Double.isNaN(gBMacropKa[i])) {
                basepKaCount++;
            }
        }

        // The ionic strength correction runs once, after all steps.
        setIonicStrenghEffect();

        calcStatuspKa = 100;
        if (!pIcalc) {
            setProgressValue(calcStatuspKa);
        }
    }

    /**
     * Splits each atom into primary and secondary macro values, lets the Ionizer process the
     * primary list, and copies that list back by kind.
     */
    private void setIonicStrenghEffect() {
        int L = gAMacropKa.length;
        macropKa = new double[L];
        secMacropKa = new double[L];
        for (int i = 0; i < L; i++) {
            macropKa[i] = Double.NaN;
            secMacropKa[i] = Double.NaN;
        }
        setMacroType();

        // An ionizer is created when none exists yet, i.e. when no correction library was set.
        if (ionizer == null) {
            ionizer = new Ionizer();
        }
        ionizer.setIonicStrength(getIonicStrength());
        ionizer.setIonicStrenghEffect(macropKa, macropKaType, acidpKaCount, basepKaCount);
        setpKaMix();
    }

    /**
     * Only primary values are copied back; secondary values stay in gAMacropKa or gBMacropKa as
     * they were.
     */
    private void setpKaMix() {
        int L = macropKa.length;
        for (int i = 0; i < L; i++) {
            if (macropKaType[i] != 0) {
                if (macropKaType[i] == ACIDIC) {
                    gAMacropKa[i] = macropKa[i];
                } else if (macropKaType[i] == BASIC) {
                    gBMacropKa[i] = macropKa[i];
                }
            }
        }
    }

    /**
     * With both kinds, the acidic value is primary when a + b < 14.8, i.e. their mean is below
     * 7.4; e.g. 4 and 9 make acidic 4 primary. Atoms with neither value get kind 0.
     */
    private void setMacroType() {
        int i = 0, L = gAMacropKa.length;
        double b, a;
        macropKaType = new int[L];
        secmacropKaType = new int[L];

        for (; i < L; i++) {
            b = gBMacropKa[i];
            a = gAMacropKa[i];
            if (!Double.isNaN(b) && !Double.isNaN(a)) {
                if ((14.8 - (a + b)) > 0) {
                    macropKaType[i] = ACIDIC;
                    secmacropKaType[i] = BASIC;
                    macropKa[i] = a;
                    secMacropKa[i] = b;
                } else {
                    macropKaType[i] = BASIC;
                    secmacropKaType[i] = ACIDIC;
                    macropKa[i] = b;
                    secMacropKa[i] = a;
                }
            } else if (!Double.isNaN(b)) {
                macropKaType[i] = BASIC;
                macropKa[i] = b;
                secMacropKa[i] = Double.NaN;
            } else if (!Double.isNaN(a)) {
                macropKaType[i] = ACIDIC;
                macropKa[i] = a;
                secMacropKa[i] = Double.NaN;
            } else {
                macropKaType[i] = 0;
                secmacropKaType[i] = 0;
                secMacropKa[i] = Double.NaN;
            }
        }
    }

    /**
     * Sums population ratios, relative to state gIndxD, of states with one more lost proton at an
     * adjacent ionization level. Index 0 collects those getDiffType classes as type 2 and index 1
     * those classed as type 3.
     */
    private double[] getSign(final int gIndxD) {

        int lostPD = gInfo[gIndxD][GC + 3];
        int iLd = gInfo[gIndxD][GC];
        double [] RD = new double[2];

        int y, iL, x;
        double RDc = 0;
        double RDa = 0;
        for (int i = 0; i < gCount; i++) {
            y = gInfo[i][GC + 3]; //lost protons
            if ((y == lostPD + 1)) {
                iL = gInfo[i][GC];
                if (iL == (iLd - 1) || iL == (iLd + 1)) {
                    x = getDiffType(i, gIndxD);
                    if (x == 2) {
                        RDc += gdist[i] / gdist[gIndxD];
                    } else if (x == 3) {
                        RDa +=  gdist[i] / gdist[gIndxD];
                    }
                }
            }
        }

        RD[0] = RDc;
        RD[1] = RDa;

        return RD;
    }

    /**
     * Returns 1 to 4 when the states differ in exactly one position, depending on which state
     * holds which kind there. Returns UNKNOWN when they differ in more than one of these ways or
     * in none.
     */
    private int getDiffType(final int gn, final int gd) {
        int t = UNKNOWN;
        int c = 0;
        for (int i = 0; i < GC; i++) {
            if (gInfo[gn][i] != gInfo[gd][i]) {
                if (gInfo[gd][i] == ACIDIC &&
                        gInfo[gn][i] == UNKNOWN) {
                    t = 1;
                    c++;
                } else if (gInfo[gd][i] == BASIC &&
                        gInfo[gn][i] == UNKNOWN) {
                    t = 2;
                    c++;
                } else if (gInfo[gd][i] == UNKNOWN &&
                        gInfo[gn][i] == ACIDIC) {
                    t = 3;
                    c++;
                } else if (gInfo[gd][i] == UNKNOWN &&
                        gInfo[gn][i] == BASIC) {
                    t = 4;
                    c++;
                }
            }
        }
        if (c > 1) {
            return UNKNOWN;    // 2 diff state
        }
        return t;
    }

    /**
     * True while s is below h going forward (dir 1), or above l going backward.
     */
    private boolean isContiniue(final int dir, final double s, final double l, final double h) {
        if (dir == 1) {
            if (s < h) {
                return true;
            }
        } else if (s > l) {
            return true;
        }
        return false;
    }

    /**
     * Returns the acidic pKa array.
     *
     * @return the Array of acidic pKa
     */
    public double[] getAcidicpKa() {
        // Returns the field itself.
        return gAMacropKa;
    }

    /**
     * Returns the basic pKa array.
     *
     * @return the Array of basic pKa
     */
    public double[] getBasicpKa() {
        return gBMacropKa;
    }

    /**
     * Atoms marked acidic or basic at any step so far are protonated or deprotonated against their
     * current macro pKa. Deprotonating an atom with acid code 120 in column 0 triggers
     * re-aromatization of the molecule.
     */
    private void setTemporarlyIonState(final int molAtoms, Molecule m) {
        boolean newa = false;
        for (int atom = 0; atom < molAtoms; atom++) {
            if (pKaType[atom] == -1) {
                IonizeAcidicAtoms(atom);
                if (ionizationOccured == Oxidized) {
                    int t = pkalc.pkaAcidType[atom][0];
                    if (t == 120) {
                        newa = true;
                    }
                }
            } else if (pKaType[atom] == 1) {
                IonizeBasicAtoms(atom);
            }
        }
        if (newa) {
            setNewAromaticState(m);
        }
    }

    /**
     * Rebuilds aromaticity and lets IntrinsicIonization refresh its ring data for the molecule.
     */
    private void setNewAromaticState(Molecule m) {
        m.dearomatize();
        if (majorMsCalc) {
            m.aromatize(1);
        } else {
            m.aromatize(1);
        }
        pkalc.charge.resetRings(m);
    }

    /**
     * Marks every atom that is ionized in some state and records its kind in pKaType. pKaType is
     * only reset when calcMacropKa allocates it, so marks from earlier steps remain.
     */
    private void setIonizableAtoms() {
        int i, gIndex;
        ionCount = 0;
        int[] n = new int[MOLATOMS];

        for (gIndex = 0; gIndex < gCount; gIndex++) {
            for (i = 0; i < GC; i++) {
                if (gAtomInfo[gIndex][i] != UNKNOWN) {
                    n[gAtomInfo[gIndex][i]] = 1;
                    if (gInfo[gIndex][i] == BASIC) {
                        pKaType[gAtomInfo[gIndex][i]] = 1;
                    } else if (gInfo[gIndex][i] == ACIDIC) {
                        pKaType[gAtomInfo[gIndex][i]] = -1;
                    }
                }
            }
        }

        for (i = 0; i < MOLATOMS; i++) {
            if (n[i] == 1) {
                ionCount++;
            }
        }

        // ionizableAtoms lists the marked atoms in ascending order.
        ionizableAtoms = new int[ionCount];
        int k = 0;
        for (i = 0; i < MOLATOMS; i++) {
            if (n[i] == 1) {
                ionizableAtoms[k] = i;
                k++;
            }
        }
    }

    //assigns the macroscopic pKa values to the atoms
    private void assignGroup(final int loopCount) {
        final int m = protein.getAtomCount();
        int gIndex, i, mpKaCount = 0;

        double[] msdistSum = new double[m]; //array for sum
        boolean[] alreadyIonized = new boolean[m];

        macropKaAtoms = new int[GC];

        for (i = 0; i < m; i++) {
            alreadyIonized[i] = false;
        }

        // TO weights states by degeneracy when equal micro pKa values make several states equally
        // populated.
        if (symmetric) {
            TO = new double[gCount];
        }

        // For each macro pKa, the states are reweighted at a pH equal to it. The atom closest to
        // 50 % ionization there, and not yet given a value in this call, receives it. Example: a
        // single base with micro pKa 9 is 50 % protonated at pH 9.
        for (i = 0; i < GC; i++) { //loops macropKas of the molecule if they are different from NaN
            if (!Double.isNaN(macropKa[i])) {
                if (symmetric) {
                    setDegIndex();
                }
                recalcGroupDistribution(macropKa[i]);
                double min = 1E+10;

                for (int j = 0; j < ionCount; j++) {
                    int atomIndex = ionizableAtoms[j];

                    for (gIndex = 0; gIndex < gCount; gIndex++) {
                        for (int k = 0; k < GC; k++) {
                            if (gAtomInfo[gIndex][k] == atomIndex) {
                                if (symmetric) {
                                    msdistSum[atomIndex] += TO[gIndex] * gdist[gIndex];
                                } else {
                                    msdistSum[atomIndex] += gdist[gIndex];
                                }
                            }
                        }
                    }
                    // The sum of the percentages of all states in which the atom is ionized,
                    // turned into its distance from 50 %.
                    msdistSum[atomIndex] = 50.0 - msdistSum[atomIndex];
                    final double d = Math.abs(msdistSum[atomIndex]);
                    //the atom closest to 50% ionization gets the pKa
                    if (d < min && !alreadyIonized[atomIndex]) {
                        min = d;
                        macropKaAtoms[mpKaCount] = atomIndex;
                    }
                    msdistSum[atomIndex] = 0;

                }

                alreadyIonized[macropKaAtoms[mpKaCount]] = true;
                mpKaCount++;
            }
        }

        // Writes into the acidic or basic result by the atom's kind when the acceptance tests
        // allow, overwriting values from earlier steps.
        for (i = 0; i < GC; i++) {
            if (pKaType[macropKaAtoms[i]] == -1) {
                if (isChangeAbleAcidicpKa(macropKaAtoms[i], macropKa[i], gAMacropKa[macropKaAtoms[i]])) {
                    gAMacropKa[macropKaAtoms[i]] = macropKa[i];
                }
            } else if (pKaType[macropKaAtoms[i]] == 1) {
                if (isChangeAbleBasicpKa(macropKaAtoms[i], gBMacropKa[macropKaAtoms[i]])) {
                    gBMacropKa[macropKaAtoms[i]] = macropKa[i];
                }
            }
        }
    }


    /**
     * For an atom with hydrogen-bond type 900 and basic codes 1000 and -1 in columns 0 and 1, only
     * the first value is accepted; every other atom always accepts.
     */
    private boolean isChangeAbleBasicpKa(final int ai, final double stateInfo) {
        if (pkalc.getHbondType(ai) == 900) {
            if (pkalc.pkaBasicType[ai][0] == 1000) {
                if (pkalc.pkaBasicType[ai][1] == -1) {
                    if (Double.isNaN(stateInfo)) {
                        return true;
                    }
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * With acid code 8 in column 0, the first value is accepted as it is, and later values only if
     * not higher and the symmetry test passes. Other atoms need only the symmetry test.
     */
    private boolean isChangeAbleAcidicpKa(final int ai, final double actpKa, final double existpka) {
        if (pkalc.pkaAcidType[ai][0] == 8) {
            if (!Double.isNaN(existpka)) {
                if (actpKa <= existpka) {
                    //check the group symmetry
                    if (checkGroupSymmetryCondition(ai)) {
                        return true;
                    }
                    return false;
                } else {
                    return false;
                }
            }
            return true;
        } else {
            //check the group symmetry
            if (checkGroupSymmetryCondition(ai)) {
                return true;
            }
            return false;
        }
    }


    /**
     * x is 1 plus the number of this step's assigned atoms in the atom's run of equal micro pKa
     * values. A step is accepted when no count is stored yet or x exceeds the stored count. It is
     * also accepted when x ties and the current GC exceeds the stored GC. Counts are kept per
     * entry of the sorted list.
     */
    private boolean checkGroupSymmetryCondition(final int ai) {
        boolean accepted = false;
        int[] initSymGroupInfo = getInitSymGroupSize(ai);
        //define the symmetry group for ai
        int x = getRunningSymGroupSize(ai, initSymGroupInfo);
        int aci = initSymGroupInfo[4];
        if (mpKaSymGroupCount[aci] == 0) {
            mpKaSymGroupCount[aci] = x;
            accepted = true;
        } else {
            if (x > mpKaSymGroupCount[aci]) {
                accepted = true;
                mpKaSymGroupCount[aci] = x;
            } else {
                accepted = false;
            }
        }

        //check group count
        if (mpKaGroupCount[aci] == 0) {
            mpKaGroupCount[aci] = GC;
        } else {
            if (!accepted && GC > mpKaGroupCount[aci]) {
                if (x == mpKaSymGroupCount[aci]) {
                    mpKaGroupCount[aci] = GC;
                    accepted = true;
                }
            }
        }
        return accepted;
    }


    /**
     * Finds the atom's first entry in the sorted list and returns run size, start, end, run id and
     * entry position, or {1, 0, 0, 0, 0} when the atom is not listed.
     */
    private int[] getInitSymGroupSize(final int ai) {
        int[] r = new int[5];
        r[0] = 1;
        r[1] = 0;
        r[2] = 0;
        r[3] = 0;
        r[4] = 0;
        int i;
        int L = mpKaInd.length;
        int aci = -1;
        int gi = -1;
        boolean find = false;
        for (i = 0; i < L && !find; i++) {
            if (mpKaInd[i] == ai) {
                find = true;
                gi = mpKaGroupId[i];
                aci = i;
            }
        }
        if (gi != -1) {
            r[0] = symGroupInfo[mpKaGroupId[aci]][2]; //group size
            r[1] = symGroupInfo[mpKaGroupId[aci]][0]; //start
            r[2] = symGroupInfo[mpKaGroupId[aci]][1]; //end
            r[3] = gi;
            r[4] = aci;
        }
        return r;
    }

    private boolean isInThisSymGoup(final int ai, final int[] r) {
        boolean find = false;
        // r[1] is the loop start and r[2] the (exclusive) loop end.
        for (int i = r[1]; i < r[2] && !find; i++) {
            if (mpKaInd[i] == ai) {
                find = true;
            }
        }
        return find;
    }

    private int getRunningSymGroupSize(final int ai, final int[] r) {
        int c = 1;
        int a;
        for (int i = 0; i < GC; i++) {
            a = macropKaAtoms[i];
            if (isInThisSymGoup(a, r)) {
                c++;
            }
        }
        return c;
    }

    //groups the micro pKa values that are equal
    private void setGroupSymmetryCondition() {
        int i, j, k;
        double p;

        int n = protein.getAtomCount();
        int ind1, ind2;
        // c counts the primary and secondary values from the last getProteinMicropka run.
        int c = aCount + bCount;

        double[] mpKa = new double[c];
        mpKaInd = new int[c];
        mpKaType = new int[c];
        mpKaGroupId = new int[c];
        mpKaSymGroupCount = new int[c];
        mpKaGroupCount = new int[c];

        int m = n;
        int z = 0;
        //acidic pKa values first
        for (i = 0; i < m; i++) {
            if (micropKaType[i] == -1) {
                mpKa[z] = microK[i];
                mpKaInd[z] = i;
                mpKaType[z] = -1;
                z++;
            } else if (secondMicropKaType[i] == -1) {
                mpKa[z] = secondMicropKa[i];
                mpKaInd[z] = i;
                mpKaType[z] = -1;
                z++;
            }
        }
        //then basic pKa values
        for (i = 0; i < m; i++) {
            if (micropKaType[i] == 1) {
                mpKa[z] = microK[i];
                mpKaInd[z] = i;
                mpKaType[z] = 1;
                z++;
            } else if (secondMicropKaType[i] == 1) {
                mpKa[z] = secondMicropKa[i];
                mpKaInd[z] = i;
                mpKaType[z] = 1;
                z++;
            }
        }

        //sort the pKas
        for (i = 0; i < c - 1; i++) {
            // Same selection sort as sortMicropKa, carrying atom and kind with each value.
            k = i;
            p = mpKa[i];
            ind1 = mpKaInd[i];
            ind2 = mpKaType[i];
            for (j = i + 1; j < c; j++) {
                if (mpKa[j] <= p) {
                    k = j;
                    p = mpKa[j];
                    ind1 = mpKaInd[j];
                    ind2 = mpKaType[j];
                }
            }
            if (k != i) {
                mpKa[k] = mpKa[i];
                mpKa[i] = p;
                mpKaInd[k] = mpKaInd[i];
                mpKaInd[i] = ind1;
                mpKaType[k] = mpKaType[i];
                mpKaType[i] = ind2;
            }
        }

        int gi = 0;
        for (i = 0; i < z; i++) {
            mpKaGroupId[i] = -1;
        }
        // Equal values (within 1E-8) share an id, and ids are given in sorted order, so each id
        // forms a run. Example: {4.2, 4.2, 9.1} gives ids {0, 0, 1} and runs {0, 2, 2} and {2, 3,
        // 1} as start, end and size.
        for (i = 0; i < z; i++) {
            if (mpKaGroupId[i] == -1) {
                mpKaGroupId[i] = gi;
                for (j = i + 1; j < z; j++) {
                    if (mpKaGroupId[j] == -1) {
                        if (Math.abs(mpKa[i] - mpKa[j]) < 1E-8) {
                            mpKaGroupId[j] = gi; //set the same id for the group
                        }
                    }
                }
                gi++;
            }
        }

        boolean find;
        int y = 0;
        //start, end and size of each group
        symGroupInfo = new int[gi][3];
        for (i = 0; i < gi; i++) {
            find = true;
            symGroupInfo[i][0] = y;
            while (y < c && find) {
                if (mpKaGroupId[y] == i) {
                    y++;
                    continue;
                }
                find = false;
            }
            symGroupInfo[i][1] = y;
            symGroupInfo[i][2] = symGroupInfo[i][1] - symGroupInfo[i][0];
        }
    }

    //degeneracy index of the groups for the group distribution
    private void setDegIndex() {
        int k, i, ams, d, tms, fi = 1, ms = 1;
        for (k = 1; k < gCount; k++) {
            TO[k] = gdist[k];
        }
        // Walks levels 1..GC-1, whose states are contiguous: fi = C(GC, i) states starting at ms,
        // computed as fi * (GC + 1 - i) / i, e.g. GC = 4 gives 4, then 6, then 4. Within a level,
        // later states with the same population as an earlier one get weight 0, and the first gets
        // the number of equals.
        for (i = 1; i < GC; i++) {
            fi = fi * (GC + 1 - i) / i;
            for (k = 0; k < fi; k++) {
                ams = k + ms;
                d = 1;
                for (int j = k + 1; j < fi; j++) {
                    tms = j + ms;
                    // Equal means within TOLERANCE and both positive, with both above TOLERANCE or
                    // a relative difference below it.
                    if (Math.abs(TO[ams] - TO[tms]) < TOLERANCE && TO[ams] > 0.0 && TO[tms] > 0.0
                            && ((TO[ams] > TOLERANCE && TO[tms] > TOLERANCE) ||
                            Math.abs(1 - TO[ams] / TO[tms]) < TOLERANCE)) {
                        TO[tms] = -1;
                        d++;
                    }
                }
                if (TO[ams] != -1.0) {
                    TO[ams] = d;
                } else {
                    TO[ams] = 0.0;
                }
            }
            ms += fi;
        }
        // The reference state and the fully ionized state are unique and weigh 1.
        TO[0] = 1;
        TO[gCount - 1] = 1;
    }


    /**
     * Updates IntrinsicIonization's charge state for the group, so later micro pKa calculations
     * see the new ionization.
     */
    private void setGroupChargeState(final int ai, final int charge) {
        pkalc.getPolarGroups().setChargeState(ai, charge);
    }


    /**
     * Deprotonates an acidic atom whose macro pKa lies more than phShift (3) below the current pH,
     * unless it is already -1. A negative atom whose value is not that low is reprotonated.
     */
    private void IonizeAcidicAtoms(final int atom) {
        int charge = 0;
        ionizationOccured = -2;
        double phShift = 0;

        double Y = 0;
        double p = 0;
        boolean cond = false;
        boolean dativeCB = false;
        actAtom = atom;

        if (zwitterIon) {
            phShift = 3.0;
        } else {
            phShift = 3;
        }


        if (!Double.isNaN(gAMacropKa[atom])) {
            MolAtom a = protein.getAtom(atom);
            charge = a.getCharge();
            int pc = a.getAtno();
            // For a negative carbon, the shift is cut to 0.9 times the absolute basic value when
            // that value is below 3, e.g. a basic value of 2 gives 1.8.
            if (pc == 6 && charge == -1) {
                dativeCB = true;

                final double rr = Math.abs(gBMacropKa[atom]);
                if (phShift > rr) {
                    phShift = rr * 0.9;
                }
            }
            if (gAMacropKa[atom] < (pH - phShift)) {
                // p is the percentage deprotonated, 100 / (1 + 10^(pKa - pH)); e.g. pKa 3 at pH 7
                // gives about 99.99, so the 1 % test passes.
                Y = java.lang.Math.pow(10.0, gAMacropKa[atom] - pH);
                p = 100 / (1 + Y);
                if (p > 1) {
                    cond = true;
                }
                a = protein.getAtom(atom);

                if (charge != -1 && cond) {
                    removeHydrogen(a);
                    setGroupChargeState(atom, -1);
                    ionizationOccured = Oxidized;
                }
            } else {
                a = protein.getAtom(atom);
                // Atoms that isTMAO or isPYRRNO match keep their negative charge.
                if (charge == -1 && isNeutralizable(atom)) {
                    neutralizeAnion(a);
                    setGroupChargeState(atom, 0);
                    ionizationOccured = Reduced;
                }
            }
        }
    }

    private boolean isNeutralizable(final int atom) {
        if (isTMAO(atom)) {
            return false;
        }
        if (isPYRRNO(atom)) {
            return false;
        }
        return true;
    }

    /**
     * Mirror of IonizeAcidicAtoms: protonates when the basic macro pKa is more than phShift above
     * pH and the atom is not already +1. A negative carbon is protonated without updating the
     * group charge state. Otherwise a cation is neutralized.
     */
    private void IonizeBasicAtoms(final int atom) {
        double charge = 0;
        double phShift = 0;

        double Y = 0;
        double p = 0;
        boolean cond = false;
        boolean dativeCB = false;
        actAtom = atom;

        if (zwitterIon) {
            phShift = 3.0;
        } else {
            phShift = 3;
        }
        if (!Double.isNaN(gBMacropKa[atom])) {
            MolAtom a = protein.getAtom(atom);

            charge = a.getCharge();

            int pc = a.getAtno();
            // The same shift reduction as for acids applies to a negative carbon.
            if (pc == 6 && charge == -1.0) {
                dativeCB = true;

                final double rr = Math.abs(gBMacropKa[atom]);
                if (phShift > rr) {
                    phShift = rr * 0.9;
                }
            }
            if (gBMacropKa[atom] > (pH + phShift)) {
                Y = java.lang.Math.pow(10.0, gBMacropKa[atom] - pH);
                // p is the percentage protonated, 100 * Y / (1 + Y) with Y = 10^(pKa - pH).
                p = 100 * Y / (1 + Y);
                if (p > 1) {
                    cond = true;
                }
                a = protein.getAtom(atom);
                if (dativeCB) {
                    addHydrogen(a);
                } else if (charge != 1.0) {
                    if (cond) {
                        addHydrogen(a);
                        setGroupChargeState(atom, 1);
                    }
                }
            } else {
                a = protein.getAtom(atom);
                if (charge == 1.0) {
                    neutralizeCation(a);
                    setGroupChargeState(atom, 0);
                }
            }
        }
    }

    /**
     * Returns the number of pH points in the calculation range.
     *
     * @return number of points
     */
    public int getpHStepCount() {
        return pHStepCount;
    }

    /**
     * Returns the number of the macroscopic species.
     *
     * @return the number of the macrospecies
     */
    public int getMacroSpeciesCount() {
        // One species per macro pKa, plus one.
        return acidpKaCount + basepKaCount + 1;
    }

    /**
     * Returns a two dimensional array with the macrospecies distribution for
     * all pH points.
     * <p>
     * The first dimension indicates the macrospecies, the second dimension
     * corresponds to the index of the pH point (see [getpHPoints]). The order
     * of the macrospecies corresponds to [getMacroSpeciesCharge()].
     * </p>
     *
     * @return double[][]
     */
    public double[][] getMacroSpeciesDistribution() {
        return X;
    }

    public double[] getMacroSpeciesDistribution(int msIndex) {
        return X[msIndex];
    }

    /**
     * Species 0 is the most deprotonated, and charges rise by one per index. Example: one acidic
     * and one basic value with no fixed charges give {-1, 0, +1}.
     */
    private void setMacroSpeciesCharge() {
        int n = acidpKaCount + basepKaCount;
        macroSpecCharge = new int[n + 1];
        int i, q = 0;
        for (i = n; i >= 0; i--) {
            macroSpecCharge[i] = basepKaCount - q + fpchg - fnchg;
            q++;
        }
    }


    /**
     * Returns the charge of the macrospecies.
     * <p>
     * The index of the macrospecies matches the first dimension of
     * the array obtained by [getMacroSpeciesDistribution]
     *
     * @return int[]
     */
    public int[] getMacroSpeciesCharge() {
        return macroSpecCharge;
    }

    public int getMacroSpeciesCharge(int msIndex) {
        return macroSpecCharge[msIndex];
    }


    //calculates the macrospecies distribution for all pH points
    //based on the macroscopic pKa values sorted by increasing order
    public void calcMacroSpeciesDistribution() {

        // Rebuilds the pH grid and species charges first. All macro values, acidic then basic, are
        // then merged and sorted ascending.
        setpHInfo();
        setMacroSpeciesCharge();
        int i, z, ind1, ind2;
        int q;
        double p;

        int c = acidpKaCount + basepKaCount;
        double[] mpKa = new double[c];
        // These local lists shadow the symmetry fields of the same names.
        int[] mpKaInd = new int[c];
        int[] mpKaType = new int[c];


        int m = gAMacropKa.length;

        z = 0;
        for (i = 0; i < m; i++) {
            if (!Double.isNaN(gAMacropKa[i])) {
                mpKa[z] = gAMacropKa[i];
                mpKaInd[z] = i;
                mpKaType[z] = -1;  //ACIDIC
                z++;
            }
        }

        for (i = 0; i < m; i++) {
            if (!Double.isNaN(gBMacropKa[i])) {
                mpKa[z] = gBMacropKa[i];
                mpKaInd[z] = i;
                mpKaType[z] = 1;  //BASIC
                z++;
            }
        }

        for (i = 0; i < c - 1; i++) {
            q = i;
            p = mpKa[i];
            ind1 = mpKaInd[i];
            ind2 = mpKaType[i];
            for (int j = i + 1; j < c; j++) {
                if (mpKa[j] <= p) {
                    q = j;
                    p = mpKa[j];
                    ind1 = mpKaInd[j];
                    ind2 = mpKaType[j];
                }
            }
            if (q != i) {
                mpKa[q] = mpKa[i];
                mpKa[i] = p;
                mpKaInd[q] = mpKaInd[i];
                mpKaInd[i] = ind1;
                mpKaType[q] = mpKaType[i];
                mpKaType[i] = ind2;
            }
        }

        int n = c;
        int phStep;
        X = new double[n + 1][pHStepCount + 1];
        double[][] Rx = new double[n + 1][pHStepCount + 1];

        // X[i] is 2 plus log10 of species i's population relative to species 0. Species i carries
        // i protons on the i highest pKa values, each contributing pKa - pH.
        for (phStep = 0; phStep <= pHStepCount; phStep++) { //foreach pH point
            final double LX = 2;
            X[0][phStep] = LX;
            for (i = 1; i <= n; i++) {
                double sumpKa = 0;

                final double sumpH = i * pHPoints[phStep];
                for (int j = n - 1; j >= (n - i); j--) {
                    sumpKa += mpKa[j];
                }

                final double r = LX - sumpH + sumpKa;
                X[i][phStep] = r;
            }
            double sum = 0;
            // Species k's percentage is 100 / the sum of 10^(X[i] - X[k]). Differences above 80
            // add nothing, and those of -80 or less are left out. Example: one acid of pKa 4 at pH
            // 5 gives X = {2, 1}, so 90.9 % for species 0 and 9.1 % for species 1.
            for (int k = 0; k <= n; k++) {
                sum = 0;
                for (i = 0; i <= n; i++) {
                    final double y = X[k][phStep] - X[i][phStep];
                    if (y > 80) {
                        sum += 0;
                    } else if (y > -80) {
                        sum += java.lang.Math.pow(10.0, -y);
                    }
                }
                Rx[k][phStep] = 100 / sum;
            }
            for (i = 0; i <= n; i++) {
                X[i][phStep] = Rx[i][phStep];
            }
        }
    }

    /**
     * Returns the acidic and basic pKa values of the atoms used for the
     * isoelectric point, or null if the calculation has not finished.
     *
     * @return double[][]
     */
    public double[][] getpKaOfpI() {
        // Returns the values only once calcIsoelectricPoint has finished.
        if (calcStatuspI == 100) {
            return pKaOfpI;
        }
        return null;
    }

    /**
     * Stores the acidic and basic pKa values of the atoms used for the
     * isoelectric point.
     */
    public void setpKaOfpI() {

        // Sized by MOLATOMS. Values outside -2..18 stay NaN, and the array is filled only in pI
        // mode.
        pKaOfpI = new double[MOLATOMS][2];
        int i;
        for (i = 0; i < MOLATOMS; i++) {
            pKaOfpI[i][0] = Double.NaN;
            pKaOfpI[i][1] = Double.NaN;
        }

        if (pIcalc) {
            for (i = 0; i < MOLATOMS; i++) {
                if (!Double.isNaN(gAMacropKa[i])) {
                    if (gAMacropKa[i] < 18) {
                        pKaOfpI[i][0] = gAMacropKa[i];
                    }
                }
            }
            for (i = 0; i < MOLATOMS; i++) {
                if (!Double.isNaN(gBMacropKa[i])) {
                    if (gBMacropKa[i] > -2) {
                        pKaOfpI[i][1] = gBMacropKa[i];
                    }
                }
            }
        }
    }

    /**
     * Calculates the charge distribution by the pH values.
     *
     * @see [getChargepHDistribution]()
     * @see [getNPChargepHDistribution]()
     */
    public void calcChargepHDist() {
        // Runs the full pKa sweep first; a structure error leaves the charge arrays as they were.
        calcMacropKa();
        if (molStructurError) {
            return;
        }
        runCalcChargepHDist();
    }

    /**
     * For each pH point, adds the fractional charge of every macro pKa to get the net charge and
     * its negative and positive parts.
     */
    private void runCalcChargepHDist() {
        setpHInfo();

        int i, z, n;
        double chg, ph, pka, s;

        final int c = acidpKaCount + basepKaCount;
        double[] mpKa = new double[c];
        int[] mpKaType = new int[c];
        int[] mpKaAtom = new int[c];

        final int m = gAMacropKa.length;

        z = 0;
        // The local aCount shadows the field, but the field bCount is overwritten here with the
        // basic count.
        int aCount = 0;
        for (i = 0; i < m; i++) {
            if (!Double.isNaN(gAMacropKa[i])) {
                mpKa[z] = gAMacropKa[i];
                mpKaType[z] = -1;  //ACIDIC
                mpKaAtom[z] = i;
                z++;
            }
        }
        aCount = z;
        for (i = 0; i < m; i++) {
            if (!Double.isNaN(gBMacropKa[i])) {
                mpKa[z] = gBMacropKa[i];
                mpKaType[z] = 1;  //BASIC
                mpKaAtom[z] = i;
                z++;
            }
        }
        bCount = z - aCount;

        calcStatuspI = 90;
        setProgressValue(calcStatuspI);

        n = c;
        int phStep = 0;
        double maxP = 0;
        double minM = 0;
        final double tresHoldChg = 0.01;
        chgCond = false;
        while (phStep <= pHStepCount) {
            chg = 0;
            ph = java.lang.Math.pow(10.0, -pHPoints[phStep]);
            double chgM = 0;
            double chgP = 0;
            // An acid with s = 10^(pH - pKa) contributes -s / (1 + s), e.g. pKa 4 at pH 4 gives
            // -0.5. A base with s = 10^(pKa - pH) contributes s / (1 + s).
            for (i = 0; i < n; i++) {
                if (mpKaType[i] == -1) { // ACIDIC
                    pka = java.lang.Math.pow(10.0, -mpKa[i]);
                    s = pka / ph;
                    chg += -s / (1 + s);
                    chgM += -s / (1 + s);
                } else if (mpKaType[i] == 1) { //BASIC
                    pka = java.lang.Math.pow(10.0, -mpKa[i]);
                    s = ph / pka;
                    chg += s / (1 + s);
                    chgP += s / (1 + s);
                }
            }
            // The fixed charges from neutralize are added to the total and to both parts.
            pHCharge[phStep] = chg + fpchg - fnchg;
            pHChg[phStep][0] = chgM + fpchg - fnchg;
            pHChg[phStep][1] = chgP + fpchg - fnchg;
            // The most negative negative part and the most positive positive part across the grid
            // feed chgCond.
            if (chgM < minM) {
                minM = chgM;
            }
            if (chgP > maxP) {
                maxP = chgP;
            }
            phStep++;
        }
        setTresholCondition(minM, maxP, tresHoldChg);
        calcStatuspI = 97;
        setProgressValue(calcStatuspI);
    }

    private void printChg() {
        int y = pHCharge.length;
        for (int x = 0; x < y; x++) {
            System.err.println(pHCharge[x] + "\t" + pHChg[x][0] + "\t" + pHChg[x][1]);
        }
    }

    /**
     * chgCond requires both parts to reach 0.01 in size somewhere on the grid.
     */
    private void setTresholCondition(final double minM, final double maxP, final double tresHoldChg) {
        if (minM <= -tresHoldChg && maxP >= tresHoldChg) {
            chgCond = true;
        }
    }

    private boolean ispIChgCondSatisfied() {
        return chgCond;
    }


    /**
     * Returns the major microspecies of the molecule at the given pH.
     * If the molecule has a structure error, the given molecule is returned.
     *
     * @param pH  pH
     * @param mol molecule
     * @return the molecule of the major microspecies
     */
    public Molecule getMajorMicroSpecies(double pH, final Molecule mol) {
        // majpH also steers the choice of primary kind and the sweep window, and it stays set
        // after the call.
        majpH = pH;
        Molecule mainMSp = mol.cloneMoleculeWithDocument();
        majorMsCalc = true;
        // The clone is neutralized here, then cloned and neutralized again by setMolecule;
        // structureError is cleared between the two.
        neutralize(mainMSp);
        structureError = false;

        setMolecule(mainMSp);

        // A single pH point at pH, so pHChg[0] holds the negative and positive parts there.
        pHUpper = pH;
        pHLower = pHUpper;
        pHStepSize = 1;

        calcChargepHDist();
        if (molStructurError) {
            structureError = true;
            return mol;
        }

        // Rounded numbers of negative and positive charges expected at pH.
        int minusCount = (int) (-Math.round(pHChg[0][0]));
        int plusCount = (int) (Math.round(pHChg[0][1]));

        int m = gAMacropKa.length;
        MolAtom a;
        int acc, bcc;
        acc = 0;
        bcc = 0;

        int[] ionAtoms = new int[m];

        // Acids whose macro pKa lies below pH are deprotonated. If there are fewer than the
        // expected count minus fixed negatives, further acids are added in order of increasing pKa
        // until minusCount is reached or none remain.
        for (int i = 0; i < m; i++) {
            if (!Double.isNaN(gAMacropKa[i])) {
                if (pH > (gAMacropKa[i])) {
                    ionAtoms[i] = -1;
                    acc++;
                }
            }
        }
        if (acc < (minusCount - fnchg)) {
            boolean bingo = false;
            int y;
            while (!bingo) {
                y = getAcidicExcesspKaIndex(acc);
                if (y != -1) {
                    ionAtoms[y] = -1;
                    acc++;
                }
                if (acc == minusCount) {
                    bingo = true;
                }
                if (y == -1) {
                    bingo = true;
                }
            }
        }
        // Bases whose macro pKa lies above pH are protonated and topped up the same way, in order
        // of decreasing pKa. A basic mark replaces an acidic mark on the same atom.
        for (int i = 0; i < m; i++) {
            if (!Double.isNaN(gBMacropKa[i])) {
                if (pH < gBMacropKa[i]) {
                    ionAtoms[i] = 1;
                    bcc++;
                }
            }
        }
        if (bcc < (plusCount - fpchg)) {
            boolean bingo = false;
            int y;
            while (!bingo) {
                y = getBasicExcesspKaIndex(bcc);
                if (y != -1) {
                    ionAtoms[y] = 1;
                    bcc++;
                }
                if (bcc == plusCount) {
                    bingo = true;
                }
                if (y == -1) {
                    bingo = true;
                }
            }
        }


        // The marks are applied to the clone; atoms that already carry the target charge are left
        // alone.
        for (int i = 0; i < m; i++) {
            if (ionAtoms[i] == 1) { //protonation
                a = mainMSp.getAtom(i);
                int chg = a.getCharge();
                if (chg != 1) {
                    addHydrogen(a);
                }
            } else if (ionAtoms[i] == -1) { //deprotonation
                a = mainMSp.getAtom(i);
                int chg = a.getCharge();
                if (chg != -1) {
                    removeHydrogen(a);
                }
            }
        }
        majorMsCalc = false;
        return mainMSp;
    }

    /**
     * Returns the atom of the item-th smallest finite acidic value (0-based). Arrays.sort puts NaN
     * last, so only finite values are counted. Equal values map to the lowest atom index holding
     * them.
     */
    private int getAcidicExcesspKaIndex(final int item) {
        int i, j;
        Double p;
        int L = gAMacropKa.length;
        double[] pKa = new double[L];

        for (i = 0; i < L; i++) {
            pKa[i] = gAMacropKa[i];
        }
        Arrays.sort(pKa);
        i = 0;
        for (double d : pKa) {
            p = d;
            if (!Double.isNaN(p)) {
                if (i == item) {
                    for (j = 0; j < L; j++) {
                        if (p == gAMacropKa[j]) {
                            return j;
                        }
                    }
                }
                i++;
            }
        }
        return -1;
    }

    /**
     * Walks the sorted values from the top. NaN values sort last and are counted in nc, so L - nc
     * - i - 1 is the rank from the largest finite value. Example: {NaN, 9, NaN, 5} sorts to {5, 9,
     * NaN, NaN}, where rank 0 is 9 and rank 1 is 5.
     */
    private int getBasicExcesspKaIndex(final int item) {
        int i, j, nc = 0;
        double p;
        int L = gBMacropKa.length;
        double[] pKa = new double[L];

        for (i = 0; i < L; i++) {
            pKa[i] = gBMacropKa[i];
        }
        Arrays.sort(pKa);
        for (i = L - 1; i >= 0; i--) {
            p = pKa[i];
            if (!Double.isNaN(p)) {
                if ((L - nc - i - 1) == item) {
                    for (j = 0; j < L; j++) {
                        if (p == gBMacropKa[j]) {
                            return j;
                        }
                    }
                }
            } else {
                nc++;
            }
        }
        return -1;
    }


    /**
     * Returns the charge of the molecule for every pH point
     * (see [getpHPoints]).
     *
     * @return pHCharge[StepCount]
     */
    public double[] getChargepHDistribution() {
        return pHCharge;
    }

    /**
     * Returns the negative and positive charge of the molecule for every
     * pH point.
     *
     * @return double[][]
     */
    public double[][] getNPChargepHDistribution() {
        return pHChg;
    }

    /**
     * Returns the pH points of the calculation.
     *
     * @return double[]
     */
    public double[] getpHPoints() {
        return pHPoints;
    }

    /**
     * Calculates the isoelectric point.
     *
     * @see [getCalcStatuspI]
     *
     */
    public void calcIsoelectricPoint() {
        // pIcalc switches calcMacropKa to the -2..18 window and to pI progress.
        pIcalc = true;
        calcStatuspI = 0;

        initProgressMonitor();
        int phStep;

        // A critical error ends the calculation before a pI is stored.
        calcChargepHDist();

        double pI = Double.NaN;
        phStep = 0;

        if (pkalc.getCriticalErrorFlag()) {
            return;
        }

        boolean practical;
        // Unless both charge signs appear on the grid, the pI stays NaN.
        practical = ispIChgCondSatisfied();
        //linear interpolation where the charge changes sign
        while (phStep < pHStepCount && practical) {
            // Interpolates linearly between adjacent points of opposite sign. The last crossing on
            // the grid wins, and a charge of exactly zero at a point is not a crossing. Example:
            // +0.4 at pH 6 and -0.6 at 6.5 give slope -2, intercept 12.4 and pI 6.2.
            if ((pHCharge[phStep] > 0) && (pHCharge[phStep + 1] < 0)) {
                double m = (pHCharge[phStep] - pHCharge[phStep + 1]) / (pHPoints[phStep] - pHPoints[phStep + 1]);
                double b = pHCharge[phStep] - (m * pHPoints[phStep]);
                pI = -b / m;
            } else if ((pHCharge[phStep] < 0) && (pHCharge[phStep + 1] > 0)) {
                double m = (pHCharge[phStep] - pHCharge[phStep + 1]) / (pHPoints[phStep] - pHPoints[phStep + 1]);
                double b = pHCharge[phStep] - (m * pHPoints[phStep]);
                pI = -b / m;
            }
            phStep++;
        }
        setpI(pI);
        setpKaOfpI();
        calcStatuspI = 100;
        setProgressValue(calcStatuspI);
        pIcalc = false;
    }


    /**
     * Checks if the atom is the negative oxygen of a nitro group.
     *
     * @param chg      int
     * @param nbCount  int
     * @param molatoms MolAtom
     * @return boolean
     */
    private boolean isYLIDENO2(final int chg, final int nbCount, MolAtom molatoms) {
        MolAtom a = null;
        int pc;
        // nbCount counts bonds plus hydrogens, so the atom has exactly one neighbour and no
        // hydrogen. That neighbour must be a cationic nitrogen with three connections and a double
        // bond to oxygen.
        if (chg == -1 && nbCount == 1) {
            MolBond b = molatoms.getBond(0);
            a = b.getOtherAtom(molatoms); //get the nitrogen
            if (a.getCharge() == 1) {
                pc = a.getAtno();
                if (pc == 7) {
                    final int bc = a.getBondCount() + a.getImplicitHcount();
                    if (bc == 3 && isDBExist(a, 8)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    //checks for a double bond to the given element (-1: to any atom)
    private boolean isDBExist(final MolAtom molatom, final int type) {
        boolean db = false;

        for (int i = 0; i < molatom.getBondCount(); i++) {
            final MolBond b = molatom.getBond(i);
            if (b.getType() == MolBond.DOUBLE) {
                final MolAtom a = b.getOtherAtom(molatom);
                final int pc = a.getAtno();
                if (pc == type) {
                    return true;
                }
                db = true;
            }
        }
        // For a specific element, a double bond to another element does not count; db only decides
        // the any-atom case.
        if (type != -1) {
            return false;
        }
        return db;
    }


    /**
     * Reads only the first bond, so the caller must ensure there is one. True when its partner is
     * a cationic nitrogen with three connections and a double bond to oxygen.
     */
    private boolean isProtonatedNO2(final MolAtom a) {
        MolAtom aa = null;
        int pc;

        MolBond b = a.getBond(0);
        aa = b.getOtherAtom(a); //get the nitrogen
        if (aa.getCharge() == 1) {
            pc = aa.getAtno();
            if (pc == 7) {
                final int bc = aa.getBondCount() + aa.getImplicitHcount();
                if (bc == 3 && isDBExist(aa, 8)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * As isProtonatedNO2, but the nitrogen has four connections and no double bond.
     */
    private boolean isProtonatedTMAO(final MolAtom a) {
        MolAtom aa = null;
        int pc;

        MolBond b = a.getBond(0);
        aa = b.getOtherAtom(a); //get the nitrogen
        if (aa.getCharge() == 1) {
            pc = aa.getAtno();
            if (pc == 7) {
                final int bc = aa.getBondCount() + aa.getImplicitHcount();
                if (bc == 4 && !isDBExist(aa, -1)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * First pattern: four bonds, no implicit hydrogen, no double bond, and a negative non-carbon
     * neighbour. Second pattern: at least three connections, charge +1, and both a double-bonded
     * and a single-bonded oxygen neighbour.
     */
    private boolean isYLIDE_Nitrogen(final MolAtom molatoms, final int chg) {
        MolAtom aa = null;
        int pc;
        final int bca = molatoms.getBondCount();
        MolBond b;
        if (bca == 4 && !isHExist(molatoms) && !isDBExist(molatoms, -1) && XMinusNbExist(molatoms, bca)) {
            return true;
        }
        final int v = bca + molatoms.getImplicitHcount();
        if (v >= 3 && chg == 1) {
            int type = 0;
            boolean ketoO = false;
            boolean singleO = false;

            for (int i = 0; i < bca; i++) {
                b = molatoms.getBond(i);
                type = b.getType();
                if (type == MolBond.DOUBLE) {
                    aa = b.getOtherAtom(molatoms);
                    pc = aa.getAtno();
                    if (pc == 8) { //double bonded oxygen
                        ketoO = true;
                    }
                } else if (type == MolBond.SINGLE) {
                    aa = b.getOtherAtom(molatoms);
                    pc = aa.getAtno();
                    if (pc == 8) { //single bonded oxygen
                        singleO = true;
                    }
                }
            }
            if (ketoO && singleO) {
                return true;
            }
        }

        return false;
    }

    private boolean isHExist(final MolAtom molatom) {
        if (molatom.getImplicitHcount() != 0) {
            return true;
        }
        return false;
    }

    /**
     * True if any non-carbon neighbour has charge -1.
     */
    private boolean XMinusNbExist(final MolAtom molatom, final int bca) {
        MolBond b;
        for (int i = 0; i < bca; i++) {
            b = molatom.getBond(i);
            final MolAtom a = b.getOtherAtom(molatom);
            final int pc = a.getAtno();
            if (pc != 6) {
                if (a.getCharge() == -1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A negative atom with a single connection to a cationic nitrogen that has four connections
     * and no double bond.
     */
    private boolean isYLIDETMAO(final int chg, final int nbCount, MolAtom molatoms) {
        MolAtom a = null;
        int pc;
        if (chg == -1 && nbCount == 1) {
            MolBond b = molatoms.getBond(0);
            a = b.getOtherAtom(molatoms); //get the nitrogen
            if (a.getCharge() == 1) {
                pc = a.getAtno();
                if (pc == 7) {
                    final int bc = a.getBondCount() + a.getImplicitHcount();
                    if (bc == 4 && !isDBExist(a, -1)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * As isYLIDETMAO, but the nitrogen has three connections and an aromatic bond.
     */
    private boolean isYLIDEPYRRNO(final int chg, final int nbCount, MolAtom molatoms) {
        MolAtom a = null;
        int pc;
        if (chg == -1 && nbCount == 1) {
            MolBond b = molatoms.getBond(0);
            a = b.getOtherAtom(molatoms); //get the nitrogen
            if (a.getCharge() == 1) {
                pc = a.getAtno();
                if (pc == 7) {
                    final int bc = a.getBondCount() + a.getImplicitHcount();
                    if (bc == 3 && a.hasAromaticBond()) {
                        return true;
                    }
                }
            }
        }

        return false;
    }


    /**
     * The neutral counterpart, read from the first bond: the partner is a cationic nitrogen with
     * three connections and an aromatic bond.
     */
    private boolean isProtonatedPYRRNO(final MolAtom a) {
        MolAtom aa = null;
        int pc;

        MolBond b = a.getBond(0);
        aa = b.getOtherAtom(a); //get the nitrogen
        if (aa.getCharge() == 1) {
            pc = aa.getAtno();
            if (pc == 7) {
                final int bc = aa.getBondCount() + aa.getImplicitHcount();
                if (bc == 3 && aa.hasAromaticBond()) {
                    return true;
                }
            }
        }

        return false;
    }

    private boolean isDativeZwIon(final int ai, final Molecule m) {
        if (isProtonatedIsocyanide(ai, m)) {
            return true;
        }
        return false;
    }


    /**
     * A negative carbon without hydrogen whose first bond is a triple bond to a cationic nitrogen
     * with two connections.
     */
    private boolean isNeutralIsocyanide(final int ai, final Molecule m) {
        int pc, bc, hc, tt;
        final MolAtom a = m.getAtom(ai);
        pc = a.getAtno();


        final int chg = a.getCharge();
        if (pc == 6 && chg == -1) {

            MolBond b = a.getBond(0);
            if (b == null) {
                return false;
            }
            hc = a.getImplicitHcount();
            if (hc != 0) {
                return false;
            }

            tt = b.getType();
            if (tt != MolBond.TRIPLE) {
                return false;
            }
            final MolAtom aa = b.getOtherAtom(a);
            if (aa.getCharge() == 1) {
                pc = aa.getAtno();
                if (pc == 7) {
                    bc = aa.getBondCount() + aa.getImplicitHcount();
                    if (bc != 2) {
                        return false;
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The same pattern with a neutral carbon carrying one hydrogen; atoms without bonds are
     * excluded first.
     */
    private boolean isProtonatedIsocyanide(final int ai, final Molecule m) {
        int pc, hc, bc, tt;
        final MolAtom a = m.getAtom(ai);
        final int bca = a.getBondCount();
        if (bca == 0) {
            return false;
        }
        pc = a.getAtno();

        final int chg = a.getCharge();
        if (pc == 6 && chg == 0) {

            MolBond b = a.getBond(0);
            if (b == null) {
                return false;
            }
            hc = a.getImplicitHcount();
            if (hc != 1) {
                return false;
            }

            tt = b.getType();
            if (tt != MolBond.TRIPLE) {
                return false;
            }
            final MolAtom aa = b.getOtherAtom(a);
            if (aa.getCharge() == 1) {
                pc = aa.getAtno();
                if (pc == 7) {
                    bc = aa.getBondCount() + aa.getImplicitHcount();
                    if (bc != 2) {
                        return false;
                    }
                    return true;
                }
            }
        }
        return false;
    }

    private void setpI(final double pi) {
        isoPoint = pi;
    }

    /**
     * Returns the isoelectric point.
     *
     * @return double
     */
    public double getpI() {
        return isoPoint;
    }


    /**
     * Returns the progress of the pKa calculation.
     *
     * @return double
     */
    public double getCalcStatuspKa() {
        return calcStatuspKa;
    }

    /**
     * Returns the progress of the isoelectric point calculation.
     *
     * @return double
     */
    public double getCalcStatuspI() {
        return calcStatuspI;
    }


    /**
     * Each run replaces the monitor with a new instance created from the current one, spanning
     * 0..100, and reports 0.
     */
    private void initProgressMonitor() {
        if (progressMonitor != null) {
            progressMonitor = progressMonitor.newInstance();
            progressMonitor.initProgressMonitor("calculation in progress ...", 0, 100);
        }
        setProgressValue(0);
    }

    /**
     * Values are truncated to int, e.g. 97.9 shows as 97.
     */
    private void setProgressValue(final double value) {
        if (progressMonitor != null) {
            progressMonitor.setProgressValue((int) value);
        }
    }
}
