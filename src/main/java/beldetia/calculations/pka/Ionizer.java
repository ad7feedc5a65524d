package beldetia.calculations.pka;

import beldetia.calculations.PolarGroups;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The pKa and microspecies engine. It takes the micro pKa values of the ionizable centres from
 * {@link IntrinsicIonization}, builds every protonation state of these centres (the
 * microspecies), their distribution over pH, the macrospecies grouped by the number of bound
 * protons and the macro pKa values between them.
 * <p>
 * The free energy of a microspecies, in pH units, is the sum of (pH - pKa) over its
 * deprotonated acidic centres and of (pKa - pH) over its protonated basic centres, each micro
 * pKa taken on the species with the centres ionized before it. Type codes: {@link #ACIDIC}
 * -1, {@link #BASIC} 1 and {@link #UNKNOWN} -2 (no pKa, or a mixed centre).
 */
public class Ionizer {

    public static final int ACIDIC = -1;
    public static final int BASIC = 1;
    public static final int UNKNOWN = -2;

    public static final int STATICpKaPREFIX = 1;
    public static final int DYNAMICpKaPREFIX = 2;

    /** Default upper limit of the acidic pKa values taken into account. */
    public static final double ACUTOFF = 20.0;
    /** Default lower limit of the basic pKa values taken into account. */
    public static final double BCUTOFF = -10.0;

    private static final double DEFAULT_MAJPH = 7.4;

    /** If true, the micro pKa values are reported instead of the macro ones. */
    public boolean micropKaCalc = false;
    /** Set once a microspecies distribution has been calculated. */
    public boolean speciesDistribution = false;
    /**
     * Symmetry information of the ionizable centres, set by {@link #setSymmetryGroupInfo()}:
     * [i][0] symmetry class, [i][1] atom index.
     */
    public int[][] symInfo = null;

    /** The input molecule. */
    Molecule mol;
    /** The working copy of the input molecule, on which the centres are calculated. */
    Molecule molCopy;

    private IntrinsicIonization pkalc;
    private boolean criticalError = false;

    private double acidicUpperLimit = ACUTOFF;
    private double basicLowerLimit = BCUTOFF;
    private int maxIons = 8;
    private int maxIonsCounter = 0;
    private boolean ionOverflow = false;
    private double temperature = 298.0;
    private double ionicStrength = 0.0;
    private int pKaPrefixType = STATICpKaPREFIX;
    private double pHLower = 0.0;
    private double pHUpper = 14.0;
    private double pHStep = 0.2;
    private boolean mspHCalc = true;
    private boolean largeModel = false;
    private boolean tautomerFlag = false;
    private boolean fullTauSpectrum = false;
    private boolean largeModelFlag = false;
    private boolean tautomerCalculation = false;
    private boolean reversStartOrder = false;
    private boolean logDFlag = false;
    private boolean loocv = false;
    private double epsilon = 0.0;
    private double majpH = DEFAULT_MAJPH;

    // correction library settings, handed on to the large model
    private boolean useCorrectionLibrary = false;
    private String correctionLibraryId = null;
    private String correctionLibraryPath = null;
    private String temporarypKaDirectionPath = null;
    private PKaTrainingResult correctionData = null;
    private boolean centerInfoAvailable = false;

    // micro pKa values per atom (NaN: none), and the ionizable centres
    private double[] aMicro;
    private double[] bMicro;
    private int[] ioAtoms = new int[0];

    // macro pKa values per atom
    private double[] aMacro;
    private double[] bMacro;

    // microspecies: state of each centre, -1 deprotonated, 0 unchanged, 1 protonated
    private int[][] msState;
    private double[] msG0;
    private int[] msProtons;
    private Molecule[] msMol;
    private double[] msDist;
    private int[] sortedOrder;
    private int[] degIndex;
    private double[] pHPoints;
    private double[][] mspH;
    private int[] macroProtons;
    private double[][] macroDist;

    public Ionizer() {
    }

    // ================= settings =================

    /**
     * Sets the molecule. All earlier results are dropped.
     */
    public void setMolecule(Molecule m) {
        mol = m;
        molCopy = m.cloneMoleculeWithDocument();
        pkalc = null;
        criticalError = false;
        aMicro = null;
        bMicro = null;
        aMacro = null;
        bMacro = null;
        ioAtoms = new int[0];
        msState = null;
        msMol = null;
        msDist = null;
        sortedOrder = null;
        degIndex = null;
        mspH = null;
        pHPoints = null;
        macroDist = null;
        symInfo = null;
        speciesDistribution = false;
        ionOverflow = false;
        maxIonsCounter = 0;
    }

    public Molecule getMolecule() {
        return molCopy;
    }

    public void setmicropKaCalc(boolean micro) {
        micropKaCalc = micro;
    }

    public void setMaxIons(int n) {
        maxIons = n;
    }

    public int getMaxIons() {
        return maxIons;
    }

    /** Returns the number of ionizable centres found, also when it exceeds the limit. */
    public int getMaxIonsCounter() {
        return maxIonsCounter;
    }

    /** True if the number of ionizable centres exceeds the maximal number of ions. */
    public boolean getIonOverflowStatus() {
        return ionOverflow;
    }

    public void setAcidicpKaUpperLimit(double limit) {
        acidicUpperLimit = limit;
    }

    public void setBasicpKaLowerLimit(double limit) {
        basicLowerLimit = limit;
    }

    public void setTemperature(double t) {
        temperature = t;
    }

    public void setIonicStrength(double i) {
        ionicStrength = i;
    }

    public void setpKaPrefixType(int type) {
        pKaPrefixType = type;
    }

    public int getpKaPrefixType() {
        return pKaPrefixType;
    }

    public void setpHL(double pH) {
        pHLower = pH;
    }

    public void setpHU(double pH) {
        pHUpper = pH;
    }

    public void setpHS(double step) {
        pHStep = step;
    }

    /** Returns the pH range of the distribution: lower, upper and step. */
    public double[] getpHSetting() {
        return new double[] {pHLower, pHUpper, pHStep};
    }

    /** If true, the microspecies distribution is calculated over the pH range with the pKa. */
    public void setMspHCalc(boolean calc) {
        mspHCalc = calc;
    }

    /** True selects the large model for molecules with more centres than the maximal ions. */
    public void setModelType(boolean large) {
        largeModel = large;
    }

    public void setTautomerFlag(boolean b) {
        tautomerFlag = b;
    }

    public void confirmFullTauSpectrumDemand(boolean b) {
        fullTauSpectrum = b;
    }

    public void setLargeModelFlag(boolean b) {
        largeModelFlag = b;
    }

    public void setTautomerCalculationFlag(boolean b) {
        tautomerCalculation = b;
    }

    public void setEpsilon(double e) {
        epsilon = e;
    }

    public void setReversStartOrder(boolean b) {
        reversStartOrder = b;
    }

    public void setlogDFlag(boolean b) {
        logDFlag = b;
    }

    public void setLoocvFlag(boolean b) {
        loocv = b;
    }

    /** Sets the pH at which an atom with both an acidic and a basic pKa reports one of them. */
    public void setMajorpH(double pH) {
        majpH = pH;
    }

    public double getMajorpH() {
        return majpH;
    }

    public void setDefaultMajpH() {
        majpH = DEFAULT_MAJPH;
    }

    public void useCorrectionLibrary(boolean use) {
        useCorrectionLibrary = use;
    }

    public void setCorrectionLibrary(String id) {
        correctionLibraryId = id;
        useCorrectionLibrary = id != null;
    }

    public void setCorrectionData(PKaTrainingResult data) {
        correctionData = data;
        useCorrectionLibrary = data != null;
    }

    public void setCorrectionLibraryAbsolutePath(String path) {
        correctionLibraryPath = path;
    }

    public String getCorrectionLibraryAbsolutePath() {
        return correctionLibraryPath;
    }

    public void setTemporarypKaDirectionPath(String path) {
        temporarypKaDirectionPath = path;
    }

    /** Prepares the correction parameters; there are none without a correction library. */
    public void setCorrectionParameters() {
        centerInfoAvailable = false;
    }

    /** Sets the pKa centres of the molecule for the correction library. */
    public void setCenters(Molecule m) {
        centerInfoAvailable = false;
    }

    public boolean isCenterInfoAvailable() {
        return centerInfoAvailable;
    }

    /**
     * Returns the correction of the basic [0] and acidic [1] pKa of the atom from the
     * correction library, 0 without one.
     */
    public double[] getCenterCorrection(int atom) {
        return new double[] {0.0, 0.0};
    }

    // ================= pKa =================

    /** Calculates the pKa values at the default major pH. */
    public void calculatepKa() {
        calculatepKa(majpH);
    }

    /**
     * Calculates the micro and macro pKa values; if set, the microspecies distribution over the
     * pH range as well.
     *
     * @param pH the pH at which atoms with both acidic and basic pKa report one of them, 0 to
     *        keep the current one
     */
    public void calculatepKa(double pH) {
        calcpKa(pH);
        if (!criticalError && !ionOverflow && mspHCalc) {
            calcMsDistributionRange();
        }
    }

    /** Calculates the micro and macro pKa values only. */
    public void calcpKa(double pH) {
        if (pH != 0.0) {
            majpH = pH;
        }
        calcMicroSpecies();
    }

    private void calcMicropKa() {
        if (aMicro != null || molCopy == null) {
            return;
        }
        int n = molCopy.getAtomCount();
        aMicro = new double[n];
        bMicro = new double[n];
        Arrays.fill(aMicro, Double.NaN);
        Arrays.fill(bMicro, Double.NaN);
        pkalc = new IntrinsicIonization(molCopy);
        pkalc.setTemperature(temperature);
        pkalc.setTautomerCalcFlag(tautomerCalculation);
        if (pkalc.getCriticalErrorFlag()) {
            criticalError = true;
            return;
        }
        setIncrements(pkalc);
        List<Integer> centres = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            double a = pkalc.getAcidicpKa(i);
            double b = pkalc.getBasicpKa(i);
            if (!Double.isNaN(a) && a <= acidicUpperLimit) {
                aMicro[i] = a;
            }
            if (!Double.isNaN(b) && b >= basicLowerLimit) {
                bMicro[i] = b;
            }
            if (!Double.isNaN(aMicro[i]) || !Double.isNaN(bMicro[i])) {
                centres.add(i);
            }
        }
        ioAtoms = centres.stream().mapToInt(Integer::intValue).toArray();
        maxIonsCounter = ioAtoms.length;
        ionOverflow = maxIons > 0 && ioAtoms.length > maxIons;
    }

    /**
     * Builds the microspecies and the macro pKa values. With more centres than the maximal
     * ions only the micro pKa values are set.
     */
    public void calcMicroSpecies() {
        calcMicropKa();
        if (criticalError) {
            return;
        }
        int n = molCopy.getAtomCount();
        aMacro = new double[n];
        bMacro = new double[n];
        Arrays.fill(aMacro, Double.NaN);
        Arrays.fill(bMacro, Double.NaN);
        if (ionOverflow) {
            msState = new int[][] {new int[ioAtoms.length]};
            msG0 = new double[] {0};
            msProtons = new int[] {0};
            msMol = new Molecule[1];
            return;
        }
        List<int[]> states = new ArrayList<>();
        states.add(new int[ioAtoms.length]);
        for (int c = 0; c < ioAtoms.length; c++) {
            int ai = ioAtoms[c];
            List<int[]> next = new ArrayList<>();
            for (int[] s : states) {
                next.add(s);
                if (!Double.isNaN(aMicro[ai])) {
                    int[] t = s.clone();
                    t[c] = -1;
                    next.add(t);
                }
                if (!Double.isNaN(bMicro[ai])) {
                    int[] t = s.clone();
                    t[c] = 1;
                    next.add(t);
                }
            }
            states = next;
        }
        int m = states.size();
        msState = states.toArray(new int[m][]);
        msG0 = new double[m];
        msProtons = new int[m];
        Map<String, Double> g0 = new HashMap<>();
        Map<String, IntrinsicIonization> parents = new HashMap<>();
        for (int k = 0; k < m; k++) {
            msG0[k] = getG0(msState[k], g0, parents);
            for (int c = 0; c < ioAtoms.length; c++) {
                msProtons[k] += msState[k][c];
            }
        }
        msMol = new Molecule[m];
        calcMacropKa();
    }

    /**
     * The free energy of a microspecies at pH 0, in pH units. It is reached from the parent
     * species, which has the last ionized centre of this one unchanged: the micro pKa of that
     * centre is calculated on the parent, so the charges of the centres ionized before act on it.
     */
    private double getG0(int[] state, Map<String, Double> g0, Map<String, IntrinsicIonization> parents) {
        int c = state.length - 1;
        while (c >= 0 && state[c] == 0) {
            c--;
        }
        if (c < 0) {
            return 0.0;
        }
        String key = Arrays.toString(state);
        Double known = g0.get(key);
        if (known != null) {
            return known;
        }
        int[] parent = state.clone();
        parent[c] = 0;
        int ai = ioAtoms[c];
        double pKa = state[c] == -1 ? aMicro[ai] : bMicro[ai];
        boolean neutralParent = true;
        for (int v : parent) {
            neutralParent &= v == 0;
        }
        if (!neutralParent) {
            String pkey = Arrays.toString(parent);
            IntrinsicIonization p = parents.get(pkey);
            if (p == null) {
                p = new IntrinsicIonization(createMicroSpecies(parent));
                p.setTemperature(temperature);
                setIncrements(p);
                parents.put(pkey, p);
            }
            if (!p.getCriticalErrorFlag()) {
                int pi = speciesIndex(parent, ai);
                double v = state[c] == -1 ? p.getAcidicpKa(pi) : p.getBasicpKa(pi);
                if (!Double.isNaN(v)) {
                    pKa = v;
                }
            }
        }
        double g = getG0(parent, g0, parents) + (state[c] == -1 ? -pKa : pKa);
        g0.put(key, g);
        return g;
    }

    /**
     * Sets the substituent and hydrogen bond increments of the pKa centres, as the large model
     * does: the first micro pKa of each centre (acidic or basic, the one on the other side of the
     * major pH) goes to the H-bond table, which then adds its increments to the later pKa values.
     */
    private void setIncrements(IntrinsicIonization p) {
        if (p.getCriticalErrorFlag() || p.Qsum == null) {
            return;
        }
        int n = p.getMolecule().getAtomCount();
        double[] microK = new double[n];
        for (int i = 0; i < n; i++) {
            double a = p.getAcidicpKa(i);
            double b = p.getBasicpKa(i);
            if (!Double.isNaN(a) && !Double.isNaN(b)) {
                microK[i] = 2 * majpH - (a + b) > 0 ? a : b;
            } else {
                microK[i] = Double.isNaN(a) ? b : a;
            }
        }
        p.initGeneralHBondTable(microK);
        p.storepk0(microK);
        p.setHBondTable();
    }

    /** Log10 weight of the microspecies at the given pH. */
    private double logWeight(int k, double pH) {
        return msG0[k] - msProtons[k] * pH;
    }

    /**
     * The macro pKa between the macrospecies holding p and p-1 protons is log10(Z(p)/Z(p-1)),
     * with Z the sum of the microspecies weights at pH 0. It goes to the centre whose proton
     * occupancy changes most between the two macrospecies.
     */
    private void calcMacropKa() {
        Map<Integer, List<Integer>> groups = groupByProtons();
        List<Integer> keys = new ArrayList<>(groups.keySet());
        keys.sort(null);
        macroProtons = keys.stream().mapToInt(Integer::intValue).toArray();
        // from the most protonated form down, so the first dissociation comes first
        for (int g = macroProtons.length - 1; g > 0; g--) {
            List<Integer> lower = groups.get(macroProtons[g - 1]);
            List<Integer> upper = groups.get(macroProtons[g]);
            double pK = logSum(upper, 0.0) - logSum(lower, 0.0);
            double[] occUpper = occupancy(upper);
            double[] occLower = occupancy(lower);
            int best = -1;
            boolean bestAcidic = false;
            double diff = 0;
            for (int c = 0; c < ioAtoms.length; c++) {
                int ai = ioAtoms[c];
                // below the neutral state the centre gives its acidic proton, above it its basic one
                boolean acidic = (occUpper[c] + occLower[c]) / 2 < 0 ? !Double.isNaN(aMicro[ai])
                        : Double.isNaN(bMicro[ai]);
                // a centre keeps the first macro pKa of each type, so equivalent centres share them
                if (!Double.isNaN(acidic ? aMacro[ai] : bMacro[ai])) {
                    continue;
                }
                double d = occUpper[c] - occLower[c];
                if (best == -1 || d > diff) {
                    best = c;
                    bestAcidic = acidic;
                    diff = d;
                }
            }
            if (best == -1) {
                continue;
            }
            if (bestAcidic) {
                aMacro[ioAtoms[best]] = pK;
            } else {
                bMacro[ioAtoms[best]] = pK;
            }
        }
    }

    private Map<Integer, List<Integer>> groupByProtons() {
        Map<Integer, List<Integer>> groups = new HashMap<>();
        for (int k = 0; k < msState.length; k++) {
            groups.computeIfAbsent(msProtons[k], x -> new ArrayList<>()).add(k);
        }
        return groups;
    }

    private double logSum(List<Integer> species, double pH) {
        double max = Double.NEGATIVE_INFINITY;
        for (int k : species) {
            max = Math.max(max, logWeight(k, pH));
        }
        double s = 0;
        for (int k : species) {
            s += Math.pow(10, logWeight(k, pH) - max);
        }
        return max + Math.log10(s);
    }

    /** Weighted proton count change of each centre within a macrospecies. */
    private double[] occupancy(List<Integer> species) {
        double[] occ = new double[ioAtoms.length];
        for (int c = 0; c < ioAtoms.length; c++) {
            occ[c] = meanState(species, c);
        }
        return occ;
    }

    private double meanState(List<Integer> species, int c) {
        double total = logSum(species, 0.0);
        double s = 0;
        for (int k : species) {
            s += msState[k][c] * Math.pow(10, logWeight(k, 0.0) - total);
        }
        return s;
    }

    /** Returns the macro (or, with micropKaCalc, the micro) pKa of the given type. */
    public double getpKa(int atom, int type) {
        double[] a = micropKaCalc ? aMicro : aMacro;
        double[] b = micropKaCalc ? bMicro : bMacro;
        if (a == null || atom < 0 || atom >= a.length) {
            return Double.NaN;
        }
        return type == ACIDIC ? a[atom] : type == BASIC ? b[atom] : Double.NaN;
    }

    /**
     * Returns the pKa of the atom. If it has both an acidic and a basic one, the acidic one is
     * returned when their mean is below the major pH.
     */
    public double getpKa(int atom) {
        int t = getpKaType(atom);
        return t == UNKNOWN ? Double.NaN : getpKa(atom, t);
    }

    /** Returns {@link #ACIDIC}, {@link #BASIC} or {@link #UNKNOWN}. */
    public int getpKaType(int atom) {
        double a = getpKa(atom, ACIDIC);
        double b = getpKa(atom, BASIC);
        if (!Double.isNaN(a) && !Double.isNaN(b)) {
            return 2 * majpH - (a + b) > 0 ? ACIDIC : BASIC;
        } else if (!Double.isNaN(a)) {
            return ACIDIC;
        } else if (!Double.isNaN(b)) {
            return BASIC;
        }
        return UNKNOWN;
    }

    /**
     * Returns the pKa values of the given type, null if there is none. With the dynamic prefix
     * a charged atom gets both of its values: a cation ascending, an anion descending.
     */
    public double[] getpKaSet(int atom, int type) {
        double p = getpKa(atom, type);
        double other = getpKa(atom, -type);
        if (pKaPrefixType == DYNAMICpKaPREFIX && !Double.isNaN(other)) {
            int chg = molCopy.getAtom(atom).getCharge();
            if ((chg > 0 && type == ACIDIC) || (chg < 0 && type == BASIC)) {
                if (Double.isNaN(p)) {
                    return new double[] {other};
                }
                double lo = Math.min(p, other);
                double hi = Math.max(p, other);
                return chg > 0 ? new double[] {lo, hi} : new double[] {hi, lo};
            }
        }
        return Double.isNaN(p) ? null : new double[] {p};
    }

    /** The mixed pKa, shifted by the proton activity at the ionic strength. */
    public double getpKaMix(int atom) {
        return getpKa(atom) + getProtonActivityCoeff(false);
    }

    /** The concentration pKa, shifted by the activities at the ionic strength. */
    public double getpKaConc(int atom) {
        return getpKa(atom) + getProtonActivityCoeff(true);
    }

    /**
     * Returns the shift of the pKa by the activity coefficients (Davies equation, 25 C): log
     * gamma of a singly charged ion for the mixed pKa, twice that for the concentration pKa.
     */
    public double getProtonActivityCoeff(boolean conc) {
        double sq = Math.sqrt(ionicStrength);
        double logGamma = -0.509 * (sq / (1 + sq) - 0.3 * ionicStrength);
        return conc ? 2 * logGamma : logGamma;
    }

    /** Shifts the given macro pKa values to the ionic strength (concentration pKa). */
    public void setIonicStrenghEffect(double[] pKa, int[] type, int acidCount, int baseCount) {
        if (pKa == null) {
            return;
        }
        double y = getProtonActivityCoeff(true);
        for (int i = 0; i < pKa.length; i++) {
            if (!Double.isNaN(pKa[i])) {
                pKa[i] += y;
            }
        }
    }

    public int getIonizableAtomCount() {
        return ioAtoms.length;
    }

    public int[] getIonizableAtoms() {
        return ioAtoms;
    }

    /** The atoms with a macro pKa value. */
    public int[] getpKaAtoms() {
        return ioAtoms;
    }

    public boolean getCriticalErrorFlag() {
        return criticalError || (pkalc != null && pkalc.getCriticalErrorFlag());
    }

    /** True if the molecule has a major form with both a cationic and an anionic centre. */
    public boolean isTrueZwitterIon() {
        if (msState == null || ionOverflow) {
            return false;
        }
        if (msDist == null) {
            calcMsDistribution(majpH);
        }
        int k = sortedOrder[0];
        boolean plus = false;
        boolean minus = false;
        for (int c = 0; c < ioAtoms.length; c++) {
            plus |= msState[k][c] == 1;
            minus |= msState[k][c] == -1;
        }
        return plus && minus;
    }

    /** Returns the major microspecies of the given molecule at the given pH. */
    public Molecule getMajorMicroSpecies(double pH, Molecule m) {
        if (m != mol) {
            setMolecule(m);
        }
        calcMicroSpecies();
        if (getCriticalErrorFlag() || ionOverflow) {
            return m;
        }
        calcMsDistribution(pH);
        return getSortedMicroSpecies(0);
    }

    // ================= microspecies =================

    /** Calculates the distribution (percent) of the microspecies at the given pH. */
    public void calcMsDistribution(double pH) {
        if (msState == null) {
            calcMicroSpecies();
        }
        if (criticalError) {
            return;
        }
        msDist = distribution(pH);
        recalcSpeciesOrder(pH);
        speciesDistribution = true;
    }

    private double[] distribution(double pH) {
        int m = msState.length;
        double[] d = new double[m];
        double max = Double.NEGATIVE_INFINITY;
        for (int k = 0; k < m; k++) {
            max = Math.max(max, logWeight(k, pH));
        }
        double s = 0;
        for (int k = 0; k < m; k++) {
            d[k] = Math.pow(10, logWeight(k, pH) - max);
            s += d[k];
        }
        for (int k = 0; k < m; k++) {
            d[k] = 100.0 * d[k] / s;
        }
        return d;
    }

    /** Orders the microspecies by decreasing distribution at the given pH. */
    public void recalcSpeciesOrder(double pH) {
        if (msState == null) {
            return;
        }
        double[] d = distribution(pH);
        Integer[] order = new Integer[d.length];
        for (int i = 0; i < order.length; i++) {
            order[i] = i;
        }
        Arrays.sort(order, (x, y) -> Double.compare(d[y], d[x]));
        sortedOrder = Arrays.stream(order).mapToInt(Integer::intValue).toArray();
    }

    private void calcMsDistributionRange() {
        int steps = (int) Math.floor((pHUpper - pHLower) / pHStep + 1e-9) + 1;
        pHPoints = new double[Math.max(steps, 1)];
        for (int i = 0; i < pHPoints.length; i++) {
            pHPoints[i] = pHLower + i * pHStep;
        }
        mspH = new double[msState.length][pHPoints.length];
        macroDist = new double[macroProtons.length][pHPoints.length];
        for (int p = 0; p < pHPoints.length; p++) {
            double[] d = distribution(pHPoints[p]);
            for (int k = 0; k < d.length; k++) {
                mspH[k][p] = d[k];
                int g = Arrays.binarySearch(macroProtons, msProtons[k]);
                macroDist[g][p] += d[k];
            }
        }
        if (msDist == null) {
            calcMsDistribution(majpH);
        }
    }

    public int getMicroSpeciesCount() {
        return msState == null ? 0 : msState.length;
    }

    /** Returns the microspecies structure, built on first use. */
    public Molecule getMicroSpecies(int index) {
        if (msMol[index] == null) {
            msMol[index] = createMicroSpecies(msState[index]);
        }
        return msMol[index];
    }

    /** The distribution of the microspecies at the pH of the last distribution calculation. */
    public double getMsDist(int index) {
        return msDist == null ? Double.NaN : msDist[index];
    }

    public Molecule getSortedMicroSpecies(int index) {
        return getMicroSpecies(sortedOrder[index]);
    }

    public double getSortedMsDistribution(int index) {
        return msDist[sortedOrder[index]];
    }

    /** Returns the major microspecies at the pH of the last distribution calculation. */
    public Molecule getMainMicroSpecies() {
        return getSortedMicroSpecies(0);
    }

    /** The microspecies of the pH distribution, in the same order. */
    public Molecule getMspHMolecule(int index) {
        return getMicroSpecies(index);
    }

    /** The distribution of the microspecies over the pH points. */
    public double[] getMspH(int index) {
        return mspH[index];
    }

    public double[] getpH() {
        return pHPoints;
    }

    public int getMacroSpeciesCount() {
        return macroProtons == null ? 0 : macroProtons.length;
    }

    /** [macrospecies][pH point], ordered from the least to the most protonated. */
    public double[][] getMacroSpeciesDistribution() {
        return macroDist;
    }

    /**
     * Returns the ionized centres of the microspecies: [0] atom indexes, [1] their charge
     * change (-1 deprotonated, 1 protonated).
     */
    public int[][] getSpeciesIonizedAtoms(int index) {
        int[] s = msState[index];
        int c = 0;
        for (int v : s) {
            if (v != 0) {
                c++;
            }
        }
        int[][] r = new int[2][c];
        c = 0;
        for (int i = 0; i < s.length; i++) {
            if (s[i] != 0) {
                r[0][c] = ioAtoms[i];
                r[1][c] = s[i];
                c++;
            }
        }
        return r;
    }

    private Molecule createMicroSpecies(int[] state) {
        Molecule m = molCopy.cloneMoleculeWithDocument();
        // the centres are taken first: a removed explicit hydrogen shifts the later indexes
        MolAtom[] centres = new MolAtom[state.length];
        for (int c = 0; c < state.length; c++) {
            centres[c] = m.getAtom(ioAtoms[c]);
        }
        for (int c = 0; c < state.length; c++) {
            MolAtom a = centres[c];
            if (state[c] == -1) {
                int h = a.getImplicitHcount();
                if (h > 0) {
                    a.setImplicitHcount(h - 1);
                } else {
                    removeExplicitH(m, a);
                }
                a.setCharge(a.getCharge() - 1);
            } else if (state[c] == 1) {
                a.setImplicitHcount(a.getImplicitHcount() + 1);
                a.setCharge(a.getCharge() + 1);
            }
        }
        return m;
    }

    private static void removeExplicitH(Molecule m, MolAtom a) {
        for (int i = 0; i < a.getBondCount(); i++) {
            MolAtom nb = a.getBond(i).getOtherAtom(a);
            if (nb.getAtno() == 1) {
                m.removeAtom(nb);
                return;
            }
        }
    }

    /**
     * The index of an atom of the molecule in the microspecies of the state: each explicit
     * hydrogen removed before it shifts it down by one.
     */
    private int speciesIndex(int[] state, int atom) {
        int index = atom;
        for (int c = 0; c < state.length; c++) {
            MolAtom a = molCopy.getAtom(ioAtoms[c]);
            if (state[c] == -1 && a.getImplicitHcount() == 0) {
                for (int i = 0; i < a.getBondCount(); i++) {
                    MolAtom nb = a.getBond(i).getOtherAtom(a);
                    if (nb.getAtno() == 1) {
                        index -= molCopy.indexOf(nb) < atom ? 1 : 0;
                        break;
                    }
                }
            }
        }
        return index;
    }

    // ================= symmetry =================

    /** Sets {@link #symInfo}: the topological symmetry class of each ionizable centre. */
    public void setSymmetryGroupInfo() {
        int[] gi = new int[molCopy.getAtomCount()];
        molCopy.getGrinv(gi);
        symInfo = new int[ioAtoms.length][2];
        for (int i = 0; i < ioAtoms.length; i++) {
            symInfo[i][0] = gi[ioAtoms[i]];
            symInfo[i][1] = ioAtoms[i];
        }
    }

    /** True if two ionizable centres are topologically equivalent. */
    public boolean isSymmetric() {
        if (symInfo == null) {
            setSymmetryGroupInfo();
        }
        for (int i = 0; i < symInfo.length; i++) {
            for (int j = i + 1; j < symInfo.length; j++) {
                if (symInfo[i][0] == symInfo[j][0]) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sets the degeneracy of the microspecies: the first of the symmetry-equivalent
     * microspecies gets their count, the others 0.
     */
    public void setDegIndex() {
        if (symInfo == null) {
            setSymmetryGroupInfo();
        }
        degIndex = new int[msState.length];
        Map<String, Integer> first = new HashMap<>();
        for (int k = 0; k < msState.length; k++) {
            int[] key = new int[ioAtoms.length];
            for (int c = 0; c < ioAtoms.length; c++) {
                key[c] = symInfo[c][0] * 4 + msState[k][c] + 1;
            }
            Arrays.sort(key);
            String s = Arrays.toString(key);
            Integer f = first.get(s);
            if (f == null) {
                first.put(s, k);
                degIndex[k] = 1;
            } else {
                degIndex[f]++;
            }
        }
    }

    public int getDegIndex(int index) {
        return degIndex == null ? 1 : degIndex[index];
    }

    // ================= structure information from the intrinsic calculation =================

    private IntrinsicIonization intrinsic() {
        if (pkalc == null) {
            calcMicropKa();
        }
        return pkalc;
    }

    public int[] getAcidicPKaType(int atom) {
        intrinsic().getAcidicpKa(atom);
        return pkalc.pkaAcidType[atom];
    }

    public int[] getBasicPKaType(int atom) {
        intrinsic().getBasicpKa(atom);
        return pkalc.pkaBasicType[atom];
    }

    public boolean isOHACID(int atom) {
        return getAcidicPKaType(atom)[5] == IntrinsicIonization.OHACID;
    }

    public boolean isNHACID(int atom) {
        return getAcidicPKaType(atom)[5] == IntrinsicIonization.NHACID;
    }

    public boolean isCHACID(int atom) {
        return getAcidicPKaType(atom)[5] == IntrinsicIonization.CHACID;
    }

    /** The cyano-type pKa increment summed for the atom. */
    public double getSumInc(int atom) {
        return intrinsic().getSpecificSumInc(atom, 1);
    }

    public int getlogPHBondCount() {
        return intrinsic().getlogPHBondCount();
    }

    public PolarGroups getPolarGroups() {
        return intrinsic().getPolarGroups();
    }

    public int getCarboxy(int atom) {
        return getPolarGroups().getCarboxy()[atom];
    }

    public int getPolarGroupType(int atom) {
        return getPolarGroups().getGroupType()[atom];
    }

    public boolean isArA(int atom) {
        return intrinsic().isArA(atom);
    }

    public int getsAra(int atom) {
        return intrinsic().sAra[atom];
    }

    public boolean isInRing(int atom) {
        return intrinsic().isInRing[atom];
    }

    public int getSmallestRingIndex(int atom) {
        return intrinsic().charge.getRings().getSmallestRingIndex(atom);
    }

    public int getSmallestRingSize(int ringIndex) {
        return ringIndex < 0 ? 0 : intrinsic().nonAring[ringIndex].length;
    }

    public int[] getAliRing(int ringIndex) {
        return intrinsic().nonAring[ringIndex];
    }

    public int findSmallestAraRing(int atom) {
        return intrinsic().charge.getRings().findSmallestAraRing(atom);
    }

    public int[] getAraRing(int ringIndex) {
        return intrinsic().aAtoms[ringIndex];
    }

    public boolean isHeteroAraRing(int ringIndex) {
        for (int ai : getAraRing(ringIndex)) {
            if (molCopy.getAtom(ai).getAtno() != 6) {
                return true;
            }
        }
        return false;
    }

    /** 1 if the non-aromatic ring is delocalizable, 0 otherwise. */
    public int delocable(int ringIndex) {
        return intrinsic().isDelocAbleRing(ringIndex) ? 1 : 0;
    }

    /** True if an aromatic nitrogen is bonded to another nitrogen of an aromatic ring. */
    public boolean getAromaticAzaError() {
        int[] aza = intrinsic().getAza();
        for (int i = 0; i < aza.length; i++) {
            if (aza[i] != -1 && isArA(i) && isArA(aza[i])) {
                MolBond b = molCopy.getAtom(i).getBondTo(molCopy.getAtom(aza[i]));
                if (b != null && b.getType() == MolBond.AROMATIC) {
                    return true;
                }
            }
        }
        return false;
    }

    // ================= static helpers =================

    /**
     * True if the atom with the given charge belongs to a charge separated N-oxide (N+ bonded
     * to O-), as in nitro groups.
     */
    public static boolean isIonicYlideNO2(int charge, MolAtom a) {
        if (charge == 0) {
            return false;
        }
        int want = charge > 0 ? 8 : 7;
        if ((charge > 0 && a.getAtno() != 7) || (charge < 0 && a.getAtno() != 8)) {
            return false;
        }
        for (int i = 0; i < a.getBondCount(); i++) {
            MolAtom nb = a.getBond(i).getOtherAtom(a);
            if (nb.getAtno() == want && nb.getCharge() == -charge) {
                return true;
            }
        }
        return false;
    }

    /** True if the molecule has a fragment with net positive and one with net negative charge. */
    public static boolean isSalt(Molecule m) {
        Molecule[] frags = m.convertToFrags();
        if (frags.length < 2) {
            return false;
        }
        boolean plus = false;
        boolean minus = false;
        for (Molecule f : frags) {
            int q = f.getTotalCharge();
            plus |= q > 0;
            minus |= q < 0;
        }
        return plus && minus;
    }
}
