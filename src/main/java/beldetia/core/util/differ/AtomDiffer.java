package beldetia.core.util.differ;

import beldetia.struc.MolAtom;

/**
 * Compares two atoms: element, charge, mass number, radical, implicit hydrogens, alias
 * and the coordinates.
 */
public class AtomDiffer {

    private static final double EPSILON = 1e-4;

    /**
     * @return the description of the first difference, or null if the atoms are the same
     */
    public String diff(MolAtom a1, MolAtom a2) {
        String d = DifferUtils.compare("atomic number", a1.getAtno(), a2.getAtno());
        if (d == null) {
            d = DifferUtils.compare("charge", a1.getCharge(), a2.getCharge());
        }
        if (d == null) {
            d = DifferUtils.compare("mass number", a1.getMassno(), a2.getMassno());
        }
        if (d == null) {
            d = DifferUtils.compare("radical", a1.getRadicalCount(), a2.getRadicalCount());
        }
        if (d == null) {
            d = DifferUtils.compare("implicit hydrogen count", a1.getImplicitHcount(), a2.getImplicitHcount());
        }
        if (d == null) {
            d = DifferUtils.compare("alias", a1.getAliasstr(), a2.getAliasstr());
        }
        if (d == null
                && (Math.abs(a1.getX() - a2.getX()) > EPSILON || Math.abs(a1.getY() - a2.getY()) > EPSILON
                || Math.abs(a1.getZ() - a2.getZ()) > EPSILON)) {
            d = DifferUtils.getAttributeDifferenceString("coordinates", a1.getLocation(), a2.getLocation());
        }
        return d;
    }
}
