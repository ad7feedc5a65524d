package com.beldetia.webservices.request.dummy;

/**
 * Sets the configuration for a standardizer.
 *
 */
public class DummyStandardizerParameters {
    /** The standardizer definition to apply. */
    private DummyStandardizerDefinition standardizerDefinition;

    public DummyStandardizerDefinition getStandardizerDefinition() {
        return standardizerDefinition;
    }

    /**
     * A null definition is stored as is; nothing here checks it.
     */
    public void setStandardizerDefinition(DummyStandardizerDefinition standardizerDefinition) {
        this.standardizerDefinition = standardizerDefinition;
    }
}
