/*
 * Sets up display defaults through initialize, which writes into the inherited defaults object:
 * scale 18, property saving off, and position-variation highlighting on all bonds. Unlike the CXON
 * defaults, it sets no reaction arrow sizes.
 */
package com.beldetia.noam.io.beldetia.mrv;

import com.beldetia.noam.io.DisplayDefaults;
import com.beldetia.noam.model.ComponentFactory;
import com.beldetia.noam.model.display.BondDisplayProperties;
import com.beldetia.noam.model.display.PositionVariationHighlight;

public class MrvDisplayDefaults extends DisplayDefaults
{
    public MrvDisplayDefaults(final ComponentFactory factory)
    {
        super(factory);
    }

    protected void initialize()
    {
        defaults.setScale(18);
        defaults.setSaveProperties(false);
        initBond(defaults.getBondDisplayProperties());
    }

    private void initBond(BondDisplayProperties bdp)
    {
        bdp.setPositionVariationHighlight(PositionVariationHighlight.ON_ALL);
    }
}
