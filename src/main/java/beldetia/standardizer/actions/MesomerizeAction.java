package beldetia.standardizer.actions;

import beldetia.marvin.calculations.ResonancePlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.standardizer.AbstractStandardizerAction;
import beldetia.standardizer.Changes;
import beldetia.standardizer.StandardizerActionInfo;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

import java.util.Map;

/**
 * Mesomerizes the molecule.
 *
 */
@StandardizerActionInfo(
        name = "Mesomerize",
        description = "Mesomerizes the molecule",
        actionStringToken = "mesomerize",
        iconPath = "/beldetia/standardizer/actions/icons/mesomerize24.png",
        xmlToken = "Mesomerize",
        helpText = "Mesomerizes the molecule")
@PublicApi
public final class MesomerizeAction extends AbstractStandardizerAction {

    /**
     * Created lazily on first use and reused for every later molecule handled by this action.
     */
    private ResonancePlugin resonancePlugin = null;

    /**
     * Instantiates a new MesomerizeAction with the set of attributes defined
     * by the specified parameter map.
     * @param params the key-value based input parameter map defining the
     * initial values of the action's properties.
     */
    public MesomerizeAction(final Map<String, String> params) {
        super(params);
    }

    @Override
    protected Changes standardize1(final Molecule molecule) {
        if (resonancePlugin == null) {
            resonancePlugin = new ResonancePlugin();
            // Asks the plugin for the canonical resonance form, so the same structure always
            // yields the same output form.
            resonancePlugin.setTakeCanonicalForm(true);
        }
        boolean inputMoleculeRefused = false;
        try {
            // A structure the plugin refuses is not an error here; it is still dearomatized below
            // but otherwise unchanged.
            resonancePlugin.checkMolecule(molecule);
        } catch (PluginException e) {
            // the resonance plugin does not accept this structure as input
            inputMoleculeRefused = true;
        }
        if (!inputMoleculeRefused) {
            try {
                resonancePlugin.setMolecule(molecule);
                // When run reports failure the original atoms are kept as they were.
                if (resonancePlugin.run()) {
                    // replace the structure with its canonical resonance form
                    molecule.removeAll();
                    molecule.fuse(resonancePlugin.getStructure(0));
                }
            } catch (PluginException e) {
                // Errors after the input check passed are rethrown unchecked, aborting this
                // action.
                throw new IllegalArgumentException(e);
            }
        }
        // the result is always left in dearomatized form
        molecule.dearomatize();

        return null;
    }

    @Override
    public MesomerizeAction clone() throws CloneNotSupportedException {
        MesomerizeAction clone = (MesomerizeAction) super.clone();
        // The clone builds its own plugin instead of sharing this action's one.
        clone.resonancePlugin = null;
        return clone;
    }
}
