package beldetia.marvin.uif.module;

/**
 * Configures the objects a module creates (actions, action factories) before they are used, for
 * example by handing them the component they act on.
 */
public interface Configurer {

    void configure(Object object);
}
