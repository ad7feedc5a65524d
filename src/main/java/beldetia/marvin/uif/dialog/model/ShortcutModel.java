package beldetia.marvin.uif.dialog.model;

import beldetia.marvin.uif.action.ActionRegistry;
import beldetia.marvin.uif.shortcut.KeyboardShortcut;
import beldetia.marvin.uif.shortcut.Shortcut;
import beldetia.marvin.uif.shortcut.ShortcutScheme;
import beldetia.marvin.uif.util.bean.Model;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;

public class ShortcutModel extends Model {

  /**
   * The name of the property that models the selected shortcut.
   */
  public static final String PROPERTY_SHORTCUT = "shortcut";

  /*
   * Resource bundle keys:
   */
  private static final String CLEAR_NAME = "clear.name";

  private static final String TAB_NAME = "tab.name";

  /*
   * FIELDS
   */

  private final ShortcutScheme scheme;

  private final ActionRegistry registry;

  private Shortcut shortcut;

  private final ResourceBundle bundle;

  private Action clearAction;

  private Action tabAction;

  /**
   * Constructs a new shortcut model for choosing a new shortcut. The result
   * can be queried from {@link ShortcutModel#getShortcut()}.
   *
   * @param scheme the shortcut scheme used to look up the command already
   *        assigned to a shortcut.
   * @param registry the registry used to obtain the name of the already assigned
   *        command.
   */
  public ShortcutModel(ShortcutScheme scheme, ActionRegistry registry) {
    this.scheme = scheme;
    this.registry = registry;
    this.shortcut = null;
    this.bundle = ResourceBundle.getBundle(ShortcutModel.class.getName());
    initActions();
  }

  private void initActions() {
    clearAction = new ClearAction(bundle.getString(CLEAR_NAME));
    tabAction = new TabAction(bundle.getString(TAB_NAME));
  }

  /**
   * Returns the chosen shortcut, or <code>null</code>, if the user didn't
   * choose any shortcut.
   *
   * @return the selected shortcut or <code>null</code>.
   */
  public Shortcut getShortcut() {
    return shortcut;
  }

  public void setShortcut(Shortcut shortcut) {
    final Shortcut oldValue = getShortcut();
    this.shortcut = shortcut;
    // Listeners get the old and new value, so a dialog can refresh its display and any conflict
    // warning.
    firePropertyChange(PROPERTY_SHORTCUT, oldValue, getShortcut());
  }

  /**
   * Returns the name of the command already assigned to the shortcut
   * key, if any. This method is useful for providing a warning for
   * the user.
   *
   * @return the display name of the command already assigned to this
   *         shortcut, or <code>null</code>, if the command display
   *         name couldn't be retrieved.
   */
  public String getAssignedCommand() {
    if (shortcut == null) {
      return null;
    }
    // Looks up the shortcut in the scheme being edited, so a conflict is reported only within that
    // scheme.
    final String commandID = scheme.getCommandID(shortcut);
    // Returns null when the shortcut is unassigned, or when its command has no registered action
    // to take a name from.
    if (commandID == null || registry.getAction(commandID) == null) {
      return null;
    }
    // The action's NAME value is cast to String.
    return (String) registry.getAction(commandID).getValue(Action.NAME);
  }

  public Action getTabAction() {
    return tabAction;
  }

  public Action getClearAction() {
    return clearAction;
  }

  private class TabAction extends AbstractAction {

    TabAction(String name) {
      super(name);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      // The Tab key with no modifiers, set through a separate action rather than a typed key.
      setShortcut(new KeyboardShortcut(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0)));
    }

  }

  private class ClearAction extends AbstractAction {

    ClearAction(String name) {
      super(name);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      // Clearing leaves getShortcut null. doAddShortcut in SchemeManagerModel then adds nothing,
      // even when the dialog is confirmed.
      setShortcut(null);
    }

  }

}
