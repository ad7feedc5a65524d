package com.beldetia.marvin.service.structurechecker.response;

import com.fasterxml.jackson.annotation.JsonInclude;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * StructureFixer is a DTO that describes a structure fixer, including its name, implementation class, description, and aliases.
 */
@Data // Equivalent to @Getter, @Setter, @RequiredArgsConstructor, @ToString, and @EqualsAndHashCode
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
@NoArgsConstructor
@Schema(description = "Base information about fixers")
public class StructureFixer {

    @Schema(description = "The name of the fixer")
    private String fixerName;

    @Schema(description = "The implementing class of the fixer")
    private String fixerClass;

    @Schema(description = "A brief description of the fixer")
    private String description;

    /**
     * A null list is left out of the JSON because of NON_DEFAULT.
     */
    @Schema(description = "list of aliases for this fixer, which can be used caseinsensitive to identify the fixer")
    private List<String> aliases;

    @Override
    public String toString() {
        return "FixerDescriptionResponse{fixerName='" + fixerName + "', fixerClass='" + fixerClass + "', description='"
                + description + "', aliases=" + aliases + "}";
    }

}
