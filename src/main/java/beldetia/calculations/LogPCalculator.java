/*
 * Predicts logP for one molecule, optionally with per-atom increments, and formats the result as a
 * logP column followed by an increments column. The Builder adds an increments flag and two
 * predictor options to the shared partitioning settings. The constructor copies these into a
 * predictor from LogPPredictorFactory and keeps the flags that the formatter and calculate need.
 * calculate first standardizes the input with implicit hydrogens and, when tautomerization is
 * requested, a tautomer plugin. It then predicts on the standardized molecule and maps atomic
 * increments back onto the input's atom indices.
 */
package beldetia.calculations;

import beldetia.calculations.pka.StandardMoleculeCalculator;
import beldetia.calculations.training.SVDTrainingResult;
import beldetia.calculations.training.logp.LogPPredictor;
import beldetia.calculations.training.logp.LogPPredictorFactory;
import beldetia.calculator.CalculatorError;
import beldetia.calculator.CalculatorFormatter;
import beldetia.calculator.CalculatorInputChecker;
import beldetia.calculator.CalculatorInputValidator;
import beldetia.calculator.CalculatorLogger;
import beldetia.calculator.Command;
import beldetia.calculator.Parameter;
import beldetia.marvin.calculations.TautomerizationPlugin;
import beldetia.struc.Molecule;

import java.util.List;

/**
 * logP calculator.
 * 
 */
public class LogPCalculator extends PartitioningCalculator<LogPResult> {

    @Parameter(description = "LogP Calculator")
    public static class Builder extends PartitioningCalculator.Builder {

        /**
         * When true, calculate also fills per-atom increments and the formatter header adds an
         * increments column.
         */
        @Parameter(name="increments", shortName="i", description = "show atomic increments")
        protected boolean calcAtomicIncrements = false;
        protected boolean convertOnlyZwitterIonsToMajorForm = false;
        protected boolean predictOnlyTrainables = false;

        @Override
        public LogPCalculator build() {
            return new LogPCalculator(this);
        }

        public boolean isConvertOnlyZwitterIonsToMajorForm() {
            return convertOnlyZwitterIonsToMajorForm;
        }

        public Builder setConvertOnlyZwitterIonsToMajorForm(boolean onlyZwitterIonsConvertToMajorForm) {
            this.convertOnlyZwitterIonsToMajorForm = onlyZwitterIonsConvertToMajorForm;
            return this;
        }

        public boolean isPredictOnlyTrainables() {
            return predictOnlyTrainables;
        }

        public Builder setPredictOnlyTrainables(boolean predictOnlyTrainables) {
            this.predictOnlyTrainables = predictOnlyTrainables;
            return this;
        }

        public boolean isCalcAtomicIncrements() {
            return calcAtomicIncrements;
        }

        public Builder setCalcAtomicIncrements(boolean calcAtomicIncrements) {
            this.calcAtomicIncrements = calcAtomicIncrements;
            return this;
        }

        /**
         * These overrides only narrow the return type to this Builder for chained calls.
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
    
    private static final List<CalculatorInputChecker> CHECK_LIST = CalculatorInputValidator.getDefaultCheckListWith(
            CalculatorInputValidator.BasicChecker.REACTION,
            CalculatorInputValidator.BasicChecker.RGROUP
    );
    /**
     * Configured once in the constructor and reused for every molecule.
     */
    private final LogPPredictor predictor = LogPPredictorFactory.createLogPPredictor();
    private final CalculatorLogger logger;
    private final boolean calcIncrements;
    /**
     * True when the builder's pH is not NaN; used only to name the header column logP of major-ms.
     */
    private final boolean pHIsSet;
    /**
     * Decides whether getTautomerizationPlugin returns a plugin or null.
     */
    private final boolean tautomerizationNeeded;

    /**
     * Hands every builder setting to the predictor, including the pH even when it is NaN; the
     * method weights array must hold at least four entries.
     */
    protected LogPCalculator(Builder builder) {
        predictor.setCloridIonConcentration(builder.getChloridIonContentration());
        predictor.setNaKIonConcentration(builder.getNatriumIonConcentration());
        predictor.setLogPMethod(builder.getMethodType());
        double[] weights = builder.getMethodWeights();
        predictor.setWeightOfMethods(weights[0], weights[1], weights[2], weights[3]);
        predictor.setPredictOnlyTrainables(builder.isPredictOnlyTrainables());
        predictor.setOnlyZwitterIonsConvertToMajorForm(builder.isConvertOnlyZwitterIonsToMajorForm());
        predictor.setPH(builder.getPH());
        predictor.setTrainingResults(builder.getCoefficient());
        logger = builder.logger;
        pHIsSet = !Double.isNaN(builder.getPH());
        calcIncrements = builder.calcAtomicIncrements;
        tautomerizationNeeded = builder.isConsiderTautomerization();
    }

    public CalculatorFormatter getFormatter() {
        return new CalculatorFormatter() {

            @Override
            public FormattedResult convert(Object result) {
                // Row layout: the formatted logP and the separator, then the increments joined by
                // semicolons with no trailing separator; when there are no increments only logP
                // and its separator are written. Example: increments [0.2, -0.1] appear as the two
                // formatted values with a semicolon between them.
                if (result instanceof LogPResult) {
                    LogPResult result_ = (LogPResult)result;
                    StringBuilder builder = new StringBuilder();
                    builder.append(format(result_.getLogP())).append(separator);
                    double[] inc = result_.getAtomicIncrements();
                    if (inc != null) {
                        for (int i = 0; i < inc.length; i++) {
                            builder.append(format(inc[i]));
                            if (i < inc.length - 1) {
                                builder.append(";");
                            }
                        }
                    }
                    return new FormattedResult(builder.toString());
                } else {
                    return super.convert(result);                    
                }
            }
            
            @Override
            public String getHeader(String name) {
                // Header columns match convert: a logP column, named logP of major-ms when a pH
                // was set, and an increments column only when increments are calculated. name must
                // not be null here, because equalsIgnoreCase is called on it.
                if (name.equalsIgnoreCase("logpcalculator")) {
                    StringBuilder builder = new StringBuilder(
                            "logP" + (pHIsSet ? " of major-ms" : "")).append(separator);
                    if (calcIncrements) {
                        builder.append("increments").append(separator);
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

    @Command(name = "logpcalculator", group = Command.Group.PARTITIONING, example = "", description = "")
    @Override
    public LogPResult calculate(Molecule molecule) throws IllegalArgumentException {
        // startCalculation is outside the try, so finishCalculation runs only after
        // startCalculation has returned normally.
        startCalculation();
        try {
            checkLicense();
            checkData(molecule, "logp", logger);
            
            // Predictions use the standardized molecule, with implicit hydrogens and, when a
            // plugin is returned, tautomerization; st is kept because it maps input atom indices
            // to standardized ones.
            StandardMoleculeCalculator st = new StandardMoleculeCalculator.Builder()
                    .setImplicitizeHs(true)
                    .setStandardizationPlugin(getTautomerizationPlugin())
                    .build();
            Molecule standard = st.calculate(molecule);
            // The result is tied to the input molecule, not the standardized one, so the
            // increments below are indexed by input atoms.
            LogPResult result = new LogPResult(molecule);
            result.setLogP(predictor.predict(standard));
            if (calcIncrements) {
                double[] atomicInc = predictor.predictAtomicIncrements(standard);
                // Sized by the input atom count, so increments[i] belongs to input atom i.
                // getModifiedIndex gives that atom's index in the standardized molecule, and a
                // negative index yields NaN. Example: if input atom 3 maps to -1, increments[3] is
                // NaN.
                double[] increments = new double[molecule.getAtomCount()];
                for (int i = 0; i < increments.length; i++) {
                    int index = st.getModifiedIndex(i);
                    increments[i] = index < 0 ? Double.NaN : atomicInc[index];
                }
                // Only the first element of the structural increment array is stored with the
                // atomic increments.
                result.setIncrements(increments, predictor.predictStructuralIncrement(standard)[0]);
            }
            return result;
        } finally {
            finishCalculation();
        }
    }

    /**
     * Subclasses may override this. With tautomerization on, each call makes a new plugin set to
     * canonical form and partial neutralization; otherwise it returns null, which is passed to
     * setStandardizationPlugin.
     */
    protected TautomerizationPlugin getTautomerizationPlugin() {
        if (tautomerizationNeeded) {
            TautomerizationPlugin tplugin = new TautomerizationPlugin();
            tplugin.setTakeCanonicalForm(true);
            tplugin.setTakePartialNeutralization(true);
            return tplugin;
        }
        return null;        
    }

    public String getProductName() {
        return "Partitioning Plugin Group";
    }

}
