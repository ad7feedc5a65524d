package beldetia.marvin.io.formats.smiles;

import beldetia.marvin.io.MolExportException;
import beldetia.marvin.io.MolExportModule;
import beldetia.marvin.io.MPropHandler;
import beldetia.struc.AtomProperty;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;
import beldetia.struc.RxnMolecule;
import beldetia.struc.StereoConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.stream.IntStream;

/**
 * Writes SMILES, CXSMILES, SMARTS and CXSMARTS, one structure a line.
 * <p>
 * Options: {@code u} writes the unique (canonical) SMILES, the same for every atom order of a
 * molecule; {@code a} aromatizes before writing, {@code -a} dearomatizes; {@code T} followed by
 * property names separated by colons appends the values of those properties, tab separated;
 * {@code H} and {@code -H} add or remove explicit hydrogens first.
 * <p>
 * Stereo centres are written as {@code @}/{@code @@}, cis/trans double bonds with {@code /} and
 * {@code \}, from the parities and cis/trans states of the structure model. The CX formats add
 * the coordinates and atom aliases in a {@code |...|} block; an R-group structure is written as
 * its root, R atoms labelled {@code _R1}, with the members in an {@code RG:} field, for example
 * {@code C(*)O |$;_R1;$,RG:_R1={[*:1]Cl},{[*:1]Br}|}, where {@code [*:n]} marks attachment point n.
 */
public class SmilesExport extends MolExportModule implements StereoConstants {

    /** Marks the implicit hydrogen (or lone pair) among the ligands of a stereo centre. */
    private static final int IMPLICIT_H = Integer.MAX_VALUE;

    private boolean unique;
    private int aromatize;
    private List<String> fields;

    @Override
    public Object open(String fmtopts) throws MolExportException {
        unique = false;
        aromatize = 0;
        fields = null;
        return super.open(fmtopts);
    }

    @Override
    protected int parseOption(String opts, int i) {
        int j = super.parseOption(opts, i);
        if (j > i) {
            return j;
        }
        j = parseCharIfOptionSign(opts, i);
        if (j >= opts.length()) {
            return i;
        }
        char c = opts.charAt(j);
        if (c == 'u') {
            unique = getOptionSign() >= 0;
            return j + 1;
        } else if (c == 'a') {
            aromatize = getOptionSign() < 0 ? -1 : 1;
            return j + 1;
        } else if (c == 'T') {
            fields = List.of(opts.substring(j + 1).split(":"));
            return opts.length();
        }
        return i;
    }

    @Override
    public boolean isCleanable() {
        return false;
    }

    private boolean isSmarts() {
        return getFormat() != null && getFormat().endsWith("smarts");
    }

    private boolean isCx() {
        return getFormat() != null && getFormat().startsWith("cx");
    }

    @Override
    public Object convert(Molecule mol) throws MolExportException {
        mol = preconvert(mol);
        if (!(mol instanceof RxnMolecule) && mol.hasContractedSgroup()) {
            // abbreviated groups are written with their atoms
            mol = mol.cloneMoleculeWithDocument();
            mol.expandSgroups();
        }
        if (aromatize != 0) {
            mol = mol.cloneMoleculeWithDocument();
            if (aromatize > 0) {
                mol.aromatize();
            } else {
                mol.dearomatize();
            }
        }
        List<MolAtom> order = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        if (mol instanceof RxnMolecule r) {
            sb.append(components(r.getReactants(), order)).append('>')
                    .append(components(r.getAgents(), order)).append('>')
                    .append(components(r.getProducts(), order));
        } else if (isCx() && mol instanceof RgMolecule rg && rg.getRgroupCount() > 0) {
            sb.append(new Writer(rg.getRoot()).write(order));
        } else {
            sb.append(new Writer(mol).write(order));
        }
        if (isCx()) {
            String ext = extension(mol, order);
            if (mol instanceof RgMolecule rg && rg.getRgroupCount() > 0) {
                ext += (ext.isEmpty() ? "" : ",") + rgroups(rg);
            }
            if (!ext.isEmpty()) {
                sb.append(" |").append(ext).append('|');
            }
        }
        if (fields != null) {
            for (String f : fields) {
                if (!f.isEmpty()) {
                    sb.append('\t').append(mol.getPropertyObject(f) != null
                            ? MPropHandler.getPropertyString(mol, f) : "");
                }
            }
        }
        return sb.append('\n').toString();
    }

    /**
     * The SMILES of a molecule, its atoms in the order of their indices as far as the tree
     * allows, for formats that refer to atoms by their place in the SMILES.
     *
     * @param order filled with the atoms in the order they are written
     */
    public static String toSmiles(Molecule mol, List<MolAtom> order) {
        SmilesExport e = new SmilesExport();
        return e.new Writer(mol).write(order);
    }

    private String components(Molecule[] comps, List<MolAtom> order) {
        StringBuilder sb = new StringBuilder();
        for (Molecule c : comps) {
            if (sb.length() > 0) {
                sb.append('.');
            }
            sb.append(new Writer(c).write(order));
        }
        return sb.toString();
    }

    /** The RG field: each R-group's members, attachment points as {@code [*:n]} atoms. */
    private String rgroups(RgMolecule rg) {
        StringBuilder sb = new StringBuilder("RG:");
        for (int i = 0; i < rg.getRgroupCount(); i++) {
            sb.append(i > 0 ? "," : "").append("_R").append(rg.getRgroupId(i)).append('=');
            for (int k = 0; k < rg.getRgroupMemberCount(i); k++) {
                Molecule m = rg.getRgroupMember(i, k).cloneMolecule();
                for (MolAtom a : m.getAtomArray()) {
                    for (int order = 1; order <= 2; order++) {
                        if ((a.getAttach() & order) != 0) {
                            a.addRgroupAttachmentPoint(order, MolBond.SINGLE);
                        }
                    }
                    a.setAttach(0);
                }
                sb.append(k > 0 ? "," : "").append('{').append(new Writer(m).write(new ArrayList<>())).append('}');
            }
        }
        return sb.toString();
    }

    private static String label(MolAtom a) {
        return a.getAtno() == 134 ? "_R" + a.getRgroup() : a.getAliasstr();
    }

    private static String extension(Molecule mol, List<MolAtom> order) {
        List<String> parts = new ArrayList<>();
        if (mol.getDim() > 0) {
            StringBuilder sb = new StringBuilder("(");
            for (int k = 0; k < order.size(); k++) {
                MolAtom a = order.get(k);
                sb.append(k > 0 ? ";" : "").append(num(a.getX())).append(',').append(num(a.getY()))
                        .append(',').append(mol.getDim() == 3 ? num(a.getZ()) : "");
            }
            parts.add(sb.append(')').toString());
        }
        boolean labels = order.stream().anyMatch(a -> label(a) != null && !label(a).isEmpty());
        if (labels) {
            StringBuilder sb = new StringBuilder("$");
            for (int k = 0; k < order.size(); k++) {
                String s = label(order.get(k));
                sb.append(k > 0 ? ";" : "").append(s == null ? "" : s);
            }
            parts.add(sb.append('$').toString());
        }
        for (int n = 1; n <= 7; n++) {
            StringBuilder sb = new StringBuilder();
            for (int k = 0; k < order.size(); k++) {
                AtomProperty.Radical r = order.get(k).getRadicalValue();
                if (r != null && radicalCode(r) == n) {
                    sb.append(sb.length() > 0 ? "," : "").append(k);
                }
            }
            if (sb.length() > 0) {
                parts.add("^" + n + ":" + sb);
            }
        }
        // enhanced stereo groups of the stereo centres
        Map<String, StringBuilder> groups = new LinkedHashMap<>();
        for (int k = 0; k < order.size(); k++) {
            MolAtom a = order.get(k);
            int t = a.getStereoGroupType();
            if (t != STGRP_NONE) {
                String g = t == STGRP_OR ? "o" + a.getStereoGroupNumber() : t == STGRP_AND ? "&" + a.getStereoGroupNumber() : "a";
                StringBuilder sb = groups.computeIfAbsent(g, x -> new StringBuilder());
                sb.append(sb.length() > 0 ? "," : "").append(k);
            }
        }
        groups.forEach((g, sb) -> parts.add(g + ":" + sb));
        return String.join(",", parts);
    }

    /**
     * The CX radical code: 1 monovalent, 2 divalent, 3 divalent singlet, 4 divalent triplet,
     * 5 trivalent, 6 trivalent doublet, 7 trivalent quartet; 0 for none.
     */
    private static int radicalCode(AtomProperty.Radical r) {
        return switch (r) {
            case MONOVALENT -> 1;
            case DIVALENT -> 2;
            case DIVALENT_SINGLET -> 3;
            case DIVALENT_TRIPLET -> 4;
            case TRIVALENT -> 5;
            case TRIVALENT_DOUBLET -> 6;
            case TRIVALENT_QUARTET -> 7;
            default -> 0;
        };
    }

    private static String num(double d) {
        String s = String.format(Locale.ROOT, "%.4f", d);
        s = s.replaceAll("0+$", "").replaceAll("\\.$", "");
        return s.equals("-0") ? "0" : s;
    }

    /**
     * Writes one molecule.
     */
    private final class Writer {
        private final Molecule mol;
        private final int n;
        private final int[] rank;
        private final int[] symRank;
        private final boolean[] visited;
        private final List<List<Integer>> children = new ArrayList<>();
        private final List<List<MolBond>> ringEvents = new ArrayList<>();
        private final Map<MolBond, Integer> ringDigit = new HashMap<>();
        private final BitSet digitsUsed = new BitSet();
        private final Map<MolBond, Integer> direction = new HashMap<>();
        private final StringBuilder out = new StringBuilder();

        Writer(Molecule mol) {
            this.mol = mol;
            this.n = mol.getAtomCount();
            this.visited = new boolean[n];
            for (int i = 0; i < n; i++) {
                children.add(new ArrayList<>());
                ringEvents.add(new ArrayList<>());
            }
            symRank = refine(initialInvariants());
            boolean stereo = IntStream.range(0, n)
                    .anyMatch(i -> mol.getParity(i) == PARITY_ODD || mol.getParity(i) == PARITY_EVEN);
            rank = unique ? breakTies(symRank.clone(), stereo) : identity();
        }

        String write(List<MolAtom> order) {
            Integer[] byRank = new Integer[n];
            for (int i = 0; i < n; i++) {
                byRank[i] = i;
            }
            // each fragment starts at its atom of fewest bonds and lowest rank
            Arrays.sort(byRank, Comparator.<Integer>comparingInt(i -> unique ? mol.getAtom(i).getBondCount() : 0)
                    .thenComparingInt(i -> rank[i]));
            for (int i : byRank) {
                if (!visited[i]) {
                    dfs(i, null);
                }
            }
            assignDirections();
            Arrays.fill(visited, false);
            for (int i : byRank) {
                if (!visited[i]) {
                    if (out.length() > 0) {
                        out.append('.');
                    }
                    writeAtom(i, null, order);
                }
            }
            return out.toString();
        }

        private int[] identity() {
            int[] r = new int[n];
            for (int i = 0; i < n; i++) {
                r[i] = i;
            }
            return r;
        }

        // Canonical ranking ------------------------------------------------------------------

        private long[] initialInvariants() {
            int[] gi = new int[n];
            mol.getGrinv(gi);
            long[] inv = new long[n];
            for (int i = 0; i < n; i++) {
                MolAtom a = mol.getAtom(i);
                int arom = 0;
                for (int k = 0; k < a.getBondCount(); k++) {
                    if (a.getBond(k).getType() == MolBond.AROMATIC) {
                        arom++;
                    }
                }
                long v = a.getAtno();
                v = v * 300 + a.getMassno();
                v = v * 20 + a.getCharge() + 10;
                v = v * 8 + Math.min(a.getImplicitHcount(), 7);
                v = v * 16 + Math.min(a.getBondCount(), 15);
                v = v * 8 + Math.min(arom, 7);
                v = v * 1024 + Math.min(a.getAtomMap(), 1023);
                v = v * 4096 + Math.min(gi[i], 4095);
                String q = a.getQueryString();
                int[] list = a.getList();
                inv[i] = v * 1024 + Math.floorMod(Objects.hash(q, a.getQPropNameSet().toString(),
                        list == null ? 0 : Arrays.hashCode(list)), 1024);
            }
            return inv;
        }

        private int[] denseRank(long[] key) {
            Long[] sorted = new Long[n];
            for (int i = 0; i < n; i++) {
                sorted[i] = key[i];
            }
            Long[] u = Arrays.stream(sorted).distinct().sorted().toArray(Long[]::new);
            int[] r = new int[n];
            for (int i = 0; i < n; i++) {
                r[i] = Arrays.binarySearch(u, key[i]);
            }
            return r;
        }

        private int classes(int[] r) {
            return (int) Arrays.stream(r).distinct().count();
        }

        /**
         * Refines ranks by the ranks of the neighbours and the bond types until the number of
         * classes stops growing.
         */
        private int[] refine(long[] inv) {
            int[] r = denseRank(inv);
            int c = classes(r);
            while (true) {
                String[] keys = new String[n];
                for (int i = 0; i < n; i++) {
                    MolAtom a = mol.getAtom(i);
                    long[] nb = new long[a.getBondCount()];
                    for (int k = 0; k < nb.length; k++) {
                        nb[k] = (long) r[mol.indexOf(a.getLigand(k))] * 16 + a.getBond(k).getType();
                    }
                    Arrays.sort(nb);
                    keys[i] = String.format("%08d", r[i]) + Arrays.toString(nb);
                }
                String[] u = Arrays.stream(keys).distinct().sorted().toArray(String[]::new);
                int[] nr = new int[n];
                for (int i = 0; i < n; i++) {
                    nr[i] = Arrays.binarySearch(u, keys[i]);
                }
                int nc = classes(nr);
                r = nr;
                if (nc == c) {
                    return r;
                }
                c = nc;
            }
        }

        /**
         * Makes the ranks unique: an atom of the smallest tied class is set apart, then the ranks
         * are refined again. With {@code mirror}, each atom of the class is tried and the one whose
         * completed ranking gives the lowest parities is taken, so that mirror-equivalent labellings
         * (the two ways to write a meso compound or a cis/trans ring pair) give one ranking;
         * otherwise the first atom of the class.
         */
        private int[] breakTies(int[] r, boolean mirror) {
            while (classes(r) < n) {
                int[] count = new int[n];
                for (int x : r) {
                    count[x]++;
                }
                int tied = -1;
                for (int k = 0; k < n; k++) {
                    if (count[k] > 1) {
                        tied = k;
                        break;
                    }
                }
                int[] best = null;
                String bestParities = null;
                for (int c = 0; c < n && (mirror || best == null); c++) {
                    if (r[c] != tied) {
                        continue;
                    }
                    long[] key = new long[n];
                    for (int i = 0; i < n; i++) {
                        key[i] = 2L * r[i] + (i == c ? 0 : 1);
                    }
                    int[] t = refine(key);
                    String p = mirror ? parities(breakTies(t, false)) : "";
                    if (best == null || p.compareTo(bestParities) < 0) {
                        best = t;
                        bestParities = p;
                    }
                }
                r = best;
            }
            return r;
        }

        /**
         * The {@code @}/{@code @@} marks of the stereo centres in the order of the given ranks,
         * each for its ligands in rank order.
         */
        private String parities(int[] r) {
            String[] p = new String[n];
            for (int i = 0; i < n; i++) {
                p[r[i]] = chirality(i, sortedLigands(i, r), 0, mol.getAtom(i).getImplicitHcount());
            }
            return String.join(",", p);
        }

        // Spanning tree and ring closures ----------------------------------------------------

        private List<Integer> sortedLigands(int i, int[] r) {
            MolAtom a = mol.getAtom(i);
            List<Integer> l = new ArrayList<>();
            for (int k = 0; k < a.getBondCount(); k++) {
                l.add(mol.indexOf(a.getLigand(k)));
            }
            l.sort(Comparator.comparingInt(x -> r[x]));
            return l;
        }

        private void dfs(int i, MolBond parent) {
            visited[i] = true;
            MolAtom a = mol.getAtom(i);
            for (int j : sortedLigands(i, rank)) {
                MolBond b = a.getBondTo(mol.getAtom(j));
                if (b == parent) {
                    continue;
                }
                if (visited[j]) {
                    if (!ringEvents.get(j).contains(b) && !ringEvents.get(i).contains(b)
                            && !children.get(j).contains(i)) {
                        ringEvents.get(j).add(b);
                        ringEvents.get(i).add(b);
                    }
                } else {
                    children.get(i).add(j);
                    dfs(j, b);
                }
            }
        }

        // Writing ----------------------------------------------------------------------------

        private void writeAtom(int i, Integer from, List<MolAtom> order) {
            visited[i] = true;
            MolAtom a = mol.getAtom(i);
            order.add(a);
            List<Integer> ligands = new ArrayList<>();
            if (from != null) {
                ligands.add(from);
            }
            int hpos = ligands.size();
            StringBuilder digits = new StringBuilder();
            for (MolBond b : ringEvents.get(i)) {
                int other = mol.indexOf(b.getOtherAtom(a));
                ligands.add(other);
                Integer d = ringDigit.get(b);
                if (d == null) {
                    d = digitsUsed.nextClearBit(1);
                    digitsUsed.set(d);
                    ringDigit.put(b, d);
                    digits.append(bondSymbol(b, a));
                } else {
                    digitsUsed.clear(d);
                }
                digits.append(d < 10 ? String.valueOf(d) : "%" + d);
            }
            List<Integer> kids = children.get(i);
            ligands.addAll(kids);
            out.append(atomSymbol(i, ligands, hpos));
            out.append(digits);
            for (int k = 0; k < kids.size(); k++) {
                int j = kids.get(k);
                boolean branch = k < kids.size() - 1;
                if (branch) {
                    out.append('(');
                }
                out.append(bondSymbol(a.getBondTo(mol.getAtom(j)), a));
                writeAtom(j, i, order);
                if (branch) {
                    out.append(')');
                }
            }
        }

        private boolean isAromatic(MolAtom a) {
            if (!MolAtom.isAromaticSMILESSubset(a.getAtno())) {
                return false;
            }
            for (int k = 0; k < a.getBondCount(); k++) {
                if (a.getBond(k).getType() == MolBond.AROMATIC) {
                    return true;
                }
            }
            return false;
        }

        /**
         * The bond symbol written before the atom at the other end of the bond, seen from a.
         */
        private String bondSymbol(MolBond b, MolAtom a) {
            MolAtom o = b.getOtherAtom(a);
            boolean arom = isAromatic(a) && isAromatic(o);
            String q = b.getQuerystr();
            if (q != null && !q.isEmpty()) {
                return q;
            }
            Integer dir = direction.get(b);
            if (dir != null) {
                int u = b.getAtom1() == a ? dir : -dir;
                return u > 0 ? "/" : "\\";
            }
            return switch (b.getType()) {
                case MolBond.SINGLE -> arom ? "-" : "";
                case MolBond.DOUBLE -> "=";
                case MolBond.TRIPLE -> "#";
                case MolBond.AROMATIC -> arom ? "" : ":";
                case MolBond.ANY -> "~";
                case MolBond.SINGLE_OR_DOUBLE -> "-,=";
                case MolBond.SINGLE_OR_AROMATIC -> isSmarts() && !arom ? "" : "-,:";
                case MolBond.DOUBLE_OR_AROMATIC -> "=,:";
                default -> "~";
            };
        }

        private String atomSymbol(int i, List<Integer> ligands, int hpos) {
            MolAtom a = mol.getAtom(i);
            int z = a.getAtno();
            if (a.getQueryString() != null && !a.getQueryString().isEmpty()) {
                return "[" + a.getQueryString() + "]";
            }
            if (z == 128 || z == 129) {
                return listSymbol(a, z == 129);
            }
            if (z == 138) {
                return "[*:" + a.getRgroupAttachmentPointOrder() + "]";
            }
            if (isSmarts()) {
                return smartsSymbol(a);
            }
            boolean arom = isAromatic(a);
            String sym = z == MolAtom.numOf("A") || z == MolAtom.numOf("*") || z > 118 ? "*"
                    : MolAtom.symbolOf(z);
            if (arom) {
                sym = sym.toLowerCase(Locale.ROOT);
            }
            int h = a.getImplicitHcount();
            String chiral = chirality(i, ligands, hpos, h);
            String qprops = queryProps(a);
            boolean organic = List.of("B", "C", "N", "O", "P", "S", "F", "Cl", "Br", "I", "b", "c", "n", "o", "p", "s", "*")
                    .contains(sym);
            boolean bracket = !organic || a.getCharge() != 0 || a.getMassno() != 0
                    || a.getAtomMap() > 0 || !chiral.isEmpty() || !qprops.isEmpty()
                    || (a.getRadicalValue() != null && a.getRadicalValue() != AtomProperty.Radical.NO_RADICAL)
                    || (!sym.equals("*") && h != defaultH(a, arom));
            if (!bracket) {
                return sym;
            }
            StringBuilder sb = new StringBuilder("[");
            if (a.getMassno() != 0) {
                sb.append(a.getMassno());
            }
            sb.append(sym).append(chiral);
            if (h > 0) {
                sb.append('H');
                if (h > 1) {
                    sb.append(h);
                }
            }
            int c = a.getCharge();
            if (c != 0) {
                sb.append(c > 0 ? '+' : '-');
                if (Math.abs(c) > 1) {
                    sb.append(Math.abs(c));
                }
            }
            sb.append(qprops);
            if (a.getAtomMap() > 0) {
                sb.append(':').append(a.getAtomMap());
            }
            return sb.append(']').toString();
        }

        /**
         * A SMARTS atom: the element by symbol when the query aromaticity says which form, by
         * number otherwise, then the charge, isotope and query properties.
         */
        private String smartsSymbol(MolAtom a) {
            int z = a.getAtno();
            int ar = a.getQueryAromaticity();
            String qprops = queryProps(a);
            String sym;
            if (z == MolAtom.numOf("Q")) {
                // any atom but carbon and hydrogen
                sym = "!#6;!#1";
            } else if (z == MolAtom.numOf("A") || z > 118) {
                sym = ar == 1 ? "a" : ar == 2 ? "A" : "*";
                qprops = qprops.replace(";a", "").replace(";A", "");
            } else if ((ar == 1 || ar == 2 || isAromatic(a)) && (ar != 1 || MolAtom.isAromaticSMILESSubset(z))) {
                sym = MolAtom.symbolOf(z);
                sym = ar == 1 || ar != 2 && isAromatic(a) ? sym.toLowerCase(Locale.ROOT) : sym;
                qprops = qprops.replace(";a", "").replace(";A", "");
            } else {
                sym = "#" + z;
            }
            boolean plain = qprops.isEmpty() && a.getCharge() == 0 && a.getMassno() == 0
                    && a.getAtomMap() <= 0 && List.of("C", "N", "O", "P", "S", "F", "Cl", "Br", "I", "B",
                    "c", "n", "o", "p", "s", "*", "a", "A").contains(sym);
            if (plain) {
                return sym;
            }
            StringBuilder sb = new StringBuilder("[");
            if (a.getMassno() != 0) {
                sb.append(a.getMassno());
            }
            sb.append(sym);
            int c = a.getCharge();
            if (c != 0) {
                sb.append(c > 0 ? '+' : '-').append(Math.abs(c) > 1 ? String.valueOf(Math.abs(c)) : "");
            }
            sb.append(qprops);
            if (a.getAtomMap() > 0) {
                sb.append(':').append(a.getAtomMap());
            }
            return sb.append(']').toString();
        }

        private String listSymbol(MolAtom a, boolean not) {
            StringBuilder sb = new StringBuilder("[");
            int[] list = a.getList();
            for (int k = 0; list != null && k < list.length; k++) {
                if (k > 0) {
                    sb.append(not ? ";" : ",");
                }
                sb.append(not ? "!" : "").append('#').append(list[k]);
            }
            return sb.append(']').toString();
        }

        private String queryProps(MolAtom a) {
            StringBuilder sb = new StringBuilder();
            for (String key : new String[] {"H", "D", "X", "R", "r"}) {
                int v = a.getQPropAsInt(key);
                if (v >= 0 && v <= 254) {
                    sb.append(';').append(key).append(v);
                }
            }
            int ar = a.getQueryAromaticity();
            if (ar == 1 || ar == 2) {
                if (!(a.getAtno() > 0 && a.getAtno() <= 118) || ar == 2 && isAromatic(a)) {
                    sb.append(';').append(ar == 1 ? 'a' : 'A');
                }
            }
            return sb.toString();
        }

        /**
         * The hydrogen count an atom of the organic subset has when written without brackets.
         */
        private int defaultH(MolAtom a, boolean arom) {
            int[] valences = switch (a.getAtno()) {
                case 5 -> new int[] {3};
                case 6 -> new int[] {4};
                case 7, 15 -> new int[] {3, 5};
                case 8 -> new int[] {2};
                case 16 -> new int[] {2, 4, 6};
                case 9, 17, 35, 53 -> new int[] {1};
                default -> new int[0];
            };
            int v = arom ? 1 : 0;
            for (int k = 0; k < a.getBondCount(); k++) {
                int t = a.getBond(k).getType();
                v += t == MolBond.DOUBLE ? 2 : t == MolBond.TRIPLE ? 3 : 1;
            }
            for (int val : valences) {
                if (val >= v) {
                    return val - v;
                }
            }
            return 0;
        }

        /**
         * The {@code @}/{@code @@} mark of a stereo centre for the ligands in written order.
         */
        private String chirality(int i, List<Integer> ligands, int hpos, int h) {
            int p = mol.getParity(i);
            if (p != PARITY_ODD && p != PARITY_EVEN) {
                return "";
            }
            List<Integer> l = new ArrayList<>(ligands);
            if (h == 1 || l.size() == 3) {
                l.add(hpos, IMPLICIT_H);
            }
            if (l.size() != 4) {
                return "";
            }
            // explicit hydrogens rank highest in the parity, as an implicit one
            l.replaceAll(x -> x != IMPLICIT_H && mol.getAtom(x).getAtno() == 1 && mol.getAtom(x).getMassno() == 0 ? IMPLICIT_H : x);
            int fs = p == PARITY_ODD ? -1 : 1;
            int f = fs * MolAtom.paritySign(l.get(0), l.get(1), l.get(2), l.get(3));
            return f > 0 ? "@" : "@@";
        }

        // Cis/trans --------------------------------------------------------------------------

        /**
         * Gives the single bonds next to stereo double bonds their direction marks.
         */
        private void assignDirections() {
            List<MolBond> doubles = new ArrayList<>();
            for (int k = 0; k < mol.getBondCount(); k++) {
                MolBond b = mol.getBond(k);
                if (b.getType() == MolBond.DOUBLE) {
                    doubles.add(b);
                }
            }
            doubles.sort(Comparator.comparingInt(b -> Math.min(rank[mol.indexOf(b.getAtom1())],
                    rank[mol.indexOf(b.getAtom2())])));
            int[] smallest = null;
            for (MolBond b : doubles) {
                // the marks start from the double bond atom of lower rank, so they do not depend
                // on the atom order
                boolean lowFirst = rank[mol.indexOf(b.getAtom1())] < rank[mol.indexOf(b.getAtom2())];
                MolAtom x = lowFirst ? b.getAtom1() : b.getAtom2();
                MolAtom y = lowFirst ? b.getAtom2() : b.getAtom1();
                MolAtom rx = reference(x, y);
                MolAtom ry = reference(y, x);
                if (rx == null || ry == null) {
                    continue;
                }
                int bi = mol.indexOf(b);
                if (mol.isRingBond(bi)) {
                    if (smallest == null) {
                        smallest = mol.getSmallestRingSizeForIdx();
                    }
                    if (smallest[mol.indexOf(x)] < 8 || smallest[mol.indexOf(y)] < 8) {
                        continue;
                    }
                }
                int ct = lowFirst ? cisTrans(b, rx, ry) : cisTrans(b, ry, rx);
                if (ct != CIS && ct != TRANS) {
                    continue;
                }
                MolBond bx = x.getBondTo(rx);
                MolBond by = y.getBondTo(ry);
                if (bx.getType() != MolBond.SINGLE || by.getType() != MolBond.SINGLE) {
                    continue;
                }
                // a mark already set by a conjugated double bond decides the other one
                int ux = upness(bx, x);
                int uy = upness(by, y);
                if (ux == 0 && uy == 0) {
                    ux = 1;
                    setUpness(bx, x, 1);
                }
                if (ux == 0) {
                    setUpness(bx, x, ct == CIS ? uy : -uy);
                } else if (uy == 0) {
                    setUpness(by, y, ct == CIS ? ux : -ux);
                }
            }
        }

        private int upness(MolBond b, MolAtom from) {
            Integer d = direction.get(b);
            return d == null ? 0 : b.getAtom1() == from ? d : -d;
        }

        private void setUpness(MolBond b, MolAtom from, int u) {
            direction.put(b, b.getAtom1() == from ? u : -u);
        }

        /**
         * The ligand of a double bond atom used as cis/trans reference: the one of lowest rank;
         * null if there is none, or if the atom's two ligands are symmetric.
         */
        private MolAtom reference(MolAtom a, MolAtom other) {
            List<MolAtom> l = new ArrayList<>();
            for (int k = 0; k < a.getBondCount(); k++) {
                if (a.getLigand(k) != other) {
                    l.add(a.getLigand(k));
                }
            }
            if (l.isEmpty() || l.size() > 2 || l.size() == 1 && a.getImplicitHcount() > 1) {
                return null;
            }
            if (l.size() == 2 && symRank[mol.indexOf(l.get(0))] == symRank[mol.indexOf(l.get(1))]) {
                return null;
            }
            l.sort(Comparator.comparingInt(x -> rank[mol.indexOf(x)]));
            return l.get(0);
        }

        /**
         * The cis/trans state of a double bond with respect to the given references, from the
         * stored flags in 0D and from the coordinates otherwise.
         */
        private int cisTrans(MolBond b, MolAtom rx, MolAtom ry) {
            if (mol.getDim() != 0) {
                // an either (unspecified or crossed) double bond has no cis/trans state
                if ((b.getFlags() & CTUNSPEC) != 0 || (b.getFlags() & CIS_TRANS) == CIS_TRANS) {
                    return 0;
                }
                return b.calcStereo2(rx, ry);
            }
            int f = b.getFlags() & (CIS_TRANS | CTUNSPEC);
            if (f != CIS && f != TRANS) {
                return 0;
            }
            int flips = (rx != b.getCTAtom1() ? 1 : 0) + (ry != b.getCTAtom4() ? 1 : 0);
            return flips % 2 == 0 ? f : f ^ CIS_TRANS;
        }
    }
}
