package beldetia.calculations;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.PeriodicSystem;

/**
 * Hydrophilic-lipophilic balance (HLB) of a molecule.
 * <ul>
 * <li>Davies: HLB = 7 + sum of the group numbers of the hydrophilic groups + sum of the group
 * numbers of the lipophilic groups, with Davies' published group numbers (1957): -SO4- salt
 * 38.7, -COO- K salt 21.1, -COO- Na (or free) salt 19.1, -SO3- salt 11.0, tertiary amine 9.4,
 * ester on a ring 6.8, free ester 2.4, -COOH 2.1, free -OH 1.9, -O- 1.3, ring -OH 0.5, and
 * -0.475 for each -CH-, -CH2-, -CH3, =CH- group, -0.870 for -CF2-, -CF3.</li>
 * <li>Griffin: HLB = 20 * Mh / M, where Mh is the mass of the hydrophilic part (heteroatoms
 * other than halogens with their hydrogens, carbonyl carbons bonded to them, the carbons of
 * oxyethylene units, counter ions) and M the mass of the molecule.</li>
 * <li>The combined value: the mean of the Davies value (limited to the 0..20 scale) and the
 * Griffin value.</li>
 * <li>The required HLB of the molecule as an oil phase: the HLB of an emulsifier that matches
 * it, taken as its combined value; only calculated on request.</li>
 * </ul>
 */
public class HLBCalculation {

    static final double SULFATE = 38.7;
    static final double CARBOXYLATE_K = 21.1;
    static final double CARBOXYLATE_NA = 19.1;
    static final double SULFONATE = 11.0;
    static final double TERTIARY_AMINE = 9.4;
    static final double RING_ESTER = 6.8;
    static final double FREE_ESTER = 2.4;
    static final double CARBOXYL = 2.1;
    static final double FREE_HYDROXYL = 1.9;
    static final double ETHER = 1.3;
    static final double RING_HYDROXYL = 0.5;
    static final double CH_GROUP = -0.475;
    static final double CF_GROUP = -0.870;

    private Molecule mol;
    private boolean calcRHLB = false;
    private boolean rhlbCalculated = false;
    private double davies = Double.NaN;
    private double griffin = Double.NaN;
    private double cxn = Double.NaN;
    private double required = Double.NaN;

    public void setMolecule(Molecule mol) {
        this.mol = mol;
        davies = griffin = cxn = required = Double.NaN;
        rhlbCalculated = false;
    }

    public void setRHLBvalueCalculationFlag(boolean calcRHLB) {
        this.calcRHLB = calcRHLB;
    }

    public boolean isRHLBValueCalculated() {
        return rhlbCalculated;
    }

    public void calculateHLBValues() {
        davies = calcDavies(mol);
        griffin = calcGriffin(mol);
        cxn = (Math.max(0, Math.min(20, davies)) + griffin) / 2;
        rhlbCalculated = calcRHLB;
        required = calcRHLB ? cxn : Double.NaN;
    }

    public double getHLBValueCxn() {
        return cxn;
    }

    public double getDaviesHLBValue() {
        return davies;
    }

    public double getGriffinHLBValue() {
        return griffin;
    }

    public double getRequiredHLBValue() {
        return required;
    }

    static double calcDavies(Molecule m) {
        int[] ringSize = m.getSmallestRingSizeForIdx();
        double sum = 7;
        for (int i = 0; i < m.getAtomCount(); i++) {
            MolAtom a = m.getAtom(i);
            switch (a.getAtno()) {
            case 6:
                sum += carbonGroupNumber(m, a);
                break;
            case 8:
                sum += oxygenGroupNumber(m, a, ringSize);
                break;
            case 7:
                if (a.getCharge() == 0 && isAmine(a) && heavyNeighbourCount(a) == 3) {
                    sum += TERTIARY_AMINE;
                }
                break;
            case 16:
                sum += sulfurGroupNumber(a);
                break;
            default:
            }
        }
        return sum;
    }

    /** Carbons of carboxyl, carboxylate and ester groups belong to those groups. */
    private static double carbonGroupNumber(Molecule m, MolAtom c) {
        if (isAcidOrEsterCarbon(c)) {
            return 0;
        }
        int f = 0;
        for (int j = 0; j < c.getBondCount(); j++) {
            if (c.getLigand(j).getAtno() == 9) {
                f++;
            }
        }
        return f >= 2 ? CF_GROUP : CH_GROUP;
    }

    private static double oxygenGroupNumber(Molecule m, MolAtom o, int[] ringSize) {
        if (o.getBondCount() == 0) {
            return 0;
        }
        // groups are counted once: at the carbonyl oxygen of acids and esters, at the sulfur of
        // sulfates and sulfonates
        for (int j = 0; j < o.getBondCount(); j++) {
            MolAtom n = o.getLigand(j);
            if (n.getAtno() == 16 || (n.getAtno() == 6 && isAcidOrEsterCarbon(n))) {
                MolBond b = o.getBond(j);
                if (n.getAtno() == 6 && b.getType() == MolBond.DOUBLE) {
                    return acidOrEsterGroupNumber(m, n, ringSize);
                }
                return 0;
            }
        }
        int heavy = heavyNeighbourCount(o);
        if (heavy == 1 && o.getImplicitHcount() + o.getExplicitHcount() > 0 && o.getCharge() == 0) {
            return ringSize[m.indexOf(heavyNeighbour(o))] > 0 ? RING_HYDROXYL : FREE_HYDROXYL;
        }
        return isEtherOxygen(o) ? ETHER : 0;
    }

    private static double acidOrEsterGroupNumber(Molecule m, MolAtom c, int[] ringSize) {
        for (int j = 0; j < c.getBondCount(); j++) {
            MolAtom o = c.getLigand(j);
            if (o.getAtno() != 8 || c.getBond(j).getType() != MolBond.SINGLE) {
                continue;
            }
            if (o.getCharge() < 0) {
                return hasCounterIon(m, 19) ? CARBOXYLATE_K : CARBOXYLATE_NA;
            }
            if (heavyNeighbourCount(o) == 2) {
                MolAtom r = null;
                for (int k = 0; k < o.getBondCount(); k++) {
                    if (o.getLigand(k) != c && o.getLigand(k).getAtno() != 1) {
                        r = o.getLigand(k);
                    }
                }
                return ringSize[m.indexOf(r)] > 0 ? RING_ESTER : FREE_ESTER;
            }
            return CARBOXYL;
        }
        return 0;
    }

    private static double sulfurGroupNumber(MolAtom s) {
        int oxygens = 0;
        boolean anion = false;
        boolean esterO = false;
        for (int j = 0; j < s.getBondCount(); j++) {
            MolAtom o = s.getLigand(j);
            if (o.getAtno() == 8) {
                oxygens++;
                anion |= o.getCharge() < 0 || (o.getBondCount() == 1 && s.getBond(j).getType() == MolBond.SINGLE);
                anion |= o.getExplicitHcount() > 0;
                esterO |= heavyNeighbourCount(o) == 2;
            }
        }
        if (!anion) {
            return 0;
        }
        if (oxygens == 4 && esterO) {
            return SULFATE;
        }
        return oxygens == 3 ? SULFONATE : 0;
    }

    private static boolean isAcidOrEsterCarbon(MolAtom c) {
        if (c.getAtno() != 6) {
            return false;
        }
        boolean carbonyl = false;
        boolean single = false;
        for (int j = 0; j < c.getBondCount(); j++) {
            MolAtom n = c.getLigand(j);
            if (n.getAtno() == 8) {
                int t = c.getBond(j).getType();
                if (t == MolBond.DOUBLE) {
                    carbonyl = true;
                } else if (t == MolBond.SINGLE) {
                    single = true;
                }
            }
        }
        return carbonyl && single;
    }

    private static boolean isAmine(MolAtom n) {
        for (int j = 0; j < n.getBondCount(); j++) {
            if (n.getBond(j).getType() != MolBond.SINGLE) {
                return false;
            }
            MolAtom c = n.getLigand(j);
            for (int k = 0; k < c.getBondCount(); k++) {
                MolAtom x = c.getLigand(k);
                if (x != n && x.getAtno() == 8 && c.getBond(k).getType() == MolBond.DOUBLE) {
                    return false; // amide
                }
            }
        }
        return true;
    }

    private static int heavyNeighbourCount(MolAtom a) {
        int n = 0;
        for (int j = 0; j < a.getBondCount(); j++) {
            if (a.getLigand(j).getAtno() != 1) {
                n++;
            }
        }
        return n;
    }

    private static boolean hasCounterIon(Molecule m, int atno) {
        for (int i = 0; i < m.getAtomCount(); i++) {
            if (m.getAtom(i).getAtno() == atno) {
                return true;
            }
        }
        return false;
    }

    static double calcGriffin(Molecule m) {
        double hMass = PeriodicSystem.getMass(1);
        double total = 0;
        double hydrophilic = 0;
        for (int i = 0; i < m.getAtomCount(); i++) {
            MolAtom a = m.getAtom(i);
            if (a.getAtno() == 1 && a.getBondCount() == 1) {
                continue; // counted with its heavy atom
            }
            int h = a.getImplicitHcount() + a.getExplicitHcount();
            double mass = PeriodicSystem.getMass(a.getAtno()) + h * hMass;
            total += mass;
            if (isHydrophilic(a)) {
                hydrophilic += mass;
            }
        }
        return total > 0 ? 20 * hydrophilic / total : Double.NaN;
    }

    private static boolean isHydrophilic(MolAtom a) {
        int z = a.getAtno();
        if (z == 7 || z == 8 || z == 15 || z == 16 || (a.getBondCount() == 0 && a.getCharge() != 0)) {
            return true;
        }
        if (z != 6) {
            return false;
        }
        if (isAcidOrEsterCarbon(a)) {
            return true;
        }
        // carbons of -CH2CH2O- units: bonded to an ether oxygen and to a carbon bonded to one
        for (int j = 0; j < a.getBondCount(); j++) {
            if (isEtherOxygen(a.getLigand(j))) {
                for (int k = 0; k < a.getBondCount(); k++) {
                    MolAtom c = a.getLigand(k);
                    if (c.getAtno() == 6) {
                        for (int l = 0; l < c.getBondCount(); l++) {
                            if (isEtherOxygen(c.getLigand(l))) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    private static boolean isEtherOxygen(MolAtom o) {
        return o.getAtno() == 8 && o.getBondCount() == 2 && heavyNeighbourCount(o) == 2
                && o.getBond(0).getType() == MolBond.SINGLE && o.getBond(1).getType() == MolBond.SINGLE;
    }

    private static MolAtom heavyNeighbour(MolAtom a) {
        for (int j = 0; j < a.getBondCount(); j++) {
            if (a.getLigand(j).getAtno() != 1) {
                return a.getLigand(j);
            }
        }
        return null;
    }
}
