/*
 * Input structure plus a target format string and a filter chain for a plain molecule conversion.
 * ReactionConverterService.convertAndExport builds one of these to re-export its reaction text.
 */
package com.beldetia.webservices.core.request;

import com.beldetia.webservices.request.dummy.DummyFilterObject;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.ArrayList;
import java.util.List;

@Schema(description = "Simple molecule conversion request.", title = "Simple molecule conversion request.")
public class SimpleMolConvertRequest extends SimpleStructureRequest {

    /**
     * Empty by default; the example shows a format name with options after a colon.
     */
    @Schema(description = "The target format with options.", example = "cxsmarts:+c")
    private String parameters = "";
 	
 	@Schema(description = "Simple filter chain. It can only be used to aromatize/dearomatize the molecule.")
 	private List<DummyFilterObject> filterChain = new ArrayList<DummyFilterObject>();

    public String getParameters() {
        return parameters;
    }

    public void setParameters(String parameters) {
        this.parameters = parameters;
    }

	public List<DummyFilterObject> getFilterChain() {
		return filterChain;
	}

	public void setFilterChain(List<DummyFilterObject> filterChain) {
		this.filterChain = filterChain;
	}
    
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof SimpleMolConvertRequest)) {
            return false;
        }
        SimpleMolConvertRequest req = (SimpleMolConvertRequest) obj;
        return getStructure().equals(req.getStructure()) && parameters.equals(req.parameters);
    }

    @Override
    public int hashCode() {
        return getStructure().hashCode();
    }
}
