/*
 * Maps an electron type name to ElectronType by upper-casing it and calling valueOf; null throws
 * NullPointerException and unknown names throw IllegalArgumentException.
 */
package com.beldetia.noam.importers.beldetia.cxon;

import com.beldetia.noam.model.electron.ElectronType;
import com.beldetia.noam.tools.model.builders.converters.ElectronTypeConverter;

import java.util.Objects;

class CxonElectronTypeConverter implements ElectronTypeConverter {

    @Override
    public ElectronType convert(String type) {
        String electronType = Objects.requireNonNull(type).toUpperCase();
        return ElectronType.valueOf(electronType);
    }

}
