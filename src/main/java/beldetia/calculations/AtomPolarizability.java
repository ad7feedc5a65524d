package beldetia.calculations;

import beldetia.struc.Molecule;

/**
 * Atomic polarizability in Miller's atomic hybrid model (K. J. Miller, J. Am. Chem. Soc. 112,
 * 8533 (1990)). Every atom contributes by its element and hybrid state (te sp3, tr sp2 or
 * aromatic, di sp) an atomic hybrid component tau, its electron count and an atomic hybrid
 * polarizability alpha (in A^3). A group of atoms has the polarizability 4 (sum tau)^2 / (sum of
 * electrons) (ahc), an atom alone its alpha (ahp).
 * <p>
 * Index i below the atom count is a heavy atom, from the atom count on an implicit hydrogen (the
 * hydrogens of the connection table built by {@link Charge}).
 * <p>
 * With the charge effect the electron count of an atom is its atomic number less its formal
 * charge, and tau and alpha scale with the atomic number less the partial charge: an anion gets
 * more polarizable, a cation less.
 */
public class AtomPolarizability {

    /** Hybrid states. */
    protected static final int TE = 0, TR = 1, DI = 2;

    /**
     * Miller's tau (ahc) and alpha (ahp) for te, tr and di states: {atno, tau te, alpha te, tau
     * tr, alpha tr, tau di, alpha di}. Elements without hybrid states repeat the te pair. Elements
     * Miller does not list take the static polarizability of the free atom as alpha and tau from
     * alpha = 4 tau^2 / Z.
     */
    private static final double[][] PARAMS = {
            {1, 0.314, 0.387, 0.314, 0.387, 0.314, 0.387},
            {5, 1.230, 3.030, 1.230, 3.030, 1.230, 3.030},
            {6, 1.294, 1.061, 1.428, 1.352, 1.393, 1.283},
            {7, 1.262, 0.964, 1.220, 1.030, 1.304, 0.956},
            {8, 1.290, 0.637, 1.216, 0.569, 1.216, 0.569},
            {9, 1.220, 0.296, 1.220, 0.296, 1.220, 0.296},
            {14, 2.610, 5.380, 2.610, 5.380, 2.610, 5.380},
            {15, 3.727, 3.703, 3.727, 3.703, 3.727, 3.703},
            // S: te; tr (thione, aromatic); di stands for S bonded to two or more oxo groups
            {16, 3.729, 3.000, 3.862, 3.729, 3.286, 2.700},
            {17, 3.166, 2.315, 3.166, 2.315, 3.166, 2.315},
            {32, 5.510, 6.070, 5.510, 6.070, 5.510, 6.070},
            {33, 3.970, 4.310, 3.970, 4.310, 3.970, 4.310},
            {34, 5.825, 3.770, 5.825, 3.770, 5.825, 3.770},
            {35, 5.576, 3.013, 5.576, 3.013, 5.576, 3.013},
            {50, 9.570, 7.700, 9.570, 7.700, 9.570, 7.700},
            {52, 8.590, 5.500, 8.590, 5.500, 8.590, 5.500},
            {53, 8.698, 5.415, 8.698, 5.415, 8.698, 5.415},
    };

    /** Static polarizability of free atoms (A^3) for the elements not in PARAMS. */
    private static final double[][] FREE_ATOM = {
            {2, 0.205}, {3, 24.3}, {4, 5.6}, {10, 0.396}, {11, 24.1}, {12, 10.6}, {13, 6.8},
            {18, 1.64}, {19, 43.4}, {20, 22.8}, {25, 9.4}, {26, 8.4}, {27, 7.5}, {28, 6.8},
            {29, 6.2}, {30, 5.75}, {31, 8.12}, {36, 2.48}, {37, 47.3}, {38, 27.6}, {47, 7.2},
            {48, 7.36}, {49, 10.2}, {51, 6.6}, {54, 4.04}, {55, 59.4}, {56, 39.7}, {78, 6.5},
            {79, 5.8}, {80, 5.02}, {81, 7.6}, {82, 6.8}, {83, 7.4},
    };

    /** Used for an element found in neither table. */
    private static final double DEFAULT_ALPHA = 6.0;

    private Molecule mol;
    private Charge charge;
    private boolean chargePolEffect = false;
    private boolean partialCharges = true;
    /** Atomic numbers, hybrid states and charges, one per atom and implicit hydrogen. */
    private int[] atno;
    private int[] hybrid;
    private double[] charges;
    private int[] formalCharges;

    /**
     * Prepares the parameters of the molecule; its partial charges are calculated by
     * {@link Charge} for the charge effect.
     */
    public AtomPolarizability(Molecule mol) {
        this.mol = mol;
        Charge c = new Charge();
        c.setMolecule(mol);
        if (!c.getCriticalErrorFlag()) {
            c.calcCharges();
        }
        init(c);
    }

    /**
     * Reads the atoms, bonds and charges of a charge calculation already set up by the caller.
     *
     * @param partialCharges true to use the partial charges in the charge effect, false for the
     *            formal charges of the atoms
     */
    protected AtomPolarizability(Charge charge, boolean partialCharges) {
        this.mol = charge.getMolecule();
        this.partialCharges = partialCharges;
        init(charge);
    }

    private void init(Charge c) {
        this.charge = c;
        if (c.cHtab == null) {
            c.initChargeCalc();
        }
        int n = c.cHtab == null ? mol.getAtomCount() : c.cHtab.length;
        atno = new int[n];
        hybrid = new int[n];
        charges = new double[n];
        formalCharges = new int[n];
        for (int i = 0; i < n; i++) {
            atno[i] = i < mol.getAtomCount() ? mol.getAtom(i).getAtno() : 1;
            hybrid[i] = i < mol.getAtomCount() && c.cHtab != null ? hybridState(c, i) : TE;
            if (i < mol.getAtomCount()) {
                charges[i] = mol.getAtom(i).getCharge();
                formalCharges[i] = mol.getAtom(i).getCharge();
            }
            if (partialCharges && c.Qsum != null && !c.getCriticalErrorFlag()) {
                charges[i] = c.Qsum[i];
            }
        }
    }

    /**
     * te without multiple bonds, tr with one double or an aromatic bond, di with a triple or two
     * double bonds; for sulfur di means two or more oxo groups.
     */
    private static int hybridState(Charge c, int atom) {
        int doubles = 0, triples = 0, aromatic = 0, oxo = 0;
        for (int nb : c.cHtab[atom]) {
            if (nb >= c.MOLATOMS) {
                continue;
            }
            int t = c.getBondType(atom, nb);
            if (t == 2) {
                doubles++;
                if (c.getAtno(nb) == 8) {
                    oxo++;
                }
            } else if (t == 3) {
                triples++;
            } else if (t == 4) {
                aromatic++;
            }
        }
        if (c.getAtno(atom) == 16) {
            return oxo >= 2 ? DI : doubles + aromatic > 0 ? TR : TE;
        }
        if (triples > 0 || doubles >= 2) {
            return DI;
        }
        return doubles + aromatic > 0 ? TR : TE;
    }

    public Molecule getMolecule() {
        return mol;
    }

    /**
     * Sets whether the charges of the atoms change their parameters (off by default).
     */
    public void setChargePolEffect(boolean effect) {
        chargePolEffect = effect;
    }

    /**
     * @param i atom or implicit hydrogen index
     * @return {tau, electron count, alpha} of the atom
     */
    public double[] getPolarizabilityParameter(int i) {
        return parameters(i, chargePolEffect);
    }

    /**
     * @param i atom or implicit hydrogen index (any index from the atom count on is a hydrogen)
     * @return the polarizability of the atom in A^3, its charge taken into account
     */
    public double calculate(int i) {
        return parameters(i, true)[2];
    }

    private double[] parameters(int i, boolean chargeEffect) {
        int z = i < atno.length ? atno[i] : 1;
        int h = i < atno.length ? hybrid[i] : TE;
        double tau, alpha;
        double[] row = row(z);
        if (row != null) {
            tau = row[1 + 2 * h];
            alpha = row[2 + 2 * h];
        } else {
            alpha = freeAtom(z);
            tau = Math.sqrt(alpha * z / 4.0);
        }
        double electrons = z;
        if (chargeEffect && i < charges.length) {
            double f = Math.max(z - charges[i], 0.0) / z;
            tau *= f;
            alpha *= f;
            electrons = Math.max(z - formalCharges[i], 0);
        }
        return new double[] {tau, electrons, alpha};
    }

    private static double[] row(int z) {
        for (double[] r : PARAMS) {
            if ((int) r[0] == z) {
                return r;
            }
        }
        return null;
    }

    private static double freeAtom(int z) {
        for (double[] r : FREE_ATOM) {
            if ((int) r[0] == z) {
                return r[1];
            }
        }
        return DEFAULT_ALPHA;
    }

    protected Charge getCharge() {
        return charge;
    }
}
