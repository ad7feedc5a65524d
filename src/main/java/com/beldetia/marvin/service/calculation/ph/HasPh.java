/*
 * Abstract base that holds a pH value; Jackson writes it under the key "pH" through
 * TwoDigitDoubleConverter, and Lombok adds accessors, equality and a constructor.
 */
package com.beldetia.marvin.service.calculation.ph;

import com.beldetia.marvin.service.util.TwoDigitDoubleConverter;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public abstract class HasPh {

    @JsonSerialize(converter = TwoDigitDoubleConverter.class)
    @JsonProperty("pH")
    private Double pH;
}
