/*
 * Looks up RadicalCenter by the exact, case-sensitive text; null or unknown names throw from
 * valueOf.
 */
package com.beldetia.noam.importers.beldetia.cxon;

import com.beldetia.noam.model.RadicalCenter;
import com.beldetia.noam.tools.model.builders.converters.RadicalCenterConverter;

class CxonRadicalCenterConverter implements RadicalCenterConverter {

    @Override
    public RadicalCenter convert(String radicalCenter) {
        return RadicalCenter.valueOf(radicalCenter);
    }
}
