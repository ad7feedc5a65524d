/*
 * Turns unspecified double-bond stereo from the wiggly or straight form into the crossed form. If
 * the result lists double bonds, only those bonds get the CIS_TRANS flag. Otherwise CleanUtil sets
 * crossed bonds over the whole molecule. It returns true on both paths.
 */
package beldetia.fixers;

import beldetia.calculations.clean.Cleaner;
import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.marvin.util.CleanUtil;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;
import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;

import java.util.List;

@Deprecated(forRemoval = true)
@SubjectToRemoval(date = RemovalDate.JUL_01_2025)
@Fixes({
    StructureCheckerErrorType.WIGGLY,
    StructureCheckerErrorType.STRAIGHT_DOUBLE_BOND
})
@FixerInfo(
        name = "Convert to Crossed Double Bond",
        description = "Converts unspecified double bond representation from bonded ligand symbol to crossed double bond.",
                actionStringToken = "converttocrosseddoublebond",
        priority = 40)
@PublicApi
public class WigglyDoubleBondFixer extends AbstractStructureFixer {

    @Override
    public boolean fix(StructureCheckerResult result) {
        List<MolBond> bonds = result.getBonds();
        // Only the first bond's type chooses the path for the whole list. An empty list takes the
        // whole-molecule path.
        if (!bonds.isEmpty() && bonds.get(0).getType() == MolBond.DOUBLE) {
            for (MolBond molBond : bonds) {
                // mark the double bond stereo as crossed (unspecified)
                molBond.setFlags(MolBond.CIS_TRANS, MolBond.STEREO2_MASK);
            }
        } else {
            Molecule molecule = result.getMolecule();
            // A molecule of dimension 0 is first cleaned with dimension 2, before crossed bonds
            // are set on it.
            if (molecule.getDim() == 0) {
                Cleaner.clean(molecule, 2, null);
            }
            CleanUtil.setCTCrossedBond(molecule);
        }
        return true;
    }

}
