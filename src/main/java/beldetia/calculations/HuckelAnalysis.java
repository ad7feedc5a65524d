package beldetia.calculations;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.Arrays;

/**
 * Hueckel molecular orbital analysis of the conjugated (pi) system of a molecule, on the
 * {@link HMO} engine: orbital energies and coefficients, the total pi energy, pi electron and
 * total charge densities, and the reactivity of the aromatic C-H positions by their
 * localization energies (Wheland).
 * <p>
 * The localization energy of a position r is the loss of pi energy when r leaves the pi system:
 * L(+) = E(pi, N electrons) - E(pi of the residue, N-2 electrons) for electrophilic attack, and
 * L(-) = E(pi, N electrons) - E(pi of the residue, N electrons) for nucleophilic attack, in beta
 * units (benzene: 2.536). The electrophilic and nucleophilic orders rank the positions by these
 * energies, 0 for the most reactive; positions with equal energies share an order, and atoms
 * that are not aromatic C-H positions get -1.
 * <p>
 * With <code>hmo</code> true the standard Hueckel parameters of the heteroatoms are used,
 * otherwise the engine's parameterized charge model.
 */
public class HuckelAnalysis extends HMO {

    private static final double TOLERANCE = 1e-6;

    private final boolean hmo;

    private Molecule input;
    private boolean criticalError = false;
    private boolean resultAvailable = false;
    private boolean piCalculated = false;

    private int[] sphere;
    private int sphereSize;
    private int[] carboxy;
    private double fullEnergy = Double.NaN;
    private int electronCount;

    private double[] elecLocEnergy;
    private double[] nucLocEnergy;
    private int[] electrophilicOrder;
    private int[] nucleophilicOrder;
    private double[] piCDens;
    private double[] totCDens;

    public HuckelAnalysis(boolean hmo) {
        this.hmo = hmo;
        setStdHMOCalc(hmo);
    }

    @Override
    public void setMolecule(Molecule m) {
        input = m;
        criticalError = false;
        resultAvailable = false;
        piCalculated = false;
        int n = m.getAtomCount();
        elecLocEnergy = filled(n, Double.NaN);
        nucLocEnergy = filled(n, Double.NaN);
        electrophilicOrder = new int[n];
        nucleophilicOrder = new int[n];
        Arrays.fill(electrophilicOrder, -1);
        Arrays.fill(nucleophilicOrder, -1);
        piCDens = filled(n, Double.NaN);
        totCDens = filled(n, Double.NaN);
    }

    /** Calculates the pi system: orbitals, pi energy and charge densities. */
    public void calcHMOPiEnergy() {
        calcPiSystem();
    }

    public void calcHMOChargeDensity() {
        calcPiSystem();
    }

    /** Calculates the electrophilic localization energies and order. */
    public void calcAtomicElectrophility() {
        calcLocalization(true);
    }

    /** Calculates the nucleophilic localization energies and order. */
    public void calcAtomicNucleophility() {
        calcLocalization(false);
    }

    public boolean getCriticalErrorFlag() {
        return criticalError;
    }

    public boolean isResultAvailable() {
        return resultAvailable;
    }

    public int[] getElectrophilicOrder() {
        return electrophilicOrder;
    }

    public int[] getNucleophilicOrder() {
        return nucleophilicOrder;
    }

    public double[] getElecLocEnergy() {
        return elecLocEnergy;
    }

    public double[] getNucLocEnergy() {
        return nucLocEnergy;
    }

    /** @return the total pi energy in beta units, NaN before the calculation */
    public double getTotalPiEnergy() {
        return fullEnergy;
    }

    /** @return the pi electron density of each atom, NaN outside the pi system */
    public double[] getPiCDens() {
        return piCDens;
    }

    /** @return the total (sigma core minus pi electron) charge density of each atom */
    public double[] getTotCDens() {
        return totCDens;
    }

    private void calcPiSystem() {
        if (piCalculated || criticalError) {
            return;
        }
        piCalculated = true;
        try {
            Molecule m = input.cloneMolecule();
            m.aromatize();
            sphere = findSphere(m);
            sphereSize = count(sphere);
            PolarGroups pg = new PolarGroups(m);
            pg.setGroups();
            carboxy = pg.getCarboxy();
            if (sphereSize == 0) {
                return;
            }
            int n = m.getAtomCount();
            super.setMolecule(m);
            setHMOVariables(n, m, sphere, sphereSize, new int[n], carboxy);
            calcHMO(m);
            double[] pic = getPiChargeDens();
            double[] q = getTotalCharge();
            electronCount = 0;
            for (int i = 0; i < n; i++) {
                if (pic != null && !Double.isNaN(pic[i])) {
                    piCDens[i] = -pic[i];
                    electronCount += (int) Math.round(-pic[i] * 1000) ;
                }
                if (q != null) {
                    totCDens[i] = q[i];
                }
            }
            electronCount = (int) Math.round(electronCount / 1000.0);
            fullEnergy = fill(getRealEigenValue(), electronCount);
            resultAvailable = true;
        } catch (RuntimeException e) {
            criticalError = true;
        }
    }

    private void calcLocalization(boolean electrophilic) {
        calcPiSystem();
        if (criticalError || sphereSize == 0) {
            resultAvailable = false;
            return;
        }
        try {
            Molecule m = input.cloneMolecule();
            m.aromatize();
            int n = m.getAtomCount();
            double[] energies = electrophilic ? elecLocEnergy : nucLocEnergy;
            boolean any = false;
            for (int r = 0; r < n; r++) {
                if (!isAromaticCH(m.getAtom(r))) {
                    continue;
                }
                int[] residue = new int[n];
                Arrays.fill(residue, -1);
                int k = 0;
                for (int i = 0; i < sphereSize; i++) {
                    if (sphere[i] != r) {
                        residue[k++] = sphere[i];
                    }
                }
                double er = 0;
                if (k > 0) {
                    Molecule c = input.cloneMolecule();
                    c.aromatize();
                    HMO h = new HMO();
                    h.setStdHMOCalc(hmo);
                    h.setMolecule(c);
                    h.setHMOVariables(n, c, residue, k, new int[n], carboxy);
                    h.calcHMO(c);
                    er = fill(h.getRealEigenValue(), electrophilic ? electronCount - 2 : electronCount);
                }
                energies[r] = fullEnergy - er;
                any = true;
            }
            int[] order = electrophilic ? electrophilicOrder : nucleophilicOrder;
            rank(energies, order);
            resultAvailable = any;
        } catch (RuntimeException e) {
            criticalError = true;
        }
    }

    /** Ranks the defined energies ascending; equal energies get the same rank. */
    private static void rank(double[] energies, int[] order) {
        double[] sorted = Arrays.stream(energies).filter(e -> !Double.isNaN(e)).sorted().toArray();
        double[] distinct = new double[sorted.length];
        int d = 0;
        for (double e : sorted) {
            if (d == 0 || e - distinct[d - 1] > TOLERANCE) {
                distinct[d++] = e;
            }
        }
        for (int i = 0; i < energies.length; i++) {
            order[i] = -1;
            if (!Double.isNaN(energies[i])) {
                for (int j = 0; j < d; j++) {
                    if (Math.abs(energies[i] - distinct[j]) <= TOLERANCE) {
                        order[i] = j;
                        break;
                    }
                }
            }
        }
    }

    /** The pi energy of the electrons filled into the orbitals in order (largest first). */
    private static double fill(double[] eigenvalues, int electrons) {
        if (eigenvalues == null) {
            return 0;
        }
        double[] e = eigenvalues.clone();
        Arrays.sort(e);
        double energy = 0;
        int left = electrons;
        for (int i = e.length - 1; i >= 0 && left > 0; i--) {
            int occ = Math.min(2, left);
            energy += occ * e[i];
            left -= occ;
        }
        return energy;
    }

    /**
     * The atoms of the pi system: atoms with a multiple or aromatic bond, and the atoms with a
     * lone pair, an empty orbital or a charge that are bonded to such an atom.
     */
    private static int[] findSphere(Molecule m) {
        int n = m.getAtomCount();
        boolean[] unsaturated = new boolean[n];
        for (int i = 0; i < n; i++) {
            MolAtom a = m.getAtom(i);
            for (int j = 0; j < a.getBondCount(); j++) {
                int t = a.getBond(j).getType();
                if (t == MolBond.DOUBLE || t == MolBond.TRIPLE || t == MolBond.AROMATIC) {
                    unsaturated[i] = true;
                }
            }
        }
        int[] s = new int[n];
        Arrays.fill(s, -1);
        int k = 0;
        for (int i = 0; i < n; i++) {
            MolAtom a = m.getAtom(i);
            boolean in = unsaturated[i];
            if (!in && (hasLonePair(a) || a.getCharge() != 0)) {
                for (int j = 0; j < a.getBondCount(); j++) {
                    if (unsaturated[m.indexOf(a.getLigand(j))]) {
                        in = true;
                    }
                }
            }
            if (in && a.getAtno() != 1) {
                s[k++] = i;
            }
        }
        return s;
    }

    private static boolean hasLonePair(MolAtom a) {
        switch (a.getAtno()) {
        case 7:
        case 8:
        case 9:
        case 15:
        case 16:
        case 17:
            return a.getCharge() <= 0;
        case 6:
            return a.getCharge() < 0;
        default:
            return false;
        }
    }

    private static boolean isAromaticCH(MolAtom a) {
        if (a.getAtno() != 6 || !a.hasAromaticBond()) {
            return false;
        }
        if (a.getImplicitHcount() + a.getExplicitHcount() > 0) {
            return true;
        }
        for (int j = 0; j < a.getBondCount(); j++) {
            if (a.getLigand(j).getAtno() == 1) {
                return true;
            }
        }
        return false;
    }

    private static int count(int[] s) {
        int k = 0;
        while (k < s.length && s[k] >= 0) {
            k++;
        }
        return k;
    }

    private static double[] filled(int n, double v) {
        double[] a = new double[n];
        Arrays.fill(a, v);
        return a;
    }
}
