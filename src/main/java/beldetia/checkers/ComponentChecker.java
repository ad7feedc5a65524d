package beldetia.checkers;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract class to implement StructureCheckers for checking individual
 * parts/components ({@link MolAtom}s, {@link MolBond}s) of the molecule.
 */
@PublicApi
public abstract class ComponentChecker<E> extends AbstractStructureChecker {

    /**
     * Creates and initializes a ComponentChecker
     *
     * @param errorType StructureCheckerErrorType for the checker
     */
    protected ComponentChecker(StructureCheckerErrorType errorType) {
        super(errorType);
    }

    /**
     * Returns the number of checked components of the molecule, e.g.
     * {@link Molecule#getBondCount()} for {@link BondChecker}
     *
     * @param in the molecule to be checked
     * @return the number of checked components
     */
    protected abstract int getComponentCount(Molecule in);

    /**
     * Return the checked component from the molecule
     *
     * @param in the molecule to be checked
     * @param index index of the component ( >= 0, < {@code getComponentCount(in)} )
     * @return the component from the molecule
     */
    protected abstract E getComponent(Molecule in, int index);

    /**
     * Create the result object.
     *
     * @param in the molecule to be checked
     * @param components list of components in the given molecule that will be
     *                   highlighted
     * @return the created object
     */
    protected abstract StructureCheckerResult createResult(Molecule in, List<E> components);

    /**
     * Method for checking the single component of the molecule. It will be
     * called for every component.
     *
     * @param in the molecule to be checked
     * @param component the component to be checked
     * @return true iff the component matches the criteria of this checker
     */
    protected abstract boolean check(Molecule in, E component);

    /**
     * Initialization immediately at the beginning of the check, by default does
     * nothing.
     */
    protected void initialize() {
    }

    @Override
    protected StructureCheckerResult check1(Molecule in) {
        //initialize
        initialize();

        List<E> result = new ArrayList<E>();
        // Components are read by index each time; the count is reevaluated per iteration.
        for (int i = 0; i < getComponentCount(in); i++) {
            E comp = getComponent(in, i);
            if (check(in, comp)) {
                // Duplicates are dropped so each component is highlighted and counted once;
                // contains makes this quadratic in the number of matches.
                if (!result.contains(comp)) {
                    result.add(comp);
                }
            }
        }

        //create result object
        return createResult(in, result);
    }

}
