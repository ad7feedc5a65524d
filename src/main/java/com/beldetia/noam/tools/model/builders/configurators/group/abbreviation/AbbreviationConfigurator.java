package com.beldetia.noam.tools.model.builders.configurators.group.abbreviation;

import com.beldetia.noam.model.groups.Abbreviation;
import com.beldetia.noam.tools.model.builders.configurators.group.GroupConfigurator;

/**
 * A super type for all abbreviations configurators.
 *
 * @see Abbreviation
 */
public interface AbbreviationConfigurator extends GroupConfigurator<Abbreviation> {}
