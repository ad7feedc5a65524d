/*
 * Upper-cases a down-wedge name and returns the DownWedge constant with that name. Null throws
 * NullPointerException, and an unknown name throws IllegalArgumentException from valueOf.
 */
package com.beldetia.noam.connector.ccltonoam;

import com.beldetia.noam.connector.Converter;
import com.beldetia.noam.model.display.DownWedge;

import java.util.Objects;

class DownWedgeConverter implements Converter<String, DownWedge> {
    @Override
    public DownWedge convert(String source) {
        String value = Objects.requireNonNull(source).toUpperCase();
        return DownWedge.valueOf(value);
    }
}
