package com.beldetia.marvin.service.calculation;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * An atom number - isotope number pair with the count of that isotope in the molecule.
 */
@Schema(description = "Count of an isotope given by atom number and isotope number")
@Data
@NoArgsConstructor
@AllArgsConstructor
public class AtomNumberIsotopeCountTriplet {

    @Schema(example = "6", description = "the atom number")
    private int atomNumber;
    @Schema(example = "12", description = "the isotope number")
    private int isotopeNumber;
    @Schema(example = "7", description = "the number of such atoms")
    private int count;

}
