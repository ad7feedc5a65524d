package beldetia.checkers;

import beldetia.checkers.result.DefaultStructureCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.StereoConstants;

import com.beldetia.common.annotations.PublicApi;

import java.util.ArrayList;
import java.util.List;

/**
 * Detects molecules in which every asymmetric center has a defined, absolute
 * configuration: each center is R or S and is in the absolute stereo group, or in
 * no group of a molecule with the chiral flag.
 */
@CheckerInfo(
        name = "Absolute Stereo Configuration Checker",
        localMenuName = "Absolute Stereo Configuration",
        description = "Detects molecules with absolute stereo configuration",
        noErrorMessage = "No absolute stereo configuration found",
        oneErrorMessage = "absolute stereo configuration found",
        moreErrorMessage = "absolute stereo configurations found",
        actionStringToken = "absolutestereoconfiguration",
        helpText = "Checker detects molecules in which all asymmetric centers have absolute stereo configuration"
)
@PublicApi
public class AbsoluteStereoConfigurationChecker extends AbstractStructureChecker {

    /**
     * Creates and initializes an AbsoluteStereoConfigurationChecker instance
     */
    public AbsoluteStereoConfigurationChecker() {
        super(StructureCheckerErrorType.ABSOLUTE_STEREO_CONFIGURATION);
    }

    @Override
    protected StructureCheckerResult check1(Molecule in) {
        List<MolAtom> centers = StereoCheckUtil.getRSChiralCenters(in);
        if (centers == null || StereoCheckUtil.getUndefinedRSChiralCenters(in) != null) {
            return null;
        }
        for (MolAtom center : centers) {
            int type = center.getStereoGroupType();
            if (type != StereoConstants.STGRP_ABS && (type != StereoConstants.STGRP_NONE || !in.isAbsStereo())) {
                return null;
            }
        }
        return new DefaultStructureCheckerResult(this,
                centers,
                new ArrayList<MolBond>(),
                errorType,
                in,
                getErrorDescription(1),
                getName(),
                getLocalMenuName(),
                getHelpText(),
                getIcon(),
                1);
    }

}
