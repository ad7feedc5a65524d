package beldetia.marvin.uif.action;

import javax.swing.Action;

/**
 * An action standing for a group of actions, shown as a drop-down button. Bound properties:
 * "defaultAction" and "actions".
 */
public interface ActionGroup extends Action {

    /**
     * @return the action the button performs, or null
     */
    Action getDefaultAction();

    /**
     * @return the member actions; a null element stands for a separator
     */
    Action[] getActions();
}
