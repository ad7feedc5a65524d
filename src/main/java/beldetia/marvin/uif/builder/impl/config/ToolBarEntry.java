/*
 * Adds a whole toolbar to a GUIRegistry; the comparator creates one for a toolbar found only in
 * the current registry. The toolbar is written and read as one object through Externalizable, and
 * equality and hash follow the held toolbar.
 */
package beldetia.marvin.uif.builder.impl.config;

import beldetia.marvin.uif.model.GUIRegistry;
import beldetia.marvin.uif.model.ToolBarGroup;
import beldetia.marvin.uif.util.SerialUtils;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Objects;

public class ToolBarEntry implements ConfigurationEntry, Externalizable {
    
    private static final long serialVersionUID = 0;
    
    private ToolBarGroup toolBar;

    public ToolBarEntry(final ToolBarGroup toolBar) {
        this.toolBar = toolBar;
    }

    /**
     * Public no-argument constructor required by Externalizable; the toolbar stays null until
     * readExternal or setToolBar sets it.
     */
    public ToolBarEntry() {
    }
    
    public ToolBarGroup getToolBar() {
        return toolBar;
    }

    public void setToolBar(final ToolBarGroup toolBar) {
        this.toolBar = toolBar;
    }
    
    @Override
    public void apply(final GUIRegistry registry) {
        // The held toolbar object itself is passed, unlike PopupConfigurationEntry, which works on
        // a clone.
        registry.addToolBar(toolBar);
    }

    @Override
    public int hashCode() {
        return toolBar != null ? toolBar.hashCode() : 0;
    }

    @Override
    public boolean equals(final Object obj) {
        if (!(obj instanceof ToolBarEntry)) {
            return false;
        }
        final ToolBarEntry other = (ToolBarEntry) obj;
        return Objects.equals(toolBar, other.toolBar);
    }

    @Override
    public void readExternal(final ObjectInput in) throws IOException, ClassNotFoundException {
        toolBar = (ToolBarGroup) SerialUtils.readObject(in);
    }

    @Override
    public void writeExternal(final ObjectOutput out) throws IOException {
        SerialUtils.writeObject(out, toolBar);
    }
}
