package beldetia.marvin.sketch.swing.templates;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.TemplateDialogFactory;
import beldetia.marvin.sketch.swing.modules.TemplateDialogFactoryImpl;
import beldetia.marvin.sketch.templates.Template;
import beldetia.marvin.sketch.templates.TemplateLibrary;
import beldetia.marvin.sketch.templates.TemplateLibraryListener;
import beldetia.marvin.sketch.templates.TemplateSet;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.EventListenerList;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Model encapsulating a template library.
 * A Template presentation model allows various views of the template library.
 * Currently these views are:
 * <ul>
 * <li> the tree view of the complete library
 * <li> the list of templates in the selected template set
 * <li> the list of toolbar templates
 * </ul>
 */
public class TemplatePresentationModel implements TemplateLibraryListener {

    public static final String TEMPLATE_ACTIONS_CHANGED = "templateActions";

    public static final String TEMPLATE_TOOLBAR_ACTIONS_CHANGED = "templateToolBarActions";

    public static final String TEMPLATE_STRUCTURE_CHANGED = "templateStructure";

    public static final String TREE_SELECTION_STARTED = "treeSelectionStarted";

    public static final String TREE_SELECTION_FINISHED = "treeSelectionFinished";

    public static final String REMOVE_TEMPLATE_SET_ENABLED = "removeTemplateSetEnabled";

    private DefaultTreeModel templateSetTreeModel = null;
    private TemplateLibrary library = null;
    private TemplateSet selectedTemplateSet = null;
    private final ArrayList<TemplateAction> selectedTemplateActions = new ArrayList<>();
    private DefaultTreeSelectionModel templateSetTreeSelectionModel = null;

    private final EventListenerList listenerList;

    private final ArrayList<Template> toolbarTemplates = new ArrayList<>();
    private final ArrayList<TemplateAction> toolbarTemplateActions = new ArrayList<>();

    /**
     * The toolbar list keeps every template added, but only the first maxToolBarActionCount of
     * them get actions.
     */
    private int maxToolBarActionCount = 30;
    private int maxTemplateCount = 100;

    private final SketchPanel sketchPanel;

    public TemplatePresentationModel(SketchPanel sketchPanel) {
        this.sketchPanel = sketchPanel;
        listenerList = new EventListenerList();
    }

    public void setTemplateLibrary(TemplateLibrary library) {
        this.library = library;
        library.addTemplateLibraryListener(this);
    }

    /**
     * Returns the maximum count of templates to be included in the templates panel.
     * The default value is 100.
     *
     * @return the maximal count of templates
     */
    public int getMaxTemplateCount() {
        return maxTemplateCount;
    }

    /**
     * Sets the maximum count of templates to be included in the templates panel.
     *
     * @param maxTemplateCount the maximal count of templates
     */
    public void setMaxTemplateCount(int maxTemplateCount) {
        this.maxTemplateCount = maxTemplateCount;
    }

    /**
     * Returns the maximum count of templates to be shown on the template toolbar.
     * The default value is 30.
     *
     * @return the maximal count of templates
     */
    public int getMaxToolBarActionCount() {
        return maxToolBarActionCount;
    }

    /**
     * Sets the maximum count of templates to be shown on the template toolbar.
     *
     * @param maxToolBarActionCount the maximal count of templates
     */
    public void setMaxToolBarActionCount(int maxToolBarActionCount) {
        this.maxToolBarActionCount = maxToolBarActionCount;
        // The actions are rebuilt right away so that a new limit takes effect at once; the
        // template list itself is unchanged.
        createToolbarTemplateActions();
    }

    /**
     * Returns the template set selected in the tree view.
     *
     * @return the selected template set
     */
    public TemplateSet getSelectedTemplateSet() {
        return selectedTemplateSet;
    }

    /**
     * Returns the templates selectable from the template panel.
     *
     * @return the template actions in the selected template set
     */
    public synchronized List<TemplateAction> getSelectedTemplateActions() {
        return new ArrayList<>(selectedTemplateActions);
    }

    /**
     * Returns the selected toolbar templates.
     * Providing the model is asked to change the selection with
     * {@link #setToolbarTemplates(ArrayList)}, this method returns the new
     * selection after it received this property change:
     * {@link #TEMPLATE_TOOLBAR_ACTIONS_CHANGED}
     *
     * @return the template actions of the toolbar templates
     */
    public synchronized ArrayList<TemplateAction> getToolbarTemplateActions() {
        return new ArrayList<>(toolbarTemplateActions);
    }

    /**
     * Returns the root of the template library tree.
     *
     * @return a tree model
     */
    public DefaultTreeModel getTemplateSetTreeModel() {
        // This returns null until a library is set; the tree is built lazily and rebuilt whenever
        // the structure changes.
        if (library == null) {
            return null;
        }
        if (templateSetTreeModel == null) {
            createTemplateSetTreeModel();
        }
        return templateSetTreeModel;
    }

    /**
     * Returns the selection model of the tree view.
     *
     * @return a tree selection model
     */
    public TreeSelectionModel getTemplateTreeSelectionModel() {
        if (templateSetTreeSelectionModel == null) {
            templateSetTreeSelectionModel = new DefaultTreeSelectionModel();
            templateSetTreeSelectionModel.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
            // The selection mode allows one node at a time; each selection change reloads the
            // template actions.
            templateSetTreeSelectionModel.addTreeSelectionListener(e -> treeSelectionValueChanged(e.getNewLeadSelectionPath()));
        }
        return templateSetTreeSelectionModel;
    }

    /**
     * Removes all templates from the toolbar-specific template list.
     */
    public void clearToolbarTemplates() {
        // No change event is fired here; setToolbarTemplates fires one itself when the new list is
        // null or empty, since addToolbarTemplates skips it then.
        toolbarTemplateActions.clear();
        toolbarTemplates.clear();
    }

    /**
     * Appends the set of templates to the toolbar-specific template list.
     * The templates already in the list are kept.
     *
     * @param templates a collection of templates
     */
    public void addToolbarTemplates(ArrayList<Template> templates) {
        // A null or empty list changes nothing and fires no event.
        if (templates != null && templates.size() > 0) {
            toolbarTemplates.addAll(templates);
            createToolbarTemplateActions();
        }
    }

    /**
     * This is synchronized together with the getter, which returns a copy, so readers never see a
     * list that is half rebuilt.
     */
    private synchronized void createToolbarTemplateActions() {
        toolbarTemplateActions.clear();
        for (Template t : toolbarTemplates) {
            if (toolbarTemplateActions.size() < maxToolBarActionCount) {
                TemplateAction a = new TemplateAction(sketchPanel, t);
                toolbarTemplateActions.add(a);
            }
        }
        fireTemplateToolBarActionsChanged();
    }

    /**
     * Sets the set of templates associated to the toolbar.
     * Equivalent to calling first {@link #clearToolbarTemplates()}, then
     * {@link #addToolbarTemplates(ArrayList)}.
     *
     * @param templates a collection of templates.
     */
    public void setToolbarTemplates(ArrayList<Template> templates) {
        clearToolbarTemplates();
        if (templates == null || templates.isEmpty()) {
            fireTemplateToolBarActionsChanged();
        }
        addToolbarTemplates(templates);
    }

    private TemplateSet convertNode(TreePath p) {
        DefaultMutableTreeNode dmtn = (DefaultMutableTreeNode) p.getLastPathComponent();
        Object o = dmtn.getUserObject();
        if (o instanceof TemplateSet) {
            return (TemplateSet) o;
        }
        return null;
    }

    /**
     * Selects a node in the tree view.
     *
     * @param selectionPath the path of the selected node, or null to clear the selection
     */
    public void treeSelectionValueChanged(TreePath selectionPath) {
        // STARTED is always fired first and FINISHED last, on every path out of this method.
        firePropertyChange(TREE_SELECTION_STARTED, null, null);

        if (selectionPath == null) {
            // Clearing the selection keeps the old actions and does not unload the set that was
            // selected.
            selectedTemplateSet = null;
            firePropertyChange(TREE_SELECTION_FINISHED, null, null);
            return;
        }

        // The previous set is unloaded before switching, even when the same set is selected again.
        if (selectedTemplateSet != null) {
            selectedTemplateSet.unload();
        }
        selectedTemplateSet = convertNode(selectionPath);
        // A set counts as owned by the library when its location points back to this very
        // instance; that state is sent as both old and new value so the event always reaches
        // listeners.
        boolean isLibraryOwned = (selectedTemplateSet != null && library.getTemplateSetLocation(selectedTemplateSet).getTemplateSet() == selectedTemplateSet);
        firePropertyChange(REMOVE_TEMPLATE_SET_ENABLED, !isLibraryOwned, isLibraryOwned);
        // A node that is not a template set, such as the root, leaves the previous actions in
        // place.
        if (selectedTemplateSet == null) {
            firePropertyChange(TREE_SELECTION_FINISHED, null, null);
            return;
        }
        selectedTemplateActions.clear();

        // At most maxTemplateCount templates from the set are made into actions.
        ArrayList<Template> templates = selectedTemplateSet.getTemplates(maxTemplateCount);
        for (Template t : templates) {
            TemplateAction a = new TemplateAction(sketchPanel, t);
            selectedTemplateActions.add(a);
        }
        fireTemplateActionsChanged();
        firePropertyChange(TREE_SELECTION_FINISHED, null, null);
    }

    /**
     * Adds a popup menu to a swing component.
     *
     * @param component the component to add the popup menu to
     * @param action the action to associate the popup menu with
     */
    public void addPopupMenu(JComponent component, TemplateAction action) {
        component.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // Both press and release are checked because platforms differ in which event is
                // the popup trigger.
                if (e.isPopupTrigger() && sketchPanel.arePopupMenusEnabled()) {
                    JPopupMenu popup = createPopup(component, action);
                    popup.show(component, e.getX(), e.getY());
                }
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                if (e.isPopupTrigger() && sketchPanel.arePopupMenusEnabled()) {
                    JPopupMenu popup = createPopup(component, action);
                    popup.show(component, e.getX(), e.getY());
                }
            }
        });
    }

    private JPopupMenu createPopup(JComponent component, TemplateAction action) {
        JPopupMenu popup = new JPopupMenu();
        JMenuItem propertiesMI = new JMenuItem("Properties");
        propertiesMI.addActionListener(e -> {
            TemplateDialogFactory df = new TemplateDialogFactoryImpl();
            df.setSketchPanel(sketchPanel);
            df.showTemplatePropertiesDialog(component, action);
        });

        JMenuItem removeMI = new JMenuItem("Remove");
        removeMI.addActionListener(e -> sketchPanel.removeMyTemplate(action.getTemplate()));

        popup.add(propertiesMI);
        popup.addSeparator();
        popup.add(removeMI);
        return popup;
    }

    /**
     * Adds a listener for the model's property changes.
     *
     * @param pcl a listener instance
     */
    public void addListener(PropertyChangeListener pcl) {
        listenerList.add(PropertyChangeListener.class, pcl);
    }

    /**
     * Fires a property change event to all listeners added with {@link #addListener(PropertyChangeListener)}.
     *
     * @param propertyName the name of the property that changed
     * @param oldValue the old value
     * @param newValue the new value
     */
    private void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        Object[] listeners = listenerList.getListenerList();
        PropertyChangeEvent e = null;
        // Listeners are notified in reverse order of registration; the list holds class and
        // listener pairs, so it is walked two entries at a time.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == PropertyChangeListener.class) {
                e = new PropertyChangeEvent(this, propertyName, oldValue, newValue);
            }
            ((PropertyChangeListener) listeners[i + 1]).propertyChange(e);
        }
    }

    private void fireTemplateActionsChanged() {
        firePropertyChange(TEMPLATE_ACTIONS_CHANGED, null, null);
    }

    private void fireTemplateToolBarActionsChanged() {
        firePropertyChange(TEMPLATE_TOOLBAR_ACTIONS_CHANGED, null, null);
    }

    /**
     * Updates the tree view after a change in the hierarchy.
     */
    @Override
    public void templateSetStructureChanged() {
        // The tree is rebuilt from scratch and the new model is sent as the new value; existing
        // selection paths refer to the old nodes.
        createTemplateSetTreeModel();
        firePropertyChange(TEMPLATE_STRUCTURE_CHANGED, null, templateSetTreeModel);
    }

    private void createTemplateSetTreeModel() {
        DefaultMutableTreeNode rootTreeNode = new DefaultMutableTreeNode("Template categories");
        addTemplateSets(rootTreeNode, library.getTemplateSets());

        templateSetTreeModel = new DefaultTreeModel(rootTreeNode);
    }

    /**
     * Template sets are added recursively, so the tree depth matches the nesting of the sets.
     */
    private void addTemplateSets(DefaultMutableTreeNode parent, ArrayList<TemplateSet> templateSets) {
        for (TemplateSet set : templateSets) {
            DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(set);
            parent.add(newNode);
            addTemplateSets(newNode, set.getTemplateSets());
        }
    }

    /**
     * Reloads the selected template set after a template set changed.
     *
     * @param index not interpreted
     */
    @Override
    public void templateSetChanged(int index) {
        // The current selection is reloaded, which also unloads the set and loads it again.
        if (templateSetTreeSelectionModel != null && templateSetTreeSelectionModel.getLeadSelectionPath() != null) {
            treeSelectionValueChanged(templateSetTreeSelectionModel.getLeadSelectionPath());
        }

        fireTemplateToolBarActionsChanged();
    }

}
