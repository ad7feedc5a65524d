package beldetia.marvin.calculations;

import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

@PublicApi
public interface HlbPlugin {

    /**
     * Sets the input molecule for the calculation. run() must be called afterwards before any
     * value can be read.
     */
    Molecule setMolecule(Molecule molecule) throws PluginException;

    boolean run() throws PluginException;

    /**
     * Returns the HLB (Hydrophile-Lipophile Balance) value for the current molecule.
     *
     * @return the HLB value
     */
    double getHlbValue();

    /**
     * Calculates the HLB value using Davies' method.
     *
     * @return the HLB value
     */
    double getDaviesHlbValue();

    /**
     * Calculates the HLB value using Griffin's method.
     *
     * @return the HLB value
     */
    double getGriffinHlbValue();

    /**
     * Returns the RHLB (Required Hydrophile-Lipophile Balance) value for the current molecule
     *
     * @return the RHLB value
     */
    double getRequiredHlbValue();

    /**
     * Enables / disables the calculation of RHLB value
     *
     * @param calculateRHLB The value
     */
    void setRHLB(boolean calculateRHLB);

    /**
     * Creates HlbPlugin instances.
     */
    class Builder {

        /**
         * Each call returns a new, independent HlbPluginImpl instance.
         */
        public static HlbPlugin createNew() {
            return new HlbPluginImpl();
        }
    }
}
