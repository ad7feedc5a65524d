/*
 * Pairs an atom id from AtomId with a Double value, one entry per atom.
 */
package com.beldetia.marvin.service.calculation;

import com.beldetia.marvin.service.util.TwoDigitDoubleConverter;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString(callSuper = true)
public class DoubleAtomEntry extends AtomId {

    /**
     * Serialized through TwoDigitDoubleConverter rather than as the raw Double.
     */
    @JsonSerialize(converter = TwoDigitDoubleConverter.class)
    private Double value;

    public DoubleAtomEntry(String atomId, Double value) {
        super(atomId);
        this.value = value;
    }
}
