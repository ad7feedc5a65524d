/*
 * Predicts logD for one molecule at a list of pH values and formats the results with one column
 * per pH. The nested Builder collects ion concentrations, logP method weights, training data, and
 * tautomer and pKa correction options. It also takes either a single pH or a pH range, plus up to
 * four reference pH values. build hands the builder to the constructor, which copies everything
 * into one LogDPredictor and fixes the pH list. calculate calls the predictor once per listed pH,
 * and the formatter's header and rows walk that same list in the same order, so values line up
 * under their pH columns.
 */
package beldetia.calculations;

import beldetia.calculations.training.SVDTrainingResult;
import beldetia.calculations.training.logp.LogDPredictor;
import beldetia.calculations.training.logp.LogPPredictor;
import beldetia.calculator.CalculatorError;
import beldetia.calculator.CalculatorFormatter;
import beldetia.calculator.CalculatorInputChecker;
import beldetia.calculator.CalculatorInputValidator;
import beldetia.calculator.CalculatorLogger;
import beldetia.calculator.CalculatorTag;
import beldetia.calculator.Command;
import beldetia.calculator.Parameter;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * LogD calculator.
 *
 */
public class LogDCalculator extends PartitioningCalculator<LogDResult> {
    
    /**
     * Holds a pH range (lower, upper, step) that is used only when no single pH is set, plus up to
     * four extra reference pH values; any field left at NaN is skipped.
     */
    @Parameter(description = "LogD Calculator")
    public static class Builder extends PartitioningCalculator.Builder {

        @Parameter(name="lower", shortName="l", description="pH lower limit")
        protected double pHLower = 0.0;
        
        @Parameter(name="upper", shortName="u", description="pH upper limit")
        protected double pHUpper = 14.0;
        
        /**
         * Must be positive, otherwise the range loop in getPHList never passes pHUpper.
         */
        @Parameter(name="step", shortName="s", description="pH step size")
        protected double pHStep = 1.0;
        
        /**
         * The reference values default to NaN, meaning unused; any that are set are appended after
         * the single pH or the range.
         */
        @Parameter(name="ref1", shortName="1", description="pH reference 1")
        protected double pHRef1 = Double.NaN;
        
        @Parameter(name="ref2", shortName="2", description="pH reference 2")
        protected double pHRef2 = Double.NaN;
        
        @Parameter(name="ref3", shortName="3", description="pH reference 3")
        protected double pHRef3 = Double.NaN;
        
        @Parameter(name="ref4", shortName="4", description="pH reference 4")
        protected double pHRef4 = Double.NaN;
        
        /**
         * Passed unchanged to the predictor's setpKaCorrectionLibrary and stays null when not
         * given.
         */
        @Parameter(name="pkacorrectionlibrary", description="pKa correction library ID")
        protected String pKaCorrectionLibrary;
        
        @Override
        public LogDCalculator build() {
            return new LogDCalculator(this);
        }

        /**
         * Builds the calculator's pH list: the single pH if set, else each value from pHLower up
         * to pHUpper in pHStep increments, then the non-NaN reference values, with duplicates
         * kept. Example: lower 7, upper 8, step 0.5 and ref1 7.4 give [7.0, 7.5, 8.0, 7.4].
         */
        List<Double> getPHList() {
            List<Double> pHs = new ArrayList<>();
            addNotNaN(pHs, pH);
            // An empty list here means the inherited pH was NaN, so the range is used instead.
            if (pHs.isEmpty()) {
                for (double i = pHLower; i <= pHUpper; i += pHStep) {
                    pHs.add(i);
                }
            }
            // Reference values come last, in the order ref1 to ref4, even when a single pH is set.
            addNotNaN(pHs, pHRef1, pHRef2, pHRef3, pHRef4);
            return pHs;
        }
        
        /**
         * Appends the values in argument order and leaves out NaN, which this builder uses to mean
         * not set.
         */
        private void addNotNaN(List<Double> list, double... data) {
            for (int i = 0; i < data.length; i++) {
                if (!Double.isNaN(data[i])) {
                    list.add(data[i]);
                }
            }
        }

        public double getPHLower() {
            return pHLower;
        }

        public Builder setPHLower(double pHLower) {
            this.pHLower = pHLower;
            return this;
        }

        public double getPHUpper() {
            return pHUpper;
        }

        public Builder setPHUpper(double pHUpper) {
            this.pHUpper = pHUpper;
            return this;
        }

        public double getPHStep() {
            return pHStep;
        }

        public Builder setPHStep(double pHStep) {
            this.pHStep = pHStep;
            return this;
        }

        public double getPHRef1() {
            return pHRef1;
        }

        public Builder setPHRef1(double pHRef1) {
            this.pHRef1 = pHRef1;
            return this;
        }

        public double getPHRef2() {
            return pHRef2;
        }

        public Builder setPHRef2(double pHRef2) {
            this.pHRef2 = pHRef2;
            return this;
        }

        public double getPHRef3() {
            return pHRef3;
        }

        public Builder setPHRef3(double pHRef3) {
            this.pHRef3 = pHRef3;
            return this;
        }

        public double getPHRef4() {
            return pHRef4;
        }

        public Builder setPHRef4(double pHRef4) {
            this.pHRef4 = pHRef4;
            return this;
        }

        public String getPKaCorrectionLibrary() {
            return pKaCorrectionLibrary;
        }

        public Builder setPKaCorrectionLibrary(String pKaCorrectionLibrary) {
            this.pKaCorrectionLibrary = pKaCorrectionLibrary;
            return this;
        }

        /**
         * These overrides only narrow the return type to this Builder, so chained calls can still
         * reach the LogD-specific setters.
         */
        @Override
        public Builder setChloridIonContentration(double chloridIonContentration) {
            super.setChloridIonContentration(chloridIonContentration);
            return this;
        }

        @Override
        public Builder setLogger(CalculatorLogger logger) {
            super.setLogger(logger);
            return this;
        }

        @Override
        public Builder setConsiderTautomerization(boolean considerTautomerization) {
            super.setConsiderTautomerization(considerTautomerization);
            return this;
        }

        @Override
        public Builder setLogPTrainingId(String logPTrainingId) {
            super.setLogPTrainingId(logPTrainingId);
            return this;
        }

        @Override
        public Builder setMethodType(LogPPredictor.MethodType methodType) {
            super.setMethodType(methodType);
            return this;
        }

        @Override
        public Builder setMethodWeights(double[] methodWeights) {
            super.setMethodWeights(methodWeights);
            return this;
        }

        @Override
        public Builder setNatriumIonConcentration(double natriumIonConcentration) {
            super.setNatriumIonConcentration(natriumIonConcentration);
            return this;
        }

        @Override
        public Builder setPH(double pH) {
            super.setPH(pH);
            return this;
        }

        @Override
        public Builder setTrainingId(String trainingId) {
            super.setTrainingId(trainingId);
            return this;
        }

        @Override
        public Builder setTrainingResult(SVDTrainingResult trainingResult) {
            super.setTrainingResult(trainingResult);
            return this;
        }

        @Override
        public Builder setTrainingType(LogPPredictor.TrainingType trainingType) {
            super.setTrainingType(trainingType);
            return this;
        }
    }
    
    /**
     * Shared by all instances: the default check list extended with the REACTION and RGROUP
     * checkers, used by check.
     */
    private static final List<CalculatorInputChecker> CHECK_LIST = CalculatorInputValidator.getDefaultCheckListWith(
            CalculatorInputValidator.BasicChecker.REACTION,
            CalculatorInputValidator.BasicChecker.RGROUP
    );
    /**
     * Fixed at construction; calculate and the formatter header both walk it in the same order,
     * which keeps values aligned with their pH columns.
     */
    private final List<Double> pHValues = new ArrayList<>();
    private final CalculatorLogger clogger;
    /**
     * A single predictor, configured once in the constructor and reused for every pH and every
     * molecule.
     */
    private final LogDPredictor predictor = new LogDPredictor();

    /**
     * Reads the builder once, so setter calls on the builder after build do not affect this
     * calculator.
     */
    LogDCalculator(Builder builder) {
        predictor.setCloridIonConcentration(builder.getChloridIonContentration());
        predictor.setNaKIonConcentration(builder.getNatriumIonConcentration());
        double[] weights = builder.getMethodWeights();
        // The method weights array must hold at least four entries; only the first four are used.
        predictor.setWeightOflogPMethods(weights[0], weights[1], weights[2], weights[3]);
        predictor.setLogPTrainingResults(builder.getCoefficient());
        predictor.setTakeTautomerizaiton(builder.considerTautomerization);
        predictor.setpKaCorrectionLibrary(builder.pKaCorrectionLibrary);
        pHValues.addAll(builder.getPHList());
        clogger = builder.logger;
        
    }

    /**
     * Returns a new formatter on each call; its header reads this calculator's pHValues, so it
     * matches results from this same calculator.
     */
    public CalculatorFormatter getFormatter() {
        return new CalculatorFormatter() {

            @Override
            public FormattedResult convert(Object result) {
                StringBuilder builder = new StringBuilder();
                if (result instanceof LogDResult) {
                    // Values come out in the order calculate added them, which is pHValues order,
                    // and each is followed by the separator, the last one included.
                    List<LogDResult.SingleLogDResult> result_ = ((LogDResult) result).getLogDValues();
                    for (int i = 0; i < result_.size(); i++) {
                        builder.append(format(result_.get(i).getValue())).append(separator);
                    }
                    return new FormattedResult(builder.toString());
                } else {
                    return super.convert(result);
                }
            }

            @Override
            public String getHeader(String name) {
                // A header is built only for the command name logdcalculator, in any case; other
                // names fall back to the base formatter. Example: pH list [7.0, 7.4] gives pH=
                // followed by each formatted value, each ending with the separator.
                if ("logdcalculator".equalsIgnoreCase(name)) {
                    StringBuilder builder = new StringBuilder();
                    for (int i = 0; i < pHValues.size(); i++) {
                        builder.append("pH=").append(format(pHValues.get(i))).append(separator);
                    }
                    return builder.toString();
                }
                return super.getHeader(name);
            }
            
        };
    }

    @Override
    public List<CalculatorError> check(Molecule data) {
        return CalculatorInputValidator.getErrorList(this, data, CHECK_LIST);
    }

    @Command(name="logdcalculator",
            description="LogD calculator", 
            example="--lower 7 --upper 8 --step 0.1 mol.sdf",
            group = Command.Group.PARTITIONING)
    @Override
    public LogDResult calculate(Molecule data) throws IllegalArgumentException {
        // startCalculation sits inside the try, so finishCalculation runs even when
        // startCalculation, the license check, the data check or a prediction throws.
        try {
            startCalculation();
            checkLicense();
            checkData(data, "logd", clogger);
            LogDResult result = new LogDResult(data);
            for (int i = 0; i < pHValues.size(); i++) {
                // One prediction per pH on the molecule as passed in, with no standardization step
                // here, unlike LogPCalculator; each entry pairs its pH with its value.
                result.addLogDValue(new LogDResult.SingleLogDResult(pHValues.get(i), predictor.predict(data, pHValues.get(i))));

            }
            return result;
        } finally {
            finishCalculation();
        }
    }

    public String getProductName() {
        return "Partitioning Plugin Group";
    }

    public Set<CalculatorTag> tags() {
        return CalculatorTag.LOGDCALCULATOR.asSet();
    }
    
}
