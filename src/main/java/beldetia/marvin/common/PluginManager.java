/*
 * Declares the contract for a plugin manager. It covers setting up against a MolPanel, saving
 * parameter settings, listing plugin records with menu, key, mnemonic and group data, and running
 * a plugin by key on a Molecule.
 */
package beldetia.marvin.common;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.struc.Molecule;

import java.util.List;

public interface PluginManager {

    boolean init(final MolPanel molPanel);

    void saveParameterSettings();

    List<PluginRecord> getPluginRecords();

    void runPlugin(String key, Molecule molecule, Integer option);

    interface PluginRecord {
        String getMenu();
        String getKey();
        char getMnemonic();
        String getGroup();
        char getGroupMnemonic();
        boolean getSeparatorIsNeededAfter();
    }

}
