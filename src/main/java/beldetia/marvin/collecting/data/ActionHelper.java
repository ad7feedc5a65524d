/*
 * Builds ActionData records named after a UsageAction, and can tag them with where the action came
 * from, judged by the Swing component that fired it.
 */
package beldetia.marvin.collecting.data;

import beldetia.marvin.sketch.swing.SketchPanel;

import javax.swing.JButton;
import javax.swing.JMenuItem;

public class ActionHelper {

    public static ActionData create(UsageAction action) {
        return new ActionData(action.name());
    }

    public static ActionData createWithSource(UsageAction action, Object source) {
        return new ActionData(action.name(), Attribute.source(findSource(source)));
    }

    public static ActionData createWithAttributes(UsageAction action, Attribute... attributes) {
        return new ActionData(action.name(), attributes);
    }

    /**
     * A null or unrecognised source falls through every instanceof check and yields NONE.
     */
    private static ActionSource findSource(Object source) {
        if (source instanceof JButton) {
            return ActionSource.TOOLBAR;
        } else if (source instanceof SketchPanel) {
            return ActionSource.SHORTCUT;
        } else if (source instanceof JMenuItem) {
            // Menu items are told apart by the simple class name of their parent container: a
            // JPopupMenu parent counts as MENU, one named PopupExt as CONTEXT_MENU, and any other
            // as NONE.
            String parentName = ((JMenuItem) source).getParent().getClass().getSimpleName();
            if (parentName.equals("JPopupMenu")) {
                return ActionSource.MENU;
            } else if (parentName.equals("PopupExt")) {
                return ActionSource.CONTEXT_MENU;
            }
        }
        return ActionSource.NONE;
    }
}
