package beldetia.util;

import beldetia.struc.Molecule;

/**
 * Keeps only molecules without valence errors.
 */
public class ValenceFilter implements MolFilter {

    /** A shared instance; the filter holds no state. */
    public static final ValenceFilter INSTANCE = new ValenceFilter();

    @Override
    public boolean accept(Molecule mol) {
        mol.valenceCheck();
        return !mol.hasValenceError();
    }
}
