/*
 * Maps a display-charge name to DisplayCharge by upper-casing it and calling valueOf; null throws
 * NullPointerException, unknown names throw IllegalArgumentException.
 */
package com.beldetia.noam.importers.beldetia.cxon;

import com.beldetia.noam.model.display.DisplayCharge;
import com.beldetia.noam.tools.model.builders.converters.DisplayChargeConverter;

import java.util.Objects;

public class CxonDisplayChargeConverter implements DisplayChargeConverter {

    public DisplayCharge convert(String displayCharge) {
        String dc = Objects.requireNonNull(displayCharge).toUpperCase();
        return DisplayCharge.valueOf(dc);
    }

}
