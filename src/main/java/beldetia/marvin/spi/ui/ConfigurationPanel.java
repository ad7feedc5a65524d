package beldetia.marvin.spi.ui;

import beldetia.marvin.common.UserSettings;
import beldetia.marvin.swing.DelegatingAction;

import java.util.Map;

import javax.swing.JComponent;

/**
 * A tab of the preferences dialog, found with the service loader. The dialog hands it the actions
 * of its buttons under the ACTION_ID keys, and tells it when its tab becomes active or inactive.
 */
public interface ConfigurationPanel extends OrderedUIElement {

    /** The key of the OK button's action. */
    int ACTION_ID_OK = 0;
    /** The key of the Cancel button's action. */
    int ACTION_ID_CANCEL = 1;
    /** The key of the Restore Defaults button's action. */
    int ACTION_ID_RESTOREDEFAULTS = 2;
    /** The key of the Help button's action. */
    int ACTION_ID_HELP = 3;

    /**
     * @return the name of the panel, used as a key
     */
    String getName();

    /**
     * @return the title of the tab
     */
    String getVisibleName();

    /**
     * @param settings the user settings edited by the panel
     * @param uiActions the actions of the dialog's buttons
     * @return the component of the tab
     */
    JComponent createAndInitializeComponent(UserSettings settings, Map<Integer, DelegatingAction> uiActions);

    /**
     * The tab of the panel became the selected one.
     */
    void activate();

    /**
     * Another tab was selected.
     */
    void deactivate();
}
