package beldetia.formats.util;

import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

/**
 * Partial charge calculation as the I/O code sees it.
 */
public interface ChargePluginIFace {

    void setMolecule(Molecule mol) throws PluginException;

    void run() throws PluginException;

    /**
     * @param index the atom index
     * @return the total partial charge on the atom
     */
    double getTotalCharge(int index);
}
