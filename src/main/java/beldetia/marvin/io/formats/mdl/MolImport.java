package beldetia.marvin.io.formats.mdl;

import beldetia.formats.MolFormatException;
import beldetia.formats.MolInputStream;
import beldetia.marvin.io.MolImportModule;
import beldetia.struc.AtomProperty;
import beldetia.struc.MDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.PeriodicSystem;
import beldetia.struc.RgMolecule;
import beldetia.struc.RxnMolecule;
import beldetia.struc.Sgroup;
import beldetia.struc.SgroupFactory;
import beldetia.struc.SgroupType;
import beldetia.struc.StereoConstants;
import beldetia.struc.sgroup.DataSgroup;
import beldetia.struc.sgroup.MulticenterSgroup;
import beldetia.struc.sgroup.MultipleSgroup;
import beldetia.struc.sgroup.SuperatomSgroup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the MDL formats: molfiles (V2000 and V3000), SDfile and RDfile records, Rxnfiles
 * (V2000 and V3000) into {@link RxnMolecule}s and Rgfiles (and V3000 molfiles with R-group
 * blocks) into {@link RgMolecule}s. The kind of structure is told by its first line, so one
 * module serves all the MDL formats; the data fields of SDfile and RDfile records are read by
 * {@link MolRecordReader}.
 */
public class MolImport extends MolImportModule {

    /** V2000 charge codes of the atom block, by code: 4 is a doublet radical. */
    private static final int[] CHARGE_CODES = {0, 3, 2, 1, 0, -1, -2, -3};

    private static final String V30 = "M  V30 ";

    private List<String> lines;
    private int pos;

    @Override
    public void initMolImport(MolInputStream mis) throws IOException {
        super.initMolImport(mis);
        lines = null;
    }

    /**
     * Reads a whole document, so that reactions and R-group structures become the main
     * molecule of the document.
     */
    @Override
    public boolean isDocumentImporter() {
        return true;
    }

    @Override
    public MDocument readDocument(MDocument doc) throws IOException {
        Molecule m = readStructure(null);
        if (m == null) {
            return null;
        }
        doc.setMainMoleculeGraph(m);
        return doc;
    }

    @Override
    public boolean readMol(Molecule m) throws IOException {
        return readStructure(m) != null;
    }

    /**
     * Reads the next structure into the given molecule, or into a new one of the kind the text
     * holds when it is null or of another kind.
     *
     * @return the molecule read into, or null at the end of the input
     */
    private Molecule readStructure(Molecule into) throws IOException {
        if (lines == null) {
            lines = new ArrayList<>();
            pos = 0;
            String l;
            while ((l = getMolInputStream().readLine()) != null) {
                lines.add(l);
            }
        }
        while (pos < lines.size() && (lines.get(pos).startsWith("$$$$")
                || lines.get(pos).startsWith("$RDFILE") || lines.get(pos).startsWith("$DATM")
                || lines.get(pos).startsWith("$MFMT") || lines.get(pos).startsWith("$RFMT"))) {
            pos++;
        }
        int next = pos;
        while (next < lines.size() && lines.get(next).isBlank()) {
            next++;
        }
        if (next >= lines.size()) {
            pos = next;
            return null;
        }
        if (lines.get(next).startsWith("$")) {
            // an Rxnfile or Rgfile; a molfile starts with its name line, which may be blank
            pos = next;
        }
        String first = lines.get(pos);
        Molecule m;
        try {
            if (first.startsWith("$RXN")) {
                RxnMolecule r = into instanceof RxnMolecule rx ? rx : new RxnMolecule();
                readRxn(r);
                m = r;
            } else if (first.startsWith("$MDL")) {
                RgMolecule rg = into instanceof RgMolecule g ? g : new RgMolecule();
                readRgfile(rg);
                m = rg;
            } else {
                Molecule mol = into != null && !(into instanceof RxnMolecule) ? into : new Molecule();
                m = readMolfile(mol);
            }
        } catch (RuntimeException e) {
            throw new MolFormatException("Error in MDL file at line " + (pos + 1) + ": " + e, e);
        }
        skipToRecordEnd();
        String fmt = getMolInputStream().getFormat();
        m.setInputFormat(fmt != null ? fmt : "mol");
        if (into != null && into != m) {
            // a reaction or R-group file read into a plain molecule: its parts are fused
            into.clearForImport(m.getInputFormat());
            into.setName(m.getName());
            for (Molecule part : parts(m)) {
                into.fuse(part.clone());
            }
            return into;
        }
        return m;
    }

    private static List<Molecule> parts(Molecule m) {
        List<Molecule> l = new ArrayList<>();
        if (m instanceof RxnMolecule r) {
            l.addAll(r.getAllFragments());
        } else if (m instanceof RgMolecule rg) {
            l.add(rg.getRoot());
        } else {
            l.add(m);
        }
        return l;
    }

    /**
     * Skips what is left of an SDfile or RDfile record: its data fields, read by the record
     * reader.
     */
    private void skipToRecordEnd() {
        while (pos < lines.size() && !lines.get(pos).startsWith("$$$$")
                && !lines.get(pos).startsWith("$MFMT") && !lines.get(pos).startsWith("$RFMT")) {
            pos++;
        }
    }

    private String line() throws MolFormatException {
        if (pos >= lines.size()) {
            throw new MolFormatException("Unexpected end of MDL file");
        }
        return lines.get(pos++);
    }

    // Molfile ---------------------------------------------------------------------------------

    /**
     * Reads a molfile: the header, then the connection table; an RgMolecule when a V3000
     * molfile holds R-group blocks.
     */
    private Molecule readMolfile(Molecule mol) throws MolFormatException {
        mol.clearForImport("mol");
        String name = line();
        String program = line();
        String comment = line();
        mol.setName(name.strip());
        mol.setComment(comment.strip());
        Map<Integer, int[]> logic = new HashMap<>();
        boolean v3 = lines.get(pos).contains("V3000");
        readCtab(mol, program, logic);
        if (v3) {
            RgMolecule rg = null;
            while (pos < lines.size() && lines.get(pos).startsWith(V30 + "BEGIN RGROUP")) {
                if (rg == null) {
                    rg = new RgMolecule(mol);
                    rg.setName(mol.getName());
                }
                readV3000Rgroup(rg, logic);
            }
            if (pos < lines.size() && lines.get(pos).startsWith("M  END")) {
                pos++;
            }
            if (rg != null) {
                applyLogic(rg, logic);
                return rg;
            }
        }
        return mol;
    }

    /**
     * Reads a connection table, V2000 or V3000, from its counts line on.
     *
     * @param program the program line of the header, telling the dimension; or null
     * @param logic   R-group logic found, by R-group id: if-then id, rest H, and the range index
     *                into {@link #ranges}
     */
    private void readCtab(Molecule mol, String program, Map<Integer, int[]> logic)
            throws MolFormatException {
        String counts = line();
        if (counts.contains("V3000")) {
            while (!lines.get(pos).startsWith(V30 + "BEGIN CTAB")) {
                pos++;
            }
            pos++;
            readV3000Ctab(mol, program, logic);
        } else {
            readV2000Ctab(mol, counts, program, logic);
        }
    }

    private final List<String> ranges = new ArrayList<>();
    /** The ATTCHORD lists of the R atoms of the V3000 connection table being read. */
    private final Map<MolAtom, List<Integer>> attachOrders = new LinkedHashMap<>();
    /** The LINKNODE lines of the V3000 connection table being read. */
    private final List<List<String>> linkNodes = new ArrayList<>();

    /**
     * Makes the atom a link node repeated min to max times between the two outer atoms.
     */
    private static void setLinkNode(MolAtom node, int min, int max, MolAtom outer0, MolAtom outer1) {
        node.setMaxRepetitions(max);
        node.setMinRepetitions(min);
        node.setLinkNodeOuterAtom(0, node.indexOf(node.getBondTo(outer0)));
        node.setLinkNodeOuterAtom(1, node.indexOf(node.getBondTo(outer1)));
    }

    private static int num(String s, int from, int to) {
        if (s.length() <= from) {
            return 0;
        }
        String t = s.substring(from, Math.min(to, s.length())).strip();
        return t.isEmpty() ? 0 : Integer.parseInt(t);
    }

    private static double dbl(String s, int from, int to) {
        if (s.length() <= from) {
            return 0;
        }
        String t = s.substring(from, Math.min(to, s.length())).strip();
        return t.isEmpty() ? 0 : Double.parseDouble(t);
    }

    private static String str(String s, int from, int to) {
        return s.length() <= from ? "" : s.substring(from, Math.min(to, s.length())).strip();
    }

    private void readV2000Ctab(Molecule mol, String counts, String program,
                               Map<Integer, int[]> logic) throws MolFormatException {
        int na = num(counts, 0, 3);
        int nb = num(counts, 3, 6);
        int nl = num(counts, 6, 9);
        mol.setAbsStereo(num(counts, 12, 15) == 1);
        List<MolAtom> atoms = new ArrayList<>(na);
        for (int i = 0; i < na; i++) {
            String l = line();
            MolAtom a = newAtom(str(l, 31, 34));
            a.setXYZ(dbl(l, 0, 10), dbl(l, 10, 20), dbl(l, 20, 30));
            int dd = num(l, 34, 36);
            if (dd != 0 && a.getAtno() > 0 && a.getAtno() <= PeriodicSystem.getElementCount()) {
                a.setMassno((int) Math.round(PeriodicSystem.getMass(a.getAtno())) + dd);
            }
            int ccc = num(l, 36, 39);
            if (ccc == 4) {
                a.setRadicalValue(AtomProperty.Radical.MONOVALENT);
            } else if (ccc > 0 && ccc < CHARGE_CODES.length) {
                a.setCharge(CHARGE_CODES[ccc]);
            }
            int hhh = num(l, 42, 45);
            if (hhh > 0) {
                a.setQProp("H", hhh - 1);
            }
            int vvv = num(l, 48, 51);
            if (vvv > 0) {
                a.setValenceProp(vvv == 15 ? 0 : vvv);
            }
            a.setAtomMap(num(l, 60, 63));
            mol.add(a);
            atoms.add(a);
        }
        for (int i = 0; i < nb; i++) {
            String l = line();
            MolAtom a1 = atoms.get(num(l, 0, 3) - 1);
            MolAtom a2 = atoms.get(num(l, 3, 6) - 1);
            mol.add(new MolBond(a1, a2, bondFlags(num(l, 6, 9), num(l, 9, 12), true)
                    | topology(num(l, 15, 18), num(l, 18, 21))));
        }
        for (int i = 0; i < nl; i++) {
            // old-style atom list: aaa kSSSSn 111 222 ...
            String l = line();
            MolAtom a = atoms.get(num(l, 0, 3) - 1);
            int n = num(l, 9, 10);
            int[] list = new int[n];
            for (int k = 0; k < n; k++) {
                list[k] = num(l, 11 + 4 * k, 14 + 4 * k);
            }
            a.setAtno(l.length() > 4 && l.charAt(4) == 'T' ? 129 : 128);
            a.setList(list);
        }
        Map<Integer, SgData> sgroups = new LinkedHashMap<>();
        boolean chargesReset = false;
        while (pos < lines.size()) {
            String l = line();
            if (l.startsWith("M  END")) {
                break;
            }
            String[] t = l.strip().split("\\s+");
            String key = l.length() >= 6 ? l.substring(0, 6) : l;
            switch (key) {
                case "M  CHG", "M  RAD" -> {
                    if (!chargesReset) {
                        // these lines supersede the charges and radicals of the atom block
                        chargesReset = true;
                        for (MolAtom a : atoms) {
                            a.setCharge(0);
                            a.setRadicalValue(AtomProperty.Radical.NO_RADICAL);
                        }
                    }
                    for (int k = 3; k + 1 < t.length; k += 2) {
                        MolAtom a = atoms.get(Integer.parseInt(t[k]) - 1);
                        int v = Integer.parseInt(t[k + 1]);
                        if (key.equals("M  CHG")) {
                            a.setCharge(v);
                        } else {
                            a.setRadicalValue(radical(v));
                        }
                    }
                }
                case "M  ISO", "M  RGP", "M  APO", "M  SUB", "M  UNS", "M  RBC" -> {
                    for (int k = 3; k + 1 < t.length; k += 2) {
                        MolAtom a = atoms.get(Integer.parseInt(t[k]) - 1);
                        int v = Integer.parseInt(t[k + 1]);
                        switch (key) {
                            case "M  ISO" -> a.setMassno(v);
                            case "M  RGP" -> {
                                a.setAtno(134);
                                a.setRgroup(v);
                            }
                            case "M  APO" -> a.setAttach(v);
                            case "M  SUB" -> a.setQProp("s", v == -1 ? 0 : v);
                            case "M  UNS" -> a.setQProp("u", v);
                            default -> a.setQProp("rb", v == -1 ? 0 : v);
                        }
                    }
                }
                case "M  ALS" -> {
                    MolAtom a = atoms.get(num(l, 7, 10) - 1);
                    int n = num(l, 10, 13);
                    int[] list = new int[n];
                    for (int k = 0; k < n; k++) {
                        list[k] = MolAtom.numOf(str(l, 16 + 4 * k, 20 + 4 * k));
                    }
                    a.setAtno(l.length() > 14 && l.charAt(14) == 'T' ? 129 : 128);
                    a.setList(list);
                }
                case "M  STY" -> {
                    for (int k = 3; k + 1 < t.length; k += 2) {
                        SgData d = new SgData();
                        d.type = t[k + 1];
                        sgroups.put(Integer.parseInt(t[k]), d);
                    }
                }
                case "M  SST", "M  SCN" -> {
                    for (int k = 3; k + 1 < t.length; k += 2) {
                        SgData d = sgroups.get(Integer.parseInt(t[k]));
                        if (key.equals("M  SST")) {
                            d.subtype = t[k + 1];
                        } else {
                            d.connect = t[k + 1];
                        }
                    }
                }
                case "M  SPL" -> {
                    for (int k = 3; k + 1 < t.length; k += 2) {
                        sgroups.get(Integer.parseInt(t[k])).parent = Integer.parseInt(t[k + 1]);
                    }
                }
                case "M  SAL", "M  SPA" -> {
                    SgData d = sgroups.get(Integer.parseInt(t[2]));
                    for (int k = 4; k < t.length; k++) {
                        (key.equals("M  SAL") ? d.atoms : d.patoms).add(Integer.parseInt(t[k]));
                    }
                }
                case "M  SAP" -> {
                    // M  SAP sssnn8 aaa lll idd ...: atom, atom outside (or 0), attachment id
                    for (int k = 4; k + 2 < t.length; k += 3) {
                        sap(sgroups.get(Integer.parseInt(t[2])), Integer.parseInt(t[k]), Integer.parseInt(t[k + 1]), t[k + 2]);
                    }
                }
                case "M  SMT" -> sgroups.get(Integer.parseInt(t[2])).label = str(l, 11, l.length());
                case "M  SDT" -> {
                    SgData d = sgroups.get(Integer.parseInt(t[2]));
                    d.fieldName = str(l, 11, 41);
                    d.fieldType = str(l, 41, 43);
                    d.units = str(l, 43, 63);
                    d.queryOp = str(l, 65, 80);
                }
                case "M  SCD", "M  SED" -> {
                    SgData d = sgroups.get(Integer.parseInt(t[2]));
                    d.data.append(l.length() > 11 ? l.substring(11) : "");
                    if (key.equals("M  SCD")) {
                        // continuation lines hold 69 characters each
                        while (d.data.length() % 69 != 0) {
                            d.data.append(' ');
                        }
                    }
                }
                case "M  LIN" -> {
                    // M  LIN  n aaa vvv bb1 bb2 ...: link node aaa repeated 1 to vvv times between
                    // its neighbours bb1 and bb2
                    for (int k = 3; k + 3 < t.length; k += 4) {
                        MolAtom node = atoms.get(Integer.parseInt(t[k]) - 1);
                        setLinkNode(node, 1, Integer.parseInt(t[k + 1]), atoms.get(Integer.parseInt(t[k + 2]) - 1),
                                atoms.get(Integer.parseInt(t[k + 3]) - 1));
                    }
                }
                case "M  AAL" -> {
                    // M  AAL aaa  2 bbb vvv bbb vvv: the ligand order of R atom aaa
                    MolAtom r = atoms.get(Integer.parseInt(t[2]) - 1);
                    for (int k = 4; k + 1 < t.length; k += 2) {
                        r.setLigandOrder(Integer.parseInt(t[k + 1]), atoms.get(Integer.parseInt(t[k]) - 1));
                    }
                }
                case "M  LOG" -> {
                    // M  LOG  1 rrr iii hhh ooo...
                    int rg = num(l, 10, 13);
                    ranges.add(str(l, 22, l.length()));
                    logic.put(rg, new int[] {num(l, 14, 17), num(l, 18, 21), ranges.size() - 1});
                }
                default -> {
                    if (l.startsWith("A  ")) {
                        MolAtom a = atoms.get(num(l, 3, 6) - 1);
                        a.setAliasstr(line().strip());
                        if (a.getAtno() == 133) {
                            // a pseudo atom whose label is longer than a symbol
                            a.setAtno(136);
                        }
                    } else if (l.startsWith("V  ")) {
                        atoms.get(num(l, 3, 6) - 1).setExtraLabel(str(l, 7, l.length()));
                    } else if (l.startsWith("G  ")) {
                        pos++;
                    } else if (l.startsWith("S  SKP")) {
                        pos += num(l, 6, 9);
                    }
                }
            }
        }
        for (SgData d : sgroups.values()) {
            if (d.type.equals("MUL") && d.label != null) {
                d.mult = Integer.parseInt(d.label.strip());
            }
        }
        buildSgroups(mol, atoms, new ArrayList<>(sgroups.values()), new ArrayList<>(sgroups.keySet()));
        setDim(mol, program);
    }

    private static MolAtom newAtom(String sym) {
        if (sym.startsWith("R#")) {
            return new MolAtom(134);
        }
        if (sym.equals("D") || sym.equals("T")) {
            MolAtom h = new MolAtom(1);
            h.setMassno(sym.equals("D") ? 2 : 3);
            return h;
        }
        int z = MolAtom.numOf(sym);
        if (z == 0 && !sym.isEmpty()) {
            MolAtom a = new MolAtom(136);
            a.setAliasstr(sym);
            return a;
        }
        return new MolAtom(z);
    }

    private static AtomProperty.Radical radical(int v) {
        return switch (v) {
            case 1 -> AtomProperty.Radical.DIVALENT_SINGLET;
            case 2 -> AtomProperty.Radical.MONOVALENT;
            case 3 -> AtomProperty.Radical.DIVALENT_TRIPLET;
            default -> AtomProperty.Radical.NO_RADICAL;
        };
    }

    /**
     * The bond flags of an MDL bond type and stereo value.
     *
     * @param v2000 whether the stereo value is V2000 (1 up, 4 either, 6 down, 3 cis/trans
     *              either) or V3000 (CFG: 1 up, 2 either, 3 down)
     */
    private static int bondFlags(int type, int stereo, boolean v2000) {
        int f = switch (type) {
            case 1, 2, 3, 4, 5, 6, 7 -> type;
            case 9 -> MolBond.COORDINATION;
            case 10 -> MolBond.HYDROGEN;
            default -> MolBond.ANY;
        };
        if (type == 2 || type == 5 || type == 7) {
            if (stereo == (v2000 ? 3 : 2)) {
                f |= StereoConstants.CIS_TRANS;
            }
        } else if (stereo == 1) {
            f |= MolBond.UP;
        } else if (stereo == (v2000 ? 6 : 3)) {
            f |= MolBond.DOWN;
        } else if (stereo == (v2000 ? 4 : 2)) {
            f |= MolBond.WIGGLY;
        }
        return f;
    }

    private static int topology(int topo, int rxctr) {
        return ((topo & 3) << 10) | (reactingCenter(rxctr) << 12);
    }

    /**
     * The reacting centre code of the bond flags for a molfile mark: -1 not centre (5), 1 centre
     * (1), 2 no change (6), 4 make or break (2), 8 change (3), 12 make and change (4); the centre
     * bit (1) may be added to 4, 8 and 12.
     */
    private static int reactingCenter(int rxctr) {
        switch (rxctr == 1 ? 1 : rxctr & ~1) {
            case -2:
                return 5;
            case 1:
                return 1;
            case 2:
                return 6;
            case 4:
                return 2;
            case 8:
                return 3;
            case 12:
                return 4;
            default:
                return 0;
        }
    }

    /**
     * Sets the dimension: from the header when it says 2D or 3D and coordinates are given,
     * else from the coordinates.
     */
    private static void setDim(Molecule mol, String program) {
        boolean xy = false;
        boolean z = false;
        for (int i = 0; i < mol.getAtomCount(); i++) {
            MolAtom a = mol.getAtom(i);
            xy |= a.getX() != 0 || a.getY() != 0;
            z |= a.getZ() != 0;
        }
        String d = program == null ? "" : str(program, 20, 22);
        mol.setDim(z || xy && d.equals("3D") ? 3 : xy || z ? 2 : 0);
    }

    // S-groups --------------------------------------------------------------------------------

    /**
     * An S-group as read, before it is built.
     */
    private static final class SgData {
        String type;
        String subtype;
        String connect;
        String label;
        String fieldName;
        String fieldType;
        String units;
        String queryOp;
        final StringBuilder data = new StringBuilder();
        int mult;
        int parent;
        final List<Integer> atoms = new ArrayList<>();
        final List<Integer> patoms = new ArrayList<>();
        /** The superatom attachment points: atom, atom outside (or 0) and order, three each. */
        final List<Integer> saps = new ArrayList<>();
    }

    private static void sap(SgData d, int atom, int outside, String id) {
        d.saps.addAll(List.of(atom, outside, id.matches("\\d+") ? Integer.parseInt(id) : d.saps.size() / 3 + 1));
    }

    private static SgroupType sgroupType(String type, String subtype) {
        return switch (type) {
            case "SUP" -> SgroupType.SUPERATOM;
            case "MUL" -> SgroupType.MULTIPLE;
            case "SRU" -> SgroupType.SRU;
            case "MON" -> SgroupType.MONOMER;
            case "MER" -> SgroupType.MER;
            case "COP" -> subtype == null ? SgroupType.COPOLYMER : switch (subtype) {
                case "ALT" -> SgroupType.COPOLYMER_ALT;
                case "RAN" -> SgroupType.COPOLYMER_RAN;
                case "BLO" -> SgroupType.COPOLYMER_BLK;
                default -> SgroupType.COPOLYMER;
            };
            case "CRO" -> SgroupType.CROSSLINK;
            case "MOD" -> SgroupType.MODIFICATION;
            case "GRA" -> SgroupType.GRAFT;
            case "COM" -> SgroupType.COMPONENT;
            case "MIX" -> SgroupType.MIXTURE;
            case "FOR" -> SgroupType.FORMULATION;
            case "DAT" -> SgroupType.DATA;
            case "ANY" -> SgroupType.ANY;
            default -> SgroupType.GENERIC;
        };
    }

    /**
     * Builds the S-groups read and adds them to the molecule.
     *
     * @param ids the S-group numbers of the file, for the parent references
     */
    private static void buildSgroups(Molecule mol, List<MolAtom> atoms, List<SgData> list,
                                     List<Integer> ids) {
        Map<Integer, Sgroup> built = new HashMap<>();
        for (int i = 0; i < list.size(); i++) {
            SgData d = list.get(i);
            Sgroup sg = SgroupFactory.createSgroup(mol, sgroupType(d.type, d.subtype));
            if (sg instanceof MultipleSgroup && !d.patoms.isEmpty()) {
                // the atoms hold every copy of the unit, the parent atoms one
                sg.setXState(1);
            }
            for (int k : d.atoms) {
                sg.add(atoms.get(k - 1));
            }
            if (sg instanceof DataSgroup ds) {
                ds.setFieldName(d.fieldName);
                ds.setFieldType(d.fieldType == null ? 0 : Math.max(0, "FNT".indexOf(d.fieldType)));
                ds.setUnits(d.units);
                ds.setQueryOp(d.queryOp == null || d.queryOp.isEmpty() ? null : d.queryOp);
                ds.setData(d.data.toString().strip());
            } else if (sg instanceof MultipleSgroup ms) {
                ms.setMultiplier(Math.max(1, d.mult));
                for (int k : d.patoms) {
                    ms.addRepeatingUnitAtom(atoms.get(k - 1));
                }
            } else if (d.label != null) {
                sg.setSubscript(d.label);
            }
            if (sg instanceof SuperatomSgroup sup) {
                if (d.label != null) {
                    sup.getSuperAtom().setRightName(d.label);
                }
                for (int k = 0; k + 2 < d.saps.size(); k += 3) {
                    MolAtom a = atoms.get(d.saps.get(k) - 1);
                    sup.addAttachmentPoint(a, d.saps.get(k + 2),
                            d.saps.get(k + 1) > 0 ? a.getBondTo(atoms.get(d.saps.get(k + 1) - 1)) : null);
                }
                if (sup.getAttachmentPointCount() == 0) {
                    // without attachment points given (M  SAP, SAP= or M  APO), the crossing bonds tell them
                    for (int k : d.atoms) {
                        MolAtom a = atoms.get(k - 1);
                        for (int b = 0; b < a.getBondCount(); b++) {
                            if (!d.atoms.contains(atoms.indexOf(a.getLigand(b)) + 1)) {
                                sup.addAttachmentPoint(a);
                            }
                        }
                    }
                }
            }
            if (d.connect != null) {
                sg.setConnectivity(switch (d.connect) {
                    case "HH" -> 1;
                    case "HT" -> 2;
                    default -> 0;
                });
            }
            Sgroup parent = built.get(d.parent);
            if (parent != null) {
                parent.addChildSgroup(sg);
            }
            built.put(ids.get(i), sg);
            mol.addSgroup(sg, true);
        }
    }

    // V3000 -----------------------------------------------------------------------------------

    /**
     * The next V3000 line without its prefix, continuation lines joined.
     */
    private String v30() throws MolFormatException {
        StringBuilder sb = new StringBuilder();
        String l;
        do {
            l = line();
            if (!l.startsWith(V30)) {
                throw new MolFormatException("V3000 line expected: " + l);
            }
            sb.append(l, V30.length(), l.length());
            if (sb.charAt(sb.length() - 1) == '-') {
                sb.setLength(sb.length() - 1);
            } else {
                break;
            }
        } while (true);
        return sb.toString().strip();
    }

    /**
     * Splits a V3000 line into tokens; quoted strings (with doubled quotes inside) and
     * parenthesized and bracketed lists stay one token, quotes removed.
     */
    static List<String> tokens(String s) {
        List<String> l = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        int depth = 0;
        boolean quoted = false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (quoted) {
                if (c == '"' && i + 1 < s.length() && s.charAt(i + 1) == '"') {
                    sb.append('"');
                    i++;
                } else if (c == '"') {
                    quoted = false;
                } else {
                    sb.append(c);
                }
            } else if (c == '"') {
                quoted = true;
            } else if (c == ' ' && depth == 0) {
                if (!sb.isEmpty()) {
                    l.add(sb.toString());
                    sb.setLength(0);
                }
            } else {
                depth += c == '(' || c == '[' ? 1 : c == ')' || c == ']' ? -1 : 0;
                sb.append(c);
            }
        }
        if (!sb.isEmpty()) {
            l.add(sb.toString());
        }
        return l;
    }

    /**
     * The numbers of a list value {@code (n a b ...)} without the count.
     */
    private static List<Integer> list(String v) {
        List<Integer> l = new ArrayList<>();
        String[] t = v.replace("(", "").replace(")", "").strip().split("\\s+");
        for (int i = 1; i < t.length; i++) {
            l.add(Integer.parseInt(t[i]));
        }
        return l;
    }

    private static Map<String, String> keywords(List<String> t, int from) {
        Map<String, String> m = new HashMap<>();
        for (int i = from; i < t.size(); i++) {
            String s = t.get(i);
            int eq = s.indexOf('=');
            m.put(eq < 0 ? s : s.substring(0, eq), eq < 0 ? "" : s.substring(eq + 1));
        }
        return m;
    }

    private void readV3000Ctab(Molecule mol, String program, Map<Integer, int[]> logic)
            throws MolFormatException {
        Map<Integer, MolAtom> byId = new HashMap<>();
        List<MolAtom> atoms = new ArrayList<>();
        List<SgData> sgroups = new ArrayList<>();
        List<Integer> sgIds = new ArrayList<>();
        String block = null;
        while (true) {
            String l = v30();
            if (l.equals("END CTAB")) {
                break;
            }
            if (l.startsWith("BEGIN ")) {
                block = l.substring(6).strip();
                continue;
            }
            if (l.startsWith("END ")) {
                block = null;
                continue;
            }
            List<String> t = tokens(l);
            if (l.startsWith("COUNTS")) {
                mol.setAbsStereo(t.size() > 5 && t.get(5).equals("1"));
                continue;
            }
            if (block == null && l.startsWith("LINKNODE")) {
                // LINKNODE minrep maxrep nbonds inatom outatom inatom outatom
                linkNodes.add(t);
            } else if ("ATOM".equals(block)) {
                readV3000Atom(mol, t, byId, atoms);
            } else if ("BOND".equals(block)) {
                Map<String, String> kw = keywords(t, 4);
                int cfg = kw.containsKey("CFG") ? Integer.parseInt(kw.get("CFG")) : 0;
                int topo = kw.containsKey("TOPO") ? Integer.parseInt(kw.get("TOPO")) : 0;
                int rx = kw.containsKey("RXCTR") ? Integer.parseInt(kw.get("RXCTR")) : 0;
                MolAtom a1 = byId.get(Integer.parseInt(t.get(2)));
                MolAtom a2 = byId.get(Integer.parseInt(t.get(3)));
                mol.add(new MolBond(a1, a2, bondFlags(Integer.parseInt(t.get(1)), cfg, false) | topology(topo, rx)));
                if (kw.containsKey("ENDPTS")) {
                    // a multicenter bond: its star atom becomes the central atom of a multicenter
                    // group of the end points
                    List<MolAtom> ends = list(kw.get("ENDPTS")).stream().map(byId::get).toList();
                    MolAtom center = ends.contains(a1) ? a2 : a1;
                    MulticenterSgroup mc = new MulticenterSgroup(mol);
                    ends.forEach(e -> mol.setSgroupParent(e, mc, true));
                    center.setAtno(137);
                    mc.setCentralAtom(center);
                }
            } else if ("SGROUP".equals(block)) {
                SgData d = new SgData();
                d.type = t.get(1);
                Map<String, String> kw = keywords(t, 3);
                if (kw.containsKey("ATOMS")) {
                    for (int id : list(kw.get("ATOMS"))) {
                        d.atoms.add(atoms.indexOf(byId.get(id)) + 1);
                    }
                }
                if (kw.containsKey("PATOMS")) {
                    for (int id : list(kw.get("PATOMS"))) {
                        d.patoms.add(atoms.indexOf(byId.get(id)) + 1);
                    }
                }
                d.subtype = kw.get("SUBTYPE");
                d.connect = kw.get("CONNECT");
                d.label = kw.get("LABEL");
                d.fieldName = kw.get("FIELDNAME");
                d.fieldType = kw.get("FIELDTYPE");
                d.units = kw.get("FIELDINFO");
                d.queryOp = kw.get("QUERYOP");
                if (kw.containsKey("FIELDDATA")) {
                    d.data.append(kw.get("FIELDDATA"));
                }
                for (String s : t) {
                    if (s.startsWith("SAP=")) {
                        String[] v = s.substring(5, s.length() - 1).strip().split("\\s+");
                        int out = Integer.parseInt(v[2]);
                        sap(d, atoms.indexOf(byId.get(Integer.parseInt(v[1]))) + 1,
                                out == 0 ? 0 : atoms.indexOf(byId.get(out)) + 1, v[3]);
                    }
                }
                d.mult = kw.containsKey("MULT") ? Integer.parseInt(kw.get("MULT")) : 0;
                d.parent = kw.containsKey("PARENT") ? Integer.parseInt(kw.get("PARENT")) : 0;
                sgroups.add(d);
                sgIds.add(Integer.parseInt(t.get(0)));
            } else if ("COLLECTION".equals(block)) {
                readV3000Collection(t, byId);
            }
        }
        // the ligand order of R atoms (ATTCHORD=(n id order id order ...)), once the bonds are read
        attachOrders.forEach((r, order) -> {
            for (int k = 0; k + 1 < order.size(); k += 2) {
                r.setLigandOrder(order.get(k + 1), byId.get(order.get(k)));
            }
        });
        attachOrders.clear();
        for (List<String> ln : linkNodes) {
            if (ln.size() >= 8) {
                setLinkNode(byId.get(Integer.parseInt(ln.get(4))), Integer.parseInt(ln.get(1)),
                        Integer.parseInt(ln.get(2)), byId.get(Integer.parseInt(ln.get(5))),
                        byId.get(Integer.parseInt(ln.get(7))));
            }
        }
        linkNodes.clear();
        buildSgroups(mol, atoms, sgroups, sgIds);
        setDim(mol, program);
    }

    private void readV3000Atom(Molecule mol, List<String> t, Map<Integer, MolAtom> byId,
                               List<MolAtom> atoms) {
        String type = t.get(1);
        int k = 2;
        MolAtom a;
        if (type.equals("NOT") || type.startsWith("[") || type.startsWith("NOT[")) {
            boolean not = type.startsWith("NOT");
            String lst = type.equals("NOT") ? t.get(k++) : type.substring(not ? 3 : 0);
            String[] syms = lst.replace("[", "").replace("]", "").split(",");
            int[] list = new int[syms.length];
            for (int i = 0; i < syms.length; i++) {
                list[i] = MolAtom.numOf(syms[i].strip());
            }
            a = new MolAtom(not ? 129 : 128);
            a.setList(list);
        } else {
            a = newAtom(type);
        }
        a.setXYZ(Double.parseDouble(t.get(k)), Double.parseDouble(t.get(k + 1)),
                Double.parseDouble(t.get(k + 2)));
        a.setAtomMap(Integer.parseInt(t.get(k + 3)));
        Map<String, String> kw = keywords(t, k + 4);
        kw.forEach((key, v) -> {
            switch (key) {
                case "CHG" -> a.setCharge(Integer.parseInt(v));
                case "RAD" -> a.setRadicalValue(radical(Integer.parseInt(v)));
                case "MASS" -> a.setMassno(Integer.parseInt(v));
                case "VAL" -> a.setValenceProp(v.equals("-1") ? 0 : Integer.parseInt(v));
                case "RGROUPS" -> {
                    a.setAtno(134);
                    a.setRgroup(list(v).get(0));
                }
                case "ATTCHPT" -> a.setAttach(v.equals("-1") ? 3 : Integer.parseInt(v));
                case "HCOUNT" -> a.setQProp("H", Integer.parseInt(v) == -1 ? 0 : Integer.parseInt(v));
                case "SUBST" -> a.setQProp("s", v.equals("-1") ? 0 : Integer.parseInt(v));
                case "UNSAT" -> a.setQProp("u", Integer.parseInt(v));
                case "RBCNT" -> a.setQProp("rb", v.equals("-1") ? 0 : Integer.parseInt(v));
                case "ATTCHORD" -> attachOrders.put(a, list(v));
                default -> {
                    // parity (CFG), inversion and other keywords are not kept
                }
            }
        });
        mol.add(a);
        atoms.add(a);
        byId.put(Integer.parseInt(t.get(0)), a);
    }

    /**
     * Reads the enhanced stereo groups of a COLLECTION block.
     */
    private static void readV3000Collection(List<String> t, Map<Integer, MolAtom> byId) {
        String name = t.get(0);
        int type;
        String rest;
        if (name.startsWith("MDLV30/STEABS")) {
            type = StereoConstants.STGRP_ABS;
            rest = null;
        } else if (name.startsWith("MDLV30/STEREL")) {
            type = StereoConstants.STGRP_OR;
            rest = name.substring(13);
        } else if (name.startsWith("MDLV30/STERAC")) {
            type = StereoConstants.STGRP_AND;
            rest = name.substring(13);
        } else {
            return;
        }
        String atomList = keywords(t, 1).get("ATOMS");
        if (atomList == null) {
            return;
        }
        for (int id : list(atomList)) {
            MolAtom a = byId.get(id);
            a.setStereoGroupType(type);
            if (rest != null) {
                // the absolute group has no number
                a.setStereoGroupNumber(Integer.parseInt(rest));
            }
        }
    }

    /**
     * Reads an R-group block of a V3000 molfile: the logic and the members, one CTAB each.
     */
    private void readV3000Rgroup(RgMolecule rg, Map<Integer, int[]> logic) throws MolFormatException {
        int id = Integer.parseInt(v30().substring(12).strip());
        while (true) {
            String l = v30();
            if (l.equals("END RGROUP")) {
                return;
            }
            if (l.startsWith("RLOGIC")) {
                List<String> t = tokens(l);
                ranges.add(t.size() > 3 ? t.get(3) : "");
                logic.put(id, new int[] {Integer.parseInt(t.get(1)), Integer.parseInt(t.get(2)),
                        ranges.size() - 1});
            } else if (l.equals("BEGIN CTAB")) {
                Molecule m = new Molecule();
                readV3000Ctab(m, null, logic);
                rg.addRgroup(id, m);
            }
        }
    }

    private void applyLogic(RgMolecule rg, Map<Integer, int[]> logic) {
        logic.forEach((id, v) -> {
            int i = rg.findRgroupIndex(id);
            if (i >= 0) {
                rg.setRlogic(i, (v[0] & 0x7fff) << 16 | (v[1] != 0 ? 0x80000000 : 0));
                rg.setRlogicRange(i, ranges.get(v[2]));
            }
        });
    }

    // Rxnfile ---------------------------------------------------------------------------------

    private void readRxn(RxnMolecule r) throws MolFormatException {
        r.clearForImport("rxn");
        boolean v3 = line().contains("V3000");
        r.setName(line().strip());
        line();
        r.setComment(line().strip());
        if (v3) {
            int type = -1;
            while (pos < lines.size()) {
                String l = lines.get(pos);
                if (l.startsWith("M  END")) {
                    pos++;
                    break;
                }
                String v = v30();
                switch (v) {
                    case "BEGIN REACTANT" -> type = 0;
                    case "BEGIN PRODUCT" -> type = 1;
                    case "BEGIN AGENT" -> type = 2;
                    case "BEGIN CTAB" -> {
                        Molecule m = new Molecule();
                        readV3000Ctab(m, null, new HashMap<>());
                        r.addComponent(m, type);
                    }
                    default -> {
                        // COUNTS and END lines
                    }
                }
            }
        } else {
            String counts = line();
            int nr = num(counts, 0, 3);
            int np = num(counts, 3, 6);
            int nag = num(counts, 6, 9);
            for (int i = 0; i < nr + np + nag; i++) {
                while (!line().startsWith("$MOL")) {
                    // blank lines
                }
                Molecule m = readMolfile(new Molecule());
                r.addComponent(m, i < nr ? 0 : i < nr + np ? 1 : 2);
            }
        }
        int dim = 0;
        for (Molecule m : r.getAllFragments()) {
            dim = Math.max(dim, m.getDim());
        }
        r.setDim(dim);
    }

    // Rgfile ----------------------------------------------------------------------------------

    private void readRgfile(RgMolecule rg) throws MolFormatException {
        Map<Integer, int[]> logic = new HashMap<>();
        int rgid = 0;
        Molecule root = null;
        String program = null;
        while (pos < lines.size()) {
            String l = line();
            if (l.startsWith("$END MOL")) {
                break;
            }
            if (l.startsWith("$HDR")) {
                rg.setName(line().strip());
                program = line();
                line();
            } else if (l.startsWith("$RGP")) {
                rgid = Integer.parseInt(line().strip());
            } else if (l.startsWith("$END RGP")) {
                rgid = 0;
            } else if (l.startsWith("$CTAB")) {
                Molecule m = new Molecule();
                readCtab(m, program, logic);
                if (rgid == 0) {
                    root = m;
                    rg.setRoot(m);
                } else {
                    rg.addRgroup(rgid, m);
                }
            }
        }
        if (root != null) {
            root.setName(rg.getName());
        }
        applyLogic(rg, logic);
        rg.setDim(root != null ? root.getDim() : 2);
    }
}
