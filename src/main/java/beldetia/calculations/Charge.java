package beldetia.calculations;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.PeriodicSystem;
import beldetia.struc.util.moleculeutil.ConnectionTableUtil;

import java.util.Arrays;

/**
 * Partial charge calculation. Sigma charges come from partial equalization of orbital
 * electronegativity (Gasteiger-Marsili): charge flows along every bond from the less to the more
 * electronegative atom in damped iterations, each atom's electronegativity depending on its own
 * charge as a + b q + c q^2. Pi charges are equalized the same way over the conjugated systems,
 * which spreads a formal charge over the atoms its resonance forms place it on. The total charge
 * of an atom is the sum of the two; all charges of a molecule add up to its formal charge.
 * <p>
 * Besides the charges this class holds the atom tables the tautomer, resonance and pKa
 * calculations share: the connection table with implicit hydrogens (indices from the atom count
 * on), the aromatic and non-aromatic rings, the semi-aromatic rings and the conjugated
 * (delocalizable) atoms.
 */
public class Charge {

    /** Number of damped equalization steps. */
    private static final int ITERATIONS = 6;
    /** Electronegativity of the hydrogen cation, the divisor of a transfer from hydrogen. */
    private static final double H_CATION_EN = 20.02;

    private Molecule mol;
    /** The molecule the bond types are read from: mol itself or its aromatized copy. */
    private Molecule bondMol;
    private PolarGroups polarGroups;
    private RingAnalyzer rings;
    private int aromatizationType = -1;
    private boolean chargeCalcType = false;
    private boolean criticalError = false;

    /** Atoms of the molecule. */
    public MolAtom[] atomArray;
    /** Number of atoms of the molecule; table indices from here on are implicit hydrogens. */
    public int MOLATOMS;
    /** Neighbour table with the implicit hydrogens (see ConnectionTableUtil.createCHTable). */
    public int[][] cHtab;
    /** Aromatic rings as atom index lists, smallest first. */
    public int[][] aAtoms;
    /** Non-aromatic rings as atom index lists. */
    public int[][] nonAring;
    /** 1 for the atoms (and their exocyclic double bond partners) of a semi-aromatic ring with
     * exocyclic double bonds (codes 4 to 20 of isSemiAromaticRing), else -1. */
    public int[] sAra;
    /** 1 for the atoms of a sterically aromatic ring (code 400 of isSemiAromaticRing), else -1. */
    public int[] s_Ara;
    private int[] sAraRIndx;
    private int[] s_AraRIndx;
    private int[] sJc_Ara;
    private int[] sJc_AraRIndx;
    private int[] ringCode;
    /** 1 for an atom of a conjugated system, 0 otherwise (callers may mark it -1 to exclude it). */
    public int[] delocAble;
    /** 1 for an sp3 atom bearing hydrogen next to a conjugated atom (hyperconjugation). */
    public int[] hconj;
    private int[] sigmaAtomType;
    /** Atoms found by the last path or island search, -1 after the last one. */
    public int[] sAtoms;
    /** Length of sAtoms. */
    public int maxDelocLength;
    private int sphereSize;
    /** Total charges, one per atom and implicit hydrogen. */
    public double[] Qsum;
    private double[] sigma;
    private double[] pi;
    /** False when the tables must be rebuilt before the next calculation. */
    public boolean baseInfoAvailable = false;
    /** The polar groups of the molecule. */
    public PolarGroups pg;

    public Charge() {
    }

    /**
     * @param mol the molecule, used as given (its atom indices are the result indices)
     * @param pg its polar groups, already set
     */
    public Charge(Molecule mol, PolarGroups pg) {
        this.mol = mol;
        this.polarGroups = pg;
        this.pg = pg;
    }

    public void setMolecule(Molecule m) {
        if (m != mol) {
            polarGroups = null;
            pg = null;
        }
        mol = m;
        baseInfoAvailable = false;
        criticalError = m == null || CriticalErrorCalculation.calculate(m);
    }

    public Molecule getMolecule() {
        return mol;
    }

    public void setAromatizationType(int type) {
        if (type != aromatizationType) {
            baseInfoAvailable = false;
        }
        aromatizationType = type;
    }

    /**
     * @param prepared true when the caller hands in a molecule already aromatized as it wants it,
     *            whose bond types are used as they are; false (the default) reads the bond types
     *            from a copy aromatized with the aromatization type, leaving the molecule as is
     */
    public void setChargeCalcType(boolean prepared) {
        chargeCalcType = prepared;
    }

    public boolean getCriticalErrorFlag() {
        return criticalError;
    }

    public void setCriticalErrorFlag(boolean flag) {
        criticalError = flag;
    }

    public PolarGroups getPolarGroups() {
        return polarGroups;
    }

    public RingAnalyzer getRings() {
        return rings;
    }

    /**
     * Builds the atom, ring and conjugation tables; the charges are the formal charges until
     * calcCharges runs.
     */
    public void initChargeCalc() {
        if (mol == null) {
            criticalError = true;
            return;
        }
        if (baseInfoAvailable) {
            return;
        }
        MOLATOMS = mol.getAtomCount();
        atomArray = new MolAtom[MOLATOMS];
        for (int i = 0; i < MOLATOMS; i++) {
            atomArray[i] = mol.getAtom(i);
        }
        cHtab = ConnectionTableUtil.createCHTable(mol);
        if (polarGroups == null) {
            polarGroups = new PolarGroups(mol);
            polarGroups.setGroups();
        }
        pg = polarGroups;
        resetRings();
        setConjugation();
        maxDelocLength = MOLATOMS;
        sAtoms = new int[maxDelocLength];
        Arrays.fill(sAtoms, -1);
        sphereSize = 0;
        int n = cHtab.length;
        sigma = new double[n];
        pi = new double[n];
        Qsum = new double[n];
        for (int i = 0; i < MOLATOMS; i++) {
            Qsum[i] = atomArray[i].getCharge();
        }
        baseInfoAvailable = true;
    }

    /**
     * Recomputes the rings and the semi-aromatic ring data from the current molecule.
     */
    public void resetRings() {
        if (chargeCalcType) {
            bondMol = mol;
        } else {
            bondMol = mol.cloneMoleculeWithDocument();
            bondMol.aromatize(aromatizationType == -1 ? 2 : aromatizationType);
        }
        rings = new RingAnalyzer(mol, aromatizationType);
        aAtoms = rings.getAromaticRings();
        nonAring = rings.getNonAromaticRings();
        int n = mol.getAtomCount();
        sAra = filled(n, -1);
        sAraRIndx = filled(n, -1);
        s_Ara = filled(n, -1);
        s_AraRIndx = filled(n, -1);
        sJc_Ara = filled(n, -1);
        sJc_AraRIndx = filled(n, -1);
        ringCode = new int[nonAring.length];
        for (int r = 0; r < nonAring.length; r++) {
            int code = semiAromaticCode(nonAring[r]);
            ringCode[r] = code;
            if (code >= 4 && code <= 20) {
                for (int a : nonAring[r]) {
                    sAra[a] = 1;
                    sAraRIndx[a] = r;
                    for (int nb : heavyNeighbours(a)) {
                        if (!contains(nonAring[r], nb) && bondOrder(a, nb) == MolBond.DOUBLE) {
                            sAra[nb] = 1;
                            sAraRIndx[nb] = r;
                        }
                    }
                }
            } else if (code == 400) {
                for (int a : nonAring[r]) {
                    s_Ara[a] = 1;
                    s_AraRIndx[a] = r;
                }
            } else if (code == 300) {
                for (int a : nonAring[r]) {
                    sJc_Ara[a] = 1;
                    sJc_AraRIndx[a] = r;
                }
            }
        }
    }

    /**
     * Recomputes the rings of the given molecule (the same atoms, aromatized anew) and the
     * semi-aromatic ring data.
     */
    public void resetRings(Molecule m) {
        mol = m;
        resetRings();
    }

    /** @return the number of aromatic rings */
    public int getARingNum() {
        return aAtoms.length;
    }

    /** @return the number of non-aromatic rings with a semi-aromatic code */
    public int getSemiAromaticRingCount() {
        int c = 0;
        for (int code : ringCode) {
            if (code != 0) {
                c++;
            }
        }
        return c;
    }

    /**
     * @return 1 for an atom whose smallest non-aromatic ring is a saturated five-membered ring
     *         (as pyrrolidine), 0 otherwise
     */
    public double getSpecNonARingIncrement(int atom) {
        int ri = rings.getSmallestRingIndex(atom);
        if (ri == -1 || nonAring[ri].length != 5) {
            return 0.0;
        }
        for (int a : nonAring[ri]) {
            if (sigmaAtomType[a] != 3) {
                return 0.0;
            }
        }
        return 1.0;
    }

    /**
     * Classifies a non-aromatic ring by what keeps it from, or brings it close to, aromaticity:
     * 4 times the number of exocyclic double bonds (up to 20) when every ring atom is sp2;
     * 100 or 200 when every ring atom is sp2 but one or two lone pair atoms (NH, N-, O, S) and
     * no exocyclic double bond; 300 for an odd ring of sp2 atoms but one sp3 carbon with
     * hydrogen (aromatic after deprotonation, as cyclopentadiene), 400 for the same in an even
     * ring (aromatic after a hydrogen shift); 0 otherwise.
     */
    private int semiAromaticCode(int[] ring) {
        int exo = 0, lonePair = 0, sp3C = 0;
        for (int a : ring) {
            MolAtom atom = mol.getAtom(a);
            int z = atom.getAtno();
            boolean ringDouble = false, exoDouble = false;
            for (int nb : heavyNeighbours(a)) {
                int order = bondOrder(a, nb);
                if (order == MolBond.DOUBLE || order == MolBond.AROMATIC) {
                    if (contains(ring, nb)) {
                        ringDouble = true;
                    } else {
                        exoDouble = true;
                    }
                }
            }
            if (ringDouble) {
                continue;
            }
            if (exoDouble) {
                exo++;
            } else if ((z == 7 || z == 8 || z == 16) && hasLonePair(a)) {
                lonePair++;
            } else if (z == 6 && atom.getCharge() == 0 && hydrogenCount(a) > 0) {
                sp3C++;
            } else {
                return 0;
            }
        }
        if (exo > 0) {
            return lonePair == 0 && sp3C == 0 ? 4 * Math.min(exo, 5) : 0;
        }
        if (sp3C == 0) {
            return lonePair == 1 ? 100 : lonePair == 2 ? 200 : 0;
        }
        if (sp3C == 1 && lonePair == 0) {
            return (ring.length & 1) == 1 ? 300 : 400;
        }
        return 0;
    }

    /**
     * Sets the hybridization, conjugation and hyperconjugation tables.
     */
    private void setConjugation() {
        int n = MOLATOMS;
        sigmaAtomType = new int[n];
        boolean[] piBonded = new boolean[n];
        for (int i = 0; i < n; i++) {
            int doubles = 0, triples = 0;
            boolean arom = false;
            for (int nb : heavyNeighbours(i)) {
                int order = bondOrder(i, nb);
                if (order == MolBond.DOUBLE) {
                    doubles++;
                } else if (order == MolBond.TRIPLE) {
                    triples++;
                } else if (order == MolBond.AROMATIC) {
                    arom = true;
                }
            }
            piBonded[i] = doubles + triples > 0 || arom;
            sigmaAtomType[i] = triples > 0 || doubles > 1 ? 1 : piBonded[i] ? 2 : 3;
        }
        delocAble = new int[n];
        hconj = new int[n];
        for (int i = 0; i < n; i++) {
            if (piBonded[i]) {
                delocAble[i] = 1;
                continue;
            }
            boolean nextToPi = false;
            for (int nb : heavyNeighbours(i)) {
                nextToPi |= piBonded[nb];
            }
            if (!nextToPi) {
                continue;
            }
            if (hasLonePair(i) || atomArray[i].getCharge() != 0) {
                delocAble[i] = 1;
            } else if (hydrogenCount(i) > 0) {
                hconj[i] = 1;
            }
        }
    }

    /**
     * Calculates the sigma, pi and total charges.
     */
    public void calcCharges() {
        if (!baseInfoAvailable) {
            initChargeCalc();
        }
        if (criticalError || !baseInfoAvailable) {
            return;
        }
        int n = cHtab.length;
        Arrays.fill(sigma, 0);
        Arrays.fill(pi, 0);
        for (int i = 0; i < MOLATOMS; i++) {
            int formal = atomArray[i].getCharge();
            if (delocAble[i] == 1 && hasPiNeighbour(i)) {
                pi[i] = formal;
            } else {
                sigma[i] = formal;
            }
        }
        equalizePi();
        equalizeSigma();
        for (int i = 0; i < n; i++) {
            Qsum[i] = sigma[i] + pi[i];
        }
    }

    /**
     * Calculates the charges of the molecule as given. The pi charges are equalized over each
     * whole conjugated system, so the resonance forms of a system share one charge distribution.
     */
    public void calcMajorResonanceCharge() {
        calcCharges();
    }

    private boolean hasPiNeighbour(int a) {
        for (int nb : heavyNeighbours(a)) {
            if (delocAble[nb] == 1) {
                return true;
            }
        }
        return false;
    }

    private void equalizeSigma() {
        int n = cHtab.length;
        double[][] p = new double[n][];
        for (int i = 0; i < n; i++) {
            p[i] = sigmaParameters(i);
        }
        double damp = 1;
        for (int it = 0; it < ITERATIONS; it++) {
            damp *= 0.5;
            double[] chi = new double[n];
            for (int i = 0; i < n; i++) {
                double q = sigma[i] + pi[i];
                chi[i] = p[i][0] + p[i][1] * q + p[i][2] * q * q;
            }
            double[] dq = new double[n];
            for (int i = 0; i < n; i++) {
                for (int j : cHtab[i]) {
                    if (j <= i) {
                        continue;
                    }
                    // the less electronegative atom gives electrons, scaled by its cation value
                    int donor = chi[i] < chi[j] ? i : j;
                    double t = Math.abs(chi[j] - chi[i]) / cationEN(donor, p[donor]) * damp;
                    int acceptor = donor == i ? j : i;
                    dq[donor] += t;
                    dq[acceptor] -= t;
                }
            }
            for (int i = 0; i < n; i++) {
                sigma[i] += dq[i];
            }
        }
    }

    private void equalizePi() {
        int n = MOLATOMS;
        double[][] p = new double[n][];
        for (int i = 0; i < n; i++) {
            p[i] = delocAble[i] == 1 ? piParameters(i) : null;
        }
        double damp = 1;
        for (int it = 0; it < ITERATIONS; it++) {
            damp *= 0.5;
            double[] dq = new double[n];
            for (int i = 0; i < n; i++) {
                if (p[i] == null) {
                    continue;
                }
                for (int j : heavyNeighbours(i)) {
                    if (j <= i || p[j] == null || !isPiConnection(i, j)) {
                        continue;
                    }
                    double ci = p[i][0] + p[i][1] * pi[i] + p[i][2] * pi[i] * pi[i];
                    double cj = p[j][0] + p[j][1] * pi[j] + p[j][2] * pi[j] * pi[j];
                    int donor = ci < cj ? i : j;
                    double[] pd = p[donor];
                    double t = Math.abs(cj - ci) / (pd[0] + pd[1] + pd[2]) * damp;
                    int acceptor = donor == i ? j : i;
                    dq[donor] += t;
                    dq[acceptor] -= t;
                }
            }
            for (int i = 0; i < n; i++) {
                pi[i] += dq[i];
            }
        }
    }

    /** Two conjugated atoms are pi-connected when at least one of them has a multiple bond. */
    private boolean isPiConnection(int i, int j) {
        return sigmaAtomType[i] != 3 || sigmaAtomType[j] != 3;
    }

    private double cationEN(int i, double[] p) {
        return getAtno(i) == 1 ? H_CATION_EN : p[0] + p[1] + p[2];
    }

    /** Gasteiger-Marsili a, b, c of an atom by element and hybridization. */
    private double[] sigmaParameters(int i) {
        int z = getAtno(i);
        int hyb = i < MOLATOMS ? sigmaAtomType[i] : 3;
        switch (z) {
            case 1:
                return new double[] {7.17, 6.24, -0.56};
            case 6:
                return hyb == 1 ? new double[] {10.39, 9.45, 0.73}
                        : hyb == 2 ? new double[] {8.79, 9.32, 1.51} : new double[] {7.98, 9.18, 1.88};
            case 7:
                return hyb == 1 ? new double[] {15.68, 11.70, -0.27}
                        : hyb == 2 ? new double[] {12.87, 11.15, 0.85} : new double[] {11.54, 10.82, 1.36};
            case 8:
                return hyb == 3 ? new double[] {14.18, 12.92, 1.39} : new double[] {17.07, 13.79, 0.47};
            case 9:
                return new double[] {14.66, 13.85, 2.31};
            case 15:
                return new double[] {8.90, 8.24, 0.96};
            case 16:
                return new double[] {10.14, 9.13, 1.38};
            case 17:
                return new double[] {11.00, 9.69, 1.35};
            case 35:
                return new double[] {10.08, 8.47, 1.16};
            case 53:
                return new double[] {9.90, 7.96, 0.96};
            default:
                // other elements: scaled from the Pauling electronegativity
                return new double[] {3.13 * paulingEN(z), 9.0, 1.0};
        }
    }

    /** Pi orbital electronegativity a, b, c: lone pair donors have low values. */
    private double[] piParameters(int i) {
        int z = getAtno(i);
        boolean donor = sigmaAtomType[i] == 3;
        switch (z) {
            case 6:
                return new double[] {5.60, 8.93, 2.94};
            case 7:
                return donor ? new double[] {4.50, 11.20, 0} : new double[] {7.95, 9.73, 2.67};
            case 8:
                return donor ? new double[] {5.50, 12.00, 0} : new double[] {9.00, 11.50, 3.00};
            case 16:
                return donor ? new double[] {4.20, 9.00, 0} : new double[] {6.50, 9.00, 2.50};
            case 9:
                return new double[] {6.50, 12.00, 0};
            case 17:
                return new double[] {5.20, 12.00, 0};
            case 35:
                return new double[] {5.00, 12.00, 0};
            case 53:
                return new double[] {4.60, 12.00, 0};
            default:
                return new double[] {5.60, 9.00, 2.50};
        }
    }

    private static double paulingEN(int z) {
        switch (z) {
            case 3: return 0.98;
            case 4: return 1.57;
            case 5: return 2.04;
            case 11: return 0.93;
            case 12: return 1.31;
            case 13: return 1.61;
            case 14: return 1.90;
            case 19: return 0.82;
            case 20: return 1.00;
            case 33: return 2.18;
            case 34: return 2.55;
            case 50: return 1.96;
            default: return PeriodicSystem.isMetal(z) ? 1.5 : 2.2;
        }
    }

    /**
     * @param index atom or implicit hydrogen index
     * @return the total (sigma plus pi) charge
     */
    public double getTotalCharge(int index) {
        return Qsum[index];
    }

    public double getSigmaCharge(int index) {
        return sigma[index];
    }

    public double getPiCharge(int index) {
        return pi[index];
    }

    /**
     * @return the total charge of the atom plus those of its implicit hydrogens
     */
    public double getAccumulatedCharge(int index) {
        double sum = Qsum[index];
        if (index < MOLATOMS) {
            for (int nb : cHtab[index]) {
                if (nb >= MOLATOMS) {
                    sum += Qsum[nb];
                }
            }
        }
        return sum;
    }

    /**
     * @return the summed charge of the implicit hydrogens of the atom, NaN if it has none
     */
    public double getResultantImplicitHCharge(int index) {
        double sum = 0;
        boolean any = false;
        for (int nb : cHtab[index]) {
            if (nb >= MOLATOMS) {
                sum += Qsum[nb];
                any = true;
            }
        }
        return any ? sum : Double.NaN;
    }

    /**
     * @param chgtype 0 total, 1 sigma, 2 pi
     * @return the summed charge of the fused aromatic system holding the atom (with the implicit
     *         hydrogens for total and sigma), NaN for a non-aromatic atom
     */
    public double getAromaticSystemCharge(int index, int chgtype) {
        if (!isArA(index)) {
            return Double.NaN;
        }
        boolean[] in = new boolean[MOLATOMS];
        in[index] = true;
        boolean grown = true;
        while (grown) {
            grown = false;
            for (int[] ring : aAtoms) {
                boolean touches = false, all = true;
                for (int a : ring) {
                    touches |= in[a];
                    all &= in[a];
                }
                if (touches && !all) {
                    for (int a : ring) {
                        in[a] = true;
                    }
                    grown = true;
                }
            }
        }
        return sumCharge(in, chgtype);
    }

    /**
     * @param chgtype 0 total, 1 sigma, 2 pi
     * @return the summed charge of the smallest aromatic ring holding the atom, NaN if none
     */
    public double getAromaticRingCharge(int index, int chgtype) {
        int ri = findSmallestAraRing(index);
        if (ri == -1) {
            return Double.NaN;
        }
        boolean[] in = new boolean[MOLATOMS];
        for (int a : aAtoms[ri]) {
            in[a] = true;
        }
        return sumCharge(in, chgtype);
    }

    private double sumCharge(boolean[] in, int chgtype) {
        double sum = 0;
        for (int i = 0; i < MOLATOMS; i++) {
            if (!in[i]) {
                continue;
            }
            if (chgtype == 2) {
                sum += pi[i];
                continue;
            }
            double[] q = chgtype == 1 ? sigma : Qsum;
            sum += q[i];
            for (int nb : cHtab[i]) {
                if (nb >= MOLATOMS) {
                    sum += q[nb];
                }
            }
        }
        return sum;
    }

    /**
     * @return the sigma orbital electronegativity of the atom at its charge
     */
    public double getSigmaOEN(int index) {
        double[] p = sigmaParameters(index);
        double q = Qsum[index];
        return p[0] + p[1] * q + p[2] * q * q;
    }

    /**
     * @return the pi orbital electronegativity at the pi charge, NaN for an atom out of any
     *         conjugated system
     */
    public double getPiOEN(int index) {
        if (index >= MOLATOMS || delocAble[index] != 1) {
            return Double.NaN;
        }
        double[] p = piParameters(index);
        return p[0] + p[1] * pi[index] + p[2] * pi[index] * pi[index];
    }

    public String getSymbol(int index) {
        return index < MOLATOMS ? atomArray[index].getSymbol() : "H";
    }

    public int getAtno(int index) {
        return index < MOLATOMS ? atomArray[index].getAtno() : 1;
    }

    /**
     * @return the bond type between the two atoms (4 aromatic), 1 to an implicit hydrogen, 0 if
     *         not bonded
     */
    public int getBondType(int atom1, int atom2) {
        if (atom1 >= MOLATOMS || atom2 >= MOLATOMS) {
            for (int nb : cHtab[atom1]) {
                if (nb == atom2) {
                    return 1;
                }
            }
            return 0;
        }
        return bondOrder(atom1, atom2);
    }

    /**
     * @return the bond order sum of the atom with its hydrogens, aromatic bonds counted 1.5
     */
    public int getValenceState(int index) {
        if (index >= MOLATOMS) {
            return 1;
        }
        double v = 0;
        for (int nb : cHtab[index]) {
            int order = getBondType(index, nb);
            v += order == MolBond.AROMATIC ? 1.5 : order;
        }
        return (int) Math.round(v);
    }

    public boolean isAnyMetal(int atno, MolAtom atom) {
        return PeriodicSystem.isMetal(atno);
    }

    public int getCarboxy(int index) {
        return polarGroups.getCarboxy()[index];
    }

    /**
     * @return hybridization of each atom: 1 sp, 2 sp2 (also aromatic), 3 sp3
     */
    public int[] getSigmaAtomType() {
        return sigmaAtomType;
    }

    public boolean isArA(int index) {
        return rings.isAra(index);
    }

    /**
     * @return for each atom whether it lies in any ring
     */
    public boolean[] isInRing() {
        boolean[] in = rings.isInRing().clone();
        for (int[] ring : aAtoms) {
            for (int a : ring) {
                in[a] = true;
            }
        }
        return in;
    }

    public boolean isDelocable(int index) {
        return delocAble[index] == 1;
    }

    /** @return the semi-aromatic code of the non-aromatic ring (see semiAromaticCode) */
    public int isSemiAromaticRing(int ringIndex) {
        return ringIndex < 0 || ringIndex >= ringCode.length ? 0 : ringCode[ringIndex];
    }

    public int[] getSemiAromaticAtomIndexes() {
        return sAra;
    }

    public int[] getSemiAromaticAtomRIndexes() {
        return sAraRIndx;
    }

    public int[] getSemiAromaticAtomIndexes_r400() {
        return s_Ara;
    }

    public int[] getSemiAromaticAtomRIndexes_r400() {
        return s_AraRIndx;
    }

    public int[] getSemiAromaticAtomIndexes_r300() {
        return sJc_Ara;
    }

    public int[] getSemiAromaticAtomRIndexes_r300() {
        return sJc_AraRIndx;
    }

    public int findSmallestAraRing(int atom) {
        return rings.findSmallestAraRing(atom);
    }

    public int getSmallestAraRingIndex(int atom) {
        return rings.findSmallestAraRing(atom);
    }

    public int getLargestAraRingIndex(int atom) {
        return rings.getLargestAraRingIndex(atom);
    }

    /** @return the index of the largest aromatic ring holding the atom, -1 if none */
    public int getLargestRing(int atom) {
        return rings.getLargestAraRingIndex(atom);
    }

    public int getSmallestRingIndex(int atom) {
        return rings.getSmallestRingIndex(atom);
    }

    public int getLargestRingIndex(int atom) {
        return rings.getLargestRingIndex(atom);
    }

    /** @return the index of the smallest non-aromatic ring holding the atom, -1 if none */
    public int getNonARingIndex(int atom) {
        return rings.getSmallestRingIndex(atom);
    }

    /** @return the number of non-aromatic rings holding the atom */
    public int getAllNonAringIndex(int atom) {
        int c = 0;
        for (int[] ring : nonAring) {
            if (contains(ring, atom)) {
                c++;
            }
        }
        return c;
    }

    /**
     * @return {index of the largest aromatic ring holding the atom, 1 if that ring holds a
     *         heteroatom else -1, number of its nitrogens, its last nitrogen or -1, number of its
     *         heteroatoms}; all -1 if the atom is in no aromatic ring
     */
    public int[] findLargestRing(int atom) {
        int ri = rings.getLargestAraRingIndex(atom);
        if (ri == -1) {
            return new int[] {-1, -1, -1, -1, -1};
        }
        int nitrogens = 0, lastN = -1, hetero = 0;
        for (int a : aAtoms[ri]) {
            int z = atomArray[a].getAtno();
            if (z != 6) {
                hetero++;
                if (z == 7) {
                    nitrogens++;
                    lastN = a;
                }
            }
        }
        return new int[] {ri, hetero > 0 ? 1 : -1, nitrogens, lastN, hetero};
    }

    /**
     * @return {index of the largest aromatic ring holding the atom or -1, its size}
     */
    public int[] findLargestAraRingInfo(int atom) {
        int ri = rings.getLargestAraRingIndex(atom);
        return new int[] {ri, ri == -1 ? 0 : aAtoms[ri].length};
    }

    /**
     * @return {size, index} of the smallest aromatic ring holding the atom, else of the smallest
     *         non-aromatic one, {0, -1} if none
     */
    public int[] getRingInfo(int atom) {
        int ri = rings.findSmallestAraRing(atom);
        if (ri != -1) {
            return new int[] {aAtoms[ri].length, ri};
        }
        ri = rings.getSmallestRingIndex(atom);
        return ri == -1 ? new int[] {0, -1} : new int[] {nonAring[ri].length, ri};
    }

    /**
     * Collects into sAtoms the atoms below atomLimit reached from the atom through conjugated
     * atoms (the atom first); the rest of sAtoms is -1.
     */
    public void calcExtendedDelocPath(int atom, int atomLimit) {
        search(atom, atomLimit, Integer.MAX_VALUE);
    }

    /**
     * Collects into sAtoms the conjugated atoms at most maxDist bonds from the atom along
     * conjugated atoms; getSphereSize gives their number.
     */
    public void getDelocalizationIsland(int atom, int maxDist) {
        search(atom, MOLATOMS, maxDist);
    }

    public int getSphereSize() {
        return sphereSize;
    }

    private void search(int atom, int atomLimit, int maxDist) {
        Arrays.fill(sAtoms, -1);
        int[] dist = filled(MOLATOMS, -1);
        int head = 0, tail = 0;
        sAtoms[tail++] = atom;
        dist[atom] = 0;
        while (head < tail) {
            int a = sAtoms[head++];
            if (dist[a] >= maxDist || (a != atom && delocAble[a] != 1)) {
                continue;
            }
            for (int nb : heavyNeighbours(a)) {
                if (nb < atomLimit && dist[nb] == -1 && delocAble[nb] == 1) {
                    dist[nb] = dist[a] + 1;
                    sAtoms[tail++] = nb;
                }
            }
        }
        sphereSize = tail;
    }

    private int[] heavyNeighbours(int a) {
        int c = 0;
        for (int nb : cHtab[a]) {
            if (nb < MOLATOMS) {
                c++;
            }
        }
        int[] r = new int[c];
        c = 0;
        for (int nb : cHtab[a]) {
            if (nb < MOLATOMS) {
                r[c++] = nb;
            }
        }
        return r;
    }

    private int bondOrder(int a1, int a2) {
        MolBond b = bondMol.getAtom(a1).getBondTo(bondMol.getAtom(a2));
        return b == null ? 0 : b.getType();
    }

    private int hydrogenCount(int a) {
        int c = 0;
        for (int nb : cHtab[a]) {
            if (getAtno(nb) == 1) {
                c++;
            }
        }
        return c;
    }

    /** N, O, S, P and halogens with no multiple bond, and any anion, keep a lone pair. */
    private boolean hasLonePair(int a) {
        MolAtom atom = mol.getAtom(a);
        if (atom.getCharge() < 0) {
            return true;
        }
        int z = atom.getAtno();
        boolean hetero = z == 7 || z == 8 || z == 15 || z == 16 || z == 9 || z == 17 || z == 35
                || z == 53 || z == 34;
        if (!hetero || (atom.getCharge() > 0 && (z == 7 || z == 15))) {
            return false;
        }
        for (int nb : heavyNeighbours(a)) {
            int order = bondOrder(a, nb);
            if (order == MolBond.DOUBLE || order == MolBond.TRIPLE || order == MolBond.AROMATIC) {
                return false;
            }
        }
        return true;
    }

    private static boolean contains(int[] a, int v) {
        for (int x : a) {
            if (x == v) {
                return true;
            }
        }
        return false;
    }

    private static int[] filled(int n, int v) {
        int[] a = new int[n];
        Arrays.fill(a, v);
        return a;
    }
}
