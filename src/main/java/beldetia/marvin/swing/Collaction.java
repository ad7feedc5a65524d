/*
 * Holds the actions and toggle-button groups that a subclass registers, and applies one operation
 * to all of them: installing accelerators on a component, adding or removing an action listener,
 * or cleaning up the groups. The lists keep registration order and allow duplicates, so an item
 * added twice receives each broadcast twice.
 */
package beldetia.marvin.swing;

import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JComponent;

public class Collaction {

    private final ArrayList<MAction> actionList = new ArrayList<MAction>();

    private final ArrayList<ToggleButtonActionGroup> groupList =
        new ArrayList<ToggleButtonActionGroup>();

    protected void add(final MAction action) {
        actionList.add(action);
    }

    protected void add(final ToggleButtonActionGroup group) {
        groupList.add(group);
    }

    /**
     * Only actions take accelerators; groups are skipped here.
     */
    public void initAccelerators(final JComponent component) {
        for (int i = 0; i < actionList.size(); ++i) {
            final MAction action = actionList.get(i);
            action.initAccelerators(component);
        }
    }

    public void addActionListener(final ActionListener listener) {

        for (int i = 0; i < actionList.size(); ++i) {
            final MAction action = actionList.get(i);
            action.addActionListener(listener);
        }

        for (int i = 0; i < groupList.size(); ++i) {
            final ToggleButtonActionGroup group = groupList.get(i);
            group.addActionListener(listener);
        }
    }

    public void removeActionListener(final ActionListener listener) {

        for (int i = 0; i < actionList.size(); ++i) {
            final MAction action = actionList.get(i);
            action.removeActionListener(listener);
        }

        for (int i = 0; i < groupList.size(); ++i) {
            final ToggleButtonActionGroup group = groupList.get(i);
            group.removeActionListener(listener);
        }
    }

    /**
     * Only groups are cleaned up; registered actions are left as they are.
     */
    public void cleanupActionGroups() {
        for (int i = 0; i < groupList.size(); ++i) {
            final ToggleButtonActionGroup group = groupList.get(i);
            group.cleanup();
        }
    }
}
