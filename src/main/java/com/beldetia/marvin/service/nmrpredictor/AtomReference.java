/*
 * Mutable data holder that Jackson maps to and from JSON, with Lombok generating accessors,
 * equals, hashCode and toString, plus the no-argument constructor needed for deserialization.
 */
package com.beldetia.marvin.service.nmrpredictor;

import com.fasterxml.jackson.annotation.JsonInclude;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@Schema(description = "Represents a single atom for each multiplet calculation")
public class AtomReference {
    @Schema(description = "The index of the atom in the response cxon")
    private int atomIndex;
    @Schema(description = "The original uid of the atom, both in the request and response cxon. " +
            "Might be null if the response atom is an explicit hydrogen.")
    private String originalUid;
    /**
     * Lombok names the accessors isExplicitH and setExplicitH for this boolean, so Jackson derives
     * the JSON property name from those.
     */
    @Schema(description = "truthy if the atom is an explicit hydrogen")
    private boolean isExplicitH;
    /**
     * Omitted from serialized JSON when null.
     */
    @Schema(description = "The uid of the parent atom of the generated explicit hydrogen")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String parentHeavyAtomUid;
}
