package beldetia.standardizer.actions;

import beldetia.standardizer.AbstractStandardizerAction;
import beldetia.standardizer.Changes;
import beldetia.standardizer.StandardizerActionInfo;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.DataSgroup;

import com.beldetia.common.annotations.PublicApi;

import java.util.Map;

/**
 * Removes attached data.
 *
 */
@StandardizerActionInfo(
        name = "Remove Attached Data",
        description = "Removes Attached Data",
        actionStringToken = "removeattacheddata",
        iconPath = "/beldetia/standardizer/actions/icons/remove_attached_data24.png",
        xmlToken = "RemoveAttachedData",
        tags = "Data",
        helpText = "Removes Attached Data")
@PublicApi
public final class RemoveAttachedDataAction extends AbstractStandardizerAction {

    /**
     * Instantiates a new RemoveAttachedDataAction with the set of attributes defined
     * by the specified parameter map.
     *
     * @param params the key-value based input parameter map defining the
     *               initial values of the action's properties.
     */
    public RemoveAttachedDataAction(final Map<String, String> params) {
        super(params);
    }

    @Override
    protected Changes standardize1(final Molecule molecule) {
        Changes changes = new Changes(molecule);
        // The array is taken once before ungrouping, so removals do not disturb the loop; a null
        // array means no groups.
        Sgroup[] sgroups = molecule.getSgroupArray();
        if (sgroups != null) {
            for (int i = 0; i < sgroups.length; i++) {
                if (sgroups[i] instanceof DataSgroup) {
                    // Ungrouping removes the data group itself; other kinds of groups are left as
                    // they are.
                    molecule.ungroupSgroup(sgroups[i]);
                    changes.setModified(true);
                }
            }
        }
        return changes;
    }
}
