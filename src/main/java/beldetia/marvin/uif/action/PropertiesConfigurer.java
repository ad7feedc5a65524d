package beldetia.marvin.uif.action;

/**
 * Fills the display properties of an action for one context (menu, toolbar, popup...).
 */
public interface PropertiesConfigurer {

    /**
     * Copies the properties configured for the action ID and context, if any, into properties.
     */
    void configure(String id, String contextID, ActionProperties properties);
}
