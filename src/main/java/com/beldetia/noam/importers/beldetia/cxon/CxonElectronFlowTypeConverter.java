/*
 * Maps an electron-flow type name to ElectronFlowType by upper-casing it and calling valueOf; null
 * throws NullPointerException and unknown names throw IllegalArgumentException.
 */
package com.beldetia.noam.importers.beldetia.cxon;

import com.beldetia.noam.model.electron.ElectronFlowType;
import com.beldetia.noam.tools.model.builders.converters.ElectronFlowTypeConverter;

import java.util.Objects;

class CxonElectronFlowTypeConverter implements ElectronFlowTypeConverter {

    @Override
    public ElectronFlowType convert(String type) {
        String electronFlowType = Objects.requireNonNull(type).toUpperCase();
        return ElectronFlowType.valueOf(electronFlowType);
    }

}
