package beldetia.calculations.training;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This calculation uses the training itself to calculate a property, thus it is
 * implemented to predict a property on an item by the {@link TrainingModel} and
 * {@link PredictionAlgorithm} passed to it.
 * <p>
 * It wraps several predictors: settings are passed to all of them, while
 * predictions are made by the first one.
 * </p>
 */
public class ParallelPredictor<TT, CT> implements Predictor<TT, CT> {

    /**
     * The fully constructed predictors we wrap
     */
    protected final List<Predictor<TT, CT>> predictors;

    /**
     * Wraps the given predictors.
     *
     * @param predictors the predictors to wrap
     */
    public ParallelPredictor(Predictor<TT, CT>[] predictors) {
        // An empty array builds a wrapper whose predict and isPredictOnlyTrainables calls fail on
        // get(0).
        this.predictors = new ArrayList<Predictor<TT, CT>>(predictors.length);
        Collections.addAll(this.predictors, predictors);
    }

    /**
     * Sets the training results in all available predictors
     *
     * @param results the results to set
     */
    @Override
    public void setTrainingResults(CT results) {
        for (Predictor<TT, CT> predictor : predictors) {
            predictor.setTrainingResults(results);
        }
    }

    /**
     * Simply calls the method on the first predictor
     *
     * @param item the item to predict property of
     * @return the predicted property
     */
    @Override
    public double predict(TT item) {
        return predictors.get(0).predict(item);
    }

    @Override
    public void setPredictOnlyTrainables(boolean predictOnlyTrainables) {
        // The setting reaches every wrapped predictor, while the getter reads only the first one.
        for (int i = 0; i < predictors.size(); i++) {
            predictors.get(i).setPredictOnlyTrainables(predictOnlyTrainables);
        }
    }

    @Override
    public boolean isPredictOnlyTrainables() {
        return predictors.get(0).isPredictOnlyTrainables();
    }
}
