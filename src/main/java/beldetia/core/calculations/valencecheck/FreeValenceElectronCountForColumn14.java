/*
 * Computes the free valence of column-14 atoms from bonding electrons, charge magnitude and
 * radical count, with a base valence of 4. The entry method rejects other columns and screens
 * charge and radicals. For atomic numbers 6, 14 and 32 it returns 4 minus the used electrons
 * directly. Number 50 goes to a tin rule, and every other column-14 number goes to a lead rule.
 * Both of those rules use a shared helper for atoms without bonds. They also read the implicit
 * hydrogen count to separate explicit bonding from implicit hydrogens.
 */
package beldetia.core.calculations.valencecheck;

import beldetia.core.ChemConst;
import beldetia.struc.BondType;

import java.lang.System.Logger;
import java.lang.System.Logger.Level;

final class FreeValenceElectronCountForColumn14 {

    private static final Logger logger = System.getLogger(FreeValenceElectronCountForColumn14.class.getName());

    private static final int VALENCE = 4;

    private FreeValenceElectronCountForColumn14() {
    }

    static <AtomReference> Valence checkValencefor14Group(
        ValenceCalculatorUtil.AtomInfo<AtomReference> atomInfo) throws ValenceColumnException {
        if (logger.isLoggable(Level.TRACE)) {
            logger.log(Level.TRACE, "Checking valence for the 14th group.");
        }
        int atno = atomInfo.getAtno();
        if (ChemConst.getColumn(atno) == 14) {
            int bondingElectronCount = atomInfo.getElectronCountInBonds();
            int radical = atomInfo.getRadicalCount();
            int charge = atomInfo.getCharge();
            int absCharge = Math.abs(charge);
            // A charge magnitude above 4 or more than 3 radicals is always an error; usedElectrons
            // drops the charge sign, e.g. three bonding electrons with charge -1 give 4-(3+1+0) =
            // 0.
            if (absCharge > VALENCE || radical > VALENCE - 1)
                return Valence.createValenceError();
            int usedElectrons = bondingElectronCount + absCharge + radical;
            int impHNo = VALENCE - usedElectrons;
            switch (atno) {
                case 6:
                case 14:
                case 32:
                    return Valence.createExactValence(impHNo);
                case 50:
                    // Tin receives the bonding electron count minus the implicit hydrogen count.
                    return checkValenceForSn(atomInfo, usedElectrons, charge, radical,
                        bondingElectronCount - atomInfo.getImplicitHCount());
                default:
                    int implicitHCount = atomInfo.getImplicitHCount();
                    // The atom counts as standalone only when it has no bonding electrons at all.
                    return checkValenceForPb(charge, radical, usedElectrons,
                        (bondingElectronCount == 0), implicitHCount);
            }
        } else {
            throw new ValenceColumnException("Calling column 14 for atom number: " + atno);
        }
    }

    private static Valence checkValenceForPb(int charge, int radical,
        int usedElectrons, boolean isStandalone, int implicitHCount) {
        if (logger.isLoggable(Level.TRACE)) {
            logger.log(Level.TRACE, "Checking valence for the Pb.");
        }
        if (charge < 0) {
            return Valence.createValenceError();
        }
        if (isStandalone) {
            return checkStanadaloneAtoms(charge, radical, 82);
        } else {
            return checkValenceForNotStandalonePb(usedElectrons, implicitHCount);
        }
    }

    private static Valence checkValenceForNotStandalonePb(int usedElectrons, int implicitHCount) {
        if (logger.isLoggable(Level.TRACE)) {
            logger.log(Level.TRACE, "Checking valence for the not standalone Pb.");
        }
        int freeElectrons = 0;
        // real is the used count without implicit hydrogens. Above 6 or at 3..4 the valence is 4,
        // at 5..6 the result is minus the implicit hydrogens, and at 2 or less valence 2 applies.
        // For example, two explicit bonds and no charge give 2-2 = 0, and three give 4-3 = 1.
        int real = usedElectrons - implicitHCount;
        if (real > 6) {
            freeElectrons = VALENCE - usedElectrons;
        } else if (real > 4) {
            freeElectrons = real - usedElectrons;
        } else if (real > 2) {
            freeElectrons = VALENCE - usedElectrons;
        } else {
            freeElectrons = 2 - usedElectrons;
        }
        return Valence.createExactValence(freeElectrons);
    }

    private static <AtomReference> Valence checkValenceForSn(
        ValenceCalculatorUtil.AtomInfo<AtomReference> atomInfo, int usedElectrons, int charge, int radical,
        int electronsInBonds) {
        if (logger.isLoggable(Level.TRACE)) {
            logger.log(Level.TRACE, "Checking valence for the Sn.");
        }
        // Negative tin is an error; a used count of 0 or less goes to the standalone rule.
        if (charge < 0) {
            return Valence.createValenceError();
        } else if (usedElectrons <= 0) {
            return checkStanadaloneAtoms(charge, radical, 50);
        }
        // With more than four explicit bonding electrons and a used count of 5 or 6, the free
        // valence is pinned to 0 instead of going negative.
        if (electronsInBonds > VALENCE && (usedElectrons == VALENCE + 1 || usedElectrons == VALENCE + 2)) {
            return Valence.createExactValence(0);
        }
        if (electronsInBonds == 0 && charge == 2 && usedElectrons == 2) {
            return Valence.createExactValence(0);
        }
        // A dication without explicit bonds uses valence 2, e.g. a used count of 3 gives 2-3 = -1.
        if (electronsInBonds == 0 && charge == 2) {
            return Valence.createExactValence(2 - usedElectrons);
        }
        int numOfCoordinateBonds =
            ValenceCalculatorUtil.numberOfSpecificBondType(atomInfo.getMol(), atomInfo.getAtom(),
                BondType.COORDINATE);
        // Two explicit bonding electrons with at least two coordinate bonds return minus the
        // implicit hydrogen count.
        if (electronsInBonds == 2 && numOfCoordinateBonds >= 2) {
            return Valence.createExactValence(-atomInfo.getImplicitHCount());
        }
        return Valence.createExactValence(VALENCE - usedElectrons);
    }

    private static Valence checkStanadaloneAtoms(int absCharge, int radical, int atom) {
        if (logger.isLoggable(Level.TRACE)) {
            logger.log(Level.TRACE, "Checking valence for the standalone Pb or Sn.");
        }
        int freeValence = 0;
        // An even charge with no radicals gives 0. Otherwise tin takes 4 minus charge plus
        // radicals, and lead does the same only when that sum exceeds 4, else it takes the sum's
        // parity. For example, lead +1 gives 1 % 2 = 1 and tin +1 gives 4-1 = 3.
        if (absCharge % 2 == 0 && radical == 0) {
            return Valence.createExactValence(0);
        }
        int used = absCharge + radical;
        if (used > VALENCE || atom == 50) {
            freeValence = VALENCE - used;
        } else {
            freeValence = used % 2;
        }
        return Valence.createExactValence(freeValence);
    }
}
