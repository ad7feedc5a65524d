/*
 * Carries an input structure plus cleaning options, with unknown JSON properties ignored when
 * binding.
 */
package com.beldetia.webservices.core.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CleanRequest extends SimpleStructureRequest {

    /**
     * Starts as a default options object, so getParameters is non-null unless a caller sets null.
     */
    private CleanRequestParameters parameters = new CleanRequestParameters();

    public CleanRequestParameters getParameters() {
        return parameters;
    }

    public void setParameters(CleanRequestParameters parameters) {
        this.parameters = parameters;
    }

}
