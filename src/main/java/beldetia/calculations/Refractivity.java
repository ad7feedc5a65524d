package beldetia.calculations;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

/**
 * Molar refractivity (cm3/mol, sodium D line) as the sum of atomic refractions: the classic
 * atomic refraction of each atom by element and bonding (oxygen and nitrogen by their kind),
 * 1.100 for each hydrogen, and the increment of each carbon-carbon multiple bond (1.733 for a
 * double bond, 2.398 for a triple bond, half of the double bond increment for an aromatic bond),
 * shared equally by its two atoms; the refractions of carbonyl oxygen and nitrile nitrogen hold
 * their multiple bonds. Elements outside the table give NaN.
 */
public class Refractivity {

    private static final double HYDROGEN = 1.100;
    private static final double DOUBLE_BOND = 1.733;
    private static final double TRIPLE_BOND = 2.398;

    private Molecule mol;
    private double[][] increments = new double[0][];
    private boolean criticalError = false;

    public void setMolecule(Molecule mol) {
        this.mol = mol;
        increments = new double[0][];
    }

    public Molecule getMolecule() {
        return mol;
    }

    /**
     * @return true if the molecule has a valence error that makes the result meaningless
     */
    public boolean getCriticalErrorFlag() {
        return criticalError;
    }

    /**
     * Calculates the atomic increments.
     */
    public void calcAtomicRefrac() {
        criticalError = CriticalErrorCalculation.calculate(mol);
        int n = mol.getAtomCount();
        increments = new double[n][3];
        for (int i = 0; i < n; i++) {
            MolAtom a = mol.getAtom(i);
            double own = a.getAtno() == 1 ? HYDROGEN : atomicRefraction(a);
            for (int j = 0; j < a.getBondCount(); j++) {
                own += bondIncrement(a.getBond(j)) / 2;
            }
            increments[i][1] = own;
            increments[i][2] = a.getImplicitHcount() * HYDROGEN;
            increments[i][0] = increments[i][1] + increments[i][2];
        }
    }

    /**
     * @param index the atom index
     * @return the total increment of the atom (with its implicit hydrogens), its own increment and
     *         the increment of its implicit hydrogens
     */
    public double[] getAtomRefracIncrement(int index) {
        return increments[index];
    }

    /**
     * @return the molar refractivity of the molecule
     */
    public double getRefractivity() {
        double sum = 0;
        for (double[] inc : increments) {
            sum += inc[0];
        }
        return sum;
    }

    private static double bondIncrement(MolBond b) {
        if (b.getAtom1().getAtno() != 6 || b.getAtom2().getAtno() != 6) {
            return 0;
        }
        switch (b.getType()) {
            case MolBond.DOUBLE:
                return DOUBLE_BOND;
            case MolBond.TRIPLE:
                return TRIPLE_BOND;
            case MolBond.AROMATIC:
                return DOUBLE_BOND / 2;
            default:
                return 0;
        }
    }

    /**
     * The atomic refraction without the bond increments.
     */
    private static double atomicRefraction(MolAtom a) {
        int hydrogens = a.getImplicitHcount() + a.getExplicitHcount();
        int heavy = a.getBondCount() - a.getExplicitHcount();
        switch (a.getAtno()) {
            case 6:
                return 2.418;
            case 7:
                if (hasBond(a, MolBond.TRIPLE)) {
                    return 3.118; // nitrile nitrogen
                }
                return hydrogens >= 2 ? 2.322 : hydrogens == 1 ? 2.499 : 2.840;
            case 8:
                if (hasBond(a, MolBond.DOUBLE)) {
                    return 2.211; // carbonyl oxygen
                }
                return hydrogens > 0 || heavy < 2 ? 1.525 : 1.643;
            case 9:
                return 0.95;
            case 16:
                return hydrogens > 0 ? 7.69 : 7.97;
            case 17:
                return 5.967;
            case 35:
                return 8.865;
            case 53:
                return 13.900;
            default:
                return Double.NaN;
        }
    }

    private static boolean hasBond(MolAtom a, int type) {
        for (int j = 0; j < a.getBondCount(); j++) {
            if (a.getBond(j).getType() == type) {
                return true;
            }
        }
        return false;
    }
}
