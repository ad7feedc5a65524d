package beldetia.calculations;

import beldetia.calculations.pka.Ionizer;
import beldetia.core.calculations.LonePairCounter;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

/**
 * Hydrogen bond donor and acceptor sites of a molecule, and the atoms that can give or take a
 * hydrogen in a tautomeric shift.
 * <p>
 * A donor site is a hydrogen on nitrogen, oxygen or (unless excluded) sulfur. An acceptor site is
 * a lone pair on nitrogen, oxygen, sulfur or a halogen (the last two unless excluded); a neutral
 * nitrogen whose lone pair is conjugated (amide, aniline, pyrrole type) has none.
 */
public class Interaction {

    private Molecule mol;
    private boolean excludeSulfur = true;
    private boolean excludeHalogens = true;
    private int aromatizationType = 2;
    private boolean resonance = false;
    private boolean criticalError = false;

    private int[] acceptorSites = new int[0];
    private int[] donorSites = new int[0];
    private double macroAcceptors;
    private double macroDonors;
    private int[] tautomerAcceptors = new int[0];
    private int[] tautomerDonors = new int[0];

    public void setMolecule(Molecule m) {
        mol = m;
        criticalError = false;
    }

    public void setExcludeSulfur(boolean e) {
        excludeSulfur = e;
    }

    public void setExcludeHalogens(boolean e) {
        excludeHalogens = e;
    }

    /**
     * Sets the aromatization method applied before the bonds are examined.
     */
    public void setAromatizationType(int type) {
        aromatizationType = type;
    }

    /**
     * Sets whether resonance structures are asked for.
     */
    public void setResonanceFlag(boolean res) {
        resonance = res;
    }

    public boolean getResonanceFlag() {
        return resonance;
    }

    public boolean getCriticalErrorFlag() {
        return criticalError;
    }

    // ---------------------------------------------------------------- H bond donors and acceptors

    /**
     * Calculates the donor and acceptor sites of the molecule.
     */
    public void calcAcceptorDonorCount() {
        criticalError = CriticalErrorCalculation.calculate(mol);
        int[][] s = calcSites(mol);
        acceptorSites = s[0];
        donorSites = s[1];
    }

    /**
     * Calculates the donor and acceptor site counts of the macrostate at the given pH: the counts
     * of the microspecies weighted by their distribution.
     */
    public void calcAcceptorDonorCount(double pH) {
        Ionizer ionizer = new Ionizer();
        ionizer.setMolecule(mol);
        ionizer.calcMsDistribution(pH);
        int n = ionizer.getCriticalErrorFlag() ? 0 : ionizer.getMicroSpeciesCount();
        macroAcceptors = 0;
        macroDonors = 0;
        if (n == 0) {
            int[][] s = calcSites(mol);
            macroAcceptors = sum(s[0]);
            macroDonors = sum(s[1]);
            return;
        }
        for (int i = 0; i < n; i++) {
            double w = ionizer.getMsDist(i) / 100.0;
            int[][] s = calcSites(ionizer.getMicroSpecies(i));
            macroAcceptors += w * sum(s[0]);
            macroDonors += w * sum(s[1]);
        }
    }

    private int[][] calcSites(Molecule m) {
        // hydrogen counts are read from the molecule as given, bond types from the aromatized copy
        Molecule w = aromatized(m);
        LonePairCounter lp = new LonePairCounter();
        lp.setMolecule(m);
        lp.calcLonePairCount();
        int[] lonePairs = lp.getLonePairCount(m);
        int n = m.getAtomCount();
        int[] acc = new int[n];
        int[] don = new int[n];
        for (int i = 0; i < n; i++) {
            MolAtom a = m.getAtom(i);
            int z = a.getAtno();
            boolean polar = z == 7 || z == 8 || (z == 16 && !excludeSulfur);
            if (polar) {
                don[i] = hCount(a);
            }
            boolean halogen = z == 9 || z == 17 || z == 35 || z == 53;
            if (polar || (halogen && !excludeHalogens)) {
                acc[i] = z == 7 && isConjugatedN(a, w.getAtom(i)) ? 0 : lonePairs[i];
            }
        }
        return new int[][] {acc, don};
    }

    /**
     * A neutral nitrogen with three neighbours (hydrogens included) and no multiple bond, whose
     * lone pair takes part in an aromatic ring or is next to a multiple bond.
     */
    private static boolean isConjugatedN(MolAtom orig, MolAtom a) {
        if (orig.getCharge() != 0 || orig.getBondCount() + orig.getImplicitHcount() != 3) {
            return false;
        }
        for (int j = 0; j < a.getBondCount(); j++) {
            int t = a.getBond(j).getType();
            if (t == MolBond.AROMATIC) {
                return true;
            }
            if (t != MolBond.SINGLE) {
                return false;
            }
        }
        for (int j = 0; j < a.getBondCount(); j++) {
            if (hasMultipleBond(a.getLigand(j))) {
                return true;
            }
        }
        return false;
    }

    private static int sum(int[] v) {
        int s = 0;
        for (int x : v) {
            s += x;
        }
        return s;
    }

    public double getAcceptorSiteCountOfMacroState() {
        return macroAcceptors;
    }

    public double getDonorSiteCountOfMacroState() {
        return macroDonors;
    }

    public int[] getAcceptorSiteCountListOfMicrospecies() {
        return acceptorSites;
    }

    public int[] getDonorSiteCountListOfMicrospecies() {
        return donorSites;
    }

    public int getAcceptorSiteCountOfMicrospecies() {
        return sum(acceptorSites);
    }

    public int getDonorSiteCountOfMicrospecies() {
        return sum(donorSites);
    }

    public int getAcceptorAtomCountOfMicrospecies() {
        return positives(acceptorSites);
    }

    public int getDonorAtomCountOfMicrospecies() {
        return positives(donorSites);
    }

    private static int positives(int[] v) {
        int c = 0;
        for (int x : v) {
            if (x > 0) {
                c++;
            }
        }
        return c;
    }

    // ---------------------------------------------------------------- tautomeric donors and acceptors

    /**
     * Finds the atoms that can take part in a hydrogen shift along a conjugated path: donors carry
     * a hydrogen (or a negative charge) next to a multiple bond, acceptors have a multiple bond
     * (not a nitrogen whose lone pair is in an aromatic ring, which can take no hydrogen).
     * Halogens and metals are left out, and sulfur when it is excluded.
     */
    public void calcTautomerAcceptorDonorCount() {
        criticalError = CriticalErrorCalculation.calculate(mol);
        Molecule w = aromatized(mol);
        int n = w.getAtomCount();
        int[] acc = new int[n];
        int[] don = new int[n];
        int ac = 0;
        int dc = 0;
        for (int i = 0; i < n; i++) {
            MolAtom orig = mol.getAtom(i);
            MolAtom a = w.getAtom(i);
            if (!canShiftHydrogen(a)) {
                continue;
            }
            boolean multiple = hasMultipleBond(a);
            if (multiple && !(a.getAtno() == 7 && isConjugatedN(orig, a))) {
                acc[ac++] = i;
            }
            if ((hCount(orig) > 0 || orig.getCharge() < 0) && (multiple || nextToMultipleBond(a))) {
                don[dc++] = i;
            }
        }
        tautomerAcceptors = java.util.Arrays.copyOf(acc, ac);
        tautomerDonors = java.util.Arrays.copyOf(don, dc);
    }

    public int[] getTautomerAbleAcceptorAtoms() {
        return tautomerAcceptors;
    }

    public int[] getTautomerAbleDonorAtoms() {
        return tautomerDonors;
    }

    private boolean canShiftHydrogen(MolAtom a) {
        int z = a.getAtno();
        switch (z) {
            case 5: case 6: case 7: case 8: case 14: case 15: case 33: case 34: case 52:
                return true;
            case 16:
                return !excludeSulfur;
            default:
                return false;
        }
    }

    private static boolean hasMultipleBond(MolAtom a) {
        for (int j = 0; j < a.getBondCount(); j++) {
            int t = a.getBond(j).getType();
            if (t == MolBond.DOUBLE || t == MolBond.TRIPLE || t == MolBond.AROMATIC) {
                return true;
            }
        }
        return false;
    }

    private static boolean nextToMultipleBond(MolAtom a) {
        for (int j = 0; j < a.getBondCount(); j++) {
            if (hasMultipleBond(a.getLigand(j))) {
                return true;
            }
        }
        return false;
    }

    private static int hCount(MolAtom a) {
        return a.getImplicitHcount() + a.getExplicitHcount();
    }

    private Molecule aromatized(Molecule m) {
        Molecule w = m.clone();
        w.aromatize(aromatizationType);
        return w;
    }
}
