package beldetia.marvin.uif.controller.impl.binding;

/**
 * A live link between a component and what it shows; released when the component is dropped.
 */
public interface Binding {

    /**
     * Applies a new configuration context to the component.
     */
    void setContext(ConfigurationContext context);

    /**
     * Unhooks all listeners; the binding is unusable afterwards.
     */
    void release();
}
