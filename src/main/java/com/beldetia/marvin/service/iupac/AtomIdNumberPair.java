/*
 * Holds one result entry pairing an atom identifier with its IUPAC number, both as strings;
 * IupacService builds one per atom that received a non-empty number.
 */
package com.beldetia.marvin.service.iupac;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Data
@Schema(description = "Pairs an atom id with an iupac number")
public class AtomIdNumberPair {

    @Schema(nullable = false, example = "atom-uid-a1", description = "the atom id")
    private String atomId;

    @Schema(nullable = false, example = "1a", description = "the IUPAC number")
    private String iupacNumber;
}
