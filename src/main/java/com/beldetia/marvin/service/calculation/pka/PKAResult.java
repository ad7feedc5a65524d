/*
 * Result of a pKa calculation: per-atom lists for pKa, basic and acidic values, plus one basic and
 * one acidic macro value that Jackson writes through TwoDigitDoubleConverter.
 */
package com.beldetia.marvin.service.calculation.pka;

import com.beldetia.marvin.service.calculation.DoubleAtomEntry;
import com.beldetia.marvin.service.util.TwoDigitDoubleConverter;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class PKAResult {

    /**
     * Each list stays null unless the calculator's matching strategy sets it.
     */
    private List<DoubleAtomEntry> pkaValuesByAtom;
    private List<DoubleAtomEntry> basicValuesByAtom;
    private List<DoubleAtomEntry> acidicValuesByAtom;
    @JsonSerialize(converter = TwoDigitDoubleConverter.class)
    private Double maxBasicValue;
    @JsonSerialize(converter = TwoDigitDoubleConverter.class)
    private Double minAcidicValue;
}
