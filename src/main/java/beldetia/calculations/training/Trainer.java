package beldetia.calculations.training;

/**
 * A trainer collects examples with their experimental values and fits the coefficients of a
 * model to them.
 *
 * @param <TT> the type of the examples
 * @param <CT> the type of the coefficients (training result)
 */
public interface Trainer<TT, CT> {

    /**
     * Adds an example.
     *
     * @param data  the example
     * @param value its experimental value
     */
    void add(TT data, double value);

    /**
     * Adds an example by its descriptors.
     *
     * @param descriptors the descriptor vector of the example
     * @param value       its experimental value
     * @return true if the row was accepted
     */
    boolean add(double[] descriptors, double value);

    /**
     * Fits the model to the examples added so far, waiting for the fit to end.
     *
     * @return the fitted coefficients
     */
    CT getResults();
}
