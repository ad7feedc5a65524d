package beldetia.marvin.uif.action;

import java.util.EventObject;

/**
 * Event fired by an {@link ActionRegistry} about one action ID.
 */
public class RegistryEvent extends EventObject {

    private static final long serialVersionUID = 1;
    private final String actionID;

    public RegistryEvent(ActionRegistry source, String actionID) {
        super(source);
        this.actionID = actionID;
    }

    public ActionRegistry getRegistry() {
        return (ActionRegistry) getSource();
    }

    public String getActionID() {
        return actionID;
    }
}
