package beldetia.marvin.spi.ui;

import beldetia.marvin.swing.DelegatingAction;

import java.util.Map;

/**
 * Base of the preference tabs: it listens to the dialog's buttons. OK and Cancel reach every tab;
 * Restore Defaults reaches only the active one.
 */
public abstract class AbstractConfigurationPanel implements ConfigurationPanel {

    private boolean active;

    /**
     * Listens to the OK, Cancel and Restore Defaults actions of the dialog.
     *
     * @param uiActions the actions of the dialog's buttons by their ACTION_ID keys
     */
    protected void registerActionHandlers(Map<Integer, DelegatingAction> uiActions) {
        DelegatingAction ok = uiActions.get(ACTION_ID_OK);
        if (ok != null) {
            ok.addActionListener(e -> handleOkAction());
        }
        DelegatingAction cancel = uiActions.get(ACTION_ID_CANCEL);
        if (cancel != null) {
            cancel.addActionListener(e -> handleCancelAction());
        }
        DelegatingAction restore = uiActions.get(ACTION_ID_RESTOREDEFAULTS);
        if (restore != null) {
            restore.addActionListener(e -> {
                if (active) {
                    handleRestoreDefaultsAction();
                }
            });
        }
    }

    @Override
    public void activate() {
        active = true;
    }

    @Override
    public void deactivate() {
        active = false;
    }

    /**
     * @return true while the tab of the panel is selected
     */
    protected boolean isActive() {
        return active;
    }

    /**
     * Stores the edited settings.
     */
    protected void handleOkAction() {
    }

    /**
     * Drops the edits.
     */
    protected void handleCancelAction() {
    }

    /**
     * Puts the default values into the panel.
     */
    protected void handleRestoreDefaultsAction() {
    }
}
