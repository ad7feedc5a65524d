package beldetia.calculations.training;

/**
 * Predicts a value of an item from trained results.
 *
 * @param <TT> the item type
 * @param <CT> the type of the training results
 */
public interface Predictor<TT, CT> {

    void setTrainingResults(CT results);

    /**
     * @return the predicted value, NaN if the item cannot be predicted
     */
    double predict(TT item);

    /**
     * @param predictOnlyTrainables true to predict only items the training could describe
     */
    void setPredictOnlyTrainables(boolean predictOnlyTrainables);

    boolean isPredictOnlyTrainables();
}
