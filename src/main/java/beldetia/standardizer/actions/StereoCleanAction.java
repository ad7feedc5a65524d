package beldetia.standardizer.actions;

import beldetia.calculations.stereo.StereoCorrector;
import beldetia.standardizer.AbstractStandardizerAction;
import beldetia.standardizer.Changes;
import beldetia.standardizer.StandardizerActionInfo;
import beldetia.struc.Molecule;

import java.util.Map;

/**
 * Action that corrects a molecule's stereo representation
 * 
 * For more details, see {@link StereoCorrector}
 */
@StandardizerActionInfo( name = "Clean Stereo",
        description = "Cleans stereo information the molecule",
        actionStringToken = "cleanstereo",
        iconPath = "/beldetia/standardizer/actions/icons/clear_stereo24.png",
        xmlToken = "CleanStereo",
        helpText = "Cleans stereo information the molecule")
public class StereoCleanAction extends AbstractStandardizerAction {

    /**
     * Creates new instance of the action
     * 
     * @param params The extra parameters of the action in key-> data relation.
     */
    public StereoCleanAction(Map<String, String> params) {
        super(params);

    }

    /**
     * Standardizes the molecule.
     * @param molecule Molecule to standardize.
     * @return Changes record.
     * @throws IllegalArgumentException
     */
    @Override
    protected Changes standardize1(Molecule molecule) throws IllegalArgumentException {
        // Both cleanups are called before the result is combined, so the second one runs even when
        // the first already changed the molecule.
        boolean cornerWedgeCleaned = StereoCorrector.removeInvalidWedges(molecule);
        boolean stereoGroupsCleaned = StereoCorrector.removeInvalidEnhancedStereo(molecule);

        Changes changes = new Changes(molecule, this);
        // The molecule counts as modified if either cleanup reports a change; both false leaves it
        // marked unmodified.
        changes.setModified(cornerWedgeCleaned || stereoGroupsCleaned);
        return changes;
    }
}
