package beldetia.checkers.logger;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.fixers.StructureFixer;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes the report of each molecule into its own property, {@link #PROPERTY_NAME} unless another
 * name is given: the descriptions of the errors left after the last check, or of the errors fixed.
 */
@PublicApi
public class PropertyCheckerLogger implements StructureCheckerLogger {

    /**
     * Name of the molecule property holding the report.
     */
    public static final String PROPERTY_NAME = "STRUCTURE_CHECKER_REPORT";

    private final List<String> fixed = new ArrayList<>();

    private final String propertyName;

    public PropertyCheckerLogger() {
        this(PROPERTY_NAME);
    }

    /**
     * @param propertyName name of the molecule property holding the report
     */
    public PropertyCheckerLogger(String propertyName) {
        this.propertyName = propertyName;
    }

    @Override
    public void onFirstCheck(Molecule molecule, List<StructureCheckerResult> results) {
        fixed.clear();
    }

    @Override
    public void onFix(Molecule original, Molecule fixedMolecule, StructureCheckerResult result, StructureFixer fixer,
                      boolean success) {
        if (success) {
            fixed.add(result.getName() + " fixed by " + fixer.getDescriptor().getName());
        }
    }

    @Override
    public void onLastCheck(Molecule molecule, List<StructureCheckerResult> results) {
        List<String> lines = new ArrayList<>(fixed);
        for (StructureCheckerResult result : results) {
            lines.add(result.getName() + ": " + result.getDescription());
        }
        molecule.setProperty(propertyName, String.join("\n", lines));
        fixed.clear();
    }

    @Override
    public void close() {
    }
}
