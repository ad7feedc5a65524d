package com.beldetia.marvin.service.clean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * <p>Request to clean several molecules; dimension, formats and options are shared by all
 * entries.</p>
 */
@NoArgsConstructor
@Builder
@Data
@AllArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class CleanBatchRequest {

    @Schema(allowableValues = {"0", "2", "3"}, description = "which dimension should we clean into",
            example = "2", required = true)
    private int dim;

    @Schema(description = "the structures to clean, each with its own fixed atoms")
    private List<CleanBatchEntry> entries;

    @Schema(example = "H", description = "Clean options")
    private String opts;

    @Schema(example = "cxon", description = "the input format and options")
    private String inputFormat;

    @Schema(defaultValue = "cxon", example = "cxon", description = "the output format and/or options")
    @Builder.Default
    private String outputFormat = "cxon";
}
