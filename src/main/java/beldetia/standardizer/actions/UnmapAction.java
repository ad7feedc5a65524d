package beldetia.standardizer.actions;

import beldetia.standardizer.AbstractStandardizerAction;
import beldetia.standardizer.Changes;
import beldetia.standardizer.StandardizerActionInfo;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

import java.util.Map;

/**
 * Unmaps the given molecule.
 *
 */
@StandardizerActionInfo( name = "Unmap",
        description = "Unmaps a molecule",
        actionStringToken = "unmap",
        iconPath = "/beldetia/standardizer/actions/icons/unmap_reaction24.png",
        xmlToken = "UnmapReaction,Unmap",
        tags = "Reaction",
        helpText = "Unmaps a molecule")
@PublicApi
public final class UnmapAction extends AbstractStandardizerAction {

    /**
     * Creates new instance of UnmapAction
     *
     * @param params The extra parameters of the action in key->data relation.
     */
    public UnmapAction(Map<String, String> params) {
        super(params);
    }

    /**
     * Standardizes the molecule.
     *
     * @param molecule Molecule to standardize.
     * @return Changes record.
     */
    @Override
    protected Changes standardize1(Molecule molecule) {
        Changes changes = new Changes(molecule);
        // Only atoms with a nonzero map number are changed and recorded, so an unmapped molecule
        // gives an unmodified change record.
        for (int i = 0; i < molecule.getAtomCount(); ++i) {
            MolAtom atom = molecule.getAtom(i);
            if (atom.getAtomMap() != 0) {
                changes.modifyAtom(atom, false);
                atom.setAtomMap(0);
            }
        }
        return changes;
    }
}
