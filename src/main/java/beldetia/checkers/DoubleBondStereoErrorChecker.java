/*
 * Finds double bonds that carry the crossed ("either") stereo marker even though the bond has no
 * E/Z stereo configuration. The check runs on a clone that CleanUtil.setCTCrossedBond has
 * processed, so the caller's molecule is not altered. Matches are mapped back by bond index and
 * reported as bonds of the original molecule. If nothing matches, the result is null.
 */
package beldetia.checkers;

import beldetia.checkers.result.DefaultStructureCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.marvin.util.CleanUtil;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.stereo.EZConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link StructureChecker} responsible for detecting invalid double bonds
 * Detects non-stereo double bonds with either double bond stereo configuration
 * 
 */
@CheckerInfo(
        name = "Double Bond Stereo Error Checker",
        localMenuName = "Double Bond Stereo Error",
        description = "Detects invalid either double bonds",
        noErrorMessage = "No invalid either double-bond found",
        oneErrorMessage = "invalid either double bond found",
        moreErrorMessage = "invalid either double bonds found",
        severity = CheckerSeverity.ERROR,
        actionStringToken = "doublebondstereoerror",
        helpText = "Detects non-stereo double bonds with either double bond stereo configuration")
public class DoubleBondStereoErrorChecker extends AbstractStructureChecker {

    /**
     * Creates new {@link StructureChecker} object.
     */
    public DoubleBondStereoErrorChecker() {
        super(StructureCheckerErrorType.DOUBLE_BOND_STEREO);
    }

    @Override
    protected StructureCheckerResult check1(Molecule molecule) {
        List<MolBond> bonds = new ArrayList<MolBond>();
        // The clone absorbs the bond-flag changes made by setCTCrossedBond. Bond index i is then
        // used to pick the matching bond in the original, which relies on the clone keeping the
        // same bond order.
        Molecule clone = molecule.clone();
        CleanUtil.setCTCrossedBond(clone);
        for (int i = 0; i < clone.getBondCount(); i++) {
            MolBond b = clone.getBond(i);
            // stereo bits of the bond flags; 192 marks the crossed (either) double bond
            int flags = b.getFlags() & MolBond.STEREO2_MASK;
            // Two conditions must both hold for a bond to be reported: the crossed flag is set,
            // and the E/Z perception gives NONE, meaning the either marker sits on a bond that
            // cannot be stereo.
            if (flags == MolBond.CIS_TRANS) {
                if (clone.getEZStereo(b) == EZConfiguration.NONE) {
                    // The original molecule's bond is reported so that the result refers to the
                    // caller's objects rather than to the discarded clone.
                    bonds.add(molecule.getBond(i));
                }
            }
        }
        return bonds.isEmpty() ? null : new DefaultStructureCheckerResult(
                    this,
                    new ArrayList<MolAtom>(),
                    bonds,
                    errorType,
                    molecule,
                    getErrorDescription(bonds.size()),
                    getName(),
                    getLocalMenuName(),
                    getHelpText(),
                    getIcon(),
                    bonds.size());
    }

}
