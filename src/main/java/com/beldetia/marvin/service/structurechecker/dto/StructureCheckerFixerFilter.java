package com.beldetia.marvin.service.structurechecker.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * This class helps create the response of the check-fix endpoint.
 * It serves a dual purpose:
 * <ol>
 *     <li> as a data transfer object on the api to provide response settings </li>
 *     <li> as an internal class that also describes which responses should be removed from the report </li>
 * </ol>
 */
@Schema(description = "Setting filters")
@Data
@NoArgsConstructor
@AllArgsConstructor
public class StructureCheckerFixerFilter {
    /**
     * When true, checkers that did not trigger on the input are left out of the report.
     */
    @Schema(description = "optionally can be set to filter out untriggered checkers", example = "false")
    private boolean untriggered;

    /**
     * When true, cases that a fixer already repaired are left out of the report.
     */
    @Schema(description = "optionally can be set to filter out fixed cases", example = "false")
    private boolean fixed;
}
