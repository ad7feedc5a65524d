/*
 * Sets up display defaults through initialize, which writes into the inherited defaults object. It
 * sets scale 18, turns property saving off, and passes the bond and reaction property objects to
 * helper methods that set position-variation highlighting and the sketch arrow sizes.
 */
package com.beldetia.noam.io.beldetia.cxon;

import com.beldetia.noam.io.DisplayDefaults;
import com.beldetia.noam.model.ComponentFactory;
import com.beldetia.noam.model.display.BondDisplayProperties;
import com.beldetia.noam.model.display.PositionVariationHighlight;
import com.beldetia.noam.model.display.ReactionDisplayProperties;

public class CxonDisplayDefaults extends DisplayDefaults
{
    public CxonDisplayDefaults(ComponentFactory factory)
    {
        super(factory);
    }

    protected void initialize()
    {
        defaults.setScale(18);
        defaults.setSaveProperties(false);
        initBond(defaults.getBondDisplayProperties());
        initReaction(defaults.getReactionDisplayProperties());
    }

    private void initBond(BondDisplayProperties bdp)
    {
        bdp.setPositionVariationHighlight(PositionVariationHighlight.ON_ALL);
    }

    private void initReaction(ReactionDisplayProperties rdp)
    {
        // Head and tail use the same pair of values, length 0.8 and width 0.5.
        rdp.setSketchArrowHeadLength(0.8);
        rdp.setSketchArrowHeadWidth(0.5);
        rdp.setSketchArrowTailLength(0.8);
        rdp.setSketchArrowTailWidth(0.5);
    }
}
