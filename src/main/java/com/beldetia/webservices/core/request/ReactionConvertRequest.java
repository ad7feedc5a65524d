/*
 * Input structure plus optional reaction parameters. Parameters default to null, which makes
 * ReactionConverterService skip auto-mapping; a JSON parameters object without a style picks up
 * the COMPLETE default.
 */
package com.beldetia.webservices.core.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ReactionConvertRequest extends SimpleStructureRequest {

    private ReactionConvertParameter parameters = null;

    public ReactionConvertParameter getParameters() {
		return parameters;
	}

	public void setParameters(ReactionConvertParameter parameters) {
		this.parameters = parameters;
	}

	public ReactionConvertRequest() {
    }

}
