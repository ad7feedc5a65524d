/*
 * Applies one fixed charge display flavor to every group it customizes.
 */
package com.beldetia.noam.tools.model.builders.customizers.group;

import com.beldetia.noam.model.Group;
import com.beldetia.noam.model.display.ChargeDisplayFlavor;
import com.beldetia.noam.model.display.CustomDisplayProperties;
import com.beldetia.noam.tools.model.builders.BuilderContext;

public class ChargeCustomizer implements GroupCustomizer {

    private final ChargeDisplayFlavor flavor;

    /**
     * The flavor string is converted once here through the context's converter factory, not once
     * per customized group.
     */
    public ChargeCustomizer(BuilderContext context, String flavor) {
        this.flavor = context.getConverterFactory().getGroupChargeFlavorConverter().convert((flavor));
    }

    @Override
    public void customize(Group subject, CustomDisplayProperties properties) {
        properties.setChargeDisplayFlavor(subject, this.flavor);
    }
}
