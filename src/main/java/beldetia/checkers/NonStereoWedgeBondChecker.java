/*
 * Flags wedge bonds that WedgeCleaner.collectNonStereoWedgeBonds reports, at error severity.
 * check1 passes the molecule to that helper and returns null when the list is empty. Otherwise it
 * wraps the bonds in a result with an empty atom list, and the bond count drives both the
 * description and the count.
 */
package beldetia.checkers;

import beldetia.checkers.result.DefaultStructureCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.core.calculations.WedgeCleaner;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

import java.util.ArrayList;
import java.util.List;

/**
 * Detects wedge bond connect to non-stereo atom
 */
@CheckerInfo(
        name = "Non-stereo Wedge Bond Checker",
        localMenuName = "Non-stereo Wedge Bond",
        description = "Detects wedge bonds connected to non-stereo atoms",
        noErrorMessage = "Non-stereo wedge bonds found",
        oneErrorMessage = "non-stereo wedge bond found",
        moreErrorMessage = "non-stereo wedge bonds found",
        severity = CheckerSeverity.ERROR,
        actionStringToken = "nonstereowedgebond",
        helpText = "Checker detects wedge bonds which are not connected to chiral centers."
        )
@PublicApi
public class NonStereoWedgeBondChecker extends AbstractStructureChecker {

    public NonStereoWedgeBondChecker() {
        super(StructureCheckerErrorType.NON_STEREO_WEDGE_BOND);
    }

    @Override
    protected StructureCheckerResult check1(Molecule molecule) {
        // Selecting the bonds is left entirely to WedgeCleaner; this class only packages the
        // outcome.
        List<MolBond> bonds = WedgeCleaner.collectNonStereoWedgeBonds(molecule);
        
        if (bonds.isEmpty()) {
            // Null, not an empty result, signals that no problem was found.
            return null;
        }
        
        // Only bonds are reported; for example, three flagged bonds give getErrorDescription(3)
        // and a count of 3.
        return new DefaultStructureCheckerResult(this, new ArrayList<MolAtom>(), bonds, StructureCheckerErrorType.NON_STEREO_WEDGE_BOND,
                molecule, getErrorDescription(bonds.size()), getName(), getLocalMenuName(), getHelpText(), getIcon(), bonds.size());
    }

}
