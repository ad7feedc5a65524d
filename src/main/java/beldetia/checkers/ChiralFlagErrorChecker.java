/*
 * Reports a chiral flag that does not fit the molecule's stereo. check1 first requires the flag,
 * then gathers stereocenters from three StereoCheckUtil queries and tests atom parities through
 * isChiral. Any finding produces a single problem.
 */
package beldetia.checkers;

import beldetia.checkers.result.DefaultStructureCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

import java.util.ArrayList;
import java.util.List;

/**
 * Detects invalid chiral flags: a chiral flag on a molecule without any atom
 * parity, or on a molecule with undefined or not absolute chiral centers.
 */
@CheckerInfo(
        name = "Chiral Flag Error Checker",
        localMenuName = "Chiral Flag Error",
        description = "Detects invalid chiral flags",
        noErrorMessage = "No invalid chiral flag found",
        oneErrorMessage = "invalid chiral flag found",
        moreErrorMessage = "invalid chiral flags found",
        severity = CheckerSeverity.ERROR,
        actionStringToken = "chiralflagerror",
        helpText = "Checker detects incorrectly set chiral flags"
)
@PublicApi
public class ChiralFlagErrorChecker extends AbstractStructureChecker {

    /**
     * Creates and initializes a ChiralFlagErrorChecker instance
     */
    public ChiralFlagErrorChecker() {
        super(StructureCheckerErrorType.INVALID_CHIRAL_FLAG);
    }

    @Override
    protected StructureCheckerResult check1(Molecule in) {
        // Without the chiral flag there is nothing that can be wrong, so null is returned.
        if (!in.isAbsStereo()) {
            return null;
        }

        List<MolAtom> undefinedCenters = StereoCheckUtil.getUndefinedRSChiralCenters(in);
        List<MolAtom> notAbsoluteCenters = StereoCheckUtil.getNotAbsoluteRSChiralCenters(in);
        List<MolAtom> notDefinedCenters = StereoCheckUtil.getUndefinedrsChiralCenters(in);

        // The three lists are merged in order. A null list is skipped, and an atom returned by
        // more than one query appears more than once.
        List<MolAtom> markedAtoms = new ArrayList<MolAtom>();
        if (undefinedCenters != null) {
            markedAtoms.addAll(undefinedCenters);
        }
        if (notAbsoluteCenters != null) {
            markedAtoms.addAll(notAbsoluteCenters);
        }
        if (notDefinedCenters != null) {
            markedAtoms.addAll(notDefinedCenters);
        }

        // Two cases are reported: no atom has nonzero parity, or some center was marked. For
        // example, a flagged molecule with no stereocenters is reported with an empty atom list.
        if (!isChiral(in) || !markedAtoms.isEmpty()) {
            // The count is always 1, whatever the number of marked atoms.
            DefaultStructureCheckerResult ret = new DefaultStructureCheckerResult(this,
                    markedAtoms,
                    new ArrayList<MolBond>(),
                    StructureCheckerErrorType.INVALID_CHIRAL_FLAG,
                    in,
                    getErrorDescription(1),
                    getName(),
                    getLocalMenuName(),
                    getHelpText(),
                    getIcon(),
                    1);
            return ret;
        }

        return null;
    }

    /**
     * Returns true at the first atom with nonzero parity. A molecule with no atoms gives false, so
     * it is reported when flagged.
     */
    private static boolean isChiral(Molecule mol) {
        for (int i = 0; i < mol.getAtomCount(); i++) {
            if (mol.getParity(i) != 0) {
                return true;
            }
        }
        return false;
    }

}
