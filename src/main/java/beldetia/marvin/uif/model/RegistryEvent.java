/*
 * Event describing a change in a GUIRegistry, carrying the registry as its source and the affected
 * item group.
 */
package beldetia.marvin.uif.model;

import java.util.EventObject;

public class RegistryEvent extends EventObject {

    private static final long serialVersionUID = 1;
    private final ItemGroup group;

    public RegistryEvent(GUIRegistry source, ItemGroup group) {
        super(source);
        this.group = group;
    }

    public GUIRegistry getRegistry() {
        // The cast holds because the only constructor takes a GUIRegistry as the source.
        return (GUIRegistry) getSource();
    }

    public ItemGroup getGroup() {
        return group;
    }
}
