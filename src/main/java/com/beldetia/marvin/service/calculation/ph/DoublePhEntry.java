/*
 * Pairs a pH, which is kept in the HasPh base, with a BigDecimal value; toString also prints the
 * base's pH.
 */
package com.beldetia.marvin.service.calculation.ph;

import java.math.BigDecimal;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString(callSuper = true)
public class DoublePhEntry extends HasPh {

    private BigDecimal value;

    public DoublePhEntry(Double pH, BigDecimal value) {
        super(pH);
        this.value = value;
    }
}
