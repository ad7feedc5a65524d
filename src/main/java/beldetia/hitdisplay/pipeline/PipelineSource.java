package beldetia.hitdisplay.pipeline;

/**
 * First member of each pipeline
 * It hold the reference of the first object
 *
 * @param <T> type of the elements flowing through the pipeline
 */
public class PipelineSource<T> extends AbstractPipeLineElement<T> {

    private boolean blocked;
    private final T firstElement;

    public PipelineSource(T firstElement) {
        this.firstElement = firstElement;
        blocked = false;
    }


    @Override
    public final T getNext() {
        if (blocked)
            return null;
        // Emits its single element once; every later getNext returns null and hasNext returns
        // false.
        blocked = true;
        return firstElement;
    }

    @Override
    public final boolean hasNext() {
        return !blocked;
    }


}
