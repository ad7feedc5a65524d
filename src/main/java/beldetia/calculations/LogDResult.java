package beldetia.calculations;

import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The logD values of a molecule at the pH values calculated, in calculation order.
 */
public class LogDResult {

    /**
     * The logD at one pH.
     */
    public static class SingleLogDResult {

        private final double pH;
        private final double value;

        public SingleLogDResult(double pH, double value) {
            this.pH = pH;
            this.value = value;
        }

        public double getPH() {
            return pH;
        }

        public double getValue() {
            return value;
        }
    }

    private final Molecule molecule;
    private final List<SingleLogDResult> logDValues = new ArrayList<>();

    public LogDResult(Molecule molecule) {
        this.molecule = molecule;
    }

    public Molecule getMolecule() {
        return molecule;
    }

    public void addLogDValue(SingleLogDResult value) {
        logDValues.add(value);
    }

    public List<SingleLogDResult> getLogDValues() {
        return Collections.unmodifiableList(logDValues);
    }
}
