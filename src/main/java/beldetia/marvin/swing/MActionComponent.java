package beldetia.marvin.swing;

/**
 * A component performing an {@link MAction} on a target of its own, for example a menu item of
 * a popup opened on an object.
 */
public interface MActionComponent {

    /**
     * @return the object the action is performed on, or null
     */
    Object getCurrentTarget();

    /**
     * Detaches the component from its action, so the action no longer keeps it.
     */
    void removeFromAction();
}
