package beldetia.calculations.training;

import java.util.ArrayList;
import java.util.List;

/**
 * A trainer whose fit runs as a future calculation: the examples are collected, and the fit is
 * started by {@link #getResults()} (or {@link #start()}) on the examples added until then.
 *
 * @param <TT> the type of the examples
 * @param <CT> the type of the coefficients
 */
public class FutureTrainer<TT, CT> extends FutureCalculation<CT> implements Trainer<TT, CT> {

    /**
     * The fit as a long running task: fits the algorithm to the rows of the descriptor matrix
     * and the experimental values.
     */
    protected class FittingCalculation implements LongRunningTask<CT> {

        /** The experimental values, one for each row of the descriptor matrix. */
        protected final List<Double> experimentalValues = new ArrayList<>();

        @Override
        public CT call() throws Exception {
            double[] values;
            synchronized (descriptorMatrix) {
                values = new double[experimentalValues.size()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = experimentalValues.get(i);
                }
            }
            return algorithm.fit(descriptorMatrix, values);
        }

        @Override
        public float getProgress() {
            return algorithm.getProgress();
        }
    }

    protected final FittingAlgorithm<CT> algorithm;

    /** The model computing descriptors; null when subclasses hand out their own models. */
    protected final TrainingModel<TT> model;

    protected final DescriptorMatrix descriptorMatrix;

    protected Preprocessor<TT> preprocessor = null;

    public FutureTrainer(FittingAlgorithm<CT> algorithm, TrainingModel<TT> model, DescriptorMatrix descriptorMatrix) {
        this.algorithm = algorithm;
        this.model = model;
        this.descriptorMatrix = descriptorMatrix;
        this.longRunningTask = new FittingCalculation();
    }

    public void setPreprocessor(Preprocessor<TT> preprocessor) {
        this.preprocessor = preprocessor;
    }

    public Preprocessor<TT> getPreprocessor() {
        return preprocessor;
    }

    @Override
    public void add(TT data, double value) {
        result = null;
        TT processed = preprocessor != null ? preprocessor.preprocess(data) : data;
        double[] descriptors = model.getDescriptors(processed, false);
        add(descriptors, value);
    }

    @Override
    public boolean add(double[] descriptors, double value) {
        result = null;
        synchronized (descriptorMatrix) {
            if (descriptorMatrix.insertRow(descriptorMatrix.getRowCount(), descriptors)) {
                ((FittingCalculation) longRunningTask).experimentalValues.add(value);
                return true;
            }
            return false;
        }
    }

    @Override
    public CT getResults() {
        return getAndWait();
    }
}
