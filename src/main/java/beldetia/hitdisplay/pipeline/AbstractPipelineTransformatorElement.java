package beldetia.hitdisplay.pipeline;

/**
 * Defines a pipeline element which transforms the input element it gets from its source; <br/>
 * This does a 1-to-1 transformation, so if the source hasNext() is true, it returns the processed element,
 * otherwise it will return null.
 */
public abstract class AbstractPipelineTransformatorElement extends AbstractPipeLineElement<HitFragment> {

    @Override
    public final HitFragment getNext() {
        // Checking the source first lets getNext return null at the end rather than passing null
        // to process.
        if (!source.hasNext())
            return null;
        HitFragment e = source.getNext();
        e = process(e);
        return e;
    }

    @Override
    public final boolean hasNext() {
        // With a 1-to-1 mapping this element has more output exactly when its source has more
        // input.
        return source.hasNext();
    }

    /**
     * Processes one element received from the source
     *
     * @param e the input element
     * @return the input element or its clone
     */
    protected abstract HitFragment process(HitFragment e);

}
