package com.beldetia.webservices.request.dummy;

/**
 * Descriptor for a custom filter that can be applied to the molecule on a job submit.
 *
 */
public class DummyFilterObject {
    /** The filter to apply to the molecule. */
    private DummyFilter filter;
    /** Parameters for the filter if applicable. */
    private DummyStandardizerParameters parameters;

    public DummyFilter getFilter() {
        return filter;
    }

    public void setFilter(DummyFilter filter) {
        this.filter = filter;
    }

    public DummyStandardizerParameters getParameters() {
        return parameters;
    }

    /**
     * Only meaningful when the filter is standardizer, since this is the only parameter type a
     * filter can carry.
     */
    public void setParameters(DummyStandardizerParameters parameters) {
        this.parameters = parameters;
    }
}
