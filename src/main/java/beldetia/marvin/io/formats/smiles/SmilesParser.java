package beldetia.marvin.io.formats.smiles;

import beldetia.formats.MolFormatException;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.QueryBond;
import beldetia.struc.RxnMolecule;
import beldetia.struc.StereoConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Parses SMILES and SMARTS strings into molecules, and reaction SMILES into reactions.
 * <p>
 * Atoms without brackets get their hydrogens from the valence check of the structure model;
 * bracket atoms keep the hydrogen count written. Tetrahedral {@code @}/{@code @@} marks become
 * atom parities, {@code /} and {@code \} marks around double bonds cis/trans flags, both in the
 * 0D form of the model (see {@link beldetia.core.calculations.Parity}).
 */
final class SmilesParser implements StereoConstants {

    /** Marks the implicit hydrogen (or lone pair) among the ligands of a stereo centre. */
    private static final int IMPLICIT_H = Integer.MAX_VALUE;

    private final boolean smarts;
    private String s;
    private int pos;
    private Molecule mol;
    private final List<MolAtom> bracketAtoms = new ArrayList<>();
    private final Map<MolAtom, Integer> bracketH = new HashMap<>();
    private final Map<MolAtom, List<Integer>> ligandOrder = new HashMap<>();
    private final Map<MolAtom, Integer> chirality = new HashMap<>();
    /** The "up-ness" of a bond's second atom seen from its first: +1 for '/', -1 for '\'. */
    private final Map<MolBond, Integer> directions = new HashMap<>();
    private final Map<MolBond, MolAtom> directionFrom = new HashMap<>();
    /** Unmarked bonds between aromatic atoms: aromatic only where they are in a ring. */
    private final List<MolBond> unmarkedAromatic = new ArrayList<>();

    SmilesParser(boolean smarts) {
        this.smarts = smarts;
    }

    /**
     * Parses a SMILES or SMARTS string that may be a reaction.
     *
     * @return a molecule, or a reaction if the string has {@code '>'} signs
     */
    Molecule parse(String str) throws MolFormatException {
        String[] parts = splitReaction(str);
        if (parts == null) {
            Molecule m = new Molecule();
            parseInto(str, m);
            return m;
        }
        RxnMolecule rxn = new RxnMolecule();
        for (int type = 0; type < 3; type++) {
            // reactants, products, agents: the middle part holds the agents
            String part = parts[type == 0 ? 0 : type == 1 ? 2 : 1];
            for (String c : splitComponents(part)) {
                Molecule m = new Molecule();
                parseInto(c, m);
                rxn.addComponent(m, type);
            }
        }
        return rxn;
    }

    /**
     * The reactant, agent and product parts, or null if the string is not a reaction.
     */
    static String[] splitReaction(String str) {
        int depth = 0;
        List<Integer> gts = new ArrayList<>();
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c == '[') {
                depth++;
            } else if (c == ']') {
                depth--;
            } else if (c == '>' && depth == 0) {
                gts.add(i);
            }
        }
        if (gts.isEmpty()) {
            return null;
        }
        if (gts.size() != 2) {
            return new String[] {str.substring(0, gts.get(0)), "", str.substring(gts.get(gts.size() - 1) + 1)};
        }
        return new String[] {str.substring(0, gts.get(0)), str.substring(gts.get(0) + 1, gts.get(1)),
                str.substring(gts.get(1) + 1)};
    }

    /**
     * The components of a reaction part: dot separated, or grouped by parentheses around the
     * whole component as in {@code (C.O)}.
     */
    private static List<String> splitComponents(String part) {
        List<String> l = new ArrayList<>();
        int depth = 0;
        int br = 0;
        int start = 0;
        for (int i = 0; i <= part.length(); i++) {
            char c = i < part.length() ? part.charAt(i) : '.';
            if (c == '[') {
                br++;
            } else if (c == ']') {
                br--;
            } else if (c == '(' && br == 0) {
                depth++;
            } else if (c == ')' && br == 0) {
                depth--;
            } else if (c == '.' && depth == 0 && br == 0) {
                String comp = part.substring(start, i).trim();
                if (comp.startsWith("(") && comp.endsWith(")")) {
                    comp = comp.substring(1, comp.length() - 1);
                }
                if (!comp.isEmpty()) {
                    l.add(comp);
                }
                start = i + 1;
            }
        }
        return l;
    }

    /**
     * Parses a SMILES or SMARTS string (not a reaction) into the given molecule.
     */
    void parseInto(String str, Molecule m) throws MolFormatException {
        s = str;
        pos = 0;
        mol = m;
        mol.setDim(0);
        bracketAtoms.clear();
        bracketH.clear();
        ligandOrder.clear();
        chirality.clear();
        directions.clear();
        directionFrom.clear();
        unmarkedAromatic.clear();
        MolAtom prev = null;
        char pendingBond = 0;
        String pendingQuery = null;
        List<MolAtom> stack = new ArrayList<>();
        Map<Integer, Object[]> rings = new HashMap<>();
        while (pos < s.length()) {
            char c = s.charAt(pos);
            if (c == '(') {
                if (prev == null) {
                    throw error("Branch without atom");
                }
                stack.add(prev);
                pos++;
            } else if (c == ')') {
                if (stack.isEmpty()) {
                    throw error("Unbalanced ')'");
                }
                prev = stack.remove(stack.size() - 1);
                pos++;
            } else if (c == '.') {
                prev = null;
                pos++;
            } else if (isBondChar(c)) {
                int start = pos;
                while (pos < s.length() && isBondChar(s.charAt(pos))) {
                    pos++;
                }
                String b = s.substring(start, pos);
                if (b.length() == 1) {
                    pendingBond = c;
                    pendingQuery = null;
                } else {
                    pendingBond = 'q';
                    pendingQuery = b;
                }
            } else if (Character.isDigit(c) || c == '%') {
                if (prev == null) {
                    throw error("Ring closure without atom");
                }
                int num;
                if (c == '%') {
                    if (pos + 2 >= s.length()) {
                        throw error("Bad ring number");
                    }
                    num = Integer.parseInt(s.substring(pos + 1, pos + 3));
                    pos += 3;
                } else {
                    num = c - '0';
                    pos++;
                }
                Object[] open = rings.remove(num);
                if (open == null) {
                    List<Integer> order = order(prev);
                    order.add(-1 - num);
                    rings.put(num, new Object[] {prev, pendingBond, pendingQuery});
                } else {
                    MolAtom a = (MolAtom) open[0];
                    char bc = pendingBond != 0 ? pendingBond : (char) open[1];
                    String q = pendingQuery != null ? pendingQuery : (String) open[2];
                    MolBond bond = addBond(a, prev, bc, q);
                    if (pendingBond == 0 && (char) open[1] != 0) {
                        setDirection(bond, a, (char) open[1]);
                    } else {
                        setDirection(bond, prev, pendingBond);
                    }
                    List<Integer> ao = order(a);
                    ao.set(ao.indexOf(-1 - num), mol.indexOf(prev));
                    order(prev).add(mol.indexOf(a));
                }
                pendingBond = 0;
                pendingQuery = null;
            } else {
                MolAtom a = readAtom();
                if (prev != null) {
                    MolBond bond = addBond(prev, a, pendingBond, pendingQuery);
                    setDirection(bond, prev, pendingBond);
                    order(prev).add(mol.indexOf(a));
                    order(a).add(0, mol.indexOf(prev));
                    if (bracketH.getOrDefault(a, 0) > 0) {
                        order(a).add(1, IMPLICIT_H);
                    }
                } else if (bracketH.getOrDefault(a, 0) > 0) {
                    order(a).add(0, IMPLICIT_H);
                }
                prev = a;
                pendingBond = 0;
                pendingQuery = null;
            }
        }
        if (!stack.isEmpty() || !rings.isEmpty()) {
            throw error("Unclosed branch or ring");
        }
        for (MolBond b : unmarkedAromatic) {
            if (b.getParent() == mol && !mol.isRingBond(mol.indexOf(b))) {
                b.setType(smarts ? MolBond.SINGLE_OR_AROMATIC : MolBond.SINGLE);
            }
        }
        fixHydrogens();
        setStereo();
    }

    private static boolean isBondChar(char c) {
        return "-=#$:/\\~@!&,;".indexOf(c) >= 0;
    }

    private List<Integer> order(MolAtom a) {
        return ligandOrder.computeIfAbsent(a, k -> new ArrayList<>());
    }

    private MolFormatException error(String msg) {
        return new MolFormatException(msg + " at position " + pos + " in \"" + s + "\"");
    }

    // Atoms ----------------------------------------------------------------------------------

    private MolAtom readAtom() throws MolFormatException {
        char c = s.charAt(pos);
        MolAtom a;
        if (c == '[') {
            int end;
            int depth = 0;
            for (end = pos + 1; end < s.length(); end++) {
                char e = s.charAt(end);
                if (e == '[') {
                    depth++;
                } else if (e == ']') {
                    if (depth == 0) {
                        break;
                    }
                    depth--;
                }
            }
            if (end >= s.length()) {
                throw error("Unclosed '['");
            }
            String content = s.substring(pos + 1, end);
            pos = end + 1;
            a = bracketAtom(content);
        } else {
            String sym = null;
            for (String t : new String[] {"Cl", "Br", "B", "C", "N", "O", "P", "S", "F", "I",
                    "b", "c", "n", "o", "p", "s", "*"}) {
                if (s.startsWith(t, pos)) {
                    sym = t;
                    break;
                }
            }
            if (sym == null && smarts && (c == 'a' || c == 'A')) {
                sym = String.valueOf(c);
            }
            if (sym == null) {
                throw error("Unexpected character '" + c + "'");
            }
            pos += sym.length();
            a = new MolAtom(1);
            mol.add(a);
            if (smarts) {
                SmartsAtomQuerifierImpl.setSMARTSProps(a, sym);
            } else {
                setElement(a, sym);
            }
        }
        return a;
    }

    private void setElement(MolAtom a, String sym) {
        if (sym.equals("*")) {
            a.setAtno(MolAtom.numOf("A"));
            return;
        }
        boolean arom = Character.isLowerCase(sym.charAt(0));
        a.setAtno(MolAtom.numOf(arom ? Character.toUpperCase(sym.charAt(0)) + sym.substring(1) : sym));
        if (arom) {
            a.putProperty(AROMATIC_KEY, Boolean.TRUE);
        }
    }

    /** Temporary atom property marking atoms written in lower case. */
    static final String AROMATIC_KEY = "smiles.aromatic";

    private MolAtom bracketAtom(String content) throws MolFormatException {
        MolAtom a = new MolAtom(1);
        mol.add(a);
        if (smarts) {
            SmartsAtomQuerifierImpl.setSMARTSProps(a, content);
            return a;
        }
        int i = 0;
        int n = content.length();
        int iso = 0;
        while (i < n && Character.isDigit(content.charAt(i))) {
            iso = iso * 10 + content.charAt(i++) - '0';
        }
        int j = i;
        if (j < n && content.charAt(j) == '*') {
            j++;
        } else {
            if (j < n && Character.isLetter(content.charAt(j))) {
                j++;
                if (j < n && Character.isLowerCase(content.charAt(j))
                        && MolAtom.numOf(content.substring(i, j + 1)) > 0
                        && !Character.isLowerCase(content.charAt(i))) {
                    j++;
                }
                // two-letter aromatic symbols
                if (Character.isLowerCase(content.charAt(i)) && j < n
                        && (content.startsWith("se", i) || content.startsWith("as", i))) {
                    j++;
                }
            }
        }
        if (j == i) {
            throw error("No element in [" + content + "]");
        }
        setElement(a, content.substring(i, j));
        if (a.getAtno() == 0) {
            throw error("Unknown element in [" + content + "]");
        }
        if (iso > 0) {
            a.setMassno(iso);
        }
        i = j;
        if (i < n && content.charAt(i) == '@') {
            int k = 1;
            i++;
            if (i < n && content.charAt(i) == '@') {
                k = 2;
                i++;
            }
            chirality.put(a, k);
        }
        int h = 0;
        if (i < n && content.charAt(i) == 'H') {
            i++;
            h = 1;
            if (i < n && Character.isDigit(content.charAt(i))) {
                h = content.charAt(i++) - '0';
            }
        }
        int charge = 0;
        while (i < n && (content.charAt(i) == '+' || content.charAt(i) == '-')) {
            char sign = content.charAt(i++);
            int v = 1;
            if (i < n && Character.isDigit(content.charAt(i))) {
                v = 0;
                while (i < n && Character.isDigit(content.charAt(i))) {
                    v = v * 10 + content.charAt(i++) - '0';
                }
            }
            charge += sign == '+' ? v : -v;
        }
        a.setCharge(charge);
        if (i < n && content.charAt(i) == ':') {
            a.setAtomMap(Integer.parseInt(content.substring(i + 1)));
            i = n;
        }
        if (i != n) {
            throw error("Bad bracket atom [" + content + "]");
        }
        bracketAtoms.add(a);
        bracketH.put(a, h);
        return a;
    }

    // Bonds ----------------------------------------------------------------------------------

    private MolBond addBond(MolAtom a1, MolAtom a2, char bc, String query) {
        boolean arom1 = isAromatic(a1);
        boolean arom2 = isAromatic(a2);
        MolBond b;
        switch (bc) {
            case 0, '/', '\\' -> {
                if (smarts && bc == 0 && !(arom1 && arom2)) {
                    b = new MolBond(a1, a2, MolBond.SINGLE_OR_AROMATIC);
                } else {
                    b = new MolBond(a1, a2, arom1 && arom2 && bc == 0 ? MolBond.AROMATIC : MolBond.SINGLE);
                    if (arom1 && arom2 && bc == 0) {
                        unmarkedAromatic.add(b);
                    }
                }
            }
            case '-' -> b = new MolBond(a1, a2, MolBond.SINGLE);
            case '=' -> b = new MolBond(a1, a2, MolBond.DOUBLE);
            case '#' -> b = new MolBond(a1, a2, MolBond.TRIPLE);
            case '$' -> {
                QueryBond qb = new QueryBond(a1, a2, MolBond.ANY);
                qb.setQuerystr("$");
                b = qb;
            }
            case ':' -> b = new MolBond(a1, a2, MolBond.AROMATIC);
            case '~' -> b = new QueryBond(a1, a2, MolBond.ANY);
            default -> b = queryBond(a1, a2, query != null ? query : String.valueOf(bc));
        }
        mol.add(b);
        return b;
    }

    private static MolBond queryBond(MolAtom a1, MolAtom a2, String q) {
        String norm = q.replace(';', '&');
        int type = switch (norm) {
            case "-,=", "=,-" -> MolBond.SINGLE_OR_DOUBLE;
            case "-,:", ":,-" -> MolBond.SINGLE_OR_AROMATIC;
            case "=,:", ":,=" -> MolBond.DOUBLE_OR_AROMATIC;
            default -> -1;
        };
        if (type >= 0) {
            return new MolBond(a1, a2, type);
        }
        QueryBond qb = new QueryBond(a1, a2, MolBond.ANY);
        char first = q.charAt(0);
        int t = "-=#:".indexOf(first);
        if (t >= 0 && !q.contains(",")) {
            qb.setFlags(t + 1, MolBond.TYPE_MASK);
        }
        qb.setQuerystr(q);
        return qb;
    }

    private static boolean isAromatic(MolAtom a) {
        return Boolean.TRUE.equals(a.getProperty(AROMATIC_KEY)) || a.getQueryAromaticity() == 1;
    }

    private void setDirection(MolBond b, MolAtom from, char bc) {
        if (bc == '/' || bc == '\\') {
            directions.put(b, bc == '/' ? 1 : -1);
            directionFrom.put(b, from);
        }
    }

    /**
     * The side of the bond's other atom seen from a, as the direction marks give it: +1 up,
     * -1 down, 0 if the bond is not marked.
     */
    private int upness(MolBond b, MolAtom a) {
        Integer d = directions.get(b);
        if (d == null) {
            return 0;
        }
        return directionFrom.get(b) == a ? d : -d;
    }

    // Hydrogens and stereo --------------------------------------------------------------------

    /**
     * Gives the bracket atoms their written hydrogen count: where the valence check of the
     * model does not keep the written count, the valence property is set so that it gives it.
     */
    private void fixHydrogens() {
        for (int i = 0; i < mol.getAtomCount(); i++) {
            mol.getAtom(i).removeProperty(AROMATIC_KEY);
        }
        mol.valenceCheck();
        for (MolAtom a : bracketAtoms) {
            int h = bracketH.get(a);
            int got = a.getImplicitHcount();
            if (got == h) {
                continue;
            }
            a.setImplicitHcount(h);
            a.setIsValenceCheckNeeded(true);
            got = a.getImplicitHcount();
            int v = h;
            for (int k = 0; k < a.getBondCount(); k++) {
                int t = a.getBond(k).getType();
                v += t == MolBond.AROMATIC ? 1 : Math.max(t, 1);
            }
            for (int tries = 0; tries < 4 && got != h; tries++) {
                a.setValenceProp(Math.max(v, 0));
                a.setIsValenceCheckNeeded(true);
                got = a.getImplicitHcount();
                v += h - got;
            }
            if (got != h) {
                a.setImplicitHcount(h);
                a.setIsValenceCheckNeeded(false);
            }
        }
    }

    private void setStereo() {
        for (Map.Entry<MolAtom, Integer> e : chirality.entrySet()) {
            MolAtom a = e.getKey();
            List<Integer> order = new ArrayList<>(order(a));
            if (order.size() == 3 && !order.contains(IMPLICIT_H)) {
                // a lone pair stands where an implicit hydrogen would
                int at = order.get(0) >= 0 && isBeforeInString(order.get(0), a) ? 1 : 0;
                order.add(at, IMPLICIT_H);
            }
            if (order.size() != 4) {
                continue;
            }
            // explicit hydrogens rank highest in the parity, as an implicit one
            order.replaceAll(x -> x >= 0 && x != IMPLICIT_H && mol.getAtom(x).getAtno() == 1 && mol.getAtom(x).getMassno() == 0 ? IMPLICIT_H : x);
            int f = e.getValue() == 1 ? 1 : -1;
            int sign = MolAtom.paritySign(order.get(0), order.get(1), order.get(2), order.get(3));
            int fs = f * sign;
            a.setFlags(fs < 0 ? PARITY_ODD : PARITY_EVEN, PARITY_MASK);
        }
        for (int i = 0; i < mol.getBondCount(); i++) {
            MolBond b = mol.getBond(i);
            if (b.getType() != MolBond.DOUBLE) {
                continue;
            }
            MolAtom x = b.getAtom1();
            MolAtom y = b.getAtom2();
            MolAtom[] rx = markedLigand(x, y);
            MolAtom[] ry = markedLigand(y, x);
            if (rx == null || ry == null) {
                continue;
            }
            int ux = upness(x.getBondTo(rx[0]), x);
            int uy = upness(y.getBondTo(ry[0]), y);
            b.setStereo2Flags(rx[0], ry[0], ux == uy ? CIS : TRANS);
        }
    }

    private boolean isBeforeInString(int ligandIndex, MolAtom a) {
        return ligandIndex < mol.indexOf(a);
    }

    private MolAtom[] markedLigand(MolAtom a, MolAtom other) {
        for (int k = 0; k < a.getBondCount(); k++) {
            MolBond lb = a.getBond(k);
            MolAtom l = lb.getOtherAtom(a);
            if (l != other && directions.containsKey(lb)) {
                return new MolAtom[] {l};
            }
        }
        return null;
    }
}
