package com.beldetia.noam.tools.model.builders.configurators.group.repeatingunit;

import com.beldetia.noam.model.groups.MdlConventionRU;
import com.beldetia.noam.model.groups.RepeatingUnit;

/**
 * A configurator used to specify the MDL convention followed during a work with the repeating unit.
 *
 * @see RepeatingUnit
 * @see MdlConventionRU
 */
public class MdlConventionRUConfigurator implements RepeatingUnitConfigurator {

    private final MdlConventionRU mdlConvention;

    /**
     * Constructs a new MdlConventionRUConfigurator.
     *
     * @param mdlConvention the MDL convention to be used
     */
    public MdlConventionRUConfigurator(final MdlConventionRU mdlConvention) {
        this.mdlConvention = mdlConvention;
    }

    @Override
    public void configure(final RepeatingUnit subject) {
        // The convention is passed through unchecked; a null given to the constructor reaches the
        // unit as it is.
        subject.setMdlConvention(mdlConvention);
    }
}
