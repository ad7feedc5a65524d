/*
 * Maps a down-wedge name to DownWedge by upper-casing it and calling valueOf; null throws
 * NullPointerException, unknown names throw IllegalArgumentException.
 */
package com.beldetia.noam.importers.beldetia.cxon;

import com.beldetia.noam.model.display.DownWedge;
import com.beldetia.noam.tools.model.builders.converters.DownWedgeConverter;

import java.util.Objects;

class CxonDownWedgeConverter implements DownWedgeConverter {

    @Override
    public DownWedge convert(String downWedge) {
        String dw = Objects.requireNonNull(downWedge).toUpperCase();
        return DownWedge.valueOf(dw);
    }

}
