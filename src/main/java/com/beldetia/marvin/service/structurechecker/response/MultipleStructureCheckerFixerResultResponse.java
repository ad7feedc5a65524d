package com.beldetia.marvin.service.structurechecker.response;

import com.fasterxml.jackson.annotation.JsonInclude;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Result of a check-fix request: the report of every kept step and the final structure.
 */
@Data
@NoArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
@Schema(description = "Results of the checkers and fixers run on a structure")
public class MultipleStructureCheckerFixerResultResponse {

    @Schema(description = "one entry per checker-fixer setting kept by the filter, in request order")
    private List<StructureCheckerFixerResultResponse> steps;

    @Schema(description = "the structure after all fixes, in the requested export format")
    private String result;
}
