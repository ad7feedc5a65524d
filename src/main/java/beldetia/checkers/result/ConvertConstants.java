package beldetia.checkers.result;

import com.beldetia.common.annotations.PublicApi;

/**
 * Constants for Molecule-independent CheckerResult conversion.
 */
@PublicApi
public final class ConvertConstants {
    /**
     * A given Map should contain the atom mapping between 2 molecules.
     */
    public static final String ATOM_ATOM_MAP = "atomAtomMap";

    /**
     * A given Map should contain the bond mapping between 2 molecules.
     */
    public static final String BOND_BOND_MAP = "bondBondMap";

    /**
     * A given Map should contain the Sgroup mapping between 2 molecules.
     */
    public static final String SGROUP_SGROUP_MAP = "sgroupSgroupMap";
}
