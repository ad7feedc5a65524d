/*
 * Applies one fixed BondStyle to a bond, given directly or converted from text.
 */
package com.beldetia.noam.tools.model.builders.customizers.bond;

import com.beldetia.noam.model.BondLike;
import com.beldetia.noam.model.display.BondStyle;
import com.beldetia.noam.model.display.CustomDisplayProperties;
import com.beldetia.noam.tools.model.builders.BuilderContext;

public class BondStyleCustomizer implements BondCustomizer<BondLike> {

    private final BondStyle style;

    public BondStyleCustomizer(BondStyle style) {
        this.style = style;
    }

    /**
     * Conversion happens once here through the context's converter factory.
     */
    public BondStyleCustomizer(BuilderContext context, String style) {
        this.style = context.getConverterFactory().getBondStyleConverter()
                .convert(style);
    }

    @Override
    public void customize(BondLike subject, CustomDisplayProperties properties) {
        // A null style, whether given directly or returned by conversion, leaves the bond's style
        // unchanged.
        if (style != null) {
            properties.setBondStyle(subject, style);
        }
    }
}
