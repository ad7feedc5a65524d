package beldetia.enumeration;

import beldetia.common.util.IntRange;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.RepeatingUnitSgroup;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Set;
import java.util.TreeSet;

/**
 * Helpers of the Markush expansion.
 */
public class ExpansionUtil {

    /**
     * Returns the plain bond types a query bond stands for: any (0) gives single, double and triple,
     * and aromatic too if asked; single or double (5), single or aromatic (6) and double or aromatic
     * (7) give their two types; any other bond gives its own type.
     *
     * @param bond the query bond
     * @param aromatic whether an any bond also stands for an aromatic bond
     */
    public static int[] getEnumeratedBondTypes(MolBond bond, boolean aromatic) {
        switch (bond.getType()) {
            case MolBond.ANY:
                return aromatic ? new int[] {MolBond.SINGLE, MolBond.DOUBLE, MolBond.TRIPLE, MolBond.AROMATIC} : new int[] {MolBond.SINGLE, MolBond.DOUBLE, MolBond.TRIPLE};
            case MolBond.SINGLE_OR_DOUBLE:
                return new int[] {MolBond.SINGLE, MolBond.DOUBLE};
            case MolBond.SINGLE_OR_AROMATIC:
                return new int[] {MolBond.SINGLE, MolBond.AROMATIC};
            case MolBond.DOUBLE_OR_AROMATIC:
                return new int[] {MolBond.DOUBLE, MolBond.AROMATIC};
            default:
                return new int[] {bond.getType()};
        }
    }

    /**
     * Returns the indexes of the R-groups referenced from the root structure, directly or through
     * the members of referenced R-groups.
     */
    public static Set<Integer> getReferencedRgroupIndexes(RgMolecule rgmol) {
        Set<Integer> result = new TreeSet<>();
        Deque<Molecule> todo = new ArrayDeque<>();
        todo.push(rgmol.getRoot());
        while (!todo.isEmpty()) {
            Molecule m = todo.pop();
            for (int i = 0; i < m.getAtomCount(); i++) {
                MolAtom atom = m.getAtom(i);
                if (atom.getAtno() != 134) {
                    continue;
                }
                int rgIndex = rgmol.findRgroupIndex(atom.getRgroup());
                if (rgIndex >= 0 && result.add(rgIndex)) {
                    for (int j = 0; j < rgmol.getRgroupMemberCount(rgIndex); j++) {
                        todo.push(rgmol.getRgroupMember(rgIndex, j));
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns the repetition counts of a repeating unit with a limited (numeric) repetition range,
     * read from its subscript, such as "1-3" or "2,4".
     *
     * @param repunit a repeating unit S-group
     * @throws NumberFormatException if the subscript is not a numeric range
     */
    public static IntRange getRepeatingUnitLimitedRange(Sgroup repunit) {
        return new IntRange(((RepeatingUnitSgroup) repunit).getSubscript());
    }
}
