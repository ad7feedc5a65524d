/*
 * Computes the free valence of a column-2 atom from its bonding electrons, radicals and charge,
 * using a base valence of two and returning either an exact Valence or an error Valence.
 */
package beldetia.core.calculations.valencecheck;

import beldetia.core.ChemConst;

import java.lang.System.Logger;
import java.lang.System.Logger.Level;

final class FreeValenceElectronCountForColumn2 {

    private static final Logger logger = System.getLogger(FreeValenceElectronCountForColumn2.class.getName());
    private static final int VALENCE = 2;

    private FreeValenceElectronCountForColumn2() {
    }

    /**
     * Throws ValenceColumnException for atoms outside column 2, so callers must dispatch by column
     * first.
     */
    static <AtomReference> Valence checkValencefor2Group(ValenceCalculatorUtil.AtomInfo<AtomReference> atomInfo) throws ValenceColumnException {
        if (logger.isLoggable(Level.TRACE)) {
            logger.log(Level.TRACE, "Checking valence for the 2nd group.");
        }
        Valence freeVal;
        int atno = atomInfo.getAtno();

        if (ChemConst.getColumn(atno) == 2) {
            int bondingElectronCount = atomInfo.getElectronCountInBonds();
            int charge = atomInfo.getCharge();
            int radical = atomInfo.getRadicalCount();
            int freeValence = 0;
            // A bare neutral atom with no radical gives 0 rather than the base valence of 2.
            if (bondingElectronCount == 0 && charge == 0 && radical == 0) {
                freeValence = 0;
            } else {
                // Any negative charge is an error. Only 0 or 2 bonding electrons, or 1 with charge
                // +1, are accepted, and each gives two minus bonds, radicals and charge. For
                // example, charge +1 with one bond gives 2 - 1 - 0 - 1 = 0.
                if (charge < 0) {
                    return Valence.createValenceError();
                } else if (bondingElectronCount == 0 || bondingElectronCount == 2) {
                    freeValence = VALENCE - bondingElectronCount - radical - charge;
                } else if (bondingElectronCount == 1 && charge == 1) {
                    freeValence = VALENCE - bondingElectronCount - radical - charge;
                } else {
                    return Valence.createValenceError();
                }

            }
            freeVal = Valence.createExactValence(freeValence);
        } else {//this should not happen
            throw new ValenceColumnException("Calling column " + 2 + " for atom number: " + atno);
        }
        return freeVal;
    }
}
