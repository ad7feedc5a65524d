package beldetia.hitdisplay.pipeline;

/**
 * Defines a pipeline element which could produce several output result from an input element
 * @param <T> type of the elements flowing through the pipeline
 */
public abstract class AbstractPipelineEnumeratorElement<T> extends AbstractPipeLineElement<T> {

    protected boolean blocked;
    protected T currentHit;
    protected T baseHit;

    protected AbstractPipelineEnumeratorElement() {
        blocked = false;
    }


    @Override
    public boolean hasNext() {
        // Once loadNextElement has returned null the element stays exhausted, so it is not asked
        // again even if its source could later produce more.
        if (blocked) return false ;
        if (currentHit == null) {
            // The loaded element is buffered in currentHit, so repeated hasNext calls without
            // getNext do not consume further input.
            currentHit = loadNextElement();
            if (currentHit == null) {
                blocked = true;
            }
        }
        return currentHit != null;
    }

    /**
     * return the next element in the enumeration, null if you are out
     * @return the next element or null
     */
    protected abstract T loadNextElement();


    @Override
    public T getNext() {
        if (hasNext()) {
            T retHit = currentHit;
            // Clearing the buffer makes the next hasNext load a fresh element instead of returning
            // this one twice.
            currentHit = null;
            return retHit;
        }
        return null;
    }


}
