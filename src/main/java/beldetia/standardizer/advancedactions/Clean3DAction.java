package beldetia.standardizer.advancedactions;

import beldetia.calculations.clean.Cleaner;
import beldetia.standardizer.AbstractStandardizerAction;
import beldetia.standardizer.Changes;
import beldetia.standardizer.StandardizerActionInfo;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

import java.util.Map;

/**
 * Cleans the molecule graph in 3D.
 */
@StandardizerActionInfo(
		description = "Cleans the molecule graph in 3D",
		name = "Clean 3D",
		actionStringToken = "clean3d",
		xmlToken = "Clean3D",
		tags = "Clean",
		iconPath = "/beldetia/standardizer/actions/icons/clean3D24.png",
		helpText = "Cleans the molecule graph in 3D")
@PublicApi
public class Clean3DAction extends AbstractStandardizerAction {

	/**
	 * Constructs a new <code>Clean3DAction</code> with the parameters from the Map. The keys will be converted to textual
	 * format.
	 *
	 * @param params a Map object containing the parameters.
	 */
	public Clean3DAction(Map<String, String> params) {
		super(params);
	}

    /**
     * Cleans the molecule in 3D.
     */
	@Override
	protected Changes standardize1(Molecule molecule) throws IllegalArgumentException {
        // Always cleans to 3D coordinates and reports no change record; callers receive null.
        Cleaner.clean(molecule, 3, null);
        return null;
	}

}
