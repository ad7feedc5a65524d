/*
 * Base for per-atom entries that carry a string atom id; the protected constructor lets only
 * subclasses set it.
 */
package com.beldetia.marvin.service.calculation;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor(access = AccessLevel.PROTECTED)
public abstract class AtomId {

    @Schema(description = "Id of the atom.")
    private String atomId;

}
