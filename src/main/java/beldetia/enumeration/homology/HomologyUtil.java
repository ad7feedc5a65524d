package beldetia.enumeration.homology;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Recognizes homology groups (built-in generic groups such as Alkyl or Halogen) by the alias
 * string of a pseudo atom. Names are matched ignoring letter case and spaces.
 */
public final class HomologyUtil {

    /**
     * Groups that the search has no matcher for.
     */
    private static final Set<String> NOT_HANDLED = Set.of("Protecting");

    /**
     * Standard name by normalized name, from the names of {@link HomologyGroup}.
     */
    private static final Map<String, String> NAMES = new HashMap<>();

    static {
        for (HomologyGroup group : HomologyGroup.values()) {
            for (String name : group.getAliasNames()) {
                NAMES.put(normalize(name), group.getPreferredName());
            }
        }
    }

    private HomologyUtil() {
    }

    /**
     * Gets the standard name of a homology group.
     *
     * @param alias the alias string of a pseudo atom
     * @return the standard name, or null if the alias names no homology group
     */
    public static String getStandardHomologyName(String alias) {
        return alias == null ? null : NAMES.get(normalize(alias));
    }

    /**
     * Tells whether the alias names a homology group.
     *
     * @param alias the alias string of a pseudo atom, may be null
     */
    public static boolean isHomology(String alias) {
        return getStandardHomologyName(alias) != null;
    }

    /**
     * Tells whether the alias names a homology group standing for a single atom (any atom,
     * halogen or one of the metal groups).
     */
    public static boolean isAtomicHomology(String alias) {
        HomologyGroup group = HomologyGroup.get(alias);
        return group != null && group.isAtomic();
    }

    /**
     * Tells whether the alias names the any group or the unknown group.
     */
    public static boolean isAnyGroupOrUnknown(String alias) {
        String name = getStandardHomologyName(alias);
        return "AnyGroup".equals(name) || "UnknownGroup".equals(name);
    }

    /**
     * Tells whether the alias names a homology group that can be converted to a query
     * definition: the atomic groups, which stand for a list of elements.
     */
    public static boolean isConvertibleHomology(String alias) {
        return isAtomicHomology(alias);
    }

    /**
     * Tells whether the alias names a homology group that the search matches.
     */
    public static boolean isHandledHomology(String alias) {
        String name = getStandardHomologyName(alias);
        return name != null && !NOT_HANDLED.contains(name);
    }

    /**
     * Tells whether the molecule, R-group definitions included, has a pseudo atom naming a
     * homology group.
     */
    public static boolean containsHomology(Molecule mol) {
        MoleculeGraph union = mol.getGraphUnion();
        for (int i = 0; i < union.getAtomCount(); i++) {
            MolAtom atom = union.getAtom(i);
            if (atom.isPseudo() && isHomology(atom.getAliasstr())) {
                return true;
            }
        }
        return false;
    }

    private static String normalize(String name) {
        return name.replace(" ", "").toUpperCase(Locale.ROOT);
    }
}
