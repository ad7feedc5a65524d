package beldetia.calculations.training;

/**
 * A fitting algorithm that computes the coefficients of a model from a descriptor matrix (one
 * row for each example) and the experimental values of the examples.
 *
 * @param <CT> the type of the coefficients (training result)
 */
public interface FittingAlgorithm<CT> {

    /**
     * Fits the model.
     *
     * @param descriptors the descriptor rows of the examples
     * @param values      the experimental value of each row, in row order
     * @return the fitted coefficients
     */
    CT fit(DescriptorMatrix descriptors, double[] values);

    /**
     * @return the progress of the running fit between 0 and 1, or -1 when not running
     */
    float getProgress();
}
