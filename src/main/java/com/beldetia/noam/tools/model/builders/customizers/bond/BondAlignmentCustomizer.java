/*
 * Applies one fixed BondAlignment to a bond, given directly or converted from text.
 */
package com.beldetia.noam.tools.model.builders.customizers.bond;

import com.beldetia.noam.model.BondLike;
import com.beldetia.noam.model.display.BondAlignment;
import com.beldetia.noam.model.display.CustomDisplayProperties;
import com.beldetia.noam.tools.model.builders.BuilderContext;

public class BondAlignmentCustomizer implements BondCustomizer<BondLike> {

    private final BondAlignment alignment;

    public BondAlignmentCustomizer(BondAlignment alignment) {
        this.alignment = alignment;
    }

    /**
     * The text is converted once here, through the context's converter factory, so customize
     * reuses the same alignment for every bond it handles.
     */
    public BondAlignmentCustomizer(BuilderContext context, String alignment) {
        this.alignment = context.getConverterFactory().getBondAlignmentConverter()
                .convert(alignment);
    }

    @Override
    public void customize(BondLike subject, CustomDisplayProperties properties) {
        properties.setBondAlignment(subject, alignment);
    }
}
