/*
 * Supplies every AutoMapperStyle constant to the shared EnumDeserializer base, so JSON values bind
 * to this enum.
 */
package com.beldetia.webservices.request.util;

import com.beldetia.webservices.request.AutoMapperStyle;
import com.beldetia.webservices.utils.EnumDeserializer;

public class AutomMapperStyleDeserializer extends EnumDeserializer<AutoMapperStyle> {
    public AutomMapperStyleDeserializer() {
        super(AutoMapperStyle.values());
    }
}
