package beldetia.marvin.uif.action;

import javax.swing.Action;

/**
 * An action that, in a popup, is replaced by an instance bound to the popup's context.
 */
public interface PopupActionProvider {

    /**
     * @return the action to show in a popup opened on the given context, or null to hide it
     */
    Action createLocalInstance(Context context);
}
