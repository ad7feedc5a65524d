package beldetia.calculations.adme;

import beldetia.calculations.hydrogenize.Hydrogenize;
import beldetia.calculator.CalculatorBuilder;
import beldetia.calculator.CalculatorError;
import beldetia.calculator.CalculatorFormatter;
import beldetia.calculator.CalculatorInputChecker;
import beldetia.calculator.CalculatorInputValidator;
import beldetia.calculator.CalculatorLogger;
import beldetia.calculator.ProgressableCalculator;
import beldetia.marvin.modelling.linalg.JLinAlg;
import beldetia.struc.Molecule;

import java.util.List;

/**
 * Predicts logBB as a linear combination of logP, topological polar surface area and hydrogen bond
 * acceptor count.
 */
public class LogBBCalculator extends ProgressableCalculator<Molecule, LogBBResult> {

    private final LogBBTrainingModel trainingModel = new LogBBTrainingModel();

    public static class Builder implements CalculatorBuilder<LogBBCalculator> {

        private CalculatorLogger logger;

        @Override
        public LogBBCalculator build() {
            return new LogBBCalculator();

        }

        @Override
        public CalculatorBuilder<LogBBCalculator> setLogger(CalculatorLogger logger) {
            this.logger = logger;
            return this;
        }

        public CalculatorLogger getLogger() {
            return logger;
        }

    }

    /**
     * Weights for the descriptors in the order LogBBTrainingModel fills them; the last element is
     * the constant term.
     */
    private static final double[] COEFF = {0.14650455060567222, -0.011354609798684334, -0.013031268247057484, 0.24420351236676807};

    private static final List<CalculatorInputChecker> CHECK_LIST = List.of(
            CalculatorInputValidator.BasicChecker.QUERY,
            CalculatorInputValidator.BasicChecker.PSEUDOATOM,
            CalculatorInputValidator.BasicChecker.REACTION,
            CalculatorInputValidator.BasicChecker.RGROUP,
            CalculatorInputValidator.BasicChecker.VALENCE,
            CalculatorInputValidator.BasicChecker.NOINPUT);

    /**
     * Package private constructor.
     */
    LogBBCalculator() {
    }

    /**
     * Get the default formatter object for this calculator, that prints the computed
     * LogBB value with two decimals.
     *
     * @return the default computed data formatter
     */
    public CalculatorFormatter getFormatter() {
        return new CalculatorFormatter() {
            @Override
            protected String convertSingle(Object name) {
                return getAsString(name);
            }

            public boolean needHeader() {
                return true;
            }

  

            // LogBBResult values print with two decimals, for example 0.456 as "0.46"; anything
            // else falls back to toString.
            private String getAsString(Object name) {
                if (name instanceof LogBBResult) {
                    java.text.DecimalFormat decFormat = new java.text.DecimalFormat("0.00");

                    LogBBResult logBB = (LogBBResult) name;
                    return decFormat.format(logBB.getLogBB());
                } else {
                    return name.toString();
                }
            }
        };
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<CalculatorError> check(Molecule data) {
        return CalculatorInputValidator.getErrorList(this, data, CHECK_LIST);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LogBBResult calculate(Molecule molecule) throws IllegalArgumentException {
        try {
            startCalculation();
            
            // Work on a clone so that expanding S-groups, adding explicit hydrogens and
            // aromatizing never alter the caller's molecule; the clone is returned in the result.
            Molecule mol = molecule.clone();
            // The checks run before any structure change, so queries, pseudo atoms, reactions,
            // R-groups, valence errors and empty input are rejected with an
            // IllegalArgumentException.
            List<CalculatorError> checkResults = check(mol);
            if (!checkResults.isEmpty()) {
                throw new IllegalArgumentException(getErrorMessage(checkResults));
            }
            
            // This order is needed: S-groups are expanded before hydrogens are made explicit, and
            // aromatization comes last, so the descriptor plugins see the final structure.
            mol.expandSgroups();
            Hydrogenize.convertImplicitHToExplicit(mol);
            mol.aromatize();

            sendProgress(0.5F);

            // With forceData false, a plugin failure yields an empty array instead of zeros, which
            // is turned into an exception below.
            double[] desc = trainingModel.getDescriptors(mol, false);
            if (desc.length == 0) {
                throw new IllegalArgumentException("Failure in descriptor computation");
            }
            
            // The last element of COEFF is added as a constant term on top of the dot product with
            // the three descriptors.
            double logBB = JLinAlg.VDot(COEFF, desc) + COEFF[COEFF.length - 1];

            sendProgress(1f);
            return new LogBBResult(logBB, mol);

        } finally {
            // Runs on every exit path, including the exceptions above, so each startCalculation is
            // matched.
            finishCalculation();
        }
    }

    public String getProductName() {
        return null;
    }

}
