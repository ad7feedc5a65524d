package beldetia.standardizer.actions.changes;

import beldetia.standardizer.Changes;
import beldetia.struc.Molecule;

import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Provides a helper method to execute an action and create a {@link Changes} object.
 * <p/>
 * The method executes the action, calculates the descriptor before and after the action. If the descriptor changed the {@link Changes} object will be flagged with <code>'modified'</code>.
 */
public class DescriptorBasedChangeDetectorUtil
{

    /**
     * Executes the action core method and returns a {@link Changes} object with the result of comparing a descriptor before and after the action has been executed.
     *
     * @param mol                 the original molecule
     * @param actionCore          the implementation using the original molecule
     * @param descriptorCalculator descriptor calculator
     * @return {@link Changes} object indicating if a modification of the molecule has been detected with respect to the descriptor
     */
    public static Changes executeAction(Molecule mol, Consumer<Molecule> actionCore, Function<Molecule, Object> descriptorCalculator)
    {

        // The Changes object is created before the action runs, so it refers to the molecule in
        // its pre-action state; only the modified flag is set afterwards.
        Changes changes = new Changes(mol);

        Object origDescriptor = descriptorCalculator.apply(mol);
        actionCore.accept(mol);
        Object newDescriptor = descriptorCalculator.apply(mol);
        // Uses equals on the descriptor, so the calculator must return a type with value equality;
        // a null original descriptor throws here.
        changes.setModified(! origDescriptor.equals(newDescriptor));

        return changes;
    }
}
