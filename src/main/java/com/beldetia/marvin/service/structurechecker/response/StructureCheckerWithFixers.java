/*
 * Extends the checker description with the list of fixers that belong to that checker. Only a
 * no-argument constructor exists, so instances are filled through setters.
 */
package com.beldetia.marvin.service.structurechecker.response;

import com.fasterxml.jackson.annotation.JsonInclude;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@EqualsAndHashCode(callSuper = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
@NoArgsConstructor
@Schema(description = "Information about checkers with their corresponding fixers")
public class StructureCheckerWithFixers extends StructureChecker {

    /**
     * These fields hide the parent's private fields of the same name, and the generated accessors
     * override the parent's, so values set through this class are stored here.
     */
    @Schema(description = "The name of the checker")
    private String checkerName;

    @Schema(description = "The implementing class of the checker")
    private String checkerClass;

    @Schema(description = "A brief description of the checker")
    private String description;

    @Schema(description = "list of aliases for this checker, which can be used caseinsensitive to identify the checker")
    private List<String> aliases;

    @Schema(description = "list of fixers for this checker")
    private List<StructureFixer> fixers;

    @Override
    public String toString() {
        // Prints only this class's fields, under a label that differs from the class name.
        return "CheckerWithFixersDescriptionResponse{checkerName='" + checkerName + "', checkerClass='" + checkerClass
                + "', description='" + description + "', aliases=" + aliases + ", fixers=" + fixers + "}";
    }

}
