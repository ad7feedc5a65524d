/*
 * Fixer for EZ_DOUBLE_BOND errors that puts one key/value property on each flagged bond, by
 * default STEREO = U, and always reports success.
 */
package beldetia.fixers;

import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolBond;

@Fixes(StructureCheckerErrorType.EZ_DOUBLE_BOND)
@FixerInfo(name = "Mark as Unknown Fixer", description = "Adds an attached data to the bond: \"STEREO = U\"", actionStringToken = "markasunknown")
public class MarkAsUnknownFixer extends AbstractStructureFixer {

    private String stereoKey = "STEREO";
    private String stereoValue = "U";

    /**
     * The system properties markAsUnknown.key and markAsUnknown.value replace the defaults when
     * set. They are read only here, so a later change does not affect an existing instance.
     */
    public MarkAsUnknownFixer() {
        if (System.getProperty("markAsUnknown.key") != null) {
            stereoKey = System.getProperty("markAsUnknown.key");
        }
        if (System.getProperty("markAsUnknown.value") != null) {
            stereoValue = System.getProperty("markAsUnknown.value");
        }
    }

    @Override
    public boolean fix(StructureCheckerResult checkerResult) {
        for(MolBond bond : checkerResult.getBonds()){
            bond.putProperty(stereoKey, stereoValue);
        }
        return true;
    }
}
