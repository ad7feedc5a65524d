/*
 * Computes the free valence of a column-18 atom. Any charge or radical is an error; otherwise the
 * result is minus the bonding electron count, so an unbonded noble gas gives 0. Xenon is the one
 * exception: its ligands in the molecule are counted, and listed fluorine and oxygen combinations
 * are accepted with free valence 0.
 */
package beldetia.core.calculations.valencecheck;

import beldetia.core.ChemConst;

import java.lang.System.Logger;
import java.lang.System.Logger.Level;

final class FreeValenceElectronCountForColumn18 {

    private static final Logger logger = System.getLogger(FreeValenceElectronCountForColumn18.class.getName());
    /**
     * Each pair is {fluorine count, oxygen count} accepted for xenon. For example, {2, 2} means
     * two fluorines and two oxygens and needs 2 + 2×2 = 6 bonding electrons.
     */
    static final int[][] ACCEPTED_F_O = {{0, 3}, {0, 4}, {2, 0}, {2, 2}, {2, 3}, {4, 0},
            {4, 1}, {6, 0}};


    static <AtomReference> Valence checkValenceFor18Group(ValenceCalculatorUtil.AtomInfo<AtomReference> atomInfo ) throws ValenceColumnException {
        if (logger.isLoggable(Level.TRACE)) {
            logger.log(Level.TRACE, "Checking valence for the 18th group.");
        }
        Valence freeVal;
        int atno = atomInfo.getAtno();

        if (ChemConst.getColumn(atno) == 18) {
            int bondCount = atomInfo.getElectronCountInBonds();
            int charge = atomInfo.getCharge();
            int radical = atomInfo.getRadicalCount();
            if (atno == 54) {
                freeVal = checkValenceOfXenon(atomInfo.getMol(), atomInfo.getAtom(), bondCount, charge, radical);
            } else {
                freeVal = defaultValence(bondCount, charge, radical);
            }
        } else {
            throw new ValenceColumnException("Bad atom number: " + atno);
        }
        return freeVal;
    }

    /**
     * Runs the default check first and returns its result early when its type is LOCAL_ERROR, so a
     * charged or radical xenon stays an error. Only an even count of 2 to 8 bonding electrons that
     * equals the fluorines plus twice the oxygens, with a listed pair, yields 0. For example, four
     * fluorines give 4 = 4 + 2×0 and match {4, 0}, while any mismatch returns -bondCount.
     */
    private static <AtomReference> Valence checkValenceOfXenon(MoleculeWithValence<AtomReference> mol, AtomReference atom, int bondCount, int charge, int radical) {
        if (logger.isLoggable(Level.TRACE)) {
            logger.log(Level.TRACE, "Checking valence for the Xenon.");
        }
        int numberOfOatoms = 0;
        int numberOfFatoms = 0;
        Valence defaultValence = defaultValence(bondCount, charge, radical);
        if (defaultValence.getType() == Valence.ValenceType.LOCAL_ERROR) {
            return defaultValence;
        }
        if (bondCount > 0 && bondCount <= 8 && bondCount % 2 == 0) {//2,4,6,8 electrons are allowed
            for (int i = 0; i < mol.getLigandCount(atom); i++) {
                switch (mol.getLigandAtno(atom, i)) {
                    case 8: {
                        numberOfOatoms++;
                        break;
                    }
                    case 9: {
                        numberOfFatoms++;
                        break;
                    }
                    default:
                        break;
                }
            }
            if (bondCount == (numberOfFatoms + 2 * numberOfOatoms)) {
                for (int[] c : ACCEPTED_F_O) {
                    if (c[0] == numberOfFatoms && c[1] == numberOfOatoms) {
                        return Valence.createExactValence(0);
                    }
                }
            }
        }
        return defaultValence;
    }


    private static Valence defaultValence(int bondCount, int charge, int radical) {
        if (charge == 0 && radical == 0) {
            return Valence.createExactValence(-bondCount);
        } else {
            return Valence.createValenceError();
        }
    }

}
