/*
 * Turns a down-wedge setting into the DownWedge constant named by the upper-cased string.
 */
package com.beldetia.noam.importers.beldetia.mrv;

import com.beldetia.noam.model.display.DownWedge;
import com.beldetia.noam.tools.model.builders.converters.DownWedgeConverter;

import java.util.Objects;

class MrvDownWedgeConverter implements DownWedgeConverter {

    @Override
    public DownWedge convert(String downWedge) {
        String value = Objects.requireNonNull(downWedge).toUpperCase();

        // valueOf throws IllegalArgumentException when no constant has exactly that name.
        return DownWedge.valueOf(value);
    }

}
