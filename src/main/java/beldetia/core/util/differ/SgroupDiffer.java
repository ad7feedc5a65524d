package beldetia.core.util.differ;

import beldetia.struc.Sgroup;

/**
 * Compares two S-groups.
 */
public interface SgroupDiffer {

    /**
     * @return the description of the first difference, or null if the S-groups are the same
     */
    String diff(Sgroup sgroup1, Sgroup sgroup2);
}
