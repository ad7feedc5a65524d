package beldetia.calculations.clean.fixers.interfaces;

import beldetia.calculations.interfaces.BasicStructure;

import java.util.Set;

/**
 * Result of a checker that finds faulty bonds.
 *
 * @param <T> the checked structure type
 */
public interface BondCheckerResult<T extends BasicStructure> {

    /**
     * @return the indexes of the faulty bonds
     */
    Set<Integer> getInvalidBonds();

    /**
     * @return the checked structure
     */
    T getStructure();
}
