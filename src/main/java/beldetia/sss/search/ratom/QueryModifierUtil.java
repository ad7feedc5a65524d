/*
 * Formats hit arrays and component-ID arrays as debug text, and supplies the checks used when a
 * search query is rewritten around R-atoms. The component-ID checks compare a per-query-atom array
 * of IDs, where negative means none, against an IntVector of connected components that must be
 * covered. The atom tests read atomic numbers, mass numbers, ligands and parent parities.
 * throwExceptionForUnsupportedCases runs four of these tests over a set of undefined R-atoms and
 * throws UnsupportedQueryException for the first that holds.
 */
package beldetia.sss.search.ratom;

import beldetia.common.util.IntVector;
import beldetia.common.util.StringTools;
import beldetia.enumeration.homology.HomologyUtil;
import beldetia.sss.search.UnsupportedQueryException;
import beldetia.struc.MolAtom;
import beldetia.struc.MolAtomUtil;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import java.util.Arrays;
import java.util.Set;

class QueryModifierUtil {
    private static final System.Logger logger = System.getLogger(QueryModifierUtil.class.getName());

    /**
     * Rows are joined by sep2 and the items within a row by sep1, each item shifted by getSymbol;
     * for example {{0,2},{5}} with " " and "\n" gives "1 3\n6".
     */
    static String arrayTo1BasedString(int[][] arr, String sep1, String sep2) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < arr.length; i++) {
            if (i > 0) {
                b.append(sep2);
            }
            for (int j = 0; j < arr[i].length; j++) {
                if (j > 0) {
                    b.append(sep1);
                }
                b.append(getSymbol(arr[i][j]));
            }
        }
        return b.toString();
    }

    /**
     * Moves a 0-based value one step away from zero so its sign is kept: 0 becomes 1, 3 becomes 4,
     * and -1 becomes -2. Integer.MIN_VALUE is mapped to -1 because subtracting 1 from it would
     * wrap to Integer.MAX_VALUE.
     */
    static int getSymbol(int c) {
        if (c == Integer.MIN_VALUE) {
            return -1;
        }
        return c >= 0 ? c + 1 : c - 1;
    }

    static String getGroupHitString(int[][] groupHit) {
        return arrayTo1BasedString(groupHit, " ", "\n");
    }

    static String getCompIdString(int[] array) {
        StringBuilder b = new StringBuilder();
        for (int c : array) {
            b.append(getIdCode(c));
            b.append(" ");
        }
        return b.toString();
    }

    static String getCompIdString(int[][] array) {
        StringBuilder b = new StringBuilder();
        for (int[] a : array) {
            // Only one-element rows go through getIdCode; longer rows and empty rows are printed
            // raw inside braces, joined with commas by StringTools.arrayToString.
            if (a.length == 1) {
                b.append(getIdCode(a[0]));
            } else {
                b.append("{" + StringTools.arrayToString(a, ",") + "}");
            }
            b.append(" ");
        }
        return b.toString();
    }

    /**
     * Two fixed negative codes print as "E" and "-"; every other value prints as its decimal
     * number.
     */
    private static String getIdCode(int c) {
        switch (c) {
            case -2147483643:
                return "E";
            case -2147483642:
                return "-";
            default:
                return String.valueOf(c);
        }
    }

    static int getNumberOfNonRGroups(Molecule mol, int[] hit) {
        int count = 0;
        for (int i : hit) {
            if (mol.getAtom(i).getAtno() != 134) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns an array in which the item at position inds[i] is the component ID
     * of the target atom inds[i]; all other items are -1.
     * E.g.: targetToCompId[inds[i]] == compIds[i]
     *
     * @param target target
     * @param inds array of target atom indexes
     */
    static int[] findTargetToCompId(Molecule target, int[] inds) {
        int[] compIds = target.findComponentIds(inds);
        int[] targetToCompId = new int[target.getAtomCount()];
        Arrays.fill(targetToCompId, -1);
        for (int i = 0; i < inds.length; i++) {
            targetToCompId[inds[i]] = compIds[i];
        }
        return targetToCompId;
    }

    /**
     * Returns, in ascending order, each index i with map[i] == value; for example map {2,-1,2}
     * with value 2 gives {0,2}.
     */
    static int[] getIndexesMappedTo(int[] map, int value) {
        IntVector v = new IntVector();
        for (int i = 0; i < map.length; i++) {
            if (map[i] == value) {
                v.add(i);
            }
        }
        return v.toArray();
    }

    /**
     * Starts from every index below count, then removes each index named in any group of hit2D or
     * in excluded, which may be null; for example count 5, hit2D {{1},{3}} and excluded {0} leave
     * 2 and 4.
     */
    static int[] getUncoveredAtomIndexes(int[][] hit2D, int[] excluded,
                                         int count) {
        IntVector v = new IntVector();
        for (int i = 0; i < count; i++) {
            v.add(i);
        }
        for (int[] g : hit2D) {
            for (int j : g) {
                v.removeElement(j);
            }
        }
        if (excluded != null) {
            for (int j : excluded) {
                v.removeElement(j);
            }
        }
        return v.toArray();
    }

    /**
     * An atom with atomic number 1 but a non-zero mass number is not counted as H here.
     */
    static boolean isH(MolAtom atom) {
        return atom.getAtno() == 1 && atom.getMassno() == 0;
    }

    static int getExplicitHcount(MolAtom atom) {
        int n = 0;
        for (int i = atom.getBondCount() - 1; i >= 0; i--) {
            if (isH(atom.getLigand(i))) {
                n++;
            }
        }
        return n;
    }

    /**
     * Looks one bond past the set: each atom and each of its ligands is tested against parent, and
     * the method returns at the first parity found.
     */
    static boolean hasStereo(Set<MolAtom> atoms, Molecule parent) {
        for (MolAtom atom : atoms) {
            if (hasParity(atom, parent)) {
                return true;
            }
            for (int k = atom.getBondCount() - 1; k >= 0; k--) {
                MolAtom ligand = atom.getLigand(k);
                if (hasParity(ligand, parent)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The atom must belong to parent, because its parity is read by its index there; only the
     * values 1 and 2 count.
     */
    static boolean hasParity(MolAtom atom, Molecule parent) {
        int parity = parent.getParity(parent.indexOf(atom));
        return parity == 1 || parity == 2;
    }

    static boolean hasDefinedRgroup(Molecule mol) {
        return mol instanceof RgMolecule && ((RgMolecule)mol).getRgroupCount() > 0;
    }

    static boolean isSPropertyUnsupported(MolAtom a) {
        return a.getAtno() == 134 || a.getAtno() == 138
                || a.getAtno() == 1;
    }

    static boolean checkQueryCompIdMaps(int[] queryOrigToCompId,
                        IntVector connectedCompIds, boolean bridgingRAllowed) {
        // Sorting a copy leaves the caller's array unchanged, places equal IDs side by side for
        // the duplicate scan, and makes the binarySearch below valid.
        int v[] = queryOrigToCompId.clone();
        Arrays.sort(v);

        if (! bridgingRAllowed) {
            // For example {-1,-1,0,2,2} fails at the pair of 2s, while {-1,-1,0,2} passes this
            // step.
            for (int i = v.length - 1; i >= 1; i--) {
                if (v[i] < 0) {
                    // The other items are also negative, no need to check
                    break;
                }
                if (v[i] == v[i - 1]) {
                    // Equal non-negative items -> different atoms are mapped
                    // to the same component ID.
                    if (logger.isLoggable(System.Logger.Level.DEBUG)) {
                        logger.log(System.Logger.Level.DEBUG, "Component ID: " + v[i] + " is assigned to more query atoms.");
                    }
                    return false;
                }
            }
        }

        // Every connected component ID must occur at least once among the query atoms' IDs,
        // whether or not shared IDs were allowed above.
        for (int i = connectedCompIds.size() - 1; i >= 0; i--) {
            int compId = connectedCompIds.get(i);

            if (Arrays.binarySearch(v, compId) < 0) {
                // (connectedComp)id is not assigned to any query atoms
                if (logger.isLoggable(System.Logger.Level.DEBUG)) {
                    logger.log(System.Logger.Level.DEBUG, "Connected component ID: " + compId + " is not assigned to any query atom");
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true if full fragment match is possible, i.e. all connected
     * components are mapped to some query atom(s).
     *
     * @param queryOrigToCompIds The array of component IDs of the query atoms
     * @param connectedCompIds The connected components to deal with
     */
    static boolean fullFragmentMatchPossible(int[][] queryOrigToCompIds,
                                             IntVector connectedCompIds) {
        // Works on a clone so the caller's list keeps its entries; negative IDs are skipped
        // because they name no component.
        IntVector v = connectedCompIds.clone();
        for (int[] ids : queryOrigToCompIds) {
            for (int id : ids) {
                if (id >= 0) {
                    v.removeElement(id);
                }
            }
        }
        return v.isEmpty();
    }

    /**
     * The tests run in a fixed order, so a set that breaks several rules reports only the first
     * one: R-atom neighbours, then only-H ligands, then query properties, then adjacent homology
     * groups.
     */
    static void throwExceptionForUnsupportedCases(Set<MolAtom> undefRs) {
        if (hasRAtomNeighbor(undefRs)) {
            throw new UnsupportedQueryException("Undefined R-atoms next to other R-atoms are not allowed in query.");
        }
        if (hasOnlyHLigand(undefRs)) {
            throw new UnsupportedQueryException("Undefined R-atoms with only-H ligands are not allowed in query.");
        }
        if (MolAtomUtil.hasAnyOfAtomsQProps(undefRs)) {
            throw new UnsupportedQueryException("Undefined R-atoms with query properties are not allowed in query.");
        }
        if (hasAdjacentHomology(undefRs)) {
            throw new UnsupportedQueryException("Undefined R-atom adjacent to a homology group is not allowed.");
        }
    }

    private static boolean hasRAtomNeighbor(Set<MolAtom> atoms) {
        for (MolAtom atom : atoms) {
            for (MolAtom ligand : atom.ligands()) {
                if (ligand.getAtno() == 134) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The bcount > 0 guard stops an atom with no bonds from counting, since 0 == 0 would otherwise
     * hold.
     */
    private static boolean hasOnlyHLigand(Set<MolAtom> atoms) {
        for (MolAtom atom : atoms) {
            int bcount = atom.getBondCount();
            int hcount = getExplicitHcount(atom);
            if (bcount > 0 && bcount == hcount) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasAdjacentHomology(Set<MolAtom> atoms) {
        for (MolAtom atom : atoms) {
            for (MolAtom ligand : atom.ligands()) {
                // A ligand counts only if it is a pseudo atom whose alias string HomologyUtil
                // recognises.
                if (ligand.isPseudo() && HomologyUtil.isHomology(ligand.getAliasstr())) {
                    return true;
                }
            }
        }
        return false;
    }
}
