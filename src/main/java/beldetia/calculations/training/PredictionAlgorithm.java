package beldetia.calculations.training;

/**
 * Predicts a value from descriptors with trained coefficients.
 *
 * @param <CT> the type of the training results holding the coefficients
 */
public interface PredictionAlgorithm<CT> {

    void setCoefficients(CT trainingResults);

    /**
     * @return the predicted value of the item described by the descriptors
     */
    double predict(double[] descriptors);

    /**
     * @return the finished part of the prediction, 0 to 1
     */
    float getProgress();
}
