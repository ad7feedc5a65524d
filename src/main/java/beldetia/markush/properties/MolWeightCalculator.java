/*
 * Estimates a mass range for a query selection by copying it twice, replacing each query bond type
 * with a concrete lower-bound type in one copy and an upper-bound type in the other, and running
 * the exact-mass calculation on each copy. The result puts the upper-bound copy's mass first and
 * the lower-bound copy's mass second.
 */
package beldetia.markush.properties;

import beldetia.core.calculations.ElementalAnalysisCalc;
import beldetia.markush.CalculatorDataProvider;
import beldetia.markush.PropertyCalculator;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.SelectionMolecule;

public class MolWeightCalculator implements PropertyCalculator<double[]> {

    // concrete bond type used for the lower mass bound of a query bond type
    private static int getMinType(int type) {
        // For example, SINGLE_OR_DOUBLE maps to SINGLE here and to DOUBLE in getMaxType; types not
        // listed pass through unchanged, so plain bonds are the same in both copies.
        switch (type) {
        case MolBond.ANY:
        case MolBond.SINGLE_OR_DOUBLE:
        case MolBond.SINGLE_OR_AROMATIC:
            return MolBond.SINGLE;
        case MolBond.DOUBLE_OR_AROMATIC:
            return MolBond.AROMATIC;
        default:
            return type;
        }
    }

    // concrete bond type used for the upper mass bound of a query bond type
    private static int getMaxType(int type) {
        switch (type) {
        case MolBond.ANY:
            return MolBond.TRIPLE;
        case MolBond.SINGLE_OR_DOUBLE:
            return MolBond.DOUBLE;
        case MolBond.SINGLE_OR_AROMATIC:
            return MolBond.AROMATIC;
        case MolBond.DOUBLE_OR_AROMATIC:
            return MolBond.DOUBLE;
        default:
            return type;
        }
    }

    /**
     * Reused by every call; setMolecule is called right before each exactMass, so each mass is
     * taken from the copy set just before it.
     */
    private final ElementalAnalysisCalc elemanal = new ElementalAnalysisCalc();

    @Override
    public double[] calculate(CalculatorDataProvider cdp) {
        SelectionMolecule structure = cdp.getCalcSelection();
        Molecule m1 = new Molecule();
        Molecule m2 = new Molecule();
        structure.clonecopy(m1);
        structure.clonecopy(m2);
        // The copies are indexed with the selection's bond index, so this relies on clonecopy
        // keeping the bond order.
        for (int i = structure.getBondCount() - 1; i >= 0; i--) {
            int type = structure.getBond(i).getType();
            int type1 = getMinType(type);
            int type2 = getMaxType(type);
            if (type1 != type) {
                m1.getBond(i).setType(type1);
            }
            if (type2 != type) {
                m2.getBond(i).setType(type2);
            }
        }
        // calculating min
        elemanal.setMolecule(m1);
        double mass1 = elemanal.exactMass();
        // calculating max
        elemanal.setMolecule(m2);
        double mass2 = elemanal.exactMass();
        return new double[]{mass2, mass1};
    }
}
