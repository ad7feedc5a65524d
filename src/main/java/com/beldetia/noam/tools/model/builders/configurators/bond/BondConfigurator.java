package com.beldetia.noam.tools.model.builders.configurators.bond;

import com.beldetia.noam.model.BondLike;
import com.beldetia.noam.tools.model.builders.configurators.Configurator;

/**
 * Change the state of a bond
 */
public interface BondConfigurator extends Configurator<BondLike> {

}
