/*
 * Computes the free valence of a column-16 atom from the bonding electron count, radical count,
 * charge and implicit hydrogen count held in an AtomInfo. The result is returned as an exact
 * Valence or as an error Valence. The entry method checks the column and rejects more than two
 * radicals. It then sends oxygen to a compact charge table and every heavier element to a branch
 * that also reads the number of double-bonded oxygens. In that branch, positive charges on
 * elements other than sulfur go through their own helper. Results are plain arithmetic and may be
 * negative.
 */
package beldetia.core.calculations.valencecheck;

import beldetia.core.ChemConst;

import java.lang.System.Logger;
import java.lang.System.Logger.Level;

final class FreeValenceElectronCountForColumn16 {

    private static final Logger logger = System.getLogger(FreeValenceElectronCountForColumn16.class.getName());
    /**
     * Base valence of two. The heavier elements get it when they have no used electrons and no
     * charge, and oxygen starts its count from it.
     */
    private static final int VALENCE = 2;

    private FreeValenceElectronCountForColumn16() {
    }


    /**
     * Throws ValenceColumnException for any atom outside column 16, so callers must dispatch by
     * column first. Atomic number 8 goes to the oxygen check and every other column-16 element
     * goes to the shared check.
     */
    static <AtomReference> Valence checkValencefor16Group(ValenceCalculatorUtil.AtomInfo<AtomReference> atomInfo) throws ValenceColumnException {
        if (logger.isLoggable(Level.TRACE)) {
            logger.log(Level.TRACE, "Checking valence for the 16th group.");
        }
        int atno = atomInfo.getAtno();

        if (ChemConst.getColumn(atno) == 16) {
            int bondingElectronCount = atomInfo.getElectronCountInBonds();
            int radical = atomInfo.getRadicalCount();
            // More than two radicals is rejected before charge is looked at, for oxygen and the
            // heavier elements alike.
            if (radical > 2) {
                return Valence.createValenceError();
            }
            int charge = atomInfo.getCharge();
            Valence freeValence;
            if (atno == 8) {
                freeValence = checkValenceForO(bondingElectronCount, charge, radical);
            } else {
                freeValence = checkValenceForS(atomInfo, bondingElectronCount, charge, radical, atomInfo.getImplicitHCount());
            }
            return freeValence;

        } else {
            throw new ValenceColumnException("Calling column " + 16 + " for atom number: " + atno);
        }
    }

    /**
     * Radicals count as used electrons, and subtracting implicit hydrogens gives 'real', the
     * electrons in bonds to explicit neighbours. With more than six used electrons, the neutral
     * case picks the valence level 6, 4 or 2 from 'real'. For example, 8 used with 2 implicit H
     * gives real 6 and a result of 6 - 8 = -2.
     */
    private static <AtomReference> Valence checkValenceForS(ValenceCalculatorUtil.AtomInfo<AtomReference> atomInfo, int bondingElectrons, int charge, int radical, int implicitHCount) {
        if (logger.isLoggable(Level.TRACE)) {
            logger.log(Level.TRACE, "Checking valence for the S, Se, Te, Po.");
        }
        int freeValence = 0;
        int usedElectrons = bondingElectrons + radical;
        int real = usedElectrons - implicitHCount;
        if (charge == 0) {
            if (usedElectrons == 0) {
                freeValence = VALENCE;
            } else if (usedElectrons > 6) {
                if (real > 4) {
                    freeValence = 6 - usedElectrons;
                } else if (real > 2) {
                    freeValence = 4 - usedElectrons;
                } else {
                    freeValence = 2 - usedElectrons;
                }
            } else if (usedElectrons == 3) {
                freeValence = -1;
            } else if (usedElectrons == 5) {
                // Five used electrons give -1 when any implicit hydrogen is present, and otherwise
                // 1.
                if (implicitHCount > 0) {
                    freeValence = -1;
                } else {
                    freeValence = 1;
                }
            } else if (radical > 0 && real == 2) {
                freeValence = 2 - usedElectrons;
            } else {
                // A used count that is not 0, 3, 5 or above 6 takes level 2 while real is below 3,
                // and otherwise takes its parity. For example, 4 used with no H gives 4 % 2 = 0.
                if (real < 3) {
                    freeValence = 2 - usedElectrons;
                } else {
                    freeValence = usedElectrons % 2;
                }
            }
        } else if (charge < 0) {
            if (charge < -2) {
                return Valence.createValenceError();
            } else {
                // Charge -2 starts from 0 and charge -1 from 1, and the used electrons are then
                // subtracted. For example, charge -1 with 3 used electrons gives -2, which a
                // single double-bonded oxygen lifts back to 0.
                freeValence = charge == -2 ? 0 : 1;
                freeValence = freeValence - usedElectrons;
                if (freeValence == -2) {
                    int doubleBondOxygen = atomInfo.getDoubleBondOxygen();
                    if (doubleBondOxygen == 1 && charge == -1 && usedElectrons == 3) {
                        freeValence += 2;
                    }
                } else if (freeValence <= -4) {
                    int doubleBondOxygen = atomInfo.getDoubleBondOxygen();
                    if (doubleBondOxygen == 2) {
                        freeValence += 4;
                    } else if (charge == -1 && (usedElectrons == 5 || usedElectrons == 6)) {
                        freeValence += 4;
                    } else if (charge == -2 && usedElectrons == 4) {
                        freeValence += 4;
                    }
                }
            }
        } else {
            if (charge > 6) {
                return Valence.createValenceError();
            } else {
                // Sulfur with charge +1 and fewer than four real bonding electrons uses level 4,
                // and any other positive case uses level 6. For example, charge 1 with 2 used
                // electrons gives 4 - 2 - 1 = 1.
                if( atomInfo.getAtno() == 16) {
                    if (charge == 1 && real < 4) {
                        freeValence = 4 - usedElectrons - charge;
                    } else {
                        freeValence = 6 - usedElectrons - charge;
                    }
                } else {
                    freeValence = checkPositiveSeTePo(charge, implicitHCount, usedElectrons);
                }
            }
        }
        return Valence.createExactValence(freeValence);
    }

    /**
     * Only reached with a positive charge. Charges above 4 use level 6, while charges 3 and 4 use
     * level 6 or 4 depending on whether used electrons plus charge exceed 4. For charges 1 and 2,
     * implicit hydrogens are first removed from the used count and a level of 6, 4 or 2 is picked
     * from the reduced sum; the hydrogens are then subtracted once more. For example, charge 1, 3
     * used and 1 H gives 2 + 1 = 3, so level 4, then 4 - 1 - 2 = 1, minus 1 leaves 0.
     */
    private static int checkPositiveSeTePo(int charge, int implicitHCount, int usedElectrons) {
        int freeValence;
        if (charge > 4) {
            freeValence = 6 - charge - usedElectrons;
        } else if (charge > 2) {
            if (usedElectrons + charge > 4) {
                freeValence = 6 - charge - usedElectrons;
            } else {
                freeValence = 4 - charge - usedElectrons;
            }
        } else {
            usedElectrons -= implicitHCount;
            if (usedElectrons + charge > 4) {
                freeValence = 6 - charge - usedElectrons;
            } else if (usedElectrons + charge > 2) {
                freeValence = 4 - charge - usedElectrons;
            } else {
                freeValence = 2 - charge - usedElectrons;
            }
            freeValence -= implicitHCount;
        }
        return freeValence;
    }

    /**
     * Starts from two minus bonding electrons and radicals, so a neutral oxygen with one single
     * bond gives 1. Negative charges down to -2 are added directly, and charge 6 is treated like
     * 0. Charge 5 subtracts one and charge 2 adds two, while charges 1, 3 and 4 add their parity
     * of 1, 1 and 0.
     */
    private static Valence checkValenceForO(int bondingElectrons, int charge, int radical) {
        if (logger.isLoggable(Level.TRACE)) {
            logger.log(Level.TRACE, "Checking valence for the Oxygen.");
        }
        int impHNo = VALENCE - bondingElectrons - radical;
        if (charge == 0 || charge == 6) {
            return Valence.createExactValence(impHNo);
        } else if (charge < -2 || charge > 6) {
            return Valence.createValenceError();
        } else if (charge < 0) {
            return Valence.createExactValence(charge + impHNo);
        } else if (charge == 5) {
            return Valence.createExactValence(impHNo - 1);
        } else if (charge == 2) {
            return Valence.createExactValence(impHNo + 2);
        } else {
            return Valence.createExactValence(impHNo + (charge % 2));
        }
    }
}
