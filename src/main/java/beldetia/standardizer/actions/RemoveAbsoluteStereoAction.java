package beldetia.standardizer.actions;

import beldetia.standardizer.AbstractStandardizerAction;
import beldetia.standardizer.Changes;
import beldetia.standardizer.StandardizerActionInfo;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

import java.util.Map;

/**
 * Removes absolute stereo.
 *
 */
@StandardizerActionInfo(
        name = "Remove Absolute Stereo",
        description = "Removes absolute stereo of the molecule",
        actionStringToken = "removeabsolutestereo",
        iconPath = "/beldetia/standardizer/actions/icons/remove_absolute_stereo24.png",
        xmlToken = "RemoveAbsoluteStereo",
        tags = "Stereo",
        helpText = "Removes absolute stereo of the molecule")
@PublicApi
public class RemoveAbsoluteStereoAction extends AbstractStandardizerAction {

    /**
     * Instantiates a new RemoveAbsoluteStereoAction with the set of attributes defined
     * by the specified parameter map.
     *
     * @param params the key-value based input parameter map defining the
     *               initial values of the action's properties.
     */
    public RemoveAbsoluteStereoAction(final Map<String, String> params) {
        super(params);
    }

    @Override
    protected Changes standardize1(final Molecule molecule) throws IllegalArgumentException {
        Changes changes = new Changes(molecule);

        // Compared before and after so a molecule already without the absolute flag is not
        // reported as changed.
        boolean original = molecule.isAbsStereo();
        molecule.setAbsStereo(false);
        if (original != molecule.isAbsStereo()) {
            changes.setModified(true);
        }
        return changes;
    }
}
