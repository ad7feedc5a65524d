package beldetia.marvin.uif.action.manager;

import javax.swing.Action;

/**
 * Placeholder registered instead of a real action; the registry creates the real action from it
 * the first time the action is asked for.
 */
public interface ActionStub extends Action {

    /**
     * @return true if {@link #newInstance()} may return null
     */
    boolean canReturnNull();

    /**
     * Creates the real action this stub stands for.
     */
    Action newInstance();
}
