/*
 * Sets the molecule's absolute-stereo flag when at least one atom has parity 1 or 2 and stereo
 * group type 0, and clears the flag otherwise. The changes are marked modified only when the flag
 * actually flips, so running the action again on its own output reports no change.
 */
package beldetia.standardizer.actions;

import beldetia.standardizer.AbstractStandardizerAction;
import beldetia.standardizer.Changes;
import beldetia.standardizer.StandardizerActionInfo;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

import java.util.Map;

@StandardizerActionInfo(
    name = "Set Absolute Stereo",
    description = "Sets absolute stereo of the molecule",
    actionStringToken = "setabsolutestereo",
    iconPath = "/beldetia/standardizer/actions/icons/absolute_stereo24.png",
    xmlToken = "SetAbsoluteStereo",
    tags = "Stereo",
    helpText = "Sets absolute stereo of the molecule"
)
@PublicApi
public class SetAbsoluteStereoAction extends AbstractStandardizerAction {

    public SetAbsoluteStereoAction(Map<String, String> params) {
        super(params);
    }

    @Override
    protected Changes standardize1(Molecule molecule) {
        Changes changes = new Changes(molecule);

        boolean isRelevant = isAbsoluteStereoRelevant(molecule);
        if (isRelevant && !molecule.isAbsStereo()) {
            molecule.setAbsStereo(true);
            changes.setModified(true);
        }
        if (!isRelevant && molecule.isAbsStereo()) {
            molecule.setAbsStereo(false);
            changes.setModified(true);
        }

        return changes;
    }
    
    /**
     * Scans atoms from last to first and returns at the first one that qualifies. A molecule with
     * no atoms gives false, so its flag is cleared.
     */
    static boolean isAbsoluteStereoRelevant(Molecule mol) {
        for (int i = mol.getAtomCount() - 1; i >= 0; i--) {
            int parity = mol.getParity(i);
            if ((parity == 1 || parity == 2)
                    && mol.getAtom(i).getStereoGroupType() == 0) {
                return true;
            }
        }
        return false;
    }
}
