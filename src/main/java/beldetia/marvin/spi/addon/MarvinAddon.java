package beldetia.marvin.spi.addon;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.swing.DelegatingAction;

import java.util.Map;

import javax.swing.JPanel;

/**
 * An add-on of Marvin, found with the service loader in the add-on jars.
 */
public interface MarvinAddon {

    /**
     * @param panel the panel whose preferences are shown
     * @param dialogActions the actions of the preferences dialog's buttons
     * @return the add-on's part of the preferences dialog, or null if it has none
     */
    JPanel createPreferencesAddonPanel(MolPanel panel, Map<Integer, DelegatingAction> dialogActions);
}
