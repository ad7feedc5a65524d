package beldetia.marvin.io.formats.smiles;

import beldetia.core.spi.SmartsAtomQuerifierIface;
import beldetia.struc.MolAtom;

import java.util.ArrayList;
import java.util.List;

/**
 * Sets the query properties of atoms from SMARTS atom expressions; the structure model finds
 * it as its {@link SmartsAtomQuerifierIface} service.
 * <p>
 * A conjunction of primitives ({@code &}, {@code ;} or juxtaposition) sets the element, the
 * charge, the isotope and the query properties {@code H}, {@code h}, {@code D}, {@code X},
 * {@code R}, {@code r} and {@code a} (1 aromatic, 2 aliphatic). A disjunction of elements, as
 * {@code C,N,O} or {@code !#6;!#7}, makes an atom list. Any other expression (recursive SMARTS,
 * negated or or-ed properties) is kept whole as the atom's query string, beside the properties
 * that could be read from it.
 */
@SuppressWarnings("removal")
public class SmartsAtomQuerifierImpl implements SmartsAtomQuerifierIface {

    /** List atom. */
    private static final int LIST = 128;
    /** Not-list atom. */
    private static final int NOTLIST = 129;
    /** Any atom. */
    private static final int ANY = MolAtom.numOf("A");
    /** The query property names SMARTS sets. */
    private static final String PROPS = "HhDXRra";

    @Override
    public boolean hasSMARTSPropsExcluding(MolAtom atom, String s) {
        for (String key : atom.getQPropNameSet()) {
            if (key.length() == 1 && PROPS.contains(key) && (s == null || !s.contains(key))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setSMARTS(MolAtom ma, String s) {
        setSMARTSProps(ma, s);
    }

    @Override
    public void setQuerystr(MolAtom ma, String s, int flags) {
        setSMARTSProps(ma, s);
    }

    /**
     * Sets the element, charge, isotope and query properties of an atom from a SMARTS atom
     * expression, with or without its brackets.
     *
     * @throws IllegalArgumentException if the expression is not valid SMARTS
     */
    static void setSMARTSProps(MolAtom ma, String s) {
        if (s.length() > 1 && s.startsWith("[") && s.endsWith("]")) {
            s = s.substring(1, s.length() - 1);
        }
        ma.clearQProps();
        ma.setQueryString(null);
        if (setList(ma, s)) {
            return;
        }
        boolean complex = s.contains(",") || s.contains("$(") || s.contains("!");
        String[] parts = s.split("[&;]");
        boolean element = false;
        for (String part : parts) {
            if (part.contains(",") || part.startsWith("!") || part.contains("$(")) {
                continue;
            }
            element |= conjunction(ma, part);
        }
        if (!element) {
            ma.setAtno(ANY);
        }
        if (complex) {
            ma.setQueryString(s);
        }
    }

    /**
     * Reads a sequence of primitives written together, as {@code 13CH2+}.
     *
     * @return whether an element was set
     */
    private static boolean conjunction(MolAtom ma, String p) {
        int i = 0;
        int n = p.length();
        boolean element = false;
        while (i < n) {
            char c = p.charAt(i);
            if (Character.isDigit(c)) {
                int j = digits(p, i);
                ma.setMassno(Integer.parseInt(p.substring(i, j)));
                i = j;
            } else if (c == '#') {
                int j = digits(p, i + 1);
                ma.setAtno(Integer.parseInt(p.substring(i + 1, j)));
                element = true;
                i = j;
            } else if (c == '*') {
                ma.setAtno(ANY);
                element = true;
                i++;
            } else if ((c == 'a' || c == 'A') && symbolLength(p, i, element) != 2) {
                if (!element) {
                    ma.setAtno(ANY);
                    element = true;
                }
                ma.setQProp("a", c == 'a' ? 1 : 2);
                i++;
            } else if (c == '+' || c == '-') {
                int j = i + 1;
                int v = 1;
                if (j < n && Character.isDigit(p.charAt(j))) {
                    int k = digits(p, j);
                    v = Integer.parseInt(p.substring(j, k));
                    j = k;
                } else {
                    while (j < n && p.charAt(j) == c) {
                        v++;
                        j++;
                    }
                }
                ma.setCharge(c == '+' ? v : -v);
                i = j;
            } else if (c == '@') {
                i++;
            } else if (c == ':') {
                int j = digits(p, i + 1);
                ma.setAtomMap(Integer.parseInt(p.substring(i + 1, j)));
                i = j;
            } else {
                int sym = symbolLength(p, i, element);
                if (sym > 0) {
                    String t = p.substring(i, i + sym);
                    boolean arom = Character.isLowerCase(t.charAt(0));
                    String el = arom ? Character.toUpperCase(t.charAt(0)) + t.substring(1) : t;
                    ma.setAtno(MolAtom.numOf(el));
                    ma.setQProp("a", arom ? 1 : 2);
                    element = true;
                    i += sym;
                } else if ("HhDXRrvx".indexOf(c) >= 0) {
                    int j = digits(p, i + 1);
                    int v = j > i + 1 ? Integer.parseInt(p.substring(i + 1, j)) : 1;
                    if (c == 'R' && j == i + 1) {
                        v = 1;
                    }
                    if (c != 'v' && c != 'x') {
                        ma.setQProp(String.valueOf(c), v);
                    }
                    i = j;
                } else {
                    throw new IllegalArgumentException("Invalid SMARTS atom: " + p);
                }
            }
        }
        return element;
    }

    /**
     * The length of an element symbol at i, or 0: a capital letter that is not a property
     * primitive (H is hydrogen only as the first primitive after an isotope, followed by
     * nothing, a charge, a chirality or an atom map), with a small letter if that makes an
     * element, or an aromatic symbol.
     */
    private static int symbolLength(String p, int i, boolean hasElement) {
        char c = p.charAt(i);
        if (Character.isUpperCase(c)) {
            if (i + 1 < p.length() && Character.isLowerCase(p.charAt(i + 1))
                    && MolAtom.numOf(p.substring(i, i + 2)) > 0 && p.charAt(i + 1) != 'h') {
                return 2;
            }
            if (c == 'H') {
                return !hasElement && p.substring(0, i).chars().allMatch(Character::isDigit)
                        && (i + 1 == p.length() || "+-@:".indexOf(p.charAt(i + 1)) >= 0) ? 1 : 0;
            }
            if ("DXR".indexOf(c) >= 0) {
                return 0;
            }
            return MolAtom.numOf(String.valueOf(c)) > 0 ? 1 : 0;
        }
        if (p.startsWith("se", i) || p.startsWith("as", i)) {
            return 2;
        }
        return "cnops".indexOf(c) >= 0 ? 1 : 0;
    }

    private static int digits(String p, int i) {
        int j = i;
        while (j < p.length() && Character.isDigit(p.charAt(j))) {
            j++;
        }
        return j;
    }

    /**
     * Makes a list atom of a disjunction of elements ({@code C,N,#8}) or a not-list of a
     * conjunction of negated elements ({@code !C;!N}).
     *
     * @return whether the expression was such a list
     */
    private static boolean setList(MolAtom ma, String s) {
        boolean or = s.contains(",");
        String[] items = s.split(or ? "," : "[&;]");
        if (items.length < 2) {
            return false;
        }
        List<Integer> l = new ArrayList<>();
        for (String item : items) {
            String e = item;
            if (!or) {
                if (!e.startsWith("!")) {
                    return false;
                }
                e = e.substring(1);
            }
            int z = e.startsWith("#") && e.length() > 1 && e.substring(1).chars().allMatch(Character::isDigit)
                    ? Integer.parseInt(e.substring(1))
                    : e.matches("[A-Z][a-z]?") ? MolAtom.numOf(e) : 0;
            if (z <= 0 || z > 118) {
                return false;
            }
            l.add(z);
        }
        ma.setAtno(or ? LIST : NOTLIST);
        ma.setList(l.stream().mapToInt(Integer::intValue).toArray());
        return true;
    }
}
