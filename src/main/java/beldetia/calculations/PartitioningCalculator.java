package beldetia.calculations;

import beldetia.calculations.training.SVDTrainingResult;
import beldetia.calculations.training.TrainerUtils;
import beldetia.calculations.training.logp.LogPPredictor;
import beldetia.calculator.CalculatorBuilder;
import beldetia.calculator.CalculatorError;
import beldetia.calculator.CalculatorLogger;
import beldetia.calculator.Parameter;
import beldetia.calculator.ProgressableCalculator;
import beldetia.struc.Molecule;

import java.io.IOException;
import java.util.List;

/**
 * Base of the partitioning (logP, logD) calculators: the settings they share and the input
 * check.
 *
 * @param <R> the result type
 */
public abstract class PartitioningCalculator<R> extends ProgressableCalculator<Molecule, R> {

    /** The prefix of logP training IDs. */
    static final String LOGP_TRAINING_ID_PREFIX = "logp:";

    /**
     * The settings shared by the partitioning calculators.
     */
    public abstract static class Builder implements CalculatorBuilder<PartitioningCalculator<?>> {

        @Parameter(name = "pH", shortName = "H", description = "pH")
        protected double pH = Double.NaN;

        @Parameter(name = "anion", shortName = "a", description = "Cl- concentration")
        protected double chloridIonContentration = 0.1;

        @Parameter(name = "kation", shortName = "k", description = "Na+ and K+ concentration")
        protected double natriumIonConcentration = 0.1;

        @Parameter(name = "considertautomerization", shortName = "T", description = "consider tautomerization")
        protected boolean considerTautomerization = false;

        @Parameter(name = "method", shortName = "m", description = "logP method")
        protected LogPPredictor.MethodType methodType = LogPPredictor.MethodType.TRUE;

        /** Weights of the VG, KLOP, PHYS and user methods. */
        protected double[] methodWeights = {1, 1, 1, 0};

        protected SVDTrainingResult trainingResult = null;

        protected CalculatorLogger logger;

        @Override
        public abstract PartitioningCalculator<?> build();

        @Override
        public Builder setLogger(CalculatorLogger logger) {
            this.logger = logger;
            return this;
        }

        public double getPH() {
            return pH;
        }

        public Builder setPH(double pH) {
            this.pH = pH;
            return this;
        }

        public double getChloridIonContentration() {
            return chloridIonContentration;
        }

        public Builder setChloridIonContentration(double chloridIonContentration) {
            this.chloridIonContentration = chloridIonContentration;
            return this;
        }

        public double getNatriumIonConcentration() {
            return natriumIonConcentration;
        }

        public Builder setNatriumIonConcentration(double natriumIonConcentration) {
            this.natriumIonConcentration = natriumIonConcentration;
            return this;
        }

        public boolean isConsiderTautomerization() {
            return considerTautomerization;
        }

        public Builder setConsiderTautomerization(boolean considerTautomerization) {
            this.considerTautomerization = considerTautomerization;
            return this;
        }

        public LogPPredictor.MethodType getMethodType() {
            return methodType;
        }

        public Builder setMethodType(LogPPredictor.MethodType methodType) {
            this.methodType = methodType;
            return this;
        }

        public double[] getMethodWeights() {
            return methodWeights;
        }

        public Builder setMethodWeights(double[] methodWeights) {
            this.methodWeights = methodWeights;
            return this;
        }

        /**
         * Selects the weights of one method; WEIGHTED keeps the weights set.
         */
        public Builder setTrainingType(LogPPredictor.TrainingType trainingType) {
            switch (trainingType) {
            case VG:
                methodWeights = new double[] {1, 0, 0, 0};
                break;
            case KLOPMAN:
                methodWeights = new double[] {0, 1, 0, 0};
                break;
            case PHYSPROP:
                methodWeights = new double[] {0, 0, 1, 0};
                break;
            case USER:
                methodWeights = new double[] {0, 0, 0, 1};
                break;
            default:
            }
            return this;
        }

        /** @return the user training result, null if none was set */
        public SVDTrainingResult getCoefficient() {
            return trainingResult;
        }

        public Builder setTrainingResult(SVDTrainingResult trainingResult) {
            this.trainingResult = trainingResult;
            return this;
        }

        /**
         * Loads the user training of the given ID.
         *
         * @throws IllegalArgumentException if the training can not be loaded
         */
        public Builder setLogPTrainingId(String logPTrainingId) {
            String id = logPTrainingId.startsWith(LOGP_TRAINING_ID_PREFIX)
                    ? logPTrainingId : LOGP_TRAINING_ID_PREFIX + logPTrainingId;
            try {
                trainingResult = TrainerUtils.loadParameters(id);
            } catch (IOException e) {
                throw new IllegalArgumentException("Cannot load parameter file for training '" + logPTrainingId + "'.", e);
            }
            return this;
        }

        public Builder setTrainingId(String trainingId) {
            return setLogPTrainingId(trainingId);
        }
    }

    /**
     * Checks the input; an invalid one is logged and refused.
     *
     * @throws IllegalArgumentException if the input has errors
     */
    protected void checkData(Molecule molecule, String calculation, CalculatorLogger logger) {
        List<CalculatorError> errors = check(molecule);
        if (!errors.isEmpty()) {
            String message = getErrorMessage(errors);
            if (logger != null) {
                logger.log(molecule, calculation, new String[] {message});
            }
            throw new IllegalArgumentException(message);
        }
    }
}
