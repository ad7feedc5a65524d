/*
 * Keeps one group of ToggleButtonAction objects, one per value, in which at most one is selected;
 * currentIndex -1 means that the hidden emptyAction is selected. Selection comes in two ways:
 * through setSelectedIndex or setValue, or when a member action publishes "selected" as TRUE,
 * which MyPropertyChangeListener turns into the same group change. Both paths set currentIndex
 * before they change the actions' states, so the property events they cause are ignored. Each real
 * change fires one property change named after the group id, with the old and new values.
 * Triggering a member action also fires an ActionEvent to the group's action listeners. addTo
 * builds radio-button menus, optionally arranged in grid columns.
 */
package beldetia.marvin.swing;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.KeyStroke;
import javax.swing.event.EventListenerList;

/**
 * A group of MarvinSketch-specific Actions for mutually exclusive toolbar
 * buttons or radio button menu items.
 */

public class ToggleButtonActionGroup implements Serializable {
    private static final long serialVersionUID = 5722808204737522586L;

    /**
     * Column-layout flag for add: the second column skips the first row.
     */
    public static final int NO_1ST_ROW_IN_2ND_COLUMN = 1;
    /**
     * Column-layout flag for add: the third column skips the first row. When both flags are set,
     * NO_1ST_ROW_IN_2ND_COLUMN takes precedence.
     */
    public static final int NO_1ST_ROW_IN_3RD_COLUMN = 2;

    private boolean enabled = true;
    /**
     * Either -1 (the empty action is selected) or an index into actions and values.
     */
    private int currentIndex = -1;
    private final Object[] values;
    /**
     * Stands for "nothing selected"; it is never added to a menu as a visible item.
     */
    private ToggleButtonAction emptyAction;
    private final ToggleButtonAction[] actions;
    private final PropertyChangeSupport changeListeners;
    private final EventListenerList actionListeners = new EventListenerList();
    private final String propertyName;
    /**
     * Hidden radio items for emptyAction, one per addTo call; cleanup() clears them.
     */
    private final Vector<ActionRadioButtonMenuItem> emptyRadioButtons;

    /**
     * Per-action key strokes for initInputMap; entries stay null until an accelerator is set.
     */
    private final KeyStroke[][] keyStrokes;

    /**
     * Each action and emptyAction gets its own instance; they all act on the shared group state.
     */
    private class MyPropertyChangeListener implements PropertyChangeListener, Serializable  {
        public void propertyChange(PropertyChangeEvent e) {
            if (actions == null) return;
            Object source = e.getSource();
            String key = e.getPropertyName();
            Object value = e.getNewValue();
            // Only a change of "selected" to TRUE matters; deselection events are ignored. The key
            // is compared first, so other properties are never checked against Boolean.TRUE.
            if (key.equals("selected") && (source instanceof ToggleButtonAction)
                   && value.equals(Boolean.TRUE))
            {
                for (int i = 0; i < actions.length; ++i) {
                    if (actions[i] == source) {
                        int oldIndex = currentIndex;
                        // When currentIndex already equals i, the event came from the group's own
                        // setSelected(true) call, and nothing happens.
                        if (oldIndex != i) {
                            // currentIndex is updated before the nested setSelected calls so that
                            // their "selected" events end up in the branch above.
                            currentIndex = i;
                            if (oldIndex >= 0) {
                                actions[oldIndex].setSelected(false);
                            } else {
                                emptyAction.setSelected(false);
                            }
                            actions[i].setSelected(true);
                            changeListeners.firePropertyChange(propertyName, 
                                                               oldIndex >= 0 ? values[oldIndex] : null, 
                                                               i >= 0 ? values[i] : null);
                        }
                        return;
                    }
                }
                // The source was not a member action. When it is emptyAction and something is
                // selected, the group switches to "nothing selected".
                int oldIndex = currentIndex;
                if (emptyAction == source && oldIndex >= 0) {
                    currentIndex = -1;
                    actions[oldIndex].setSelected(false);
                    emptyAction.setSelected(true);
                    changeListeners.firePropertyChange(propertyName, 
                                                       values[oldIndex], null);
                }
            }
        }
    }


    /**
     * Creates a set of Actions given their id-s (used to generate some keys)
     * and labels (which are displayed in buttons and menu items).
     */

    public ToggleButtonActionGroup(String id, Object[] values, String[] labels) {
        propertyName = id;
        this.values = values;
        // values and labels are read by index, so labels needs at least values.length entries.
        this.actions = new ToggleButtonAction[values.length];
        this.keyStrokes = new KeyStroke[values.length][];
        // Runs before changeListeners is assigned. This is harmless because nothing fires during
        // setup.
        createToggleButtonActions(id, labels, values, enabled);
        changeListeners = new PropertyChangeSupport(this);
        emptyRadioButtons = new Vector<ActionRadioButtonMenuItem>();
    }


    private void createToggleButtonActions(String id,
                                           String[] labels,
                                           Object[] values,
                                           boolean enabled)
    {
        for (int i = 0; i < actions.length; ++i) {
            final int index = i;
            actions[i] = new ToggleButtonAction(id + "-" + values[i], labels[i]);
            // currentIndex is still -1 here, so every action starts unselected.
            actions[i].setSelected(i == currentIndex);
            actions[i].setEnabled(enabled);
            // The listener is added after the initial state is set, so setup does not go through
            // the group logic.
            actions[i].addPropertyChangeListener(new MyPropertyChangeListener());
            actions[i].addActionListener(new ActionListener() { public void
                                                                   actionPerformed(ActionEvent e)
            {
               String command = e.getActionCommand();
               // The group is updated only when the index really changes. The ActionEvent below is
               // fired either way, so selecting the current entry again still notifies the action
               // listeners.
               if (index != getSelectedIndex()) {
                   setSelectedIndex(index);
               }
               fireActionEvent(command, this, e.getModifiers());
            }
            });
        }
        emptyAction = new ToggleButtonAction("empty", "");
        // With currentIndex at -1, emptyAction starts selected.
        emptyAction.setSelected(currentIndex < 0 || currentIndex >= actions.length);
        emptyAction.addPropertyChangeListener(new MyPropertyChangeListener());
    }

    private void fireActionEvent(String command, Object source, int modifiers) {
        Object[] listeners = actionListeners.getListenerList();
        ActionEvent actionEvent = null;
        // The listener list stores class and listener pairs, so it is walked backwards in steps of
        // two; listeners added last are called first. One event is created lazily and shared by
        // all listeners.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ActionListener.class) {
                if (actionEvent == null) {
                    actionEvent = new ActionEvent
                        (source, ActionEvent.ACTION_PERFORMED, command, modifiers);
                }
                ((ActionListener)listeners[i + 1]).actionPerformed(actionEvent);
            }
        }
    }


    public Object getValue() {
        // Returns null both when nothing is selected and when the selected entry's value is itself
        // null.
        return currentIndex >= 0 ? values [currentIndex] : null;
    }

    /**
     * Setting <code>null</code> selects the entry whose value is
     * <code>null</code>, or the empty action if there is no such entry.
     * A non-null value that is not in <code>values</code> causes an
     * <code>IllegalArgumentException</code>.
     */

    public void setValue(Object v) {
        if (null == v) {
            for (int i = 0; i < values.length; ++i) {
                if (values[i] == null) {
                    setSelectedIndex(i);
                    return;
                }
            }
            setSelectedIndex(-1);
        } else {
            for (int i = 0; i < values.length; ++i) {
                Object vi = values[i];
                // Equality uses equals, and the first match wins when values has duplicates.
                if (vi != null && values[i].equals(v)) {
                    setSelectedIndex(i);
                    return;
                }
            }    
            throw new IllegalArgumentException("Invalid value \"" + v + "\"");
        }
    }

    public int getSelectedIndex() { return currentIndex; }

    /**
     * Any negative index selects emptyAction; otherwise the index must be valid for actions. For
     * example, going from 2 to -1 deselects action 2, selects emptyAction and fires (values[2],
     * null).
     */
    public void setSelectedIndex(int index) {
        int oldIndex = currentIndex;
        if (oldIndex != index) {
            currentIndex = index;
            if (oldIndex >= 0) {
                actions[oldIndex].setSelected(false);
            } else {
                emptyAction.setSelected(false);
            }
            if (index >= 0) {
                actions[index].setSelected(true);
            } else {
                emptyAction.setSelected(true);
            }
            changeListeners.firePropertyChange(propertyName, 
                                               oldIndex >= 0 ? values[oldIndex] : null, 
                                               index >= 0 ? values[index] : null);
        }
    }


    public boolean isEnabled() {
        return enabled;
    }

    public void setAccelerator(int index, KeyStroke stroke) {
        actions[index].putValue(javax.swing.Action.ACCELERATOR_KEY, stroke);
        keyStrokes[index] = new KeyStroke[] {stroke};
    }
    
    public void setAccelerators(int index, KeyStroke[] strokes) {
        // strokes must not be empty. Only the first stroke is shown as the menu accelerator, but
        // initInputMap binds all of them.
        actions[index].putValue(javax.swing.Action.ACCELERATOR_KEY, strokes[0]);
        keyStrokes[index] = strokes;
    }
    
    public void initInputMap(JComponent comp, int condition) {
        InputMap imap = comp.getInputMap(condition);

        // Each stroke maps to the entry's value, and the action map maps that value to the action.
        // Entries without key strokes are skipped.
        for (int i = 0; i < actions.length; ++i) {
            Action action = actions [i];
            Object cmd = values [i];
            KeyStroke[] strokes = keyStrokes [i];
            if (action != null && strokes != null) {
                for (int j = 0; j < strokes.length; ++j) {
                    imap.put(strokes [j], cmd);
                }
                comp.getActionMap().put(cmd, action);
            }
        }
    }

    public boolean isEnabled(int index) {
        return actions[index].isEnabled();
    }
    
    public void setEnabled(int index, boolean b) {
        actions[index].setEnabled(b);
    }

    public void setEnabled(boolean b) {
        // The group-wide flag is only used when the actions are created; this call updates the
        // existing actions directly.
        enabled = b;
        for (int i = 0; i < actions.length; ++i) {
            actions[i].setEnabled(b);
        }
    }


    public ActionRadioButtonMenuItem[] addTo(JMenu c) {
        return addTo(c, 0, 0, null);
    }

    public ActionRadioButtonMenuItem[] addTo(JMenu c, int maxrows, int columnFlags) {
        return addTo(c, maxrows, columnFlags, null);
    }

    public ActionRadioButtonMenuItem[] addTo(JMenu c, int maxrows, int flags, Object info) {
        ButtonGroup g = new ButtonGroup();
        // The flags carry both the column layout bits and bit 4, which asks for cleanup.
        ActionRadioButtonMenuItem[] mis = add(actions, g, c, maxrows, flags, info);
        // The empty item joins the ButtonGroup but not the menu, so the group always has a member
        // that stands for "nothing selected".
        ActionRadioButtonMenuItem empty = new ActionRadioButtonMenuItem(emptyAction, info);
        g.add(empty);
        emptyRadioButtons.addElement(empty);
        if ((flags & 4) != 0) {
            // The cleanup array holds the empty item at index 0 followed by every visible item.
            ActionRadioButtonMenuItem[] allItems = new ActionRadioButtonMenuItem[actions.length+1];
            System.arraycopy(mis,0,allItems,1,actions.length);
            allItems[0] = empty;
            new ToggleButtonActionGroupCleanUp(c, allItems);
        }
        return mis;
    }


    /**
     *  Adds radio button menu items.
     *
     * @param actions array of actions
     * @param group button group
     * @param menu menu to which the menuitems will be added
     * @param maxrows maximum number of rows
     * @param flags when the menu is arranged in columns,
     *    flags specify what rows will not be added to the first column and 
     *    second column. If 0, the items are simply added by adding rows 
     *    to the first column.
     */

    protected static ActionRadioButtonMenuItem[] add(ToggleButtonAction[] actions,
                                                     ButtonGroup group,
                                                     JMenu menu,
                                                     int maxrows, 
                                                     int flags,
                                                     Object info)
    {
        ActionRadioButtonMenuItem[] mis = new ActionRadioButtonMenuItem [actions.length];
        for (int i = 0; i < actions.length; ++i) {
            menu.add(mis [i] = new ActionRadioButtonMenuItem(actions [i], info));
            actions[i].setMenuItem(mis [i], flags);
            group.add(mis [i]);
        }
        if (maxrows > 0) {
            // Picks the smallest column count that fits within maxrows, then the fewest rows for
            // those columns. For example, 10 items with maxrows 4 give cols = 13/4 = 3 and rows =
            // 12/3 = 4.
            int cols = (mis.length + maxrows - 1)/maxrows;
            int rows = (mis.length + cols - 1)/cols;

            GridBagLayout gbl = new GridBagLayout();
            GridBagConstraints gbc = new GridBagConstraints();
            menu.getPopupMenu().setLayout(gbl);
            for (int i = 0; i < mis.length; ++i) {

                // The first rows items fill column 0. Later columns start at row 1 with rows-1
                // items each: with rows 4, item 4 goes to (1,1) and item 7 goes to (2,1). This
                // divides by rows-1, so it needs at least two rows.
                if ((flags & NO_1ST_ROW_IN_2ND_COLUMN) != 0) {

                    if (i < rows) {
                        gbc.gridx = 0;
                        gbc.gridy = i;
                    } else {
                        gbc.gridx = 1 + (i - rows)/(rows - 1);
                        gbc.gridy = 1 + (i - rows)%(rows - 1);
                    }

                } else if ((flags & NO_1ST_ROW_IN_3RD_COLUMN) != 0) {

                    // The first two columns are full. From column 2 on, columns start at row 1 and
                    // hold rows-1 items, so with rows 4, item 8 goes to (2,1).
                    if (i < 2*rows) {
                        gbc.gridx = i/rows;
                        gbc.gridy = i%rows;
                    } else {
                        gbc.gridx = 2 + (i - 2*rows)/(rows - 1);
                        gbc.gridy = 1 + (i - 2*rows)%(rows - 1);
                    }
                } else {
                    // Column-major fill: with rows 4, item 5 goes to column 1, row 1.
                    gbc.gridx = i/rows;
                    gbc.gridy = i%rows;
                }
                gbl.setConstraints(mis [i], gbc);
            }
        }
        // An empty action array leaves the menu without items, so the menu is disabled.
        if (menu.getItemCount() < 1) {
            menu.setEnabled(false);
        }
        return mis;
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        changeListeners.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        changeListeners.removePropertyChangeListener(l);
    }

    public void addActionListener(ActionListener l) {
        actionListeners.add(ActionListener.class, l);
    }

    public void removeActionListener(ActionListener l) {
        actionListeners.remove(ActionListener.class, l);
    }

    public void cleanup() {
        Vector<ActionRadioButtonMenuItem> list = emptyRadioButtons;
        // Removes each hidden empty item, used as a property-change listener, from emptyAction,
        // then forgets all of them.
        for(int i=0;i<emptyRadioButtons.size();++i) {
            PropertyChangeListener l = list.elementAt(i);
            emptyAction.removePropertyChangeListener(l);
        }
        list.removeAllElements();
    }

}
