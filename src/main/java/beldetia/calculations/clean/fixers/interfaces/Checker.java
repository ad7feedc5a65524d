package beldetia.calculations.clean.fixers.interfaces;

import beldetia.calculations.interfaces.BasicStructure;

/**
 * A 2D check of a structure.
 *
 * @param <T> the checked structure type
 */
public interface Checker<T extends BasicStructure> {

    /**
     * Checks the structure.
     *
     * @param structure the structure to check
     * @return true if the structure has no fault of the checked kind
     */
    boolean check(T structure);
}
