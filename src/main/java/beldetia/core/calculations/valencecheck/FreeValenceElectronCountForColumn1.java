/*
 * Computes the free valence of column-1 atoms from an atom's bonding electron count, charge and
 * radical count. The result is either an exact free valence or an error result. The entry method
 * checks the column and the radical count, then applies the hydrogen rule for atomic number 1 and
 * the metal rule for every other column-1 atom.
 */
package beldetia.core.calculations.valencecheck;

import beldetia.core.ChemConst;

import java.lang.System.Logger;
import java.lang.System.Logger.Level;

final class FreeValenceElectronCountForColumn1 {

    private static final Logger logger = System.getLogger(FreeValenceElectronCountForColumn1.class.getName());

    private FreeValenceElectronCountForColumn1() {
    }


    /**
     * Throws ValenceColumnException for any atom outside column 1, so callers must dispatch by
     * column first; more than one radical is rejected before the charge is read.
     */
    static <AtomReference> Valence checkValencefor1Group(
        ValenceCalculatorUtil.AtomInfo<AtomReference> atomInfo) throws ValenceColumnException {
        if (logger.isLoggable(Level.TRACE)) {
            logger.log(Level.TRACE, "Checking valence for the 1st group.");
        }
        int atno = atomInfo.getAtno();
        if (ChemConst.getColumn(atno) == 1) {
            int electronsInBonds = atomInfo.getElectronCountInBonds();
            int radical = atomInfo.getRadicalCount();
            if (radical > 1)
                return Valence.createValenceError();
            int charge = atomInfo.getCharge();
            if (atno == 1) {
                return checkValenceOfH(electronsInBonds, charge, radical);
            } else {
                return checkValenceOf1stGroupMetals(electronsInBonds, charge, radical);
            }
        } else {
            throw new ValenceColumnException("Bad atom number: " + atno);
        }
    }

    private static <AtomReference> Valence checkValenceOf1stGroupMetals(int electronsInBonds, int charge, int radical) {
        if (logger.isLoggable(Level.TRACE)) {
            logger.log(Level.TRACE, "Checking valence for the 1st group metals.");
        }
        // Only charges 0 and +1 are accepted for the metals.
        if (charge < 0 || charge > 1)
            return Valence.createValenceError();
        int freeValence;
        // A bare, neutral metal with no radical gets 0 rather than 1; otherwise the single valence
        // electron is reduced by bonds, radical and charge, e.g. one bond gives 1-1-0-0 = 0 and
        // one bond with charge +1 gives -1.
        if (electronsInBonds == 0 && charge == 0 && radical == 0)
            freeValence = 0;
        else
            freeValence = 1 - electronsInBonds - radical - charge;
        return Valence.createExactValence(freeValence);
    }

    private static <AtomReference> Valence checkValenceOfH(int electronsInBonds, int charge, int radical) {
        if (logger.isLoggable(Level.TRACE)) {
            logger.log(Level.TRACE, "Checking valence for the Hydrogen.");
        }
        int absCharge = Math.abs(charge);
        if (absCharge > 1) {
            return Valence.createValenceError();
        }
        // The charge sign is ignored, so unbonded H+ and H- both give 1-0-0-1 = 0; a neutral,
        // unbonded hydrogen without a radical gives 1 and is rejected as an error just below.
        int freeValence = 1 - electronsInBonds - radical - absCharge;
        if (freeValence == 1) {
            return Valence.createValenceError();
        }
        return Valence.createExactValence(freeValence);
    }
}
