/*
 * Derives a molecular polarizability from per-atom parameters as four times the squared sum of the
 * first parameter, divided by the sum of the second, over all atoms and implicit hydrogens.
 */
package beldetia.calculations;

import beldetia.struc.Molecule;

public class MolPolarizability {
    
    public static Double calculate(AtomPolarizability atomPol) throws CalculationException {
        double sm[] = new double[3];
        double sumTau = 0;
        int sumEcount = 0;
        Molecule m = atomPol.getMolecule();
        atomPol.setChargePolEffect(true);
        int atomCount = m.getAtomCount() + m.getImplicitHcount();
        for (int i = 0; i < atomCount; i++) {
            sm = atomPol.getPolarizabilityParameter(i);
            sumTau += sm[0];
            // Compound assignment truncates each double toward zero before adding it to the int
            // sum.
            sumEcount += sm[1];
        }
        atomPol.setChargePolEffect(false);
        // Example: sumTau 2.0 and sumEcount 8 give 4*2*2/8 = 2.0; a sumEcount of 0 gives infinity
        // or NaN, not an exception.
        return (Double) (4 * sumTau * sumTau / sumEcount);
    }
    
}
