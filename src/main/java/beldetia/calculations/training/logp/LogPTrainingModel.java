package beldetia.calculations.training.logp;

import beldetia.calculations.pka.Ionizer;
import beldetia.calculations.training.TrainingModel;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.List;

/**
 * Atom-type descriptors of the trainable logP model: the descriptor vector counts the heavy
 * atoms of each contribution type (with their hydrogens), so a linear fit gives the logP
 * contribution of each type. Column 0 is a constant 1 (the intercept). Atoms are typed by their
 * element, their connection count h (neighbours and hydrogens) and their fragment code, the sum
 * of the neighbour codes of {@link LogPUtil#getAtomID(Molecule, int)}. An atom of no known type
 * sets {@link #UNKNOWN}; a molecule with such an atom gets an empty descriptor vector unless the
 * data is forced.
 * <p>
 * Contribution types: 1-8 sp3 carbon by hydrogen count (CH3, CH2, CH, C), +4 when bonded to a
 * heteroatom; 9 C=C, 10 C=X; 11-14 aromatic carbon (CH, C-C, C-X, fused); 15 sp carbon; 16-18
 * amine nitrogen by hydrogen count (NH2, NH, N), 19-21 the same bonded to an aromatic or
 * unsaturated carbon, 22 amide nitrogen; 23 pyridine-type and 24 pyrrole-type aromatic
 * nitrogen; 25 imine, 26 nitrile nitrogen; 27 nitro and N-oxide nitrogen; 28 quaternary
 * nitrogen; 29 carbonyl oxygen, 30 S=O, P=O, N=O oxygen, 31 carboxylate oxygen, 32 nitro oxygen;
 * 33 alcohol, 34 phenol, 35 acid hydroxyl, 36 dialkyl ether, 37 aryl ether, 38 ester oxygen;
 * 39-42 F, Cl, Br, I and 43-46 the same on an aromatic carbon; 47 thiol and thioether sulfur,
 * 48 aromatic sulfur, 49 oxidised sulfur, 50 thione sulfur; 51 phosphorus; 52 other elements
 * (unknown); 53 zwitterion.
 */
public class LogPTrainingModel implements TrainingModel<Molecule> {

    /** The length of the descriptor vector. */
    public static final int DESCRIPTOR_COUNT = 300;

    protected static final int CONSTANT = 0;
    protected static final int ZWITTERION = 53;
    private static final int OTHER = 52;

    /** The ionizer of the molecule whose descriptors are being calculated. */
    protected Ionizer ionizer;

    /** True when an atom of the current molecule has no known type. */
    protected boolean UNKNOWN = false;

    /** The index of the atom being typed. */
    protected int actualAtom;

    /** The fragment code of the atom being typed. */
    protected int fragmentId;

    private Molecule molecule;

    @Override
    public double[] getDescriptors(Molecule data, boolean forceData) {
        Ionizer ion = new Ionizer();
        ion.setMolecule(getMolecule(data));
        return getDescriptors(data, forceData, ion);
    }

    /**
     * Calculates the descriptors with the given ionizer, which must hold the molecule (or a
     * molecule with the same atom order, like its microspecies).
     *
     * @param data      the molecule
     * @param forceData whether to return the descriptors even when an atom has no known type
     * @param ionizer   the ionizer of the molecule
     * @return the descriptor vector, empty if an atom is unknown and the data is not forced
     */
    public double[] getDescriptors(Molecule data, boolean forceData, Ionizer ionizer) {
        this.ionizer = ionizer;
        molecule = getMolecule(data);
        UNKNOWN = false;
        double[] descriptors = new double[DESCRIPTOR_COUNT];
        setDescriptor(CONSTANT, descriptors);
        List<Integer> contributions = new ArrayList<>();
        for (int i = 0; i < molecule.getAtomCount(); i++) {
            if (molecule.getAtom(i).getAtno() == 1) {
                continue;
            }
            int id = getAtomContributionId(i, contributions);
            if (id >= 0) {
                setDescriptor(id, descriptors);
            }
        }
        if (isZwitterion(molecule)) {
            setDescriptor(ZWITTERION, descriptors);
        }
        if (UNKNOWN && !forceData) {
            return new double[0];
        }
        return descriptors;
    }

    /**
     * The contribution type of each heavy atom of the molecule, -1 for hydrogens.
     */
    public int[] getAtomContributionIds(Molecule data) {
        molecule = getMolecule(data);
        UNKNOWN = false;
        int[] ids = new int[molecule.getAtomCount()];
        List<Integer> contributions = new ArrayList<>();
        for (int i = 0; i < ids.length; i++) {
            ids[i] = molecule.getAtom(i).getAtno() == 1 ? -1 : getAtomContributionId(i, contributions);
        }
        return ids;
    }

    /**
     * Adds one to a descriptor.
     *
     * @return the new value of the descriptor
     */
    protected double setDescriptor(int i, double[] descriptor) {
        return ++descriptor[i];
    }

    /** The molecule the descriptors are calculated for: the input itself here. */
    protected Molecule getMolecule(Molecule molecule) {
        return molecule;
    }

    protected boolean isCharged(int atom) {
        return molecule.getAtom(atom).getCharge() != 0;
    }

    /** A molecule with both cationic and anionic atoms that are not in one nitro or N-oxide group. */
    protected boolean isZwitterion(Molecule mol) {
        boolean plus = false;
        boolean minus = false;
        for (int i = 0; i < mol.getAtomCount(); i++) {
            MolAtom a = mol.getAtom(i);
            if (a.getCharge() == 0 || isYlidePartner(a)) {
                continue;
            }
            plus |= a.getCharge() > 0;
            minus |= a.getCharge() < 0;
        }
        return plus && minus;
    }

    private int getAtomContributionId(int atom, List<Integer> atomContributions) {
        actualAtom = atom;
        int[] id = LogPUtil.getAtomID(molecule, atom);
        int h = id[0];
        fragmentId = id[1];
        MolAtom a = molecule.getAtom(atom);
        switch (a.getAtno()) {
        case 6:
            return getCarbonID(atom, h, atomContributions);
        case 7:
            return getNitrogenID(atom, h, atomContributions);
        case 8:
            if (h == 1) {
                return get1OxigenID(atom, atomContributions);
            } else if (h == 2) {
                return get2OxigenID(atom, atomContributions);
            } else if (h == 3) {
                return get3OxigenID(atom, atomContributions);
            }
            return unknown(atomContributions);
        case 9:
        case 17:
        case 35:
        case 53:
            return add(atomContributions, halogenBase(a.getAtno()) + (bondedToAromatic(a) ? 4 : 0));
        case 16:
            return getSulfurID(a, atomContributions);
        case 15:
            return add(atomContributions, 51);
        default:
            return unknown(atomContributions);
        }
    }

    private int getCarbonID(int atom, int h, List<Integer> atomContributions) {
        MolAtom a = molecule.getAtom(atom);
        if (a.getCharge() != 0) {
            return unknown(atomContributions);
        }
        if (a.hasAromaticBond()) {
            int aromaticBonds = 0;
            boolean hetero = false;
            for (int j = 0; j < a.getBondCount(); j++) {
                if (a.getBond(j).getType() == MolBond.AROMATIC) {
                    aromaticBonds++;
                } else if (isHetero(a.getLigand(j))) {
                    hetero = true;
                }
            }
            if (aromaticBonds >= 3) {
                return add(atomContributions, 14);
            }
            if (hydrogens(a) > 0) {
                return add(atomContributions, 11);
            }
            return add(atomContributions, hetero ? 13 : 12);
        }
        int maxOrder = 1;
        boolean doubleToHetero = false;
        boolean hetero = false;
        for (int j = 0; j < a.getBondCount(); j++) {
            int t = a.getBond(j).getType();
            MolAtom n = a.getLigand(j);
            maxOrder = Math.max(maxOrder, t);
            if (t == MolBond.DOUBLE && isHetero(n)) {
                doubleToHetero = true;
            }
            if (isHetero(n)) {
                hetero = true;
            }
        }
        if (maxOrder == 3 || (h == 2 && maxOrder == 2)) {
            return add(atomContributions, 15);
        }
        if (maxOrder == 2) {
            return add(atomContributions, doubleToHetero ? 10 : 9);
        }
        int hc = hydrogens(a);
        int base = hc >= 3 ? 1 : hc == 2 ? 2 : hc == 1 ? 3 : 4;
        return add(atomContributions, base + (hetero ? 4 : 0));
    }

    private int getNitrogenID(int atom, int h, List<Integer> atomContributions) {
        MolAtom a = molecule.getAtom(atom);
        if (a.getCharge() > 0 && hasAnionicOxygen(a)) {
            return add(atomContributions, 27);
        }
        if (h == 4) {
            return getNPlusR4NitrogenID(atom, atomContributions);
        }
        if (a.hasAromaticBond()) {
            if (a.getCharge() != 0) {
                return unknown(atomContributions);
            }
            return add(atomContributions, h == 2 ? 23 : 24);
        }
        int maxOrder = 1;
        for (int j = 0; j < a.getBondCount(); j++) {
            maxOrder = Math.max(maxOrder, a.getBond(j).getType());
        }
        if (maxOrder == 3) {
            return add(atomContributions, 26);
        }
        if (maxOrder == 2) {
            return a.getCharge() != 0 ? unknown(atomContributions) : add(atomContributions, 25);
        }
        return getSP3NitrogenID(atom, atomContributions);
    }

    /** A nitrogen with four connections: a quaternary or protonated amine. */
    protected int getNPlusR4NitrogenID(int atom, List<Integer> atomContributions) {
        return add(atomContributions, getChargedNPlusR4NitrogenID());
    }

    /** The type of a charged four-connected nitrogen; not known in the neutral model. */
    protected int getChargedNPlusR4NitrogenID() {
        UNKNOWN = true;
        return 28;
    }

    /** An amine or amide nitrogen with single bonds only. */
    protected int getSP3NitrogenID(int atom, List<Integer> atomContributions) {
        MolAtom a = molecule.getAtom(atom);
        if (a.getCharge() != 0) {
            UNKNOWN = true;
        }
        boolean amide = false;
        boolean conjugated = false;
        for (int j = 0; j < a.getBondCount(); j++) {
            MolAtom c = a.getLigand(j);
            if (c.getAtno() == 6 || c.getAtno() == 16 || c.getAtno() == 15) {
                for (int k = 0; k < c.getBondCount(); k++) {
                    MolAtom x = c.getLigand(k);
                    int t = c.getBond(k).getType();
                    if (x != a && t == MolBond.DOUBLE && x.getAtno() == 8) {
                        amide = true;
                    }
                    if (x != a && (t == MolBond.DOUBLE || t == MolBond.TRIPLE || t == MolBond.AROMATIC)) {
                        conjugated = true;
                    }
                }
            }
        }
        if (amide) {
            return add(atomContributions, 22);
        }
        int hc = hydrogens(a);
        int base = hc >= 2 ? 16 : hc == 1 ? 17 : 18;
        return add(atomContributions, base + (conjugated ? 3 : 0));
    }

    /** An oxygen with one connection: carbonyl and other double bonded or anionic oxygens. */
    protected int get1OxigenID(int atom, List<Integer> atomContributions) {
        MolAtom o = molecule.getAtom(atom);
        if (o.getBondCount() == 0) {
            return unknown(atomContributions);
        }
        MolAtom n = o.getLigand(0);
        if (o.getCharge() < 0) {
            if (n.getAtno() == 7 && n.getCharge() > 0) {
                return add(atomContributions, 32);
            }
            if (n.getAtno() == 6 && hasDoubleBondedOxygen(n)) {
                return add(atomContributions, 31);
            }
            return unknown(atomContributions);
        }
        if (o.getCharge() != 0) {
            return unknown(atomContributions);
        }
        if (n.getAtno() == 6) {
            return add(atomContributions, 29);
        }
        return add(atomContributions, 30);
    }

    /** An oxygen with two connections: hydroxyl and ether oxygens. */
    protected int get2OxigenID(int atom, List<Integer> atomContributions) {
        MolAtom o = molecule.getAtom(atom);
        if (o.getCharge() != 0) {
            return unknown(atomContributions);
        }
        boolean acyl = false;
        boolean aryl = false;
        for (int j = 0; j < o.getBondCount(); j++) {
            MolAtom c = o.getLigand(j);
            if (c.getAtno() == 1) {
                continue;
            }
            if (c.hasAromaticBond()) {
                aryl = true;
            }
            if (hasDoubleBondedOxygen(c) || c.getAtno() != 6) {
                acyl = true;
            }
        }
        if (hydrogens(o) > 0) {
            return add(atomContributions, acyl ? 35 : aryl ? 34 : 33);
        }
        return add(atomContributions, acyl ? 38 : aryl ? 37 : 36);
    }

    /** An oxygen with three connections: oxonium; not known in the neutral model. */
    protected int get3OxigenID(int atom, List<Integer> atomContributions) {
        return unknown(atomContributions);
    }

    private int getSulfurID(MolAtom s, List<Integer> atomContributions) {
        if (s.getCharge() != 0) {
            return unknown(atomContributions);
        }
        if (s.hasAromaticBond()) {
            return add(atomContributions, 48);
        }
        for (int j = 0; j < s.getBondCount(); j++) {
            if (s.getBond(j).getType() == MolBond.DOUBLE) {
                return add(atomContributions, s.getLigand(j).getAtno() == 8 ? 49 : 50);
            }
        }
        return add(atomContributions, 47);
    }

    private int unknown(List<Integer> atomContributions) {
        UNKNOWN = true;
        return add(atomContributions, OTHER);
    }

    private static int add(List<Integer> atomContributions, int id) {
        atomContributions.add(id);
        return id;
    }

    private static int halogenBase(int atno) {
        switch (atno) {
        case 9:
            return 39;
        case 17:
            return 40;
        case 35:
            return 41;
        default:
            return 42;
        }
    }

    private static boolean bondedToAromatic(MolAtom a) {
        for (int j = 0; j < a.getBondCount(); j++) {
            if (a.getLigand(j).hasAromaticBond()) {
                return true;
            }
        }
        return false;
    }

    private static boolean isHetero(MolAtom a) {
        return a.getAtno() != 6 && a.getAtno() != 1;
    }

    private static boolean hasDoubleBondedOxygen(MolAtom c) {
        for (int k = 0; k < c.getBondCount(); k++) {
            if (c.getBond(k).getType() == MolBond.DOUBLE && c.getLigand(k).getAtno() == 8) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasAnionicOxygen(MolAtom n) {
        for (int k = 0; k < n.getBondCount(); k++) {
            if (n.getLigand(k).getAtno() == 8 && n.getLigand(k).getCharge() < 0) {
                return true;
            }
        }
        return false;
    }

    private static boolean isYlidePartner(MolAtom a) {
        if (a.getAtno() == 7 && a.getCharge() > 0) {
            return hasAnionicOxygen(a);
        }
        if (a.getAtno() == 8 && a.getCharge() < 0 && a.getBondCount() == 1) {
            MolAtom n = a.getLigand(0);
            return n.getAtno() == 7 && n.getCharge() > 0;
        }
        return false;
    }

    private static int hydrogens(MolAtom a) {
        return a.getImplicitHcount() + a.getExplicitHcount();
    }
}
