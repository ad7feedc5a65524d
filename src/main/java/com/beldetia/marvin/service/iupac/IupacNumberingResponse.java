/*
 * Response wrapping the atom id and IUPAC number pairs produced by IupacService.
 */
package com.beldetia.marvin.service.iupac;

import com.fasterxml.jackson.annotation.JsonInclude;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * NON_EMPTY drops a null or empty pair list, so a result without numbered atoms serializes as an
 * empty object.
 */
@NoArgsConstructor
@AllArgsConstructor
@Data
@Schema(description = "Object that represents an IUPAC Numbering calculation result.")
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class IupacNumberingResponse {

    @Schema(description = "Result calculated atomId - IUPAC number pairs")
    protected List<AtomIdNumberPair> atomIdNumberPairs;

}
