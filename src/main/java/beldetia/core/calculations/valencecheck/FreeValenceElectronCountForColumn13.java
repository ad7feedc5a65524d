/*
 * Computes the free valence of column-13 atoms, with a base valence of 3, from bonding electrons,
 * charge and radical count. The entry method rejects other columns with ValenceColumnException.
 * Boron (5) goes to its own charge-offset rule, and every other column-13 atom goes to a shared
 * rule that treats unbonded and bonded atoms separately. Results are an exact count, which may be
 * negative, or an error result.
 */
package beldetia.core.calculations.valencecheck;

import beldetia.core.ChemConst;

import java.lang.System.Logger;
import java.lang.System.Logger.Level;

final class FreeValenceElectronCountForColumn13 {

    private final static Logger logger = System.getLogger(FreeValenceElectronCountForColumn13.class.getName());

    private static final int VALENCE = 3;

    private FreeValenceElectronCountForColumn13() {
    }


    static <AtomReference> Valence checkValencefor13Group(
        ValenceCalculatorUtil.AtomInfo<AtomReference> atomInfo) throws ValenceColumnException {
        if (logger.isLoggable(Level.TRACE)) {
            logger.log(Level.TRACE, "Checking valence for the 13th group.");
        }
        int atno = atomInfo.getAtno();
        if (ChemConst.getColumn(atno) == 13) {
            int bond = atomInfo.getElectronCountInBonds();
            int charge = atomInfo.getCharge();
            int radical = atomInfo.getRadicalCount();
            Valence freeValence;
            if (atno == 5) {
                freeValence = checkValenceOfB(bond, charge, radical);
            } else {
                freeValence = checkValenceOfAlGaInTl(bond, charge, radical);
            }
            return freeValence;
        } else {
            throw new ValenceColumnException("Calling column 13 for atom" + atno);
        }
    }

    private static Valence checkValenceOfB(int bond, int charge, int radical) {
        if (logger.isLoggable(Level.TRACE)) {
            logger.log(Level.TRACE, "Checking valence for the Boron.");
        }
        // Charge shifts boron's count: a cation loses one per charge, and an anion's offset is
        // |charge|-2, so -1 adds one; e.g. four bonding electrons with charge -1 give 3-4-(-1)-0 =
        // 0.
        int impHFromCharge = calcImpHFromCharge(charge);
        // The offset exceeds 3 only for charges above +3 or below -5.
        if (impHFromCharge > VALENCE) {
            return Valence.createValenceError();
        }
        if (radical > VALENCE)
            return Valence.createValenceError();
        int impHNo = VALENCE - bond - impHFromCharge - radical;
        return Valence.createExactValence(impHNo);
    }

    private static int calcImpHFromCharge(int charge) {
        int impHFromCharge = 0;
        if (charge > 0) {
            impHFromCharge = charge;
        } else if (charge < 0) {
            impHFromCharge = Math.abs(charge) - 2;
        } else {
            impHFromCharge = 0;
        }
        return impHFromCharge;
    }

    private static Valence checkValenceOfAlGaInTl(int bond, int charge, int radical) {
        if (logger.isLoggable(Level.TRACE)) {
            logger.log(Level.TRACE, "Checking valence for the Al, Ga, In, Tl.");
        }
        // For unbonded atoms the charge must be 0..3 and radical plus charge at most 3; with no
        // radical, neutral, +1 and +3 give 0 while +2 is an error, and with radicals the remainder
        // is returned, e.g. charge 2 with one radical gives 3-1-2 = 0.
        if (bond == 0) {
            if ((charge < 0 || charge > VALENCE) || radical + charge > VALENCE) {
                return Valence.createValenceError();
            } else {
                if (charge == 0 && radical == 0) {
                    return Valence.createExactValence(0);
                } else if (charge != 0 && radical == 0) {
                    if (charge != 2) {
                        return Valence.createExactValence(0);
                    } else {
                        return Valence.createValenceError();
                    }
                } else if (radical != 0) {
                    return Valence.createExactValence(VALENCE - radical - charge);
                } else {
                    return Valence.createValenceError();
                }
            }
        } else {
            // Bonded atoms accept charges down to -1 only, e.g. four bonding electrons with charge
            // -1 give 3-4+1-0 = 0.
            if (charge >= -1) {
                return Valence.createExactValence(VALENCE - bond - charge - radical);
            } else {
                return Valence.createValenceError();
            }
        }
    }

}
