/*
 * Computes Fsp3, the fraction of carbon atoms whose hybridization state is sp3, as a
 * progress-reporting calculator. calculate wraps the work between startCalculation and
 * finishCalculation. It validates the molecule against a fixed list of input checks and only then
 * passes it to calcProperty, which counts carbons.
 */
package beldetia.calculations;

import beldetia.calculator.CalculatorError;
import beldetia.calculator.CalculatorFormatter;
import beldetia.calculator.CalculatorInputChecker;
import beldetia.calculator.CalculatorInputValidator;
import beldetia.calculator.CalculatorLogger;
import beldetia.calculator.ProgressableCalculator;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.util.List;

public class Fsp3Calculator extends ProgressableCalculator<Molecule, Double> {

    /**
     * check runs these four checkers, and any error they report stops calculate.
     */
    private static final List<CalculatorInputChecker> CHECK_LIST = List.of(
            CalculatorInputValidator.BasicChecker.QUERY, CalculatorInputValidator.BasicChecker.VALENCE,
            CalculatorInputValidator.BasicChecker.RGROUP, CalculatorInputValidator.BasicChecker.SRUSGROUP);

    private final CalculatorLogger logger;

    public Fsp3Calculator() {
        this(null);
    }

    public Fsp3Calculator(CalculatorLogger logger) {
        this.logger = logger;
    }

    @Override
    public CalculatorFormatter getFormatter() {
        return new CalculatorFormatter();
    }

    @Override
    public List<CalculatorError> check(Molecule data) {
        return CalculatorInputValidator.getErrorList(this, data, CHECK_LIST);
    }

    @Override
    public Double calculate(Molecule molecule) throws IllegalArgumentException {
        try {
            startCalculation();
            checkLicense();
            var checkResults = check(molecule);
            // On input errors the message is logged only when a logger was supplied, then thrown,
            // and the finally block still runs finishCalculation.
            if (!checkResults.isEmpty()) {
                if (logger != null) {
                    logger.log(molecule, "fsp3",
                            new IllegalArgumentException(getErrorMessage(checkResults)));
                }
                throw new IllegalArgumentException(getErrorMessage(checkResults));
            }
            return calcProperty(molecule);
        } finally {
            finishCalculation();
        }
    }

    @Override
    protected Double calcProperty(Molecule molecule) {
        Molecule mol = molecule;
        // S-groups are expanded on a clone so that the caller's molecule is not changed. Without
        // S-groups, the passed molecule is used directly and receives the hybridization
        // calculation.
        if (mol.getSgroupCount() > 0) {
            mol = molecule.cloneMoleculeWithDocument();
            mol.expandSgroups();
        }

        mol.calcHybridization();

        int carbonCount = 0;
        int sp3CarbonCount = 0;

        for (MolAtom atom : mol.getAtomArray()) {
            // Cancellation is checked once per atom and yields NaN.
            if (isCancelled()) {
                cancelCalculation();
                return Double.NaN;
            }

            if (atom.getAtno() == 6) {
                ++carbonCount;
                // hybridization state 4 denotes sp3
                if (atom.getHybridizationState() == 4) {
                    ++sp3CarbonCount;
                }
            }
        }

        // Example: 3 carbons, 2 of them sp3, give 0.667. A molecule with no carbon gives 0/0,
        // which is NaN in double arithmetic.
        return (double) sp3CarbonCount / carbonCount;
    }

    @Override
    public String getProductName() {
        return "Geometry Plugin Group";
    }
}
