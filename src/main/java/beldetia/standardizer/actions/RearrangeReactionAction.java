/*
 * Reorders the components of a reaction structure and leaves non-reaction molecules untouched.
 * standardize1 gets the reaction view of the molecule, hands it to CleanUtil.arrangeComponents,
 * and reports a modified Changes only when that call returns true. getComponents returns null for
 * reactions, so the reaction is kept whole rather than split into components.
 */
package beldetia.standardizer.actions;

import beldetia.marvin.util.CleanUtil;
import beldetia.standardizer.AbstractStandardizerAction;
import beldetia.standardizer.Changes;
import beldetia.standardizer.StandardizerActionInfo;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

import com.beldetia.common.annotations.PublicApi;

import java.util.List;
import java.util.Map;

@StandardizerActionInfo(
        name = "Rearrange reaction",
        description = "Rearranges reaction",
        actionStringToken = "rearrangereaction",
        iconPath = "/beldetia/standardizer/actions/icons/rearrange_reaction24.png",
        xmlToken = "RearrangeReaction",
        tags = "Data",
        helpText = "Rearranges reaction components"
)
@PublicApi
public class RearrangeReactionAction extends AbstractStandardizerAction {

    /**
     * Instantiates a new RearrangeReactionAction with the set of attributes defined
     * by the specified parameter map.
     *
     * @param params the key-value based input parameter map defining the
     *               initial values of the action's properties.
     */
    public RearrangeReactionAction(final Map<String, String> params) {
        super(params);
    }

    @Override
    protected Changes standardize1(Molecule molecule)
            throws IllegalArgumentException {
        RxnMolecule rxn = RxnMolecule.getReaction(molecule);
        // This empty Changes is returned both for non-reactions and when nothing was rearranged,
        // so the result is never null.
        Changes changes = new Changes(molecule);

        if (rxn == null) {
            return changes;
        }

        boolean rearranged = CleanUtil.arrangeComponents(rxn, true, true);
        if (!rearranged) {
            return changes;
        }

        // Built over both the molecule and its reaction view, then flagged as modified.
        Changes ch = new Changes(molecule, rxn);
        ch.setModified(true);
        return ch;
    }

    @Override
    protected List<Molecule> getComponents(final Molecule target) {
        RxnMolecule rxnmol = RxnMolecule.getReaction(target);
        // Non-reactions fall back to the superclass component split.
        return rxnmol != null ? null : super.getComponents(target);
    }
}
