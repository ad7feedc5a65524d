package com.beldetia.marvin.service.fix2daligment;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Several structures fixed with the same options and formats.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class Fix2DAlignmentBatchRequest {

    @Schema(description = "plain text molecules")
    private List<String> structures;

    private String opts;

    private String inputFormat;

    @Builder.Default
    private String outputFormat = "cxon";
}
