package beldetia.calculations.pka;

import beldetia.formats.MolImporter;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.HashMap;
import java.util.Map;

/**
 * This class is to get the pKaAcidic value of an atom in a molecule.
 * <p>
 * The acidic twin of {@link BasicPKa}. Every acidic atom typed by {@link IntrinsicIonization}
 * (acid kinds OH, NH, SH, CH, HX, charged SH and hexaaqua metal ions) falls in an acid class of
 * its element: carboxylic acid, phenol, alcohol, sulfonamide, azole, thiol, ketone CH and so on.
 * Each class starts from the aqueous pKa of its reference compound (literature values at 298 K)
 * and is shifted by the partial charge of the acidic atom: an atom more positive than in the
 * reference compound holds its proton more loosely,
 * <pre>
 *     pKa = pKa(reference) - M * tanh(rho(element) * (Q(atom) - Q(reference atom)) / M).
 * </pre>
 * The charge of the reference atom is calculated by the same charge model from the reference
 * structure, once per class. The charge term is linear for small differences and saturates at
 * M = {@link #MAX_CHARGE_SHIFT} units, so a charged neighbour in a microspecies shifts the pKa by
 * a few units as measured (glycine 2.3 against acetic acid 4.8), not without bound. The acid part
 * of the increments the calculator sets for the atom (ortho, para and hydrogen bond corrections,
 * {@code getSpecificSumInc(0)}) is added, as {@link BasicPKa} adds the basic part. Anionic
 * oxygens on the same centre (the second and third dissociation of oxo acids) add
 * {@link #ANION_INCREMENT} each. CH acids are additive in their activating groups.
 */
class AcidicPKa {

    /**
     * pKa increase per unit of charge decrease of the acidic atom, by element (oxygen from
     * ethanol 15.9 / 2,2,2-trifluoroethanol 12.4 and acetic 4.76 / trifluoroacetic acid 0.23).
     */
    private static final double RHO_O = 450.0;
    private static final double RHO_N = 300.0;
    private static final double RHO_S = 250.0;
    /** Largest shift of the pKa by the charge term. */
    private static final double MAX_CHARGE_SHIFT = 4.0;
    /** pKa of an aromatic CH (benzene). */
    private static final double ARYL_CH = 43.0;
    /**
     * pKa increase per anionic oxygen on the centre atom of an oxo acid (phosphoric acid 2.15,
     * 7.20, 12.35).
     */
    private static final double ANION_INCREMENT = 5.0;
    /** pKa of a CH acid without activating group (methane). */
    private static final double CH_BASE = 50.0;
    /** Weight of the second and later activating groups of a CH acid. */
    private static final double CH_ATTENUATION = 0.35;

    /**
     * Acid classes: name, reference structure (the acidic atom first), pKa of the reference.
     */
    private static final Object[][] CLASSES = {
            {"water", "O", 15.7},
            {"alcohol", "OCC", 15.9},
            {"phenol", "Oc1ccccc1", 9.99},
            {"enol", "OC=C", 10.5},
            {"vinylogous acid", "OC1=CC(=O)CCC1", 5.26},
            {"carboxylic acid", "OC(C)=O", 4.76},
            {"aromatic carboxylic acid", "OC(=O)c1ccccc1", 4.20},
            {"carbonic acid", "OC(O)=O", 6.35},
            {"peroxide", "OOC", 11.6},
            {"peracid", "OOC(C)=O", 8.2},
            {"hydroxylamine", "ON", 13.7},
            {"oxime", "ON=C(C)C", 12.4},
            {"hydroxamic acid", "ONC(C)=O", 8.9},
            {"nitrous acid", "ON=O", 3.35},
            {"nitric acid", "O[N+]([O-])=O", -1.4},
            {"phosphoric acid", "OP(O)(O)=O", 2.15},
            {"phosphinous acid", "OP(C)C", 3.5},
            {"sulfonic acid", "OS(C)(=O)=O", -1.9},
            {"sulfinic acid", "OS(C)=O", 2.0},
            {"sulfenic acid", "OSC", 10.0},
            {"selenic acid", "O[Se](O)(=O)=O", -3.0},
            {"selenous acid", "O[Se](O)=O", 2.62},
            {"arsenic acid", "O[As](O)(O)=O", 2.2},
            {"arsenous acid", "O[As](O)O", 9.2},
            {"boric acid", "OB(O)O", 9.24},
            {"boronic acid", "OB(O)c1ccccc1", 8.83},
            {"silanol", "O[Si](C)(C)C", 11.0},
            {"hypohalous acid", "OCl", 7.53},
            {"halous acid", "OCl=O", 1.96},
            {"halic acid", "OCl(=O)=O", -1.0},
            {"perhalic acid", "OCl(=O)(=O)=O", -10.0},
            {"amine", "NC", 36.0},
            {"aniline", "Nc1ccccc1", 27.0},
            {"diarylamine", "N(c1ccccc1)c1ccccc1", 23.0},
            {"amide", "NC(C)=O", 15.1},
            {"anilide", "N(C(C)=O)c1ccccc1", 13.5},
            {"imide", "N1C(=O)CCC1=O", 9.6},
            {"sulfonamide", "NS(=O)(=O)c1ccccc1", 10.1},
            {"N-aryl sulfonamide", "N(c1ccccc1)S(=O)(=O)c1ccccc1", 8.3},
            {"acyl sulfonamide", "N(C(C)=O)S(=O)(=O)c1ccccc1", 4.5},
            {"sulfonimide", "N(S(C)(=O)=O)S(C)(=O)=O", 1.5},
            {"cyanamide", "NC#N", 10.3},
            {"pyrrole", "[nH]1cccc1", 17.5},
            {"imidazole", "[nH]1ccnc1", 14.5},
            {"triazole", "[nH]1cncn1", 10.26},
            {"tetrazole", "[nH]1cnnn1", 4.9},
            {"hydrogen sulfide", "S", 7.0},
            {"thiol", "SCC", 10.6},
            {"thiophenol", "Sc1ccccc1", 6.6},
            {"thioacid", "SC(C)=O", 3.4},
            {"hydrogen selenide", "[SeH2]", 3.9},
            {"selenol", "[SeH]C", 5.2},
            {"selenophenol", "[SeH]c1ccccc1", 5.9},
    };

    /** Charges of the reference atoms by class name, calculated on first use. */
    private static final Map<String, Double> REFERENCE_CHARGES = new HashMap<>();

    /**
     * First hydrolysis pKa of metal aqua ions {atno, charge, pKa}; for Ga, Fe(III), Al, In and Tl
     * the values of {@link PKaMetalIons}.
     */
    private static final double[][] AQUA_IONS = {
            {31, 3, 3.09}, {26, 3, 2.68}, {13, 3, 5.46}, {49, 3, 4.49}, {81, 3, 1.11},
            {24, 3, 4.0}, {21, 3, 4.8}, {26, 2, 9.5}, {29, 2, 7.5}, {30, 2, 9.0},
            {12, 2, 11.4}, {20, 2, 12.8}, {28, 2, 9.9}, {27, 2, 9.7}, {25, 2, 10.6},
            {80, 2, 3.4}, {82, 2, 7.7}, {48, 2, 10.1}, {4, 2, 5.7}, {38, 2, 13.2},
            {56, 2, 13.5},
    };

    private final IntrinsicIonization pka;
    protected Molecule mol;
    private final int[][] cHtab;
    private final double[] Qsum;

    protected AcidicPKa(IntrinsicIonization pka) {
        this.pka = pka;
        this.mol = pka.mol;
        this.cHtab = pka.cHtab;
        this.Qsum = pka.Qsum;
    }

    /**
     * Calculates the acidic pKa of the given atom, corrected for the temperature.
     *
     * @param atom <b>Atom</b> - atom to calculate pKa
     * @return the pKa, NaN if the atom is not acidic
     */
    protected double calculate(int atom) {
        if (atom < 0 || atom >= mol.getAtomCount() || pka.acidAtomType == null) {
            return Double.NaN;
        }
        // the increments of the calculator read the distances from the atom, as BasicPKa leaves them
        pka.getAtomDistances(atom, 4);
        double p;
        switch (pka.acidAtomType[atom]) {
            case IntrinsicIonization.OHACID:
                p = getOxygenAPKa(atom);
                break;
            case IntrinsicIonization.NHACID:
                p = getNitrogenAPKa(atom);
                break;
            case IntrinsicIonization.SHACID:
                p = getSulfurAPKa(atom);
                break;
            case IntrinsicIonization.SH_Chg_ACID:
                // second dissociation of hydrogen sulfide / selenide
                p = getAtno(atom) == 34 ? 15.0 : 14.0;
                break;
            case IntrinsicIonization.CHACID:
                p = getCarbonAPKa(atom);
                break;
            case IntrinsicIonization.HALOACID:
                p = getHalogenAPKa(atom);
                break;
            case IntrinsicIonization.HEXAAQUA:
                p = getHexaAquaAPKa(atom);
                break;
            default:
                p = Double.NaN;
        }
        // Re-read on every call so the increments match the current state of the shared
        // calculator.
        p += pka.getSpecificSumInc(atom, 0);
        // if T=298 no change
        p = ((double) 298 / pka.getTemperature()) * (p - 0.9) + 0.9;
        return p;
    }

    /**
     * The acidic pKa the oxygen would have as an alcohol oxygen, also for an oxygen without
     * hydrogen (ether); the basic pKa of hydroxy and ether oxygens is derived from it.
     */
    protected double getAlcoholicAcidicpKa(int atom) {
        return classPKa("alcohol", atom, RHO_O);
    }

    /* Oxygen aPKa */

    private double getOxygenAPKa(int atom) {
        int[] nbs = heavyNeighbours(atom);
        if (nbs.length == 0) {
            return classPKa("water", atom, RHO_O);
        }
        if (nbs.length > 1) {
            return Double.NaN;
        }
        int a = nbs[0];
        int oxo = oxoCount(a);
        int anions = anionicOxygenCount(a);
        String cls;
        switch (getAtno(a)) {
            case 6:
                if (oxo > 0) {
                    if (heteroSingleCount(a, atom) > 0) {
                        cls = "carbonic acid";
                    } else if (hasAromaticNeighbour(a)) {
                        cls = "aromatic carboxylic acid";
                    } else {
                        cls = "carboxylic acid";
                    }
                } else if (isAromatic(a)) {
                    cls = "phenol";
                } else if (hasDoubleBond(a)) {
                    cls = isVinylogousAcid(a) ? "vinylogous acid" : "enol";
                } else {
                    cls = "alcohol";
                }
                break;
            case 7:
                if (oxo >= 2 || (oxo == 1 && anions > 0)) {
                    return classPKa("nitric acid", atom, RHO_O);
                } else if (oxo == 1) {
                    cls = "nitrous acid";
                } else if (hasAcylNeighbour(a, atom)) {
                    cls = "hydroxamic acid";
                } else if (hasDoubleBond(a)) {
                    cls = "oxime";
                } else {
                    cls = "hydroxylamine";
                }
                break;
            case 8:
                int[] onbs = heavyNeighbours(a);
                boolean per = false;
                for (int c : onbs) {
                    if (c != atom && getAtno(c) == 6 && oxoCount(c) > 0) {
                        per = true;
                    }
                }
                cls = per ? "peracid" : "peroxide";
                break;
            case 15:
                cls = oxo > 0 ? "phosphoric acid" : "phosphinous acid";
                break;
            case 16:
                cls = oxo >= 2 ? "sulfonic acid" : oxo == 1 ? "sulfinic acid" : "sulfenic acid";
                break;
            case 34:
                cls = oxo >= 2 ? "selenic acid" : "selenous acid";
                break;
            case 33:
                cls = oxo > 0 ? "arsenic acid" : "arsenous acid";
                break;
            case 5:
                cls = hasAromaticNeighbour(a) ? "boronic acid" : "boric acid";
                break;
            case 14:
                cls = "silanol";
                break;
            case 17:
            case 35:
            case 53:
                if (oxo == 0) {
                    // HOCl 7.53, HOBr 8.6, HOI 10.6
                    return getAtno(a) == 17 ? 7.53 : getAtno(a) == 35 ? 8.6 : 10.6;
                }
                cls = oxo == 1 ? "halous acid" : oxo == 2 ? "halic acid" : "perhalic acid";
                break;
            default:
                return Double.NaN;
        }
        return classPKa(cls, atom, RHO_O) + ANION_INCREMENT * anions;
    }

    /** True if the sp2 carbon is double bonded to a carbon that carries a carbonyl group. */
    private boolean isVinylogousAcid(int c) {
        for (int v : heavyNeighbours(c)) {
            if (getBondOrder(c, v) == MolBond.DOUBLE && getAtno(v) == 6) {
                for (int w : heavyNeighbours(v)) {
                    if (w != c && getAtno(w) == 6 && oxoCount(w) > 0) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /* Nitrogen aPKa */

    private double getNitrogenAPKa(int atom) {
        int acyl = 0, sulfonyl = 0, aryl = 0, nitrile = 0;
        for (int n : heavyNeighbours(atom)) {
            int z = getAtno(n);
            if (z == 16 && oxoCount(n) >= 2) {
                sulfonyl++;
            } else if ((z == 6 || z == 15) && oxoCount(n) > 0) {
                acyl++;
            } else if (z == 6 && hasTripleBondTo(n, 7)) {
                nitrile++;
            } else if (isAromatic(n) && !isAromatic(atom)) {
                aryl++;
            }
        }
        String cls;
        if (sulfonyl >= 2) {
            cls = "sulfonimide";
        } else if (sulfonyl == 1) {
            cls = acyl > 0 ? "acyl sulfonamide" : aryl > 0 ? "N-aryl sulfonamide" : "sulfonamide";
        } else if (acyl >= 2) {
            cls = "imide";
        } else if (acyl == 1) {
            cls = aryl > 0 ? "anilide" : "amide";
        } else if (nitrile > 0) {
            cls = "cyanamide";
        } else if (isAromatic(atom)) {
            switch (Math.min(pyridineNitrogenCount(atom), 3)) {
                case 0:
                    cls = "pyrrole";
                    break;
                case 1:
                    cls = "imidazole";
                    break;
                case 2:
                    cls = "triazole";
                    break;
                default:
                    cls = "tetrazole";
            }
        } else if (aryl >= 2) {
            cls = "diarylamine";
        } else if (aryl == 1) {
            cls = "aniline";
        } else {
            cls = "amine";
        }
        return classPKa(cls, atom, RHO_N);
    }

    /**
     * Counts the two-connected, hydrogen-free nitrogens of the smallest aromatic ring holding the
     * atom.
     */
    private int pyridineNitrogenCount(int atom) {
        int[] ring = null;
        if (pka.aAtoms != null) {
            for (int[] r : pka.aAtoms) {
                for (int a : r) {
                    if (a == atom && (ring == null || r.length < ring.length)) {
                        ring = r;
                    }
                }
            }
        }
        if (ring == null) {
            return 0;
        }
        int c = 0;
        for (int a : ring) {
            if (a != atom && getAtno(a) == 7 && hydrogenCount(a) == 0
                    && heavyNeighbours(a).length == 2 && mol.getAtom(a).getCharge() == 0) {
                c++;
            }
        }
        return c;
    }

    /* Sulfur and selenium aPKa */

    private double getSulfurAPKa(int atom) {
        boolean se = getAtno(atom) == 34;
        int[] nbs = heavyNeighbours(atom);
        String cls;
        if (nbs.length == 0) {
            cls = se ? "hydrogen selenide" : "hydrogen sulfide";
        } else if (nbs.length > 1) {
            return Double.NaN;
        } else if (getAtno(nbs[0]) == 6 && oxoCount(nbs[0]) > 0) {
            cls = "thioacid";
        } else if (isAromatic(nbs[0])) {
            cls = se ? "selenophenol" : "thiophenol";
        } else {
            cls = se ? "selenol" : "thiol";
        }
        return classPKa(cls, atom, RHO_S);
    }

    /* Carbon aPKa */

    /**
     * Additive in the activating groups next to the carbon (drops from the pKa of methane taken
     * from the parent compounds: acetone 19.3, acetaldehyde 16.7, ethyl acetate 25.6,
     * N,N-dimethylacetamide 30, nitromethane 10.2, acetonitrile 28.9, dimethyl sulfone 29,
     * dimethyl sulfoxide 35, toluene 41, propene 43); the strongest group counts whole, the
     * others weighted by {@link #CH_ATTENUATION}. Terminal alkynes 25, hydrogen cyanide 9.2, aromatic
     * CH 43.
     */
    private double getCarbonAPKa(int atom) {
        if (pka.pkaAcidType != null && pka.pkaAcidType[atom][0] == -2) {
            return Double.NaN;
        }
        int[] nbs = heavyNeighbours(atom);
        for (int n : nbs) {
            if (getBondOrder(atom, n) == MolBond.TRIPLE) {
                return getAtno(n) == 7 ? 9.2 : 25.0;
            }
        }
        if (isAromatic(atom)) {
            return ARYL_CH;
        }
        double[] drops = new double[nbs.length];
        for (int i = 0; i < nbs.length; i++) {
            drops[i] = activation(atom, nbs[i]);
        }
        java.util.Arrays.sort(drops);
        double p = CH_BASE;
        for (int i = drops.length - 1; i >= 0; i--) {
            p -= (i == drops.length - 1 ? 1.0 : CH_ATTENUATION) * drops[i];
        }
        return p == CH_BASE ? Double.NaN : p;
    }

    private double activation(int atom, int n) {
        int z = getAtno(n);
        int oxo = oxoCount(n);
        if (z == 6 && oxo > 0) {
            if (hasHeteroSingle(n, atom, 7)) {
                return 20.0;
            }
            if (hasHeteroSingle(n, atom, 8)) {
                return 24.4;
            }
            return hydrogenCount(n) > 0 ? 33.3 : 30.7;
        }
        if (z == 7 && (oxo >= 2 || (oxo == 1 && anionicOxygenCount(n) > 0))) {
            return 39.8;
        }
        if (z == 6 && hasTripleBondTo(n, 7)) {
            return 21.1;
        }
        if ((z == 16 && oxo >= 2) || (z == 15 && oxo > 0)) {
            return 21.0;
        }
        if (z == 16 && oxo == 1) {
            return 15.0;
        }
        if (isAromatic(n)) {
            return 9.0;
        }
        if (z == 6 && hasDoubleBond(n) && getBondOrder(atom, n) == MolBond.SINGLE) {
            return 7.0;
        }
        return 0.0;
    }

    /* Halogen and metal ion aPKa */

    private double getHalogenAPKa(int atom) {
        switch (getAtno(atom)) {
            case 9:
                return 3.17;
            case 17:
                return -7.0;
            case 35:
                return -9.0;
            case 53:
                return -9.5;
            default:
                return Double.NaN;
        }
    }

    private double getHexaAquaAPKa(int atom) {
        int z = getAtno(atom);
        int q = mol.getAtom(atom).getCharge();
        for (double[] r : AQUA_IONS) {
            if ((int) r[0] == z && (int) r[1] == q) {
                return r[2];
            }
        }
        return Double.NaN;
    }

    /* charge term */

    /**
     * The pKa of the class corrected by the charge of the atom against the reference atom of the
     * class.
     */
    private double classPKa(String cls, int atom, double rho) {
        Object[] c = acidClass(cls);
        double ref = (Double) c[2];
        double q0 = referenceCharge(cls, (String) c[1]);
        if (Qsum == null || Double.isNaN(q0)) {
            return ref;
        }
        return ref - MAX_CHARGE_SHIFT * Math.tanh(rho * (Qsum[atom] - q0) / MAX_CHARGE_SHIFT);
    }

    private static Object[] acidClass(String cls) {
        for (Object[] c : CLASSES) {
            if (c[0].equals(cls)) {
                return c;
            }
        }
        throw new IllegalArgumentException(cls);
    }

    /**
     * The charge of atom 0 of the reference structure, calculated the way the pKa calculator
     * calculates the charges of its molecule; NaN if the structure cannot be read.
     */
    private static double referenceCharge(String cls, String smiles) {
        synchronized (REFERENCE_CHARGES) {
            Double q = REFERENCE_CHARGES.get(cls);
            if (q == null) {
                q = Double.NaN;
                try {
                    Molecule m = MolImporter.importMol(smiles);
                    IntrinsicIonization ref = new IntrinsicIonization(m);
                    if (ref.Qsum != null) {
                        q = ref.Qsum[0];
                    }
                } catch (Exception e) {
                    // the class is used without charge term
                }
                REFERENCE_CHARGES.put(cls, q);
            }
            return q;
        }
    }

    /* structure helpers */

    private int getAtno(int index) {
        return pka.getAtno(index);
    }

    private int[] heavyNeighbours(int atom) {
        int n = 0;
        for (int nb : cHtab[atom]) {
            if (nb < mol.getAtomCount() && getAtno(nb) != 1) {
                n++;
            }
        }
        int[] r = new int[n];
        n = 0;
        for (int nb : cHtab[atom]) {
            if (nb < mol.getAtomCount() && getAtno(nb) != 1) {
                r[n++] = nb;
            }
        }
        return r;
    }

    private int hydrogenCount(int atom) {
        int c = 0;
        for (int nb : cHtab[atom]) {
            if (getAtno(nb) == 1) {
                c++;
            }
        }
        return c;
    }

    /** Bond order, 4 for aromatic, -1 when not bonded. */
    private int getBondOrder(int a1, int a2) {
        return pka.getBondType(a1, a2);
    }

    private boolean isAromatic(int atom) {
        if (pka.isArA(atom)) {
            return true;
        }
        for (int nb : heavyNeighbours(atom)) {
            if (getBondOrder(atom, nb) == MolBond.AROMATIC) {
                return true;
            }
        }
        return false;
    }

    private boolean hasAromaticNeighbour(int atom) {
        for (int nb : heavyNeighbours(atom)) {
            if (isAromatic(nb)) {
                return true;
            }
        }
        return false;
    }

    private boolean hasDoubleBond(int atom) {
        for (int nb : heavyNeighbours(atom)) {
            if (getBondOrder(atom, nb) == MolBond.DOUBLE) {
                return true;
            }
        }
        return false;
    }

    private boolean hasTripleBondTo(int atom, int atno) {
        for (int nb : heavyNeighbours(atom)) {
            if (getBondOrder(atom, nb) == MolBond.TRIPLE && getAtno(nb) == atno) {
                return true;
            }
        }
        return false;
    }

    /** Terminal O, S or Se neighbours double bonded to the atom. */
    private int oxoCount(int atom) {
        int c = 0;
        for (int nb : heavyNeighbours(atom)) {
            int z = getAtno(nb);
            if ((z == 8 || z == 16 || z == 34) && getBondOrder(atom, nb) == MolBond.DOUBLE
                    && heavyNeighbours(nb).length == 1) {
                c++;
            }
        }
        return c;
    }

    /** Terminal negatively charged oxygens on the atom. */
    private int anionicOxygenCount(int atom) {
        int c = 0;
        for (int nb : heavyNeighbours(atom)) {
            if (getAtno(nb) == 8 && mol.getAtom(nb).getCharge() < 0
                    && heavyNeighbours(nb).length == 1) {
                c++;
            }
        }
        return c;
    }

    /** Single-bonded O or N neighbours of the atom other than the given one. */
    private int heteroSingleCount(int atom, int except) {
        int c = 0;
        for (int nb : heavyNeighbours(atom)) {
            int z = getAtno(nb);
            if (nb != except && (z == 7 || z == 8) && getBondOrder(atom, nb) == MolBond.SINGLE) {
                c++;
            }
        }
        return c;
    }

    private boolean hasHeteroSingle(int atom, int except, int atno) {
        for (int nb : heavyNeighbours(atom)) {
            if (nb != except && getAtno(nb) == atno && getBondOrder(atom, nb) == MolBond.SINGLE) {
                return true;
            }
        }
        return false;
    }

    /** True if a neighbour of the atom other than the given one carries an oxo group. */
    private boolean hasAcylNeighbour(int atom, int except) {
        for (int nb : heavyNeighbours(atom)) {
            if (nb != except && getAtno(nb) == 6 && oxoCount(nb) > 0) {
                return true;
            }
        }
        return false;
    }
}
