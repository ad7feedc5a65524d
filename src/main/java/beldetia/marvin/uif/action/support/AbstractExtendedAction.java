package beldetia.marvin.uif.action.support;

import beldetia.marvin.uif.action.ExtendedAction;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;

/**
 Default abstract class for extended actions. For newly created extended actions should derive from.
 */
public abstract class AbstractExtendedAction extends AbstractAction
	implements ExtendedAction {
    
    /**
     Utility method to query if {@code action} is in a selected state.
     */
    public static boolean isSelected(Action action) {
        // A missing value counts as not selected.
        return Boolean.TRUE.equals(action.getValue(getSelectionKey(action)));
    }
    
    private static boolean hasSelectedKey(Action a) {
        return a.getValue(getSelectionKey(a)) != null;
    }
    
    /**
     Utility method to set selection state of {@code action} to {@code selected}.
     */
    public static void setSelected(Action action, boolean selected) {
        action.putValue(getSelectionKey(action), selected);
    }
    
    public static String getSelectionKey(Action action) {
        // Actions that already carry Swing's SELECTED_KEY keep using it; all others use the
        // "Selected" key, so the state is stored under one key only.
        return isSwingStyleToggleAction(action) ? Action.SELECTED_KEY : "Selected";
    }

    public static boolean isSwingStyleToggleAction(Action action) {
        return action.getValue(Action.SELECTED_KEY) != null;
    }

    public static boolean isToggleAction(Action action) {
        // An action counts as a toggle once it is marked as radio or holds any selection value,
        // even false.
        return action.getValue("Radio") != null || hasSelectedKey(action);
    }

    /**
     Utility method to query if {@code probe} is a radio button.
     */
    public static boolean isRadio(Action probe) {
        return Boolean.TRUE.equals(probe.getValue("Radio"));
    }

    /**
     Utility method to set whether an {@link ExtendedAction} is a {@code radio} (round) button or a check box.
     */
    public static void setRadio(Action action, boolean radio) {
        action.putValue("Radio", radio);
    }
    
    /**
     Creates a new instance.
     */
    protected AbstractExtendedAction() {
        super();
    }
    
    /**
     Creates a new instance.
     @param name the {@code NAME} of the action.
     */
    protected AbstractExtendedAction(String name) {
        super(name);
    }
    
    /**
     Creates a new instance.
     @param name the {@code NAME} of the action.
     @param icon the {@code SMALL_ICON} of the action.
     */
    protected AbstractExtendedAction(String name, Icon icon) {
        super(name, icon);
    }
    
}
