package beldetia.markush;

import beldetia.struc.SelectionMolecule;

/**
 * Gives a {@link PropertyCalculator} the structure part to be calculated.
 */
public class CalculatorDataProvider {

    private final SelectionMolecule calcSelection;

    /**
     * @param calcSelection atoms and bonds of the part, taken from the standardized Markush
     */
    public CalculatorDataProvider(SelectionMolecule calcSelection) {
        this.calcSelection = calcSelection;
    }

    /**
     * @return the atoms and bonds of the part to be calculated
     */
    public SelectionMolecule getCalcSelection() {
        return calcSelection;
    }
}
