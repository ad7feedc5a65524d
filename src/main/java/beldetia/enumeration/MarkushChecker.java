package beldetia.enumeration;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RgMolecule;
import beldetia.struc.Sgroup;
import beldetia.struc.SgroupType;

import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Tells which Markush features a structure has.
 */
public class MarkushChecker {

    private static final Pattern GROUP_PSEUDO = Pattern.compile("G(\\d{1,2})");

    /**
     * Returns the index of a special pseudo atom alias: AH 0, Gn (element column n, 1 to 18) n,
     * QH 19, M 20, MH 21, X 22, XH 23; -1 for any other alias.
     */
    public static int getSpecialPseudoIndex(String alias) {
        if (alias == null) {
            return -1;
        }
        String a = alias.trim().toUpperCase(Locale.ROOT);
        switch (a) {
            case "AH":
                return 0;
            case "QH":
                return 19;
            case "M":
                return 20;
            case "MH":
                return 21;
            case "X":
                return 22;
            case "XH":
                return 23;
            default:
                Matcher m = GROUP_PSEUDO.matcher(a);
                if (m.matches()) {
                    int column = Integer.parseInt(m.group(1));
                    return column >= 1 && column <= 18 ? column : -1;
                }
                return -1;
        }
    }

    /**
     * A complex R-group query has R-group logic: an occurrence range other than the default
     * "&gt;0", the rest-H flag or an if-then condition.
     */
    public static boolean isComplexQuery(Molecule mol) {
        if (!(mol instanceof RgMolecule rg)) {
            return false;
        }
        for (int i = 0; i < rg.getRgroupCount(); i++) {
            String range = rg.getRlogicRange(i);
            boolean defaultRange = range == null || range.isBlank() || range.trim().equals(">0");
            if (!defaultRange || rg.isRestH(i) || (rg.getRlogic(i) & 0x7fffffff) != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the indexes of the R-groups whose occurrence range allows zero occurrences.
     */
    public static Set<Integer> getRGroupsWithOptionalOccurrence(RgMolecule rgMol) {
        Set<Integer> result = new TreeSet<>();
        for (int i = 0; i < rgMol.getRgroupCount(); i++) {
            String range = rgMol.getRlogicRange(i);
            if (range == null || range.isBlank()) {
                continue;
            }
            for (String item : range.split(",")) {
                if (allowsZero(item.trim())) {
                    result.add(i);
                    break;
                }
            }
        }
        return result;
    }

    private static boolean allowsZero(String item) {
        try {
            if (item.startsWith("<")) {
                return Integer.parseInt(item.substring(1).trim()) > 0;
            }
            if (item.startsWith(">")) {
                return false;
            }
            int dash = item.indexOf('-');
            return Integer.parseInt((dash < 0 ? item : item.substring(0, dash)).trim()) == 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** @return whether an atom of the structure is a link node (may repeat) */
    public static boolean containsLinkNode(Molecule mol) {
        MoleculeGraph union = mol.getGraphUnion();
        for (int i = 0; i < union.getAtomCount(); i++) {
            MolAtom a = union.getAtom(i);
            if (a.getMaxRepetitions() > 1 || a.getMinRepetitions() != 1) {
                return true;
            }
        }
        return false;
    }

    /** @return whether the structure has a repeating unit S-group */
    public static boolean containsRepeatingUnit(Molecule mol) {
        return containsSgroup(mol, SgroupType.SRU);
    }

    /** @return whether the structure has a multicenter (position variation) S-group */
    public static boolean containsMulticenter(Molecule mol) {
        return containsSgroup(mol, SgroupType.MULTICENTER);
    }

    private static boolean containsSgroup(Molecule mol, SgroupType type) {
        Molecule m = mol instanceof RgMolecule rg ? rg.getRoot() : mol;
        for (Sgroup sg : m.getSgroupArray()) {
            if (sg.getSgroupType() == type) {
                return true;
            }
        }
        if (mol instanceof RgMolecule rg) {
            for (int i = 0; i < rg.getRgroupCount(); i++) {
                for (int j = 0; j < rg.getRgroupMemberCount(i); j++) {
                    if (containsSgroup(rg.getRgroupMember(i, j), type)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * A structure is Markush apart from homology groups if it has defined R-groups, atom lists,
     * link nodes or position variation bonds.
     */
    public static boolean isMarkushMoleculeExceptHomology(Molecule mol) {
        if (mol instanceof RgMolecule rg && rg.getRgroupCount() > 0) {
            return true;
        }
        MoleculeGraph union = mol.getGraphUnion();
        for (int i = 0; i < union.getAtomCount(); i++) {
            int atno = union.getAtom(i).getAtno();
            if (atno == 128 || atno == 129) {
                return true;
            }
        }
        return containsLinkNode(mol) || containsMulticenter(mol);
    }
}
