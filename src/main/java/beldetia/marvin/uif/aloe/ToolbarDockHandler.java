package beldetia.marvin.uif.aloe;

import beldetia.marvin.sketch.swing.ToolbarDockPane;
import beldetia.marvin.uif.model.ToolBarGroup;
import beldetia.marvin.uif.module.GUIModule;

import java.awt.Window;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.beans.PropertyChangeListener;

import javax.swing.JRootPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * Puts the toolbars of a GUI module into a dock pane, each on the side its registry entry
 * anchors it to, and puts them there anew whenever the module's registry changes. Listeners are
 * told whenever a toolbar is shown or hidden, so the layout can be saved.
 */
public class ToolbarDockHandler {

    private final Window owner;
    private final ToolbarDockPane dockPane;
    private final GUIModule module;
    private final boolean declarative;
    private final EventListenerList listeners = new EventListenerList();
    private final PropertyChangeListener registryListener = evt -> SwingUtilities.invokeLater(this::install);
    private final HierarchyListener toolBarListener = e -> {
        if ((e.getChangeFlags() & (HierarchyEvent.PARENT_CHANGED | HierarchyEvent.SHOWING_CHANGED)) != 0) {
            fireStateChanged();
        }
    };
    private JRootPane rootPane;

    /**
     * @param owner the window floating toolbars belong to, or null
     * @param dockPane the pane the toolbars are docked in
     * @param module the module whose toolbars are docked
     * @param declarative whether the module's toolbars count as the configured ones of the pane
     */
    public ToolbarDockHandler(Window owner, ToolbarDockPane dockPane, GUIModule module, boolean declarative) {
        this.owner = owner;
        this.dockPane = dockPane;
        this.module = module;
        this.declarative = declarative;
        install();
        module.addPropertyChangeListener("guiRegistry", registryListener);
    }

    /**
     * Replaces the dock pane's toolbars with the module's current ones.
     */
    private void install() {
        for (String name : dockPane.getToolBarNames()) {
            JToolBar old = dockPane.getToolBar(name);
            old.removeHierarchyListener(toolBarListener);
            dockPane.removeToolBar(name);
        }
        for (String id : module.getToolBarIDs()) {
            JToolBar tb = module.getToolBar(id);
            if (tb == null) {
                continue;
            }
            ToolBarGroup group = module.getGUIRegistry().getToolBar(id);
            dockPane.addToolBar(id, tb, group != null ? group.getAnchor() : null, declarative && group != null);
            // Custom toolbars (not in the registry) start hidden; their owners show them on demand.
            if (group == null || !group.isVisible()) {
                dockPane.hideToolBar(id);
            }
            tb.addHierarchyListener(toolBarListener);
        }
        fireStateChanged();
    }

    public Window getOwner() {
        return owner;
    }

    /**
     * Sets the root pane the module's shortcuts are bound to.
     */
    public void setRootPane(JRootPane rootPane) {
        this.rootPane = rootPane;
        if (rootPane != null) {
            module.bindComponent(rootPane);
        }
    }

    public JRootPane getRootPane() {
        return rootPane;
    }

    public void addChangeListener(ChangeListener l) {
        listeners.add(ChangeListener.class, l);
    }

    public void removeChangeListener(ChangeListener l) {
        listeners.remove(ChangeListener.class, l);
    }

    private void fireStateChanged() {
        ChangeEvent e = new ChangeEvent(this);
        for (ChangeListener l : listeners.getListeners(ChangeListener.class)) {
            l.stateChanged(e);
        }
    }

    /**
     * Stops following the module and the toolbars.
     */
    public void dispose() {
        module.removePropertyChangeListener("guiRegistry", registryListener);
        for (String name : dockPane.getToolBarNames()) {
            dockPane.getToolBar(name).removeHierarchyListener(toolBarListener);
        }
    }
}
