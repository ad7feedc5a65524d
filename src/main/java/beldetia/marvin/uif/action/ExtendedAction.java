package beldetia.marvin.uif.action;

import javax.swing.Action;

/**
 * An action that may carry the extended keys of the framework: "Selected" for a toggle state and
 * "Radio" for a radio button (see
 * {@link beldetia.marvin.uif.action.support.AbstractExtendedAction}).
 */
public interface ExtendedAction extends Action {
}
