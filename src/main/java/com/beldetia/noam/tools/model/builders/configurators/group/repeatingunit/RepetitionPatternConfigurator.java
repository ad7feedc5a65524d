package com.beldetia.noam.tools.model.builders.configurators.group.repeatingunit;

import com.beldetia.noam.model.RepetitionPattern;
import com.beldetia.noam.model.groups.RepeatingGroup;
import com.beldetia.noam.tools.model.builders.converters.RepetitionPatternConverter;

/**
 * A configurator used to configure a repetition pattern of the corresponding repeating group.
 *
 * @see RepeatingGroup
 */
public class RepetitionPatternConfigurator implements RepeatingGroupConfigurator {

    private final RepetitionPattern pattern;

    /**
     * Constructs a new RepetitionPatternConfigurator.
     *
     * @param pattern RepetitionPattern to be configured
     */
    public RepetitionPatternConfigurator(final RepetitionPattern pattern) {
        this.pattern = pattern;
    }

    /**
     * Constructs a new RepetitionPatternConfigurator from the specified {@link RepetitionPatternConverter}.
     *
     * @param converter converts the specified string into a RepetitionPattern instance
     * @param value string from which a RepetitionPattern instance will be created
     */
    public RepetitionPatternConfigurator(final RepetitionPatternConverter converter, final String value) {
        // The string is converted once, in the constructor, so conversion errors come from here
        // and not from configure.
        this.pattern = converter.convert(value);
    }

    @Override
    public void configure(final RepeatingGroup subject) {
        // Every configure call hands the same pattern instance to the group.
        subject.setRepetitionPattern(pattern);
    }
}
