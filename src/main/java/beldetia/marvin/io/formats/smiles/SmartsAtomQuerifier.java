package beldetia.marvin.io.formats.smiles;

import beldetia.core.spi.SmartsAtomQuerifierIface;
import beldetia.struc.MolAtom;

/**
 * Sets atom queries from SMARTS through the SMARTS atom querifier service of the structure model.
 */
@SuppressWarnings("removal")
public final class SmartsAtomQuerifier {

    private SmartsAtomQuerifier() {
    }

    /**
     * Sets the query properties of an atom from a SMARTS atom expression.
     *
     * @param ma the atom
     * @param s  the SMARTS atom expression
     */
    public static void setSMARTS(MolAtom ma, String s) {
        SmartsAtomQuerifierIface.instanceOrNull().setSMARTS(ma, s);
    }
}
