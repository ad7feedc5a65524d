package beldetia.hitdisplay.pipeline;

/**
 * Defines the standard methods of a pipeline element. Each element reads its input
 * from a source element, which is set through {@link #attach(AbstractPipeLineElement)}.
 *
 * @param <T> type of the elements flowing through the pipeline
 */
public abstract class AbstractPipeLineElement<T> {
    /**
     * Null until attach is called; getNext and hasNext of the transforming and enumerating
     * subclasses dereference it, so every element except PipelineSource must be attached before
     * use.
     */
    protected AbstractPipeLineElement<T> source;

    /**
     * @return the next element in the sequence
     */
    public abstract T getNext();

    /**
     * For testing if you are out of elements or not
     *
     * @return true if there are more elements
     */
    public abstract boolean hasNext();

    /**
     * Sets the source of this element.
     *
     * @param element the source element
     * @return this element, for chaining
     */
    public final AbstractPipeLineElement<T> attach(AbstractPipeLineElement<T> element){
        this.source = element;
        // Returning this lets a factory write "pipeline = new X().attach(pipeline)", so each new
        // element becomes the tail of the chain.
        return this;
    }

}
