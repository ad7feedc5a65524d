/*
 * Builds a repeating unit group whose repetition text is checked against a fixed pattern when
 * build is called, not when the strategy is constructed. A value that fits is passed with the
 * reference id and parent structure to the context's group factory.
 */
package com.beldetia.noam.tools.model.builders.groups;

import com.beldetia.noam.model.Structure;
import com.beldetia.noam.model.groups.RepeatingUnit;
import com.beldetia.noam.tools.model.builders.BuilderContext;

import java.util.regex.Pattern;

/**
 * A {@link GroupBuilderStrategy} implementation that builds a repeating unit from a repetition value and
 * a parent structure
 */
public class RepeatingUnitBuilderStrategy extends AbstractGroupBuilderStrategy<RepeatingUnit> {

    private final String repetition;

    /**
     * The whole value must be either one lowercase letter, or a comma-separated list of items
     * where each item is a number "3", a range "1-3", an open start "-3" or an open end "3-".
     * Spaces may surround numbers and hyphens, so "1-3, 5" fits but "" and "1,,2" do not.
     */
    private static final Pattern repetitionMatcher = Pattern.compile(
            "^([a-z]|( *[0-9]+ *| *[0-9]+ *- *[0-9]+ *| *- *[0-9]+ *| *[0-9]+ *- *)" +
                    "(,( *[0-9]+ *| *[0-9]+ *- *[0-9]+ *| *- *[0-9]+ *| *[0-9]+ *- *))*)$"
    );

    public RepeatingUnitBuilderStrategy(BuilderContext context, String referenceId,
                                        Structure parent, String repetition) {
        super(context, referenceId, parent);
        // The value is stored unchecked, so an invalid repetition only fails once build is called.
        this.repetition = repetition;
    }

    @Override
    public RepeatingUnit build() {
        // A value that does not fit the pattern throws IllegalArgumentException before the factory
        // is reached.
        if (!repetitionMatcher.matcher(repetition).matches()) {
            throw new IllegalArgumentException("Invalid repetition value: " + repetition);
        }
        return context.getGroupFactory().createRepeatingUnit(referenceId, parent, repetition);
    }
}
