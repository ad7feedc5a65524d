package beldetia.markush.graph;

import beldetia.common.util.IntRange;
import beldetia.enumeration.bracket.PolymerUtil;
import beldetia.enumeration.homology.HomologyUtil;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;
import beldetia.struc.Sgroup;
import beldetia.struc.SgroupType;
import beldetia.struc.sgroup.RepeatingUnitSgroup;

import java.util.HashSet;
import java.util.Set;

/**
 * Checks of Markush structures for the {@link ExpansionGraph}.
 */
public class ExpansionGraphUtil {

    private ExpansionGraphUtil() {
    }

    /**
     * Checks whether the expansion graph can represent the Markush structure. Supported are
     * R-groups, atom lists, link nodes, query bonds and repeating units with a numeric repetition
     * range in the root structure.
     *
     * @param markush the Markush structure
     * @throws UnsupportedMarkushException for position variation (multicenter S-groups), polymers,
     * repeating units in R-group members or inside other repeating units, homology groups,
     * negated atom lists, link nodes on R atoms or atom lists and recursive R-group definitions
     */
    public static void checkMarkush(Molecule markush) throws UnsupportedMarkushException {
        if (HomologyUtil.containsHomology(markush)) {
            throw new UnsupportedMarkushException("homology groups are not supported");
        }
        RgMolecule rgmol = markush instanceof RgMolecule ? (RgMolecule) markush : null;
        Molecule root = rgmol != null ? rgmol.getRoot() : markush;
        checkPart(root, true);
        if (rgmol != null) {
            for (int i = 0; i < rgmol.getRgroupCount(); i++) {
                for (int j = 0; j < rgmol.getRgroupMemberCount(i); j++) {
                    checkPart(rgmol.getRgroupMember(i, j), false);
                }
            }
            for (int i = 0; i < rgmol.getRgroupCount(); i++) {
                checkRecursion(rgmol, i, new HashSet<Integer>());
            }
        }
    }

    private static void checkPart(Molecule part, boolean isRoot) throws UnsupportedMarkushException {
        for (Sgroup sg : part.getSgroupArray()) {
            if (sg.getSgroupType() == SgroupType.MULTICENTER) {
                throw new UnsupportedMarkushException("position variation is not supported");
            }
            if (PolymerUtil.isPolymerSgroup(sg)) {
                throw new UnsupportedMarkushException("polymers are not supported");
            }
            if (sg instanceof RepeatingUnitSgroup) {
                if (!isRoot) {
                    throw new UnsupportedMarkushException("repeating units in R-group members are not supported");
                }
                for (Sgroup p = sg.getParentSgroup(); p != null; p = p.getParentSgroup()) {
                    if (p instanceof RepeatingUnitSgroup) {
                        throw new UnsupportedMarkushException("nested repeating units are not supported");
                    }
                }
                try {
                    new IntRange(((RepeatingUnitSgroup) sg).getSubscript());
                } catch (RuntimeException e) {
                    throw new UnsupportedMarkushException("repetition range not supported: "
                            + ((RepeatingUnitSgroup) sg).getSubscript());
                }
            }
        }
        for (int i = 0; i < part.getAtomCount(); i++) {
            MolAtom atom = part.getAtom(i);
            if (atom.getAtno() == 129) {
                throw new UnsupportedMarkushException("negated atom lists are not supported");
            }
            boolean linkNode = atom.getMinRepetitions() != 1 || atom.getMaxRepetitions() != 1;
            if (linkNode && (atom.getAtno() == 128 || atom.getAtno() == 134)) {
                throw new UnsupportedMarkushException("link node on an R atom or atom list is not supported");
            }
        }
    }

    private static void checkRecursion(RgMolecule rgmol, int rgIndex, Set<Integer> path)
            throws UnsupportedMarkushException {
        if (!path.add(rgIndex)) {
            throw new UnsupportedMarkushException("recursive R-group definition is not supported");
        }
        for (int j = 0; j < rgmol.getRgroupMemberCount(rgIndex); j++) {
            Molecule member = rgmol.getRgroupMember(rgIndex, j);
            for (int k = 0; k < member.getAtomCount(); k++) {
                MolAtom atom = member.getAtom(k);
                if (atom.getAtno() == 134) {
                    int ref = rgmol.findRgroupIndex(atom.getRgroup());
                    if (ref >= 0) {
                        checkRecursion(rgmol, ref, path);
                    }
                }
            }
        }
        path.remove(rgIndex);
    }
}
