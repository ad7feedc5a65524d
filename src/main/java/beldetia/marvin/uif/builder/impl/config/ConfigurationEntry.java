package beldetia.marvin.uif.builder.impl.config;

import beldetia.marvin.uif.model.GUIRegistry;

import java.io.Externalizable;

/**
 * One step of a configuration: adds, removes, modifies or orders items of a GUI registry.
 */
public interface ConfigurationEntry extends Externalizable {

    void apply(GUIRegistry registry);
}
