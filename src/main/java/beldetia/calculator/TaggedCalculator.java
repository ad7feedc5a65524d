package beldetia.calculator;

import java.util.EnumSet;
import java.util.Set;

/**
 * A calculator known by its tags; the input checks read the tags to tell calculators apart.
 */
@FunctionalInterface
public interface TaggedCalculator {

    /**
     * @return the tags of the calculator
     */
    Set<CalculatorTag> tags();

    /**
     * @return a calculator with the given tags only
     */
    static TaggedCalculator of(CalculatorTag... tags) {
        Set<CalculatorTag> set = EnumSet.noneOf(CalculatorTag.class);
        for (CalculatorTag t : tags) {
            set.add(t);
        }
        return () -> set;
    }
}
