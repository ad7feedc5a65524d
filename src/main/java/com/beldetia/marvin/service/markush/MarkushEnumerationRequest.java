package com.beldetia.marvin.service.markush;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Request of a Markush enumeration: the structure, the filters of the enumerated molecules and the
 * limits of the run.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class MarkushEnumerationRequest {

    @Schema(required = true, description = "a plain text Markush structure, the format is detected")
    private String structure;

    @Schema(description = "Chemical Terms expression; only molecules for which it is true are returned",
            example = "mass() < 200")
    private String chemicalTermsFilterExpression;

    @Schema(description = "Leaves out molecules identical to one returned before", example = "false")
    @Builder.Default
    private Boolean enableDuplicateFilter = false;

    @Schema(description = "Leaves out molecules with valence errors", example = "false")
    @Builder.Default
    private Boolean enableValenceFilter = false;

    @Schema(description = "Stops the enumeration after this many milliseconds, no limit when null")
    private Long timeoutInMilliseconds;

    @Schema(description = "Stops the enumeration when this many molecules are found, no limit when null")
    private Integer maxResultCount;

    @Schema(defaultValue = "cxon", example = "smiles", description = "format of the returned molecules")
    @Builder.Default
    private String resultStructureFormat = "cxon";
}
