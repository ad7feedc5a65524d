/*
 * Flags wedge bonds that WedgeCleaner.collectNonStandardStereoBonds reports as non-standard, at
 * warning severity. check1 hands the whole molecule to that helper and reports only bonds, never
 * atoms. When any bonds are found, their count is used both for the message and for the error
 * count.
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
 * Detects wedge bonds not following the IUPAC recommendations.
 */
@CheckerInfo(
        name = "Non-standard Wedge Scheme Checker",
        localMenuName = "Non-standard Wedge Scheme",
        description = "Detects non-standard wedge configuration",
        noErrorMessage = "No wedge bond with non-standard arrangement",
        oneErrorMessage = "wedge bond with non-standard arrangement found",
        moreErrorMessage = "wedge bonds with non-standard arrangement found",
        severity = CheckerSeverity.WARNING,
        actionStringToken = "nonstandardwedgescheme",
        helpText = "Checker detects wedge configurations not following the IUPAC recommendations"
        )
@PublicApi
public class NonStandardWedgeSchemeChecker extends AbstractStructureChecker {

    public NonStandardWedgeSchemeChecker() {
        super(StructureCheckerErrorType.NON_STANDARD_WEDGE_SCHEME);
    }

    @Override
    protected StructureCheckerResult check1(Molecule molecule) {
        // The helper picks the offending bonds; this checker adds no filtering of its own.
        List<MolBond> bonds = WedgeCleaner.collectNonStandardStereoBonds(molecule);
        
        if (bonds.isEmpty()) {
            // A null result means the molecule passed; OCRErrorChecker.getProblemPercent relies on
            // this and scores null as zero problems.
            return null;
        }
        
        // The atom list is always empty, so a result only ever marks bonds, and bonds.size() both
        // selects the description and sets the count.
        return new DefaultStructureCheckerResult(this, new ArrayList<MolAtom>(), bonds, StructureCheckerErrorType.NON_STANDARD_WEDGE_SCHEME,
                molecule, getErrorDescription(bonds.size()), getName(), getLocalMenuName(), getHelpText(), getIcon(), bonds.size());
    }

}
