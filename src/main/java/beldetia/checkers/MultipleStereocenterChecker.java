/*
 * Warns when StereoUtil reports two or more possible atom-centred stereocentres. The candidate
 * indices are mapped to atoms that the result highlights, and their number becomes the error
 * count.
 */
package beldetia.checkers;

import beldetia.checkers.result.DefaultStructureCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.core.calculations.stereo.StereoUtil;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

import java.util.ArrayList;
import java.util.List;

@CheckerInfo(name = "Multiple Stereocenter Checker",
             localMenuName = "Multiple Stereocenter",
             description = "Detects if a molecule contains multiple stereocenters",
             noErrorMessage = "No multiple stereocenters found",
             oneErrorMessage = "multiple stereocenters found",
             moreErrorMessage = "multiple stereocenters found",
             severity = CheckerSeverity.WARNING,
             actionStringToken = "multiplestereocenter",
             helpText = "Checker detects if a molecule contains multiple stereocenters")
@PublicApi
public class MultipleStereocenterChecker extends AbstractStructureChecker {

    public MultipleStereocenterChecker() {
        super(StructureCheckerErrorType.MULTIPLE_STEREO_CENTER);
    }

    @Override
    protected StructureCheckerResult check1(Molecule molecule) {
        List<MolAtom> stereoCenters = new ArrayList<MolAtom>();
        // A null array is treated as having no candidates, which leads to a null result.
        int[] atoms = StereoUtil.getPossibleAtomCenteredStereoAtoms(molecule);
        if (atoms != null) {
            for (int atomIndex : atoms) {
                stereoCenters.add(molecule.getAtom(atomIndex));
            }
        }
        // A single candidate is not an error. One centre gives null, and three centres give a
        // result listing all three with a count of 3.
        return stereoCenters == null || stereoCenters.size() < 2 ? null :
                new DefaultStructureCheckerResult(this, stereoCenters, new ArrayList<MolBond>(), errorType,
                        molecule,
                        getErrorDescription(stereoCenters.size()),
                        getName(), getLocalMenuName(), getHelpText(), getIcon(),
                        stereoCenters.size());
    }
}
