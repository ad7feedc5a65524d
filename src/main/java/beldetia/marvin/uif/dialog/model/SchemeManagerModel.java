package beldetia.marvin.uif.dialog.model;

import beldetia.marvin.uif.action.ActionRegistry;
import beldetia.marvin.uif.action.Category;
import beldetia.marvin.uif.shortcut.Shortcut;
import beldetia.marvin.uif.shortcut.ShortcutManager;
import beldetia.marvin.uif.shortcut.ShortcutScheme;
import beldetia.marvin.uif.util.swing.AbstractDialog;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SchemeManagerModel {

  /**
   * Prefix for IDs of scheme copies created by the user.
   */
  private static final String CUSTOM_ID_PREFIX = "custom-";

  /*
   * Resource bundle keys:
   */

  private static final String DUPLICATE_ACTION_NAME = "duplicate.name";

  private static final String ACTIVATE_ACTION_NAME = "activate.name";

  private static final String REMOVE_ACTION_NAME = "remove.name";

  private static final String REMOVE_SHORTCUT_ACTION_NAME = "removeShortcut.name";

  private static final String ADD_SHORTCUT_ACTION_NAME = "addShortcut.name";

  private static final String SCHEME_NAME_MESSAGE = "name.message";

  private static final String SCHEME_NAME_ERROR_TITLE = "name_error.title";

  private static final String SCHEME_NAME_ERROR_MESSAGE = "name_error.message";

  /*
   * MODEL FIELDS
   */

  private final DialogProvider shortcutEditor;

  private final ShortcutManager manager;

  private final ActionRegistry registry;
  
  private JComponent component;

  private DefaultListModel schemeModel;

  private ListSelectionModel schemeSelectionModel;

  private ListModel categoriesModel;

  private ListSelectionModel categoriesSelectionModel;

  /**
   * This contains the list of command IDs in the current selected category.
   */
  private List<String> commandIDs;

  private ListModelAdapter<Action> actionsModel;

  private ListSelectionModel actionSelectionModel;

  private ListModelAdapter<Shortcut> shortcutsModel;

  private ListSelectionModel shortcutsSelectionModel;

  private CategoryHelper categoryHelper;

  private final ResourceBundle bundle;

  private Action duplicateAction;

  private Action activateAction;

  private Action removeAction;

  private Action removeShortcutAction;

  private Action addShortcutAction;

  private boolean dirty;

  /**
   * Constructs a new model.
   *
   * @param manager the shortcut manager from which to obtain the list of
   *          shortcut schemes.
   * @param registry the action registry for obtaining the names of actions
   *          assigned to the particular shortcut keys.
   * @param shortcutEditor the dialog provider used to create dialogs for
   *          editing the shortcut keys.
   */
  public SchemeManagerModel(ShortcutManager manager, ActionRegistry registry,
      DialogProvider shortcutEditor) {
    this.manager = manager;
    this.registry = registry;
    this.bundle = ResourceBundle.getBundle(SchemeManagerModel.class.getName());
    this.shortcutEditor = shortcutEditor;
    dirty = false;
    // The actions read the selection models in their constructors and register on them, so the
    // models must exist first. The handlers come last, so the first-scheme selection made in
    // initModels fires no listener.
    initModels();
    initActions();
    initEventHandling();
    // The category listener is already registered, so selecting the first
    // category also fills the action list.
    updateSelection(categoriesModel, categoriesSelectionModel);
  }

  /**
   * Creates and initializes the list models.
   */
  private void initModels() {
    schemeModel = new DefaultListModel();
    final ShortcutScheme[] schemes = manager.getShortcutSchemes();
    for (int i = 0; i < schemes.length; i++) {
      schemeModel.add(i, schemes[i]);
    }
    schemeSelectionModel = new DefaultListSelectionModel();
    schemeSelectionModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    updateSelection(schemeModel, schemeSelectionModel);
    categoryHelper = new CategoryHelper(registry);
    categoriesModel = new ListModelAdapter<Category>(categoryHelper.getCategories());
    categoriesSelectionModel = new DefaultListSelectionModel();
    categoriesSelectionModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    actionsModel = new ListModelAdapter<Action>(null);
    actionSelectionModel = new DefaultListSelectionModel();
    actionSelectionModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    shortcutsModel = new ListModelAdapter<Shortcut>(null);
    shortcutsSelectionModel = new DefaultListSelectionModel();
    shortcutsSelectionModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
  }

  /**
   * Creates the action instances needed by the dialog.
   */
  private void initActions() {
    duplicateAction = new DuplicateAction(bundle.getString(DUPLICATE_ACTION_NAME));
    activateAction = new ActivateAction(bundle.getString(ACTIVATE_ACTION_NAME));
    removeAction = new DeleteAction(bundle.getString(REMOVE_ACTION_NAME));
    removeShortcutAction = new RemoveShortcutAction(bundle
        .getString(REMOVE_SHORTCUT_ACTION_NAME));
    addShortcutAction = new AddShortcutAction(bundle.getString(ADD_SHORTCUT_ACTION_NAME));
  }

  private void initEventHandling() {
    schemeSelectionModel.addListSelectionListener(new SchemeChangeHandler());
    categoriesSelectionModel.addListSelectionListener(new CategoryChangeHandler());
    actionSelectionModel.addListSelectionListener(new ActionChangeHandler());
  }

  /**
   * Invoked when the category selection changes. It updates the action list.
   */
  private void updateActionList() {
    final Category category = getSelectedCategory();
    // commandIDs and actionsModel hold the same commands in the same order. getSelectedCommandID
    // reads commandIDs by the action list's selection index, so both must be replaced together.
    // Assign commandIDs before setDelegate, since reselecting below reads it.
    commandIDs = category != null? categoryHelper.getActionIDs(category): Collections
        .<String> emptyList();
    actionsModel.setDelegate(categoryHelper.convertIDsToActons(commandIDs));
    // The first row may already be selected, in which case no event fires, so the shortcut list
    // is refilled here for the newly selected command.
    updateSelection(actionsModel, actionSelectionModel);
    updateShortcutList();
  }

  /**
   * Invoked when the action selection changes. It updates the list of
   * assigned shortcuts.
   */
  private void updateShortcutList() {
    final String id = getSelectedCommandID();
    if (id != null && hasSchemeSelection()) {
      // This is a resizable copy. Arrays.asList gives a fixed-size list, which would reject
      // removeElement in doRemoveShortcut.
      shortcutsModel.setDelegate(new ArrayList<Shortcut>(Arrays.asList(getSelectedScheme()
          .getShortcuts(id))));
    } else {
      // This empty list is immutable. Removal is only offered when a shortcut is selected, and an
      // empty list never has a selection.
      shortcutsModel.setDelegate(Collections.<Shortcut> emptyList());
    }
    updateSelection(shortcutsModel, shortcutsSelectionModel);
  }

  /**
   * Selects the first element in the list of the given list model, if it is
   * not empty.
   *
   * @param listModel the list model to update.
   * @param selectionModel the list selection model.
   */
  private void updateSelection(ListModel listModel, ListSelectionModel selectionModel) {
    if (listModel.getSize() > 0) {
      // A non-empty list always ends up with its first row selected, so the dependent lists are
      // filled at once. An empty list ends up with nothing selected, and the getters below then
      // return null.
      selectionModel.setSelectionInterval(0, 0);
    } else {
      selectionModel.clearSelection();
    }
  }

  /*
   * Exported properties
   */

  public ListModel getSchemesList() {
    return schemeModel;
  }

  public ListSelectionModel getSchemeSelection() {
    return schemeSelectionModel;
  }

  public ListModel getCategoriesList() {
    return categoriesModel;
  }

  public ListModel getActionsList() {
    return actionsModel;
  }

  public ListModel getShortcutsList() {
    return shortcutsModel;
  }

  public ListSelectionModel getCategorySelection() {
    return categoriesSelectionModel;
  }

  public ListSelectionModel getActionSelection() {
    return actionSelectionModel;
  }

  public ListSelectionModel getShortcutsSelection() {
    return shortcutsSelectionModel;
  }

  public void setComponent(JComponent component) {
    this.component = component;
  }

  /**
   * Returns the name of the parent for the currently selected scheme.
   *
   * @return the name of the parent scheme or null.
   */
  public String getParentName() {
    // Returns null both when no scheme is selected and when the selected scheme has no parent.
    return getSelectedScheme() != null && getSelectedScheme().getParent() != null? getSelectedScheme()
        .getParent().getName()
        : null;
  }
  
  /*
   * Exported actions
   */

  public Action getDuplicateAction() {
    return duplicateAction;
  }

  public Action getActivateAction() {
    return activateAction;
  }

  public Action getRemoveAction() {
    return removeAction;
  }

  public Action getRemoveShortcutAction() {
    return removeShortcutAction;
  }

  public Action getAddShortcutAction() {
    return addShortcutAction;
  }

  /**
   * Clears the modification flag.
   */
  public void apply() {
    // Only resets the flag. Nothing is written back to the manager here.
    if (dirty) {
      dirty = false;
    }
  }

  /*
   * Helper methods.
   */
  
  private boolean hasCategorySelection() {
    return !categoriesSelectionModel.isSelectionEmpty();
  }
  
  private Category getSelectedCategory() {
    if (!hasCategorySelection()) {
      return null;
    }
    return (Category) categoriesModel.getElementAt(categoriesSelectionModel
        .getMinSelectionIndex());
  }
  
  private boolean isSelectedSchemeEditable() {
    return hasSchemeSelection() && getSelectedScheme().isEditable();
  }

  private boolean hasCommandSelection() {
    return !actionSelectionModel.isSelectionEmpty();
  }

  private String getSelectedCommandID() {
    if (!hasCommandSelection()) {
      return null;
    }
    // This assumes commandIDs lines up with the actions list. For example, selecting row 2 returns
    // commandIDs.get(2).
    return commandIDs.get(actionSelectionModel.getMinSelectionIndex());
  }
  
  private boolean hasSchemeSelection() {
    return !schemeSelectionModel.isSelectionEmpty();
  }

  private ShortcutScheme getSelectedScheme() {
    if (!hasSchemeSelection()) {
      return null;
    }
    return (ShortcutScheme) schemeModel.get(schemeSelectionModel.getMinSelectionIndex());
  }

  private boolean hasShortcutSelection() {
    return !shortcutsSelectionModel.isSelectionEmpty();
  }

  private Shortcut getSelectedShortcut() {
    if (!hasShortcutSelection()) {
      return null;
    }
    return shortcutsModel
        .getElementAt(shortcutsSelectionModel.getMinSelectionIndex());
  }

  /**
   * Creates a copy of the currently selected scheme under a new name.
   * The user will be prompted for a name, according to this, this method
   * might not do anything in some situations.
   */
  private void doCopy() {
    // Only enabled with a scheme selected, so getSelectedScheme is non-null here. The current name
    // is offered as the default.
    final String name = JOptionPane.showInputDialog(component, bundle
        .getString(SCHEME_NAME_MESSAGE), getSelectedScheme().getName());
    // showInputDialog returns null on cancel. Blank or whitespace-only names are rejected too.
    if (name == null || name.trim().isEmpty()) {
      // Cancelled or empty name.
      return;
    }
    // Names must be unique among the manager's schemes. The check is an exact, case-sensitive
    // match on the untrimmed input.
    if (hasSchemeNamed(name)) {
      JOptionPane.showMessageDialog(component, bundle
          .getString(SCHEME_NAME_ERROR_MESSAGE), bundle
          .getString(SCHEME_NAME_ERROR_TITLE), JOptionPane.ERROR_MESSAGE);
      return;
    }
    // The new scheme takes the selected scheme as its parent and gets a fresh custom ID.
    final ShortcutScheme scheme = new ShortcutScheme(getSelectedScheme(),
        createCustomID(), name);
    manager.addShortcutScheme(scheme);
    schemeModel.addElement(scheme);
    // Selecting the appended scheme fires the scheme listeners first. That updates the shortcut
    // list and action states, and doActivate then acts on the new copy.
    schemeSelectionModel.setSelectionInterval(schemeModel.getSize() - 1, schemeModel
        .getSize() - 1);
    doActivate();
  }

  /**
   * Activates the currently selected scheme.
   */
  private void doActivate() {
    final int oldActive = indexOfActiveScheme();
    final int newActive = schemeSelectionModel.getMinSelectionIndex();
    // The manager holds the active flag; the list only shows it.
    manager.setActive(getSelectedScheme().getID());
    // Setting an element to itself fires contentsChanged. Views then repaint the row whose active
    // state changed, without the list content changing.
    if (oldActive >= 0) {
      schemeModel.set(oldActive, schemeModel.get(oldActive));
    }
    schemeModel.set(newActive, schemeModel.get(newActive));
  }

  private int indexOfActiveScheme() {
    for (int i = 0; i < schemeModel.getSize(); i++) {
      if (((ShortcutScheme) schemeModel.get(i)).isActive()) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Removes the currently selected scheme.
   */
  private void doRemove() {
    // The scheme is looked up before removal. Once removeElement runs, getSelectedScheme may refer
    // to a different row.
    manager.removeShortcutSchema(getSelectedScheme().getID());
    schemeModel.removeElement(getSelectedScheme());
    // If nothing is left selected, select the first remaining scheme, or clear the selection when
    // the list is empty.
    if (!hasSchemeSelection()) {
      updateSelection(schemeModel, schemeSelectionModel);
    }
  }

  /**
   * Deletes the currently selected shortcut (in the currently selected scheme).
   */
  private void doRemoveShortcut() {
    // Remove from the scheme first, then from the displayed list. The list is then rebuilt from
    // the scheme, so both stay the same.
    getSelectedScheme().removeShortcut(getSelectedShortcut());
    shortcutsModel.removeElement(getSelectedShortcut());
    updateShortcutList();
  }
  
  /**
   * Opens a dialog and also adds a new shortcut to the currently selected scheme,
   * if the user made a selection and didn't cancel.
   */
  private void doAddShortcut() {
    final ShortcutModel model = new ShortcutModel(getSelectedScheme(), registry);
    AbstractDialog dialog = shortcutEditor.create(SwingUtilities
        .getWindowAncestor(component), model);
    dialog.open();
    // A cancelled dialog, or one closed with the shortcut cleared, adds nothing.
    if (!dialog.isCanceled() && model.getShortcut() != null) {
      // Only enabled when a command is selected in an editable scheme, so both getters return
      // non-null here.
      getSelectedScheme().addShortcut(getSelectedCommandID(), model.getShortcut());
      updateShortcutList();
    }
  }
  
  /**
   * Returns a suitable new ID for a user's custom shortcut scheme.
   * @return a unique ID.
   */
  private String createCustomID() {
    // This picks the first free numbered ID. With "custom-1" and "custom-2" taken, it returns
    // "custom-3". Gaps are reused: if only "custom-2" exists, it returns "custom-1".
    String id;
    int i = 0;
    do {
      ++i;
      id = CUSTOM_ID_PREFIX + i;
    } while (manager.getShortcutScheme(id) != null);
    return id;
  }
  
  private boolean hasSchemeNamed(String name) {
    final ShortcutScheme[] schemes = manager.getShortcutSchemes();
    for (int i = 0; i < schemes.length; i++) {
      if (name.equals(schemes[i].getName())) {
        return true;
      }
    }
    return false;
  }
  
  private void schemeSelectionChanged() {
    updateShortcutList();
  }
  
  /*
   * Event handlers
   */
  
  private class SchemeChangeHandler implements ListSelectionListener {

    @Override
    public void valueChanged(ListSelectionEvent e) {
      // Intermediate events of a drag or multi-step change are skipped. The list is rebuilt once,
      // when the selection settles.
      if (e.getValueIsAdjusting()) {
        return;
      }
      // The action list does not depend on the scheme, so only the shortcut list is rebuilt.
      schemeSelectionChanged();
    }
  }
  
  private class CategoryChangeHandler implements ListSelectionListener {

    @Override
    public void valueChanged(ListSelectionEvent e) {
      if (e.getValueIsAdjusting()) {
        return;
      }
      updateActionList();
    }
  }
  
  private class ActionChangeHandler implements ListSelectionListener {

    @Override
    public void valueChanged(ListSelectionEvent e) {
      if (e.getValueIsAdjusting()) {
        return;
      }
      updateShortcutList();
    }
  }
  
  /**
   * This class registers itself to the scheme selection model of the enclosing
   * instance.
   */
  private class ActivateAction extends AbstractAction implements ListSelectionListener {
  
    ActivateAction(String name) {
      super(name);
      update();
      getSchemeSelection().addListSelectionListener(this);
    }
  
    @Override
    public void actionPerformed(ActionEvent e) {
      doActivate();
    }
  
    @Override
    public void valueChanged(ListSelectionEvent e) {
      if (!e.getValueIsAdjusting()) {
        update();
      }
    }
  
    private void update() {
      // The && keeps getSelectedScheme from being called when it would return null. An already
      // active scheme cannot be activated again.
      setEnabled(hasSchemeSelection() && !getSelectedScheme().isActive());
    }
  }

  /**
   * This class registers itself to the scheme selection model of the enclosing
   * instance.
   */
  private class DuplicateAction extends AbstractAction implements ListSelectionListener {
  
    DuplicateAction(String name) {
      super(name);
      update();
      getSchemeSelection().addListSelectionListener(this);
    }
  
    @Override
    public void actionPerformed(ActionEvent e) {
      doCopy();
    }
  
    @Override
    public void valueChanged(ListSelectionEvent e) {
      if (e.getValueIsAdjusting()) {
        return;
      }
      update();
    }
  
    private void update() {
      setEnabled(hasSchemeSelection());
    }
  }

  /**
   * This class registers itself to the scheme selection model of the enclosing
   * instance.
   */
  private class DeleteAction extends AbstractAction implements ListSelectionListener {
  
    DeleteAction(String name) {
      super(name);
      update();
      getSchemeSelection().addListSelectionListener(this);
    }
  
    private void update() {
      // Whether a scheme may be removed is decided by the manager, not by this model.
      setEnabled(hasSchemeSelection() && manager.canRemove(getSelectedScheme()));
    }
  
    @Override
    public void actionPerformed(ActionEvent e) {
      doRemove();
    }
  
    @Override
    public void valueChanged(ListSelectionEvent e) {
      if (e.getValueIsAdjusting()) {
        return;
      }
      update();
    }
  }
  
  /**
   * This class registers itself to the shortcut and scheme selection models of the enclosing
   * instance.
   */
  private class RemoveShortcutAction extends AbstractAction implements
      ListSelectionListener {
  
    RemoveShortcutAction(String name) {
      super(name);
      update();
      getShortcutsSelection().addListSelectionListener(this);
      getSchemeSelection().addListSelectionListener(this);
    }
  
    @Override
    public void actionPerformed(ActionEvent e) {
      doRemoveShortcut();
    }
  
    @Override
    public void valueChanged(ListSelectionEvent e) {
      if (e.getValueIsAdjusting()) {
        return;
      }
      update();
    }
  
    private void update() {
      // Shortcuts can only be removed from editable schemes.
      setEnabled(hasShortcutSelection() && isSelectedSchemeEditable());
    }
    
  }
  
  /**
   * This class registers itself as a scheme and an action selection listener
   * of the enclosing
   * instance.
   */
  private class AddShortcutAction extends AbstractAction implements
      ListSelectionListener {
  
    AddShortcutAction(String name) {
      super(name);
      update();
      // Adding needs both a selected command and an editable scheme, so changes to either
      // selection must refresh the enabled state.
      getActionSelection().addListSelectionListener(this);
      getSchemeSelection().addListSelectionListener(this);
    }
  
    @Override
    public void actionPerformed(ActionEvent e) {
      doAddShortcut();
    }
  
    @Override
    public void valueChanged(ListSelectionEvent e) {
      if (e.getValueIsAdjusting()) {
        return;
      }
      update();
    }
  
    private void update() {
      // Becomes disabled when the selected category has no actions, because the action selection
      // is then cleared.
      setEnabled(hasCommandSelection() && isSelectedSchemeEditable());
    }
    
  }
}
