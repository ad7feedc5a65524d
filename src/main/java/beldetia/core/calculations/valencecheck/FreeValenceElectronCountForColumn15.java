/*
 * Computes the free valence of column-15 atoms from bonding electrons, charge, radicals and
 * implicit hydrogen count. The entry method rejects other columns. It first handles a
 * six-bonding-electron, hexahalo anion centre of atomic number 15 or higher. Then it sends
 * nitrogen to a base-3 rule and every other column-15 atom to a base-5 rule. Nitrogen's rule reads
 * neighbour counts for double- and triple-bonded nitrogen and double-bonded oxygen, and
 * isTraditionalNitrogensAllowed decides whether its base valence rises to 5 and whether some
 * neutral nitrogens with a bonding-plus-radical count of 4 or more are accepted.
 */
package beldetia.core.calculations.valencecheck;

import beldetia.core.ChemConst;
import beldetia.struc.BondType;

import java.lang.System.Logger;
import java.lang.System.Logger.Level;

final class FreeValenceElectronCountForColumn15 {

    private final static Logger logger = System.getLogger(FreeValenceElectronCountForColumn15.class.getName());

    private static final int N_VALENCE = 3;

    private static final int NOT_N_VALENCE = 5;

    private FreeValenceElectronCountForColumn15() {
    }

    static <AtomReference> Valence checkValencefor15Group(
        ValenceCalculatorUtil.AtomInfo<AtomReference> atomInfo) throws ValenceColumnException {
        // Same as the two-argument form with ValenceCheckOptions.DEFAULT.
        return checkValencefor15Group(atomInfo, ValenceCheckOptions.DEFAULT);
    }

    static <AtomReference> Valence checkValencefor15Group(
        ValenceCalculatorUtil.AtomInfo<AtomReference> atomInfo, ValenceCheckOptions options) throws ValenceColumnException {
        if (logger.isLoggable(Level.TRACE)) {
            logger.log(Level.TRACE, "Checking valence for the 15th group.");
        }
        int atno = atomInfo.getAtno();
        if (ChemConst.getColumn(atno) == 15) {
            int bondingElectronCount = atomInfo.getElectronCountInBonds();
            int charge = atomInfo.getCharge();
            int radical = atomInfo.getRadicalCount();
            int impHNo = atomInfo.getImplicitHCount();
            // A hexahalo centre returns minus its implicit hydrogen count, so implicit hydrogens
            // show as excess.
            if (bondingElectronCount == 6 && isHexaFluoroPhosphate(atomInfo)) {
                return Valence.createExactValence(-impHNo);
            }
            Valence freeValence;
            if (atno == 7) {
                freeValence = checkValenceOfN(atomInfo, N_VALENCE, bondingElectronCount,
                    charge, radical, impHNo, options);
            } else {
                freeValence = checkValenceOfPAsSbBi(atno, NOT_N_VALENCE,
                    bondingElectronCount, charge, radical, impHNo);
            }
            return freeValence;
        } else {
            throw new ValenceColumnException("Calling column 15 for atom" + atno);
        }
    }

    private static <AtomReference> Valence checkValenceOfN(
        ValenceCalculatorUtil.AtomInfo<AtomReference> atomInfo, int valence, int bond, int charge, int radical,
        int impHNo, ValenceCheckOptions options) {
        if (logger.isLoggable(Level.TRACE)) {
            logger.log(Level.TRACE, "Checking valence for the Nitrogen.");
        }
        // The charge offset is the charge itself up to +1 and 2-charge above it, e.g. +2 gives 0
        // and +3 gives -1; it falls below -3 only for charges of -4 or less, or +6 or more.
        int impHFromCharge = calcImpHFromChargeForNitrogen(charge);
        if (impHFromCharge < -N_VALENCE)
            return Valence.createValenceError();
        if (radical > N_VALENCE) {
            return Valence.createValenceError();
        }
        if (charge + radical > N_VALENCE + 2) {
            return Valence.createValenceError();
        }
        if (charge <= 0 && Math.abs(charge) + radical > N_VALENCE) {
            return Valence.createValenceError();
        }
        // For a neutral nitrogen, bond minus implicit hydrogens plus radicals reaching 4 triggers
        // special cases before the plain formula.
        if (charge == 0 && (bond - impHNo + radical >= valence + 1)) {
            // One double-bonded and one triple-bonded nitrogen neighbour give 0 only with the
            // traditional option, no radicals and no implicit hydrogens; otherwise this is an
            // error.
            if (atomInfo.getDoubleBondNitrogen() == 1 && atomInfo.getTripleBondNitrogen() == 1) {
                if (options.isTraditionalNitrogensAllowed() && radical == 0 && impHNo == 0) {
                    return Valence.createExactValence(0);
                } else {
                    return Valence.createValenceError();
                }
            }
            int numOfDoubleBondedOxygen = atomInfo.getDoubleBondOxygen();
            if (numOfDoubleBondedOxygen >= 1) {
                return setValenceOfNWithDoubleBondO(numOfDoubleBondedOxygen, bond, radical, options);
            }
        }
        return setValenceOfN(valence, bond, impHFromCharge, radical);
    }

    private static Valence setValenceOfNWithDoubleBondO(int numOfDoubleBondedOxygen, int bond,
                                                        int radical, ValenceCheckOptions options) {
        if (logger.isLoggable(Level.TRACE)) {
            logger.log(Level.TRACE, "SetValenceOfNWithDoubleBondO method called.");
        }
        // The traditional option raises the base valence from 3 to 5. With two double-bonded
        // oxygens, a bonding-plus-radical sum of 4 or of the base valence gives 0. For example,
        // five bonding electrons give 0 with the option and 3-5 = -2 without it.
        int valence = options.isTraditionalNitrogensAllowed() ?  NOT_N_VALENCE : N_VALENCE;
        if (numOfDoubleBondedOxygen == 2) {
            int resultImpHNo =
                ((bond + radical == 4) || (bond + radical == valence))
                    ? 0 : (valence - bond - radical);
            return Valence.createExactValence(resultImpHNo);
        } else {
            return Valence.createExactValence(valence - bond - radical);
        }
    }

    private static Valence setValenceOfN(int valence, int bond, int impHFromCharge,
                                         int radical) {
        if (logger.isLoggable(Level.TRACE)) {
            logger.log(Level.TRACE, "SetValenceOfN method called.");
        }
        // The charge offset is added, e.g. four bonding electrons with charge +1 give 3-4+1-0 = 0,
        // and two with charge -1 give 3-2-1-0 = 0.
        return Valence.createExactValence(valence - bond + impHFromCharge - radical);
    }

    private static int calcImpHFromChargeForNitrogen(int charge) {
        if (charge <= 1) {
            return charge;
        } else {
            return 2 - charge;
        }
    }

    private static Valence checkValenceOfPAsSbBi(int atomicNumber, int valence, int bond, int charge, int radical,
                                                 int impHNo) {
        if (logger.isLoggable(Level.TRACE)) {
            logger.log(Level.TRACE, "Checking valence for the P, As, Sb, Bi.");
        }
        // Charges must lie in -3..+5, radicals at most 3, and charge magnitude plus radicals at
        // most 5 for cations and 3 otherwise.
        if (charge > NOT_N_VALENCE || charge < -(N_VALENCE))
            return Valence.createValenceError();
        if (radical > N_VALENCE)
            return Valence.createValenceError();
        if (charge > 0 && (charge + radical > NOT_N_VALENCE)) {
            return Valence.createValenceError();
        }
        if (charge <= 0 && (Math.abs(charge) + radical > N_VALENCE)) {
            return Valence.createValenceError();
        }
        // An isolated neutral bismuth, or an isolated +3 ion of any member except phosphorus, gets
        // 0 before the general formula.
        if (atomicNumber == 83 && bond == 0 && charge == 0 && radical == 0 && impHNo == 0) {
            return Valence.createExactValence(0);
        }
        if (charge == N_VALENCE && atomicNumber != 15 && bond == 0 && radical == 0 && impHNo == 0) {
            return Valence.createExactValence(0);
        }
        // The result is 5 minus a bond term and a charge term. For example, a neutral atom with
        // three bonding electrons has a sum of 3, which is not above 3, so the bond term is 5 and
        // the result is 5-5 = 0. With four bonding electrons and charge +1 the terms are 4 and 1,
        // again giving 0.
        int impHFromBonds = setImpHFromBonds(bond, radical, impHNo, charge);
        int impHFromFromCharge = (charge == 0) ? 0 : setImpHFromChargeForPAsSbBi(charge, bond, radical, impHNo);
        return Valence.createExactValence(valence - impHFromBonds - impHFromFromCharge);
    }

    private static int setImpHFromChargeForPAsSbBi(int charge, int bond, int radical,
                                                   int impHNo) {
        int impHFromCharge;
        // Cations with at most three bonding electrons subtract charge-2, so +2 counts as 0; other
        // charged cases subtract the magnitude, e.g. two bonding electrons with charge -1 give
        // terms 4 and 1, so 5-4-1 = 0.
        if (bond <= 3 && charge > 0) {
            impHFromCharge = charge - 2;
        } else {
            impHFromCharge = Math.abs(charge);
        }
        return impHFromCharge;
    }

    private static int setImpHFromBonds(int bond, int radical, int impHNo, int charge) {
        int impHFromBonds;
        // The extra 2 is dropped only when bonding plus radicals exceed 3 and either a charge is
        // present or the count without implicit hydrogens also exceeds 3, e.g. five bonding
        // electrons, neutral, with no implicit hydrogens give 5.
        if (((bond + radical > N_VALENCE) && (charge != 0 || (bond + radical - impHNo > N_VALENCE)))) {
            impHFromBonds = bond + radical;
        } else {
            impHFromBonds = bond + radical + 2;
        }
        return impHFromBonds;
    }

    private static <AtomReference> boolean isHexaFluoroPhosphate(
        ValenceCalculatorUtil.AtomInfo<AtomReference> atomInfo) {
        int atno = atomInfo.getAtno();
        // Atomic number 15 or higher with charge -1 and no radicals qualifies only with exactly
        // six single-bonded chlorine (17) or fluorine (9) neighbours, so nitrogen never qualifies.
        if (atno >= 15) {
            int charge = atomInfo.getCharge();
            int radical = atomInfo.getRadicalCount();
            if (charge == -1 && radical == 0) {
                int clBonds =
                    ValenceCalculatorUtil.numberOfSpecificLigandWithSpecificBondType(atomInfo.getMol(),
                        atomInfo.getAtom(), 17, BondType.SINGLE);

                int fBonds =
                    ValenceCalculatorUtil.numberOfSpecificLigandWithSpecificBondType(atomInfo.getMol(),
                        atomInfo.getAtom(), 9, BondType.SINGLE);

                return clBonds == 6 || fBonds == 6;
            }
        }
        return false;
    }
}
