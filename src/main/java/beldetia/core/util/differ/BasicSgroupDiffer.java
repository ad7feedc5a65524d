package beldetia.core.util.differ;

import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.SuperatomSgroup;

/**
 * Compares the basic attributes of two S-groups: type, subscript, superscript,
 * connectivity and the indices of their atoms in their parent molecules.
 */
public class BasicSgroupDiffer implements SgroupDiffer {

    @Override
    public String diff(Sgroup sgroup1, Sgroup sgroup2) {
        if (this instanceof SuperatomSgroupDiffer superatomDiffer
                && sgroup1 instanceof SuperatomSgroup s1 && sgroup2 instanceof SuperatomSgroup s2) {
            return superatomDiffer.compareAttributes(s1, s2);
        }
        return compareAttributes(sgroup1, sgroup2);
    }

    String compareAttributes(Sgroup sgroup1, Sgroup sgroup2) {
        String d = DifferUtils.compare("S-group type", sgroup1.getType(), sgroup2.getType());
        if (d == null) {
            d = DifferUtils.compare("S-group subscript", sgroup1.getSubscript(), sgroup2.getSubscript());
        }
        if (d == null) {
            d = DifferUtils.compare("S-group superscript", sgroup1.getSuperscript(), sgroup2.getSuperscript());
        }
        if (d == null) {
            d = DifferUtils.compare("S-group connectivity", sgroup1.getConnectivity(), sgroup2.getConnectivity());
        }
        if (d == null) {
            d = DifferUtils.compare("S-group atom count", sgroup1.getAtomCount(), sgroup2.getAtomCount());
        }
        for (int i = 0; d == null && i < sgroup1.getAtomCount(); i++) {
            int i1 = sgroup1.getParentMolecule() == null ? i : sgroup1.getParentMolecule().indexOf(sgroup1.getAtom(i));
            int i2 = sgroup2.getParentMolecule() == null ? i : sgroup2.getParentMolecule().indexOf(sgroup2.getAtom(i));
            d = DifferUtils.compare("S-group atom " + i, i1, i2);
        }
        return d;
    }
}
