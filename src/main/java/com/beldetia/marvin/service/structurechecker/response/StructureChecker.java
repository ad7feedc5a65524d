/*
 * Response model for one structure checker. Lombok generates accessors, equals/hashCode and a
 * constructor that takes all four fields, and Jackson leaves out fields still at their default, so
 * null fields are not written to the JSON.
 */
package com.beldetia.marvin.service.structurechecker.response;

import com.fasterxml.jackson.annotation.JsonInclude;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * StructureChecker is a DTO that describes a structure checker, including its name, implementation class, description, and aliases.
 */
@Data
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
@NoArgsConstructor
@AllArgsConstructor
@Schema(description = "Base information about checkers")
public class StructureChecker {

    /**
     * Field order sets the argument order of the generated all-arguments constructor, so
     * reordering these fields changes what its callers pass.
     */
    @Schema(description = "The name of the checker")
    private String checkerName;

    @Schema(description = "The implementing class of the checker")
    private String checkerClass;

    @Schema(description = "A brief description of the checker")
    private String description;

    @Schema(description = "List of aliases for this checker, which can be used case-insensitive to identify the checker")
    private List<String> aliases;


}
