/*
 * Plain data holder pairing an atom number with an isotope number for the API schema.
 */
package com.beldetia.marvin.service.calculation;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Schema(description = "Pairs an atom number with an isotope number")
@Data
@NoArgsConstructor
@AllArgsConstructor
public class AtomNumberIsotopePair {

    /**
     * Primitive ints, so an unset value is 0 rather than null.
     */
    @Schema(nullable = false, example = "6", description = "the atom number")
    private int atomNumber;
    @Schema(nullable = false, example = "12", description = "the isotope number")
    private int isotopeNumber;

}
