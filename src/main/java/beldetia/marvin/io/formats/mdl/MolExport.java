package beldetia.marvin.io.formats.mdl;

import beldetia.marvin.io.MPropHandler;
import beldetia.marvin.io.MolExportException;
import beldetia.marvin.io.MolExportModule;
import beldetia.marvin.io.formats.util.LocaleUtil;
import beldetia.marvin.util.AttachmentConverter;
import beldetia.marvin.util.OptionDescriptor;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RgMolecule;
import beldetia.struc.RxnMolecule;
import beldetia.struc.Sgroup;
import beldetia.struc.SgroupType;
import beldetia.struc.StereoConstants;
import beldetia.struc.sgroup.DataSgroup;
import beldetia.struc.sgroup.MulticenterSgroup;
import beldetia.struc.sgroup.MultipleSgroup;
import beldetia.struc.sgroup.SuperatomSgroup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Writes the MDL formats: molfile, SDfile (with the molecule properties as data fields),
 * Rxnfile, RDfile and Rgfile, in V2000 or V3000. The format written is the one named in the
 * format string given to {@link #open(String)}: a reaction is written as an Rxnfile and an
 * R-group structure as an Rgfile (or a V3000 molfile with R-group blocks) in every MDL format.
 * <p>
 * Options, besides those of {@link MolExportModule}: {@code V2} and {@code V3} force the
 * version, which is otherwise V2000 unless the structure needs V3000 (more than 999 atoms or
 * bonds, or enhanced stereo groups); {@code a} aromatizes, {@code -a} dearomatizes where it
 * can; {@code strict} writes only what the MDL specification allows, so aromatic bonds (a
 * query bond type there) are written in Kekulé form and a structure that cannot be
 * dearomatized is refused.
 */
public class MolExport extends MolExportModule {

    private static final String PROGRAM = "Beldetia";

    private int version;
    private int aromatize;
    private boolean strict;

    @Override
    public Object open(String fmtopts) throws MolExportException {
        version = 0;
        aromatize = 0;
        strict = false;
        super.open(fmtopts);
        if ("rdf".equals(getFormat())) {
            return "$RDFILE 1\n$DATM    "
                    + new SimpleDateFormat("MM/dd/yy HH:mm", Locale.ROOT).format(new Date()) + "\n";
        }
        return null;
    }

    @Override
    protected int parseOption(String opts, int i) throws IllegalArgumentException {
        int j = super.parseOption(opts, i);
        if (j != i) {
            return j;
        }
        if (opts.startsWith("V2", i) || opts.startsWith("V3", i)) {
            version = opts.charAt(i + 1) - '0';
            return i + 2;
        }
        if (opts.startsWith("strict", i)) {
            strict = true;
            return i + 6;
        }
        j = parseCharIfOptionSign(opts, i);
        if (j < opts.length() && opts.charAt(j) == 'a') {
            aromatize = getOptionSign() < 0 ? -1 : 1;
            return j + 1;
        }
        return i;
    }

    @Override
    protected void getOptionDescriptors(String fmtname, String optnames, List<OptionDescriptor> l) {
        super.getOptionDescriptors(fmtname, "H -H", l);
        ResourceBundle rc = LocaleUtil.getResourceBundle(MolExport.class.getName(), null);
        getOptionDescriptors(rc, fmtname, null, l);
    }

    @Override
    public Object convert(Molecule mol) throws MolExportException {
        Molecule m = prepare(mol);
        String fmt = getFormat() != null ? getFormat() : "mol";
        StringBuilder sb = new StringBuilder();
        if (fmt.equals("rxn") && !(m instanceof RxnMolecule)) {
            throw new MolExportException("Not a reaction: " + mol.getName());
        }
        if (fmt.equals("rdf")) {
            sb.append(m instanceof RxnMolecule ? "$RFMT\n" : "$MFMT\n");
        }
        boolean v3 = version == 3 || version == 0 && needsV3000(m);
        if (version == 2 && needsV3000(m) && tooLarge(m)) {
            throw new MolExportException("More than 999 atoms or bonds cannot be written in V2000");
        }
        if (m instanceof RxnMolecule r) {
            writeRxn(sb, r, v3);
        } else if (m instanceof RgMolecule rg && rg.getRgroupCount() > 0) {
            if (v3) {
                writeMolfile(sb, rg.getRoot(), m.getName(), rg);
            } else {
                writeRgfile(sb, rg);
            }
        } else {
            Molecule root = m instanceof RgMolecule rg ? rg.getRoot() : m;
            if (v3) {
                writeMolfile(sb, root, m.getName(), null);
            } else {
                writeHeader(sb, m.getName(), root);
                writeV2000Ctab(sb, root, null);
            }
        }
        if (fmt.equals("sdf") || fmt.equals("rdf")) {
            for (String key : m.properties().getKeys()) {
                String v = MPropHandler.convertToString(m.properties(), key);
                if (v == null) {
                    continue;
                }
                if (fmt.equals("sdf")) {
                    sb.append("> <").append(key).append(">\n").append(v).append("\n\n");
                } else {
                    sb.append("$DTYPE ").append(key).append("\n$DATUM ").append(v).append('\n');
                }
            }
            if (fmt.equals("sdf")) {
                sb.append("$$$$\n");
            }
        }
        return sb.toString();
    }

    /**
     * Applies the options to a copy of the molecule and expands its contracted S-groups, which
     * MDL files hold expanded.
     */
    private Molecule prepare(Molecule mol) throws MolExportException {
        Molecule m = preconvert(mol);
        // aromatic bonds do not tell the hydrogens of an atom such as the N of pyrrole
        boolean kekule = aromatize == 0 && hasAromaticBond(m) && hydrogensNotRestored(m);
        if (aromatize == 0 && !strict && !kekule && !m.hasContractedSgroup()) {
            return m;
        }
        if (m == mol) {
            m = mol.clone();
        }
        if (m.hasContractedSgroup()) {
            m.expandSgroups();
        }
        if (aromatize > 0) {
            m.aromatize();
        } else if ((aromatize < 0 || strict || kekule) && hasAromaticBond(m)) {
            if (!m.dearomatize() && strict) {
                throw new MolExportException("Aromatic bonds cannot be written in Kekulé form");
            }
        }
        return m;
    }

    private static boolean hasAromaticBond(MoleculeGraph m) {
        for (int i = 0; i < m.getBondCount(); i++) {
            if (m.getBond(i).getType() == MolBond.AROMATIC) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tells whether an atom with aromatic bonds has an implicit hydrogen count other than the
     * one its bonds give when read back.
     */
    private static boolean hydrogensNotRestored(Molecule m) {
        Molecule c = m.cloneMolecule();
        for (int i = 0; i < c.getAtomCount(); i++) {
            MolAtom a = c.getAtom(i);
            if (a.hasAromaticBond()) {
                a.setNonQueryImplicitHcount(0);
                a.valenceCheck();
                if (a.getNonQueryImplicitHcount() != m.getAtom(i).getImplicitHcount()) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean tooLarge(MoleculeGraph m) {
        return m.getAtomCount() > 999 || m.getBondCount() > 999;
    }

    private static boolean needsV3000(Molecule m) {
        if (tooLarge(m)) {
            return true;
        }
        for (int i = 0; i < m.getAtomCount(); i++) {
            int t = m.getAtom(i).getStereoGroupType();
            if (t == StereoConstants.STGRP_OR || t == StereoConstants.STGRP_AND) {
                return true;
            }
        }
        // multicenter (position variation) bonds are written with ENDPTS, link nodes with LINKNODE
        return Arrays.stream(m.getSgroupArray()).anyMatch(sg -> sg instanceof MulticenterSgroup)
                || Arrays.stream(m.getAtomArray()).anyMatch(MolAtom::isLinkNode);
    }

    /**
     * The multicenter group whose central atom is an atom of the bond, or null.
     */
    private static MulticenterSgroup multicenter(Molecule m, MolBond b) {
        for (Sgroup sg : m.getSgroupArray()) {
            if (sg instanceof MulticenterSgroup mc && mc.getCentralAtom() != null
                    && (mc.getCentralAtom() == b.getAtom1() || mc.getCentralAtom() == b.getAtom2())) {
                return mc;
            }
        }
        return null;
    }

    // Common ----------------------------------------------------------------------------------

    private static String programLine(MoleculeGraph m) {
        int dim = m.getDim();
        return "  " + String.format("%-8s", PROGRAM)
                + new SimpleDateFormat("MMddyyHHmm", Locale.ROOT).format(new Date())
                + (dim == 3 ? "3D" : dim == 2 ? "2D" : "") + "\n";
    }

    private static void writeHeader(StringBuilder sb, String name, MoleculeGraph m) {
        sb.append(oneLine(name)).append('\n').append(programLine(m));
        sb.append(m instanceof Molecule mol ? oneLine(mol.getComment()) : "").append('\n');
    }

    private static String oneLine(String s) {
        return s == null ? "" : s.replace('\n', ' ').replace('\r', ' ');
    }

    /**
     * The symbol of an atom in the atom block.
     */
    private static String symbol(MolAtom a) {
        return switch (a.getAtno()) {
            case 128, 129 -> "L";
            case 134 -> "R#";
            case 136 -> a.getAliasstr() != null && a.getAliasstr().length() <= 3
                    && MolAtom.numOf(a.getAliasstr()) == 0 ? a.getAliasstr() : "*";
            default -> MolAtom.symbolOf(a.getAtno());
        };
    }

    /**
     * The alias written for an atom on an {@code A} line, or null.
     */
    private static String alias(MolAtom a) {
        String s = a.getAliasstr();
        if (s == null || s.isEmpty() || a.getAtno() == 136 && symbol(a).equals(s)) {
            return null;
        }
        return s;
    }

    private static int radicalCode(MolAtom a) {
        return switch (a.getRadicalValue()) {
            case MONOVALENT, TRIVALENT_DOUBLET -> 2;
            case DIVALENT_SINGLET -> 1;
            case DIVALENT, DIVALENT_TRIPLET, TRIVALENT, TRIVALENT_QUARTET, QUADRIVALENT -> 3;
            default -> 0;
        };
    }

    private static int bondType(MolBond b) {
        int t = b.getType();
        return switch (t) {
            case MolBond.SINGLE, MolBond.DOUBLE, MolBond.TRIPLE, MolBond.AROMATIC,
                 MolBond.SINGLE_OR_DOUBLE, MolBond.SINGLE_OR_AROMATIC, MolBond.DOUBLE_OR_AROMATIC,
                 MolBond.COORDINATION, MolBond.HYDROGEN -> t;
            default -> 8;
        };
    }

    /**
     * The molfile reacting centre mark of bond flags: centre 1, make or break 4, change 8, make
     * and change 12, not centre -1, no change 2 (unmarked and unmapped: 0).
     */
    private static int reactingCenter(int flags) {
        int[] marks = {0, 1, 4, 8, 12, -1, 2};
        int code = (flags & MolBond.REACTING_CENTER_MASK) >> 12;
        return code < marks.length ? marks[code] : 0;
    }

    /**
     * The MDL stereo value of a bond: V2000 (1 up, 4 either, 6 down, 3 cis/trans either) or
     * V3000 (1 up, 2 either, 3 down, 2 cis/trans either).
     */
    private static int bondStereo(MolBond b, boolean v3) {
        int f = b.getFlags();
        int t = b.getType();
        if (t == MolBond.DOUBLE || t == MolBond.SINGLE_OR_DOUBLE || t == MolBond.DOUBLE_OR_AROMATIC) {
            // Either double bonds: unspecified, or cis and trans both set (a crossed bond).
            boolean either = (f & StereoConstants.CTUNSPEC) != 0
                    || (f & StereoConstants.CIS_TRANS) == StereoConstants.CIS_TRANS;
            return either ? (v3 ? 2 : 3) : 0;
        }
        return switch (f & MolBond.STEREO1_MASK) {
            case MolBond.UP -> 1;
            case MolBond.DOWN -> v3 ? 3 : 6;
            case MolBond.WIGGLY -> v3 ? 2 : 4;
            default -> 0;
        };
    }

    private static double[] coords(MolAtom a, MoleculeGraph m) {
        return m.getDim() == 0 ? new double[3] : new double[] {a.getX(), a.getY(), a.getZ()};
    }

    /**
     * The S-groups whose atoms all belong to the molecule, in the molecule's order.
     */
    private static List<Sgroup> sgroups(Molecule m) {
        List<Sgroup> l = new ArrayList<>();
        for (int i = 0; i < m.getSgroupCount(); i++) {
            Sgroup sg = m.getSgroup(i);
            boolean all = sg.getAtomCount() > 0 && !(sg instanceof MulticenterSgroup);
            for (int k = 0; k < sg.getAtomCount() && all; k++) {
                all = m.indexOf(sg.getAtom(k)) >= 0;
            }
            if (all) {
                l.add(sg);
            }
        }
        return l;
    }

    private static String sgroupType(Sgroup sg) {
        return switch (sg.getSgroupType()) {
            case SUPERATOM, AMINOACID -> "SUP";
            case MULTIPLE -> "MUL";
            case SRU -> "SRU";
            case MONOMER -> "MON";
            case MER -> "MER";
            case COPOLYMER, COPOLYMER_ALT, COPOLYMER_RAN, COPOLYMER_BLK -> "COP";
            case CROSSLINK -> "CRO";
            case MODIFICATION -> "MOD";
            case GRAFT -> "GRA";
            case COMPONENT -> "COM";
            case MIXTURE -> "MIX";
            case FORMULATION -> "FOR";
            case DATA -> "DAT";
            case ANY -> "ANY";
            default -> "GEN";
        };
    }

    private static String sgroupSubtype(Sgroup sg) {
        return switch (sg.getSgroupType()) {
            case COPOLYMER_ALT -> "ALT";
            case COPOLYMER_RAN -> "RAN";
            case COPOLYMER_BLK -> "BLO";
            default -> null;
        };
    }

    private static String connectivity(Sgroup sg) {
        SgroupType t = sg.getSgroupType();
        if (t == SgroupType.SUPERATOM || t == SgroupType.DATA || t == SgroupType.MULTIPLE
                || t == SgroupType.MULTICENTER || sg.getConnectivity() == 0) {
            return null;
        }
        return sg.getConnectivity() == 1 ? "HH" : "HT";
    }

    /**
     * The label of an S-group: the multiplier of multiple groups, the subscript of the others.
     */
    private static String label(Sgroup sg) {
        if (sg instanceof MultipleSgroup ms) {
            return String.valueOf(ms.getMultiplier());
        }
        String s = sg.getSubscript();
        return s == null || s.isEmpty() ? null : s;
    }

    // V2000 -----------------------------------------------------------------------------------

    /**
     * Writes a V2000 connection table, from the counts line to {@code M  END}.
     *
     * @param rg the R-group structure whose logic the table carries, or null
     */
    private void writeV2000Ctab(StringBuilder sb, Molecule m, RgMolecule rg) {
        int na = m.getAtomCount();
        int nb = m.getBondCount();
        sb.append(String.format("%3d%3d%3d%3d%3d%3d%3d%3d%3d%3d%3d V2000\n", na, nb, 0, 0,
                m.isAbsStereo() ? 1 : 0, 0, 0, 0, 0, 0, 999));
        List<String> chg = new ArrayList<>();
        List<String> rad = new ArrayList<>();
        List<String> iso = new ArrayList<>();
        List<String> rgp = new ArrayList<>();
        List<String> apo = new ArrayList<>();
        List<String> sub = new ArrayList<>();
        List<String> uns = new ArrayList<>();
        List<String> rbc = new ArrayList<>();
        StringBuilder extra = new StringBuilder();
        for (int i = 0; i < na; i++) {
            MolAtom a = m.getAtom(i);
            double[] c = coords(a, m);
            int q = a.getCharge();
            int code = q >= -3 && q <= 3 && q != 0 ? 4 - q : 0;
            int h = a.getQPropAsInt("H");
            int v = a.getValenceProp();
            sb.append(String.format(Locale.ROOT, "%10.4f%10.4f%10.4f %-3s%2d%3d%3d%3d%3d%3d%3d%3d%3d%3d%3d%3d\n",
                    c[0], c[1], c[2], symbol(a), 0, code, 0, h >= 0 && a.getQProp("H") != null ? h + 1 : 0,
                    0, v < 0 ? 0 : v == 0 ? 15 : v, 0, 0, 0, a.getAtomMap(), 0, 0));
            int n = i + 1;
            if (q != 0) {
                chg.add(pair(n, q));
            }
            if (radicalCode(a) != 0) {
                rad.add(pair(n, radicalCode(a)));
            }
            if (a.getMassno() != 0) {
                iso.add(pair(n, a.getMassno()));
            }
            if (a.getAtno() == 134) {
                rgp.add(pair(n, a.getRgroup()));
            }
            if (a.getAttachFromExtraAtomProp() != 0) {
                // R-group attachment points; those of superatom S-groups go on M  SAP lines
                apo.add(pair(n, a.getAttachFromExtraAtomProp()));
            }
            if (a.getQProp("s") != null) {
                int s = a.getQPropAsInt("s");
                sub.add(pair(n, s == 0 ? -1 : s));
            }
            if (a.getQProp("u") != null) {
                uns.add(pair(n, a.getQPropAsInt("u")));
            }
            if (a.getQProp("rb") != null) {
                int r = a.getQPropAsInt("rb");
                rbc.add(pair(n, r == 0 ? -1 : r));
            }
            int[] list = a.getList();
            if ((a.getAtno() == 128 || a.getAtno() == 129) && list != null) {
                extra.append(String.format("M  ALS %3d%3d %c ", n, list.length,
                        a.getAtno() == 129 ? 'T' : 'F'));
                for (int z : list) {
                    extra.append(String.format("%-4s", MolAtom.symbolOf(z)));
                }
                extra.append('\n');
            }
            String al = alias(a);
            if (al != null) {
                extra.append(String.format("A  %3d\n", n)).append(al).append('\n');
            }
            if (a.getExtraLabel() != null && !a.getExtraLabel().isEmpty()) {
                extra.append(String.format("V  %3d %s\n", n, a.getExtraLabel()));
            }
        }
        for (int i = 0; i < nb; i++) {
            MolBond b = m.getBond(i);
            int f = b.getFlags();
            sb.append(String.format("%3d%3d%3d%3d%3d%3d%3d\n", m.indexOf(b.getAtom1()) + 1,
                    m.indexOf(b.getAtom2()) + 1, bondType(b), bondStereo(b, false), 0,
                    (f & MolBond.TOPOLOGY_MASK) >> 10, reactingCenter(f)));
        }
        sb.append(extra);
        props(sb, "CHG", chg);
        props(sb, "RAD", rad);
        props(sb, "ISO", iso);
        props(sb, "RGP", rgp);
        props(sb, "APO", apo);
        props(sb, "SUB", sub);
        props(sb, "UNS", uns);
        props(sb, "RBC", rbc);
        for (int i = 0; i < na; i++) {
            MolAtom a = m.getAtom(i);
            if (a.getAtno() == 134 && a.getBondCount() >= 2) {
                // the ligand order of the R atom: ligand k takes attachment point k
                sb.append(String.format("M  AAL %3d%3d", i + 1, a.getBondCount()));
                for (int k = 0; k < a.getBondCount(); k++) {
                    sb.append(String.format(" %3d %3d", m.indexOf(a.getLigand(k)) + 1, k + 1));
                }
                sb.append('\n');
            }
        }
        writeV2000Sgroups(sb, m);
        if (rg != null) {
            for (int i = 0; i < rg.getRgroupCount(); i++) {
                int l = rg.getRlogic(i);
                sb.append(String.format("M  LOG  1 %3d %3d %3d %s\n", rg.getRgroupId(i),
                        (l & 0x7fff0000) >> 16, rg.isRestH(i) ? 1 : 0, rg.getRlogicRange(i)));
            }
        }
        sb.append("M  END\n");
    }

    private static String pair(int a, int v) {
        return String.format(" %3d %3d", a, v);
    }

    /**
     * Writes property lines of up to eight entries each.
     */
    private static void props(StringBuilder sb, String key, List<String> entries) {
        for (int i = 0; i < entries.size(); i += 8) {
            List<String> part = entries.subList(i, Math.min(i + 8, entries.size()));
            sb.append("M  ").append(key).append(String.format("%3d", part.size()));
            part.forEach(sb::append);
            sb.append('\n');
        }
    }

    private static void writeV2000Sgroups(StringBuilder sb, Molecule m) {
        List<Sgroup> sgs = sgroups(m);
        List<String> sty = new ArrayList<>();
        List<String> sst = new ArrayList<>();
        List<String> scn = new ArrayList<>();
        List<String> spl = new ArrayList<>();
        for (int i = 0; i < sgs.size(); i++) {
            Sgroup sg = sgs.get(i);
            sty.add(String.format(" %3d %3s", i + 1, sgroupType(sg)));
            if (sgroupSubtype(sg) != null) {
                sst.add(String.format(" %3d %3s", i + 1, sgroupSubtype(sg)));
            }
            if (connectivity(sg) != null) {
                scn.add(String.format(" %3d %3s", i + 1, connectivity(sg)));
            }
            if (sgs.indexOf(sg.getParentSgroup()) >= 0) {
                spl.add(pair(i + 1, sgs.indexOf(sg.getParentSgroup()) + 1));
            }
        }
        props(sb, "STY", sty);
        props(sb, "SST", sst);
        props(sb, "SCN", scn);
        props(sb, "SPL", spl);
        for (int i = 0; i < sgs.size(); i++) {
            Sgroup sg = sgs.get(i);
            atomList(sb, "SAL", i + 1, m, sg.getAtomArray());
            if (sg instanceof MultipleSgroup ms) {
                atomList(sb, "SPA", i + 1, m, ms.getRepeatingUnitAtoms());
            }
            for (int[] p : attachmentPoints(m, sg)) {
                sb.append(String.format("M  SAP %3d  1 %3d %3d %2d\n", i + 1, p[0], p[1], p[2]));
            }
            String label = label(sg);
            if (label != null && !(sg instanceof DataSgroup)) {
                sb.append(String.format("M  SMT %3d %s\n", i + 1, label));
            }
            if (sg instanceof DataSgroup ds) {
                String ft = ds.getFieldType() >= 0 && ds.getFieldType() < 3
                        ? "FNT".substring(ds.getFieldType(), ds.getFieldType() + 1) : "";
                String op = ds.getQueryOp() == null ? "" : ds.getQueryOp();
                sb.append(String.format("M  SDT %3d %-30s%-2s%-20s%-2s%s", i + 1,
                        nz(ds.getFieldName()), ft, nz(ds.getUnits()), op.isEmpty() ? "" : "MQ",
                        op).stripTrailing()).append('\n');
                String data = nz(ds.getData());
                int k = 0;
                while (data.length() - k > 69) {
                    sb.append(String.format("M  SCD %3d %s\n", i + 1, data.substring(k, k + 69)));
                    k += 69;
                }
                sb.append(String.format("M  SED %3d %s\n", i + 1, data.substring(k)));
            }
        }
    }

    /**
     * The attachment points of a superatom S-group: the atom, the atom outside bound to it (or 0)
     * and the order.
     */
    private static List<int[]> attachmentPoints(Molecule m, Sgroup sg) {
        List<int[]> l = new ArrayList<>();
        if (sg instanceof SuperatomSgroup sup) {
            sup.getAttachmentPoints().forEach(ap -> l.add(new int[] {m.indexOf(ap.getAtom()) + 1,
                    ap.getBond() == null ? 0 : m.indexOf(ap.getBond().getOtherAtom(ap.getAtom())) + 1, ap.getOrder()}));
        }
        return l;
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static void atomList(StringBuilder sb, String key, int sg, Molecule m, MolAtom[] atoms) {
        for (int i = 0; i < atoms.length; i += 15) {
            int n = Math.min(15, atoms.length - i);
            sb.append(String.format("M  %s %3d%3d", key, sg, n));
            for (int k = i; k < i + n; k++) {
                sb.append(String.format(" %3d", m.indexOf(atoms[k]) + 1));
            }
            sb.append('\n');
        }
    }

    private void writeRxn(StringBuilder sb, RxnMolecule r, boolean v3) {
        int nr = r.getReactantCount();
        int np = r.getProductCount();
        int nag = r.getAgentCount();
        sb.append(v3 ? "$RXN V3000\n" : "$RXN\n").append(oneLine(r.getName())).append('\n');
        sb.append(programLine(r)).append(oneLine(r.getComment())).append('\n');
        if (v3) {
            sb.append("M  V30 COUNTS ").append(nr).append(' ').append(np)
                    .append(nag > 0 ? " " + nag : "").append('\n');
            String[] blocks = {"REACTANT", "PRODUCT", "AGENT"};
            for (int type = 0; type < 3; type++) {
                if (r.getComponentCount(type) == 0) {
                    continue;
                }
                sb.append("M  V30 BEGIN ").append(blocks[type]).append('\n');
                for (int i = 0; i < r.getComponentCount(type); i++) {
                    writeV3000Ctab(sb, r.getComponent(type, i));
                }
                sb.append("M  V30 END ").append(blocks[type]).append('\n');
            }
            sb.append("M  END\n");
        } else {
            sb.append(String.format("%3d%3d", nr, np)).append(nag > 0 ? String.format("%3d", nag) : "")
                    .append('\n');
            for (int type = 0; type < 3; type++) {
                for (int i = 0; i < r.getComponentCount(type); i++) {
                    Molecule c = r.getComponent(type, i);
                    sb.append("$MOL\n");
                    writeHeader(sb, c.getName(), c);
                    writeV2000Ctab(sb, c, null);
                }
            }
        }
    }

    /**
     * A member whose attachment points are atoms of their own (as the CDX readers make them):
     * a copy with the points as attachment values of their neighbours, as molfiles keep them.
     */
    private static Molecule attachFlags(Molecule member) {
        if (Arrays.stream(member.getAtomArray()).noneMatch(a -> a.getAtno() == 138)) {
            return member;
        }
        Molecule m = member.cloneMolecule();
        AttachmentConverter points = new AttachmentConverter(m);
        for (MolAtom a : points.getAtomListForSimpleAttachment()) {
            a.setAttach(a.getAttach() | points.getOrderValue(a));
        }
        return m;
    }

    private void writeRgfile(StringBuilder sb, RgMolecule rg) {
        sb.append("$MDL  REV  1 ")
                .append(new SimpleDateFormat("MMddyyHHmm", Locale.ROOT).format(new Date()))
                .append("\n$MOL\n$HDR\n");
        writeHeader(sb, rg.getName(), rg.getRoot());
        sb.append("$END HDR\n$CTAB\n");
        writeV2000Ctab(sb, rg.getRoot(), rg);
        sb.append("$END CTAB\n");
        for (int i = 0; i < rg.getRgroupCount(); i++) {
            sb.append(String.format("$RGP\n%4d\n", rg.getRgroupId(i)));
            for (int k = 0; k < rg.getRgroupMemberCount(i); k++) {
                sb.append("$CTAB\n");
                writeV2000Ctab(sb, attachFlags(rg.getRgroupMember(i, k)), null);
                sb.append("$END CTAB\n");
            }
            sb.append("$END RGP\n");
        }
        sb.append("$END MOL\n");
    }

    // V3000 -----------------------------------------------------------------------------------

    /**
     * Writes a V3000 molfile; with an R-group structure its R-group blocks follow the root.
     */
    private void writeMolfile(StringBuilder sb, Molecule m, String name, RgMolecule rg) {
        writeHeader(sb, name, m);
        sb.append("  0  0  0     0  0            999 V3000\n");
        writeV3000Ctab(sb, m);
        if (rg != null) {
            for (int i = 0; i < rg.getRgroupCount(); i++) {
                int l = rg.getRlogic(i);
                v30(sb, "BEGIN RGROUP " + rg.getRgroupId(i));
                v30(sb, "RLOGIC " + ((l & 0x7fff0000) >> 16) + " " + (rg.isRestH(i) ? 1 : 0) + " "
                        + quote(rg.getRlogicRange(i)));
                for (int k = 0; k < rg.getRgroupMemberCount(i); k++) {
                    writeV3000Ctab(sb, attachFlags(rg.getRgroupMember(i, k)));
                }
                v30(sb, "END RGROUP");
            }
        }
        sb.append("M  END\n");
    }

    /**
     * Appends a V3000 line, continued on further lines ending with {@code -} when longer than
     * 80 characters.
     */
    private static void v30(StringBuilder sb, String s) {
        while (s.length() > 72) {
            sb.append("M  V30 ").append(s, 0, 72).append("-\n");
            s = s.substring(72);
        }
        sb.append("M  V30 ").append(s).append('\n');
    }

    private static String quote(String s) {
        if (s == null || s.isEmpty()) {
            return "\"\"";
        }
        // a value ending in "-" would read as a continued line
        return s.matches("[^\\s\"()=\\[\\]]+") && !s.endsWith("-") ? s : "\"" + s.replace("\"", "\"\"") + "\"";
    }

    private static String indexList(Molecule m, MolAtom[] atoms) {
        StringBuilder sb = new StringBuilder("(").append(atoms.length);
        for (MolAtom a : atoms) {
            sb.append(' ').append(m.indexOf(a) + 1);
        }
        return sb.append(')').toString();
    }

    private void writeV3000Ctab(StringBuilder sb, Molecule m) {
        List<Sgroup> sgs = sgroups(m);
        v30(sb, "BEGIN CTAB");
        v30(sb, "COUNTS " + m.getAtomCount() + " " + m.getBondCount() + " " + sgs.size() + " 0 "
                + (m.isAbsStereo() ? 1 : 0));
        v30(sb, "BEGIN ATOM");
        List<List<MolAtom>> groups = new ArrayList<>();
        List<String> groupNames = new ArrayList<>();
        for (int i = 0; i < m.getAtomCount(); i++) {
            MolAtom a = m.getAtom(i);
            double[] c = coords(a, m);
            StringBuilder l = new StringBuilder().append(i + 1).append(' ');
            int[] list = a.getList();
            if ((a.getAtno() == 128 || a.getAtno() == 129) && list != null) {
                l.append(a.getAtno() == 129 ? "NOT [" : "[");
                for (int k = 0; k < list.length; k++) {
                    l.append(k > 0 ? "," : "").append(MolAtom.symbolOf(list[k]));
                }
                l.append(']');
            } else if (a.getAtno() == 136 && a.getAliasstr() != null) {
                l.append(quote(a.getAliasstr()));
            } else {
                l.append(symbol(a));
            }
            l.append(String.format(Locale.ROOT, " %.4f %.4f %.4f %d", c[0], c[1], c[2], a.getAtomMap()));
            kw(l, "CHG", a.getCharge(), 0);
            kw(l, "RAD", radicalCode(a), 0);
            kw(l, "MASS", a.getMassno(), 0);
            if (a.getValenceProp() >= 0) {
                kw(l, "VAL", a.getValenceProp() == 0 ? -1 : a.getValenceProp(), 0);
            }
            if (a.getAtno() == 134) {
                l.append(" RGROUPS=(1 ").append(a.getRgroup()).append(')');
                if (a.getBondCount() >= 2) {
                    l.append(" ATTCHORD=(").append(2 * a.getBondCount());
                    for (int k = 0; k < a.getBondCount(); k++) {
                        l.append(' ').append(m.indexOf(a.getLigand(k)) + 1).append(' ').append(k + 1);
                    }
                    l.append(')');
                }
            }
            kw(l, "ATTCHPT", a.getAttachFromExtraAtomProp() == 3 ? -1 : a.getAttachFromExtraAtomProp(), 0);
            if (a.getQProp("H") != null) {
                kw(l, "HCOUNT", a.getQPropAsInt("H") == 0 ? -1 : a.getQPropAsInt("H"), Integer.MIN_VALUE);
            }
            if (a.getQProp("s") != null) {
                kw(l, "SUBST", a.getQPropAsInt("s") == 0 ? -1 : a.getQPropAsInt("s"), Integer.MIN_VALUE);
            }
            if (a.getQProp("u") != null) {
                kw(l, "UNSAT", a.getQPropAsInt("u"), 0);
            }
            if (a.getQProp("rb") != null) {
                kw(l, "RBCNT", a.getQPropAsInt("rb") == 0 ? -1 : a.getQPropAsInt("rb"), Integer.MIN_VALUE);
            }
            v30(sb, l.toString());
            int gt = a.getStereoGroupType();
            if (gt != StereoConstants.STGRP_NONE) {
                String g = gt == StereoConstants.STGRP_ABS ? "STEABS"
                        : (gt == StereoConstants.STGRP_OR ? "STEREL" : "STERAC") + a.getStereoGroupNumber();
                int k = groupNames.indexOf(g);
                if (k < 0) {
                    groupNames.add(g);
                    groups.add(new ArrayList<>());
                    k = groups.size() - 1;
                }
                groups.get(k).add(a);
            }
        }
        v30(sb, "END ATOM");
        if (m.getBondCount() > 0) {
            v30(sb, "BEGIN BOND");
            for (int i = 0; i < m.getBondCount(); i++) {
                MolBond b = m.getBond(i);
                int f = b.getFlags();
                StringBuilder l = new StringBuilder().append(i + 1).append(' ').append(bondType(b))
                        .append(' ').append(m.indexOf(b.getAtom1()) + 1)
                        .append(' ').append(m.indexOf(b.getAtom2()) + 1);
                kw(l, "CFG", bondStereo(b, true), 0);
                kw(l, "TOPO", (f & MolBond.TOPOLOGY_MASK) >> 10, 0);
                kw(l, "RXCTR", reactingCenter(f), 0);
                MulticenterSgroup mc = multicenter(m, b);
                if (mc != null) {
                    l.append(" ENDPTS=").append(indexList(m, mc.getAtomArray()))
                            .append(b.getType() == MolBond.COORDINATION ? " ATTACH=ALL" : " ATTACH=ANY");
                }
                v30(sb, l.toString());
            }
            v30(sb, "END BOND");
        }
        for (int i = 0; i < m.getAtomCount(); i++) {
            MolAtom a = m.getAtom(i);
            int o0 = a.getLinkNodeOuterAtom(0);
            int o1 = a.getLinkNodeOuterAtom(1);
            if (a.isLinkNode() && o0 >= 0 && o1 >= 0 && o0 < a.getBondCount() && o1 < a.getBondCount()) {
                v30(sb, "LINKNODE " + a.getMinRepetitions() + " " + a.getMaxRepetitions() + " 2 " + (i + 1) + " "
                        + (m.indexOf(a.getLigand(o0)) + 1) + " " + (i + 1) + " " + (m.indexOf(a.getLigand(o1)) + 1));
            }
        }
        if (!sgs.isEmpty()) {
            v30(sb, "BEGIN SGROUP");
            for (int i = 0; i < sgs.size(); i++) {
                Sgroup sg = sgs.get(i);
                StringBuilder l = new StringBuilder().append(i + 1).append(' ')
                        .append(sgroupType(sg)).append(' ').append(i + 1);
                l.append(" ATOMS=").append(indexList(m, sg.getAtomArray()));
                if (sgroupSubtype(sg) != null) {
                    l.append(" SUBTYPE=").append(sgroupSubtype(sg));
                }
                if (connectivity(sg) != null) {
                    l.append(" CONNECT=").append(connectivity(sg));
                }
                if (sg instanceof MultipleSgroup ms) {
                    l.append(" MULT=").append(ms.getMultiplier());
                    l.append(" PATOMS=").append(indexList(m, ms.getRepeatingUnitAtoms()));
                } else if (sg instanceof DataSgroup ds) {
                    l.append(" FIELDNAME=").append(quote(nz(ds.getFieldName())));
                    if (ds.getUnits() != null && !ds.getUnits().isEmpty()) {
                        l.append(" FIELDINFO=").append(quote(ds.getUnits()));
                    }
                    if (ds.getQueryOp() != null && !ds.getQueryOp().isEmpty()) {
                        l.append(" QUERYOP=").append(quote(ds.getQueryOp()));
                    }
                    l.append(" FIELDDATA=").append(quote(nz(ds.getData())));
                } else if (label(sg) != null) {
                    l.append(" LABEL=").append(quote(label(sg)));
                }
                for (int[] p : attachmentPoints(m, sg)) {
                    l.append(" SAP=(3 ").append(p[0]).append(' ').append(p[1]).append(' ').append(p[2]).append(')');
                }
                if (sgs.indexOf(sg.getParentSgroup()) >= 0) {
                    l.append(" PARENT=").append(sgs.indexOf(sg.getParentSgroup()) + 1);
                }
                v30(sb, l.toString());
            }
            v30(sb, "END SGROUP");
        }
        if (!groups.isEmpty()) {
            v30(sb, "BEGIN COLLECTION");
            for (int k = 0; k < groups.size(); k++) {
                v30(sb, "MDLV30/" + groupNames.get(k) + " ATOMS="
                        + indexList(m, groups.get(k).toArray(new MolAtom[0])));
            }
            v30(sb, "END COLLECTION");
        }
        v30(sb, "END CTAB");
    }

    private static void kw(StringBuilder l, String key, int v, int none) {
        if (v != none) {
            l.append(' ').append(key).append('=').append(v);
        }
    }
}
