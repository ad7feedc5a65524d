/*
 * Input structure plus a target format for the reaction export path. ReactionConverterService
 * passes parameters unchanged as the format of the follow-up SimpleMolConvertRequest, so the
 * default "mrv" applies when none is given.
 */
package com.beldetia.webservices.core.request;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(description = "Request of converting a simple molecule to a reaction.", title = "SimpleReactionExportReqest")
public class SimpleReactionExportReqest extends SimpleStructureRequest {

    @Schema(description = "Target format (default: mrv).", example = "mrv")
    private String parameters = "mrv";

    public String getParameters() {
        return parameters;
    }

    public void setParameters(String parameters) {
        this.parameters = parameters;
    }

}
