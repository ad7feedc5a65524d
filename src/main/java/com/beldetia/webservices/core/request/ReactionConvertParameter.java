/*
 * Holds the auto-mapping style for reaction conversion. It defaults to COMPLETE_MAPPING_STYLE, the
 * only value ReactionConverterService compares against, so any other string, including null, makes
 * it skip mapping.
 */
package com.beldetia.webservices.core.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import io.swagger.v3.oas.annotations.media.Schema;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ReactionConvertParameter {

    public static final String COMPLETE_MAPPING_STYLE = "COMPLETE";

    @Schema(example = "COMPLETE", required = false, description = "Reaction converter mapping style (only COMPLETE style is implemented).", nullable = true)
    private String autoMappingStyle = COMPLETE_MAPPING_STYLE;

    public String getAutoMappingStyle() {
        return autoMappingStyle;
    }

    public void setAutoMappingStyle(String autoMappingStyle) {
        this.autoMappingStyle = autoMappingStyle;
    }

}
