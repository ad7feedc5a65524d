package beldetia.struc;

import beldetia.core.util.ResidueInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A biological macromolecule as read from a PDB entry: header data, chains of residues, hetero
 * groups and water, atoms and connections. A reader feeds it record by record and then calls
 * {@link #end}, which bonds the atoms; {@link #toMolecule} writes the result into a
 * {@link Molecule}.
 * <p>
 * Only the first model and the first alternate location of each atom are kept. Atoms are bonded
 * by the CONECT records and, within a residue and between neighbouring residues of a chain, by
 * distance (covalent radii plus 0.45 Å). The header data become the molecule properties
 * {@code pdb.classfication}, {@code pdb.idcode}, {@code pdb.title}, {@code pdb.compnd},
 * {@code pdb.source}, {@code pdb.keywds}, {@code pdb.expdta} and {@code pdb.author}.
 */
public class MacroMolecule {

    /**
     * Thrown when the records contradict each other.
     */
    public static class BadMoleculeException extends Exception {
        private static final long serialVersionUID = 1L;

        public BadMoleculeException(String message) {
            super(message);
        }
    }

    /**
     * Is told about every atom record before it is added.
     */
    public interface AtomAdditionObserver {
        void intercept(int serial, String name, char altLoc, String resName, String chainId, int resSeqNo,
                char iCode, float x, float y, float z, String element, int charge, boolean hetero, float bFactor);
    }

    /** One atom record. */
    private static final class PAtom {
        String name;
        String resName;
        String chainId;
        int resSeqNo;
        char iCode;
        double x;
        double y;
        double z;
        int atno;
        int charge;
        boolean hetero;
        boolean water;
    }

    private static final Map<String, String[][]> DOUBLE_BONDS = new HashMap<>();

    static {
        String[][] aromatic6 = {{"CG", "CD1"}, {"CE1", "CZ"}, {"CE2", "CD2"}};
        DOUBLE_BONDS.put("PHE", aromatic6);
        DOUBLE_BONDS.put("TYR", aromatic6);
        DOUBLE_BONDS.put("TRP", new String[][] {{"CG", "CD1"}, {"CD2", "CE2"}, {"CE3", "CZ3"}, {"CZ2", "CH2"}});
        DOUBLE_BONDS.put("HIS", new String[][] {{"CG", "CD2"}, {"ND1", "CE1"}});
        DOUBLE_BONDS.put("ASP", new String[][] {{"CG", "OD1"}});
        DOUBLE_BONDS.put("ASN", new String[][] {{"CG", "OD1"}});
        DOUBLE_BONDS.put("GLU", new String[][] {{"CD", "OE1"}});
        DOUBLE_BONDS.put("GLN", new String[][] {{"CD", "OE1"}});
        DOUBLE_BONDS.put("ARG", new String[][] {{"CZ", "NH2"}});
    }

    private final Map<String, String> info = new LinkedHashMap<>();
    private final List<String> chainIds = new ArrayList<>();
    private final List<PAtom> atoms = new ArrayList<>();
    private final Map<Integer, Integer> serialToIndex = new HashMap<>();
    private final Set<Long> bondPairs = new HashSet<>();
    private final List<int[]> bonds = new ArrayList<>();
    private final Map<Long, Integer> bondTypes = new HashMap<>();
    private final Map<Long, Integer> conectCounts = new HashMap<>();
    private AtomAdditionObserver observer;
    private int currentModel;
    private int modelsSeen;
    private int residueStart;
    private String lastResidueKey = "";

    /**
     * Creates an empty macromolecule sized by the first reading pass.
     *
     * @param modelCount number of models
     * @param chains chain id to chain number
     * @param residueCountPerChain residues per chain
     * @param atomCountPerChain atoms per chain
     * @param heteroGroups hetero group name to number
     * @param atomCountPerHeteroGroup atoms per hetero group
     */
    public MacroMolecule(int modelCount, Map<?, ?> chains, int[] residueCountPerChain, int[] atomCountPerChain,
            Map<?, ?> heteroGroups, int[] atomCountPerHeteroGroup) {
        int expected = 0;
        if (atomCountPerChain != null) {
            for (int n : atomCountPerChain) {
                expected += n;
            }
        }
        if (atomCountPerHeteroGroup != null) {
            for (int n : atomCountPerHeteroGroup) {
                expected += n;
            }
        }
        ((ArrayList<PAtom>) atoms).ensureCapacity(expected);
        if (chains != null) {
            String[] ids = new String[chains.size()];
            for (Map.Entry<?, ?> e : chains.entrySet()) {
                int i = (Integer) e.getValue();
                if (i >= 0 && i < ids.length) {
                    ids[i] = (String) e.getKey();
                }
            }
            for (String id : ids) {
                if (id != null) {
                    chainIds.add(id);
                }
            }
        }
    }

    public void setAtomAdditionObserver(AtomAdditionObserver o) {
        observer = o;
    }

    // ---------------------------------------------------------------- header

    private void appendInfo(String key, String value) {
        if (value == null || value.isEmpty()) {
            return;
        }
        String old = info.get(key);
        info.put(key, old == null ? value : old + "\n" + value);
    }

    public void addHeader(String classification, String depDate, String idCode) {
        if (classification != null) {
            info.put("pdb.classfication", classification);
        }
        if (idCode != null) {
            info.put("pdb.idcode", idCode);
        }
    }

    public void addTitle(String s) {
        appendInfo("pdb.title", s);
    }

    public void addSource(String s) {
        appendInfo("pdb.source", s);
    }

    public void addKeywords(String s) {
        appendInfo("pdb.keywds", s);
    }

    public void addExpData(String s) {
        appendInfo("pdb.expdta", s);
    }

    public void addAuthor(String s) {
        appendInfo("pdb.author", s);
    }

    public void addMolId(int id) {
        appendInfo("pdb.compnd", "MOL_ID: " + id);
    }

    public void addCompound(String name) {
        appendInfo("pdb.compnd", "MOLECULE: " + name);
        if (!info.containsKey("name")) {
            info.put("name", name);
        }
    }

    public void addMolName(String name) {
        appendInfo("pdb.compnd", name);
    }

    public void addChain(String chainId) throws BadMoleculeException {
        if (!chainIds.contains(chainId)) {
            chainIds.add(chainId);
        }
    }

    /**
     * Starts the sequence of a chain; returns whether the residue names of the record are to be
     * added.
     */
    public boolean addSeqres(String chainId, int numRes, String resName) throws BadMoleculeException {
        if (!chainIds.contains(chainId)) {
            throw new BadMoleculeException("SEQRES of unknown chain " + chainId);
        }
        return numRes > 0;
    }

    /**
     * Adds a residue of the sequence. The sequence follows from the atom records, so it is not
     * stored separately.
     */
    public void addSeqres(int resTypeId) {
    }

    // Hetero group records, hetero names and secondary structure (helices, sheets, turns) are
    // not carried into the molecule; the hetero atoms come with their atom records.

    public void addHet(String hetId, String chainId, int seqNum, char iCode, int numHetAtoms) {
    }

    public void addHetNam(String hetId, String name) {
    }

    public void addHelix(int serNum, String helixId, String chainId, int initSeqNum, char initICode,
            int endSeqNum, char endICode, int helixClass, int length) {
    }

    public void addSheet(int serNum, String sheetId, String chainId, int initSeqNum, char initICode,
            int endSeqNum, char endICode, int sense, int numStrands) {
    }

    public void addTurn(int seq, String turnId, String chainId, int initSeqNum, char initICode, int endSeqNum,
            char endICode) {
    }

    // ---------------------------------------------------------------- models and atoms

    public void beginModel(int serial) throws BadMoleculeException {
        if (currentModel != 0) {
            throw new BadMoleculeException("MODEL " + serial + " inside model " + currentModel);
        }
        currentModel = serial;
        modelsSeen++;
    }

    public void endModel() throws BadMoleculeException {
        if (currentModel == 0) {
            throw new BadMoleculeException("ENDMDL without MODEL");
        }
        currentModel = 0;
    }

    private boolean inFirstModel() {
        return modelsSeen <= 1;
    }

    /**
     * Adds an atom record of the first model; other models and alternate locations other than
     * the first are skipped.
     */
    public void addAtom(int serial, String name, char altLoc, String resName, String chainId, int resSeqNo,
            char iCode, float x, float y, float z, String element, int charge, boolean hetero, float bFactor)
            throws BadMoleculeException {
        if (observer != null) {
            observer.intercept(serial, name, altLoc, resName, chainId, resSeqNo, iCode, x, y, z, element, charge,
                    hetero, bFactor);
        }
        if (!inFirstModel() || (altLoc != ' ' && altLoc != 'A' && altLoc != '1')) {
            return;
        }
        int atno = PeriodicSystem.getAtomicNumber(element);
        if (atno <= 0 && element != null && element.length() > 1) {
            atno = PeriodicSystem.getAtomicNumber(element.charAt(0) + element.substring(1).toLowerCase());
        }
        if (atno <= 0) {
            throw new BadMoleculeException("Unknown element " + element + " of atom " + serial);
        }
        PAtom a = new PAtom();
        a.name = name;
        a.resName = resName;
        a.chainId = chainId;
        a.resSeqNo = resSeqNo;
        a.iCode = iCode;
        a.x = x;
        a.y = y;
        a.z = z;
        a.atno = atno;
        a.charge = charge;
        a.hetero = hetero;
        String key = chainId + '|' + resSeqNo + '|' + iCode + '|' + resName;
        if (!key.equals(lastResidueKey)) {
            lastResidueKey = key;
            residueStart = atoms.size();
        }
        serialToIndex.put(serial, atoms.size());
        atoms.add(a);
    }

    /**
     * Announces the water molecules counted in the first reading pass; their atoms come with the
     * atom records.
     */
    public void addWater(String resName, int oxygenCount, int hydrogenCount) {
    }

    /**
     * Returns the residue atom id of the heavy atom of the current residue nearest to a point
     * (used to name hydrogens), or -1.
     */
    public int findParentAtom(float x, float y, float z) {
        double best = Double.MAX_VALUE;
        PAtom nearest = null;
        for (int i = residueStart; i < atoms.size(); i++) {
            PAtom a = atoms.get(i);
            if (a.atno == 1) {
                continue;
            }
            double d = (a.x - x) * (a.x - x) + (a.y - y) * (a.y - y) + (a.z - z) * (a.z - z);
            if (d < best) {
                best = d;
                nearest = a;
            }
        }
        if (nearest == null) {
            return -1;
        }
        int id = ResidueInfo.getAtomId(MolAtom.residueTypeOf(nearest.resName), nearest.name);
        return id > 0 ? id : atoms.indexOf(nearest) - residueStart;
    }

    /**
     * Marks the end of a chain.
     */
    public void addTer() {
        lastResidueKey = "";
    }

    /**
     * Adds the bonds of a CONECT record: from the first serial to each of the others (blank
     * fields are -1). A repeated connection raises the bond order, as PDB writes double bonds.
     */
    public void addBond(int[] serials) throws BadMoleculeException {
        Integer i0 = serialToIndex.get(serials[0]);
        if (i0 == null) {
            throw new BadMoleculeException("CONECT of unknown atom " + serials[0]);
        }
        for (int k = 1; k < serials.length; k++) {
            if (serials[k] <= 0) {
                continue;
            }
            Integer i1 = serialToIndex.get(serials[k]);
            if (i1 == null || i1.intValue() == i0.intValue()) {
                continue;
            }
            addBondOnce(i0, i1, true);
        }
    }

    private static long key(int i, int j) {
        return i < j ? ((long) i << 32) | j : ((long) j << 32) | i;
    }

    private void addBondOnce(int i, int j, boolean fromConect) {
        long k = key(i, j);
        if (bondPairs.add(k)) {
            bonds.add(new int[] {Math.min(i, j), Math.max(i, j)});
        }
        if (fromConect) {
            conectCounts.merge(k, 1, Integer::sum);
        }
    }

    private static double covalentRadius(int atno) {
        switch (atno) {
            case 1:
                return 0.31;
            case 6:
                return 0.76;
            case 7:
                return 0.71;
            case 8:
                return 0.66;
            case 9:
                return 0.57;
            case 15:
                return 1.07;
            case 16:
                return 1.05;
            case 17:
                return 1.02;
            case 34:
                return 1.20;
            case 35:
                return 1.20;
            case 53:
                return 1.39;
            default:
                return 1.5;
        }
    }

    private static boolean isWaterName(String resName) {
        return "HOH".equals(resName) || "WAT".equals(resName) || "H2O".equals(resName) || "DOD".equals(resName);
    }

    /**
     * Finishes reading: bonds the atoms by distance within residues and between neighbouring
     * residues of a chain, and with {@code fixBondTypes} sets the double bonds of the peptide
     * backbone and of the standard side chains.
     *
     * @param hydrogenizeMode the reader's hydrogen mode (16: hydrogens were left out)
     * @param fixBondTypes whether bond orders are set from the residues
     */
    public void end(int hydrogenizeMode, boolean fixBondTypes) {
        Map<Long, List<Integer>> grid = new HashMap<>();
        double cell = 2.5;
        for (int i = 0; i < atoms.size(); i++) {
            PAtom a = atoms.get(i);
            a.water = isWaterName(a.resName);
            grid.computeIfAbsent(cellKey(a.x, a.y, a.z, cell), k -> new ArrayList<>()).add(i);
        }
        for (int i = 0; i < atoms.size(); i++) {
            PAtom a = atoms.get(i);
            int cx = (int) Math.floor(a.x / cell);
            int cy = (int) Math.floor(a.y / cell);
            int cz = (int) Math.floor(a.z / cell);
            for (int dx = -1; dx <= 1; dx++) {
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        List<Integer> l = grid.get(cellKey(cx + dx, cy + dy, cz + dz));
                        if (l == null) {
                            continue;
                        }
                        for (int j : l) {
                            if (j > i && mayBond(a, atoms.get(j))) {
                                addBondOnce(i, j, false);
                            }
                        }
                    }
                }
            }
        }
        if (fixBondTypes) {
            setResidueBondTypes();
        }
    }

    private boolean mayBond(PAtom a, PAtom b) {
        if (a.atno == 1 && b.atno == 1) {
            return false;
        }
        boolean sameResidue = a.chainId.equals(b.chainId) && a.resSeqNo == b.resSeqNo && a.iCode == b.iCode
                && a.resName.equals(b.resName);
        boolean neighbours = !a.hetero && !b.hetero && a.chainId.equals(b.chainId)
                && Math.abs(a.resSeqNo - b.resSeqNo) <= 1;
        if (!sameResidue && !neighbours) {
            return false;
        }
        if (a.water != b.water) {
            return false;
        }
        double d2 = (a.x - b.x) * (a.x - b.x) + (a.y - b.y) * (a.y - b.y) + (a.z - b.z) * (a.z - b.z);
        double max = covalentRadius(a.atno) + covalentRadius(b.atno) + 0.45;
        return d2 > 0.16 && d2 < max * max;
    }

    private static long cellKey(double x, double y, double z, double cell) {
        return cellKey((int) Math.floor(x / cell), (int) Math.floor(y / cell), (int) Math.floor(z / cell));
    }

    private static long cellKey(int x, int y, int z) {
        return ((long) (x & 0x1FFFFF) << 42) | ((long) (y & 0x1FFFFF) << 21) | (z & 0x1FFFFF);
    }

    private void setResidueBondTypes() {
        for (int[] b : bonds) {
            PAtom a1 = atoms.get(b[0]);
            PAtom a2 = atoms.get(b[1]);
            if (!a1.resName.equals(a2.resName) || a1.resSeqNo != a2.resSeqNo || !a1.chainId.equals(a2.chainId)
                    || MolAtom.residueTypeOf(a1.resName) <= 0) {
                continue;
            }
            if (isPair(a1, a2, "C", "O")) {
                bondTypes.put(key(b[0], b[1]), 2);
                continue;
            }
            String[][] doubles = DOUBLE_BONDS.get(a1.resName.toUpperCase());
            if (doubles != null) {
                for (String[] p : doubles) {
                    if (isPair(a1, a2, p[0], p[1])) {
                        bondTypes.put(key(b[0], b[1]), 2);
                    }
                }
            }
        }
    }

    private static boolean isPair(PAtom a1, PAtom a2, String n1, String n2) {
        return (a1.name.equals(n1) && a2.name.equals(n2)) || (a1.name.equals(n2) && a2.name.equals(n1));
    }

    // ---------------------------------------------------------------- result

    /**
     * Writes the atoms, bonds and header data into the molecule, whose previous contents are
     * kept. Atoms of standard residues get their residue type, sequence number and residue atom
     * id; the atoms of each other residue (hetero groups, water) form a generic S-group whose
     * subscript is the residue name.
     *
     * @param mol the molecule
     */
    public void toMolecule(Molecule mol) {
        MolAtom[] created = new MolAtom[atoms.size()];
        Map<String, Sgroup> groups = new HashMap<>();
        for (int i = 0; i < atoms.size(); i++) {
            PAtom p = atoms.get(i);
            MolAtom a = new MolAtom(p.atno, p.x, p.y, p.z);
            a.setCharge(p.charge);
            int resType = p.hetero ? 0 : MolAtom.residueTypeOf(p.resName);
            if (resType > 0) {
                a.setResidueType(resType);
                a.setResidueSeq(p.resSeqNo);
                int id = ResidueInfo.getAtomId(resType, p.name);
                if (id >= 0) {
                    a.setResidueAtomId(id);
                }
            }
            mol.add(a);
            created[i] = a;
            if (resType <= 0) {
                Sgroup sg = groups.computeIfAbsent(p.chainId + '|' + p.resSeqNo + '|' + p.iCode + '|' + p.resName,
                        k -> SgroupFactory.createSgroup(mol, SgroupType.GENERIC));
                sg.setSubscript(p.resName);
                mol.setSgroupParent(a, sg, true);
            }
        }
        for (int[] b : bonds) {
            long k = key(b[0], b[1]);
            // CONECT lists a bond from both ends, and a double bond twice from each
            int type = Math.max(bondTypes.getOrDefault(k, 1), (conectCounts.getOrDefault(k, 0) + 1) / 2);
            mol.add(new MolBond(created[b[0]], created[b[1]], Math.min(type, 3)));
        }
        mol.setDim(3);
        String name = info.get("name");
        if (name != null && (mol.getName() == null || mol.getName().isEmpty())) {
            mol.setName(name);
        }
        for (Map.Entry<String, String> e : info.entrySet()) {
            if (!e.getKey().equals("name")) {
                mol.setProperty(e.getKey(), e.getValue());
            }
        }
    }
}
