package beldetia.calculations.training;

/**
 * Turns an item into the descriptors a trained model is fitted on.
 *
 * @param <T> the item type
 */
public interface TrainingModel<T> {

    /**
     * @param data the item
     * @param forceData true to give descriptors even where the item cannot be described well
     * @return the descriptors, empty if the item cannot be described
     */
    double[] getDescriptors(T data, boolean forceData);
}
