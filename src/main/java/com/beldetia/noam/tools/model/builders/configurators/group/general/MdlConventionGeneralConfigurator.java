package com.beldetia.noam.tools.model.builders.configurators.group.general;

import com.beldetia.noam.model.groups.GeneralGroup;
import com.beldetia.noam.model.groups.MdlConventionGeneral;

/**
 * A configurator used to specify the MDL convention followed during a work with a general group.
 *
 * @see GeneralGroup
 * @see MdlConventionGeneral
 */
public class MdlConventionGeneralConfigurator implements GeneralGroupConfigurator {

    private final MdlConventionGeneral mdlConvention;

    /**
     * Constructs a new MdlConventionGeneralConfigurator.
     *
     * @param mdlConvention the MDL convention to be used
     */
    public MdlConventionGeneralConfigurator(final MdlConventionGeneral mdlConvention) {
        this.mdlConvention = mdlConvention;
    }

    @Override
    public void configure(final GeneralGroup subject) {
        // The convention is passed through unchecked; a null given to the constructor reaches the
        // group as it is.
        subject.setMdlConvention(mdlConvention);
    }
}
