package beldetia.standardizer.concurrent;

import beldetia.standardizer.Changes;
import beldetia.standardizer.StandardizerAction;
import beldetia.struc.Molecule;

import java.util.List;

/**
 * A {@link StandardizerResult} that also holds the serial number of the input record.
 */
public class NumberedStandardizerResult extends StandardizerResult {

    private final int serialNumber;

    public NumberedStandardizerResult(Molecule original, Molecule standardized, List<Changes> changeList,
                                      List<StandardizerAction> appliedActions, int serialNumber) {
        super(original, standardized, changeList, appliedActions);
        this.serialNumber = serialNumber;
    }

    public NumberedStandardizerResult(Molecule original, Molecule standardized,
                                      List<StandardizerAction> appliedActions, int serialNumber) {
        super(original, standardized, appliedActions);
        this.serialNumber = serialNumber;
    }

    public NumberedStandardizerResult(Molecule original, Exception exception, int serialNumber) {
        super(original, exception);
        this.serialNumber = serialNumber;
    }

    /**
     * @return the serial number of the input record
     */
    public int getSerialNumber() {
        return serialNumber;
    }
}
