package beldetia.enumeration.bracket;

import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;
import beldetia.struc.SgroupType;
import beldetia.struc.sgroup.RepeatingUnitSgroup;

import java.util.EnumSet;
import java.util.Set;

/**
 * Recognizes polymer S-groups (bracketed repeating structures).
 */
public class PolymerUtil {

    private static final Set<SgroupType> RELEVANT_TYPES = EnumSet.of(SgroupType.SRU, SgroupType.MONOMER,
            SgroupType.MER, SgroupType.COPOLYMER, SgroupType.COPOLYMER_RAN, SgroupType.COPOLYMER_BLK,
            SgroupType.CROSSLINK, SgroupType.MODIFICATION, SgroupType.GRAFT, SgroupType.ANY);

    /** @return the S-group types that take part in polymer matching */
    public static Set<SgroupType> getRelevantTypes() {
        return EnumSet.copyOf(RELEVANT_TYPES);
    }

    /**
     * A polymer S-group is one of the polymer types; a repeating unit counts only when its
     * repetition is open ("n" or a letter), not a fixed range used as a Markush repetition.
     */
    public static boolean isPolymerSgroup(Sgroup sg) {
        if (!RELEVANT_TYPES.contains(sg.getSgroupType())) {
            return false;
        }
        if (sg instanceof RepeatingUnitSgroup sru) {
            String label = sru.getSubscript();
            return label == null || label.isEmpty() || !Character.isDigit(label.charAt(0));
        }
        return true;
    }

    /** @return whether the molecule has a polymer S-group */
    public static boolean hasPolymerSgroup(Molecule mol) {
        for (Sgroup sg : mol.getSgroupArray()) {
            if (isPolymerSgroup(sg)) {
                return true;
            }
        }
        return false;
    }
}
