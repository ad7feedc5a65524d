/*
 * Pairs an input structure with hydrogenizer parameters and an output format string. Parameters
 * start as a default HydrogenizerParameter, which has DEHYDROGENIZE and no atom selection, and the
 * format starts as "mrv". A request that sends only a structure therefore carries both defaults.
 */
package com.beldetia.webservices.core.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import io.swagger.v3.oas.annotations.media.Schema;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HydrogenizerRequest extends SimpleStructureRequest {

	private HydrogenizerParameter parameters = new HydrogenizerParameter();
	
	@Schema(required = false, example = "mrv", description = "The output format and options.")
	private String outputFormat = "mrv";

    public HydrogenizerParameter getParameters() {
        return parameters;
    }

    public void setParameters(HydrogenizerParameter parameters) {
        this.parameters = parameters;
    }

	public String getOutputFormat() {
		return outputFormat;
	}

	public void setOutputFormat(String outputFormat) {
		this.outputFormat = outputFormat;
	}

}
