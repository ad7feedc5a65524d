/*
 * Converts an aromatic molecule to its Kekulé form in place by calling the molecule's own
 * dearomatize method. The action keeps no state of its own and passes its parameters only to the
 * base class.
 */
package beldetia.standardizer.actions;

import beldetia.standardizer.AbstractStandardizerAction;
import beldetia.standardizer.Changes;
import beldetia.standardizer.StandardizerActionInfo;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

import java.util.Map;

@StandardizerActionInfo(
		name = "Dearomatize",
		description = "Dearomatizes the molecule",
		actionStringToken = "dearomatize",
		iconPath = "/beldetia/standardizer/actions/icons/dearomatize24.png",
		xmlToken = "Dearomatize",
		helpText = "Converts to kekule form",
		license = "no license")
@PublicApi
public final class DearomatizeAction extends AbstractStandardizerAction {

	/**
	 * Creates a dearomatize action object.
	 * @param params Configuration parameters are supplied within a map.
         */
	public DearomatizeAction(Map<String, String> params) {
		super(params);
	}

	@Override
	protected Changes standardize1(Molecule molecule) {
		molecule.dearomatize();
		// Null is returned instead of a Changes record, so this action builds no list of modified
		// atoms.
		return null;
	}

}
