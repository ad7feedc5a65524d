package beldetia.marvin.uif.action.manager;

import java.util.EventObject;

/**
 * This class represents the action's initialization event. When actions getting initialized,
 * components can use this class to catch the event.
 */
public class InitializationEvent extends EventObject {
    /**
     * Identifier of the action being initialized, kept apart from the event source.
     */
    private final String actionID;
    
    public InitializationEvent(Object source, String id) {
        super(source);
        actionID = id;
    }
    
    public String getActionID() {
        return actionID;
    }
    
}
