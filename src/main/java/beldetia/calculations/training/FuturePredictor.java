package beldetia.calculations.training;

/**
 * This class calculates the prediction of a single item at a time.
 *
 */
public class FuturePredictor {

    /**
     * This class consist of a {@link PredictionAlgorithm} and a
     * {@link LongRunningTask} thus it has the methods for progress monitors.
     * It can have more instances at once working,
     * but {@code PredictionAlgorithm} may need synchronisation.
     */
    protected static class Prediction<TT, CT> implements LongRunningTask<Double> {

        protected boolean predictOnlytrainables = false;

        /**
         * The algorithm of the prediction in this object
         */
        protected final PredictionAlgorithm<CT> algorithm;

        /**
         * The model that can compute descriptors for the item
         */
        protected final TrainingModel<TT> model;

        /**
         * The item to predict
         */
        protected TT item = null;

        /**
         * The training results needed for prediction
         */
        protected CT trainingResults = null;

        /**
         * Defines the prediction calculation to run
         *
         * @param algorithm the algorithm that can predict this kind of item
         * @param model     the model to compute descriptors
         */
        public Prediction(PredictionAlgorithm<CT> algorithm, TrainingModel<TT> model) {
            this.algorithm = algorithm;
            this.model = model;
        }

        @Override
        public Double call() throws Exception {
            algorithm.setCoefficients(trainingResults);
            // The second flag is the inverse of predictOnlytrainables, so the model is asked for
            // all descriptors unless only trainable items are predicted.
            double[] descriptors = model.getDescriptors(item, !predictOnlytrainables);
            // With predictOnlytrainables, an empty descriptor vector means the item cannot be
            // predicted and gives NaN instead of calling the algorithm.
            return predictOnlytrainables && descriptors.length == 0 ? Double.NaN : algorithm.predict(descriptors);
        }

        /**
         * Same as {@link PredictionAlgorithm#getProgress()}
         */
        @Override
        public float getProgress() {
            return algorithm.getProgress();
        }
    }
}
