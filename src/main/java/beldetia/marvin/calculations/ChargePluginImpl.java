/*
 * Adapts a ChargePlugin to ChargePluginIFace by forwarding every call to one private instance, so
 * callers set the molecule, run, then read total charges by index.
 */
package beldetia.marvin.calculations;

import beldetia.formats.util.ChargePluginIFace;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

public class ChargePluginImpl implements ChargePluginIFace {
    private final ChargePlugin chPlugin = new ChargePlugin() {
        // Overridden so the wrapped plugin accepts molecules with several fragments.
        @Override
        public boolean handlesMultiFragmentMolecules() {
            return true;
        }
    };
    @Override
    public void setMolecule(Molecule mol) throws PluginException {
        chPlugin.setMolecule(mol);
    }

    @Override
    public void run() throws PluginException {
        chPlugin.run();
    }

    @Override
    public double getTotalCharge(int index) {
        return chPlugin.getTotalCharge(index);
    }
}
