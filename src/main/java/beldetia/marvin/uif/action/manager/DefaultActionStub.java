/*
 * Stands in for an action until it is needed. newInstance loads the class named by className
 * through its no-argument constructor, and falls back to a NullAction when that fails. It then
 * passes the result to init, which copies every value stored on the stub and then selects an
 * enumerated value by index or by enumID. The stub itself cannot be performed.
 */
package beldetia.marvin.uif.action.manager;

import beldetia.marvin.uif.util.swing.NullAction;

import java.awt.event.ActionEvent;
import java.lang.reflect.InvocationTargetException;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * Default implementation of {@link ActionStub}.
 * <p>Creates the real action from its fully qualified class name and copies
 * the values stored in this stub to it. If an index or an enum ID is given,
 * the value of an enumerated action is set accordingly.</p>
 */
public class DefaultActionStub extends AbstractAction implements ActionStub {

    private final String className;
    /**
     * Position in the EnumeratedAction's getValues() array; -1 leaves the value unset.
     */
    private final int index;
    /**
     * Enum constant name for EnumeratedAction2, matched through EnumHelper; null leaves the value
     * unset.
     */
    private final String enumID;

    /**
     * Creates a new DefaultActionStub.
     */
    public DefaultActionStub(String className) {
        this(className, -1, null);
    }

    public DefaultActionStub(String className, int index, String enumID) {
        this.className = className;
        this.index = index;
        this.enumID = enumID;
    }

    /* (non-Javadoc)
     * @see beldetia.marvin.uif.action.manager.ActionStub#canReturnNull()
     */
    public boolean canReturnNull() {
        return false;
    }
    
    protected void init(Action action) {
        // AbstractAction gives null here when no value was ever put on the stub, and the method
        // then returns before the enumerated setup.
        Object[] keys = getKeys();
        if (keys == null) return;
        for (Object key : keys)
            action.putValue(key.toString(), getValue(key.toString()));
        if (isValidAction(action)) copy((EnumeratedAction<?>)action);
        if (isValidAction2(action)) copy((EnumeratedAction2<?>)action);
    }
    
    private boolean isValidAction(Action action) {
        return action instanceof EnumeratedAction && index != -1;
    }
    
    private boolean isValidAction2(Action action) {
        return action instanceof EnumeratedAction2 && enumID != null;
    }
    
    private <E> void copy(EnumeratedAction<E> a) {
        // index must lie inside getValues(): for values {A, B, C}, index 1 selects B and index 3
        // throws ArrayIndexOutOfBoundsException.
        a.setValue(a.getValues()[index]);
    }

    private <E extends Enum<E>> void copy(EnumeratedAction2<E> a) {
        // A name matching no constant yields null, which setValue then receives.
        a.setValue(EnumHelper.valueOf(a.getType(), enumID));
    }

    /* (non-Javadoc)
     * @see javax.swing.Action#actionPerformed(java.awt.event.ActionEvent)
     */
    public final void actionPerformed(ActionEvent e) {
        throw new java.lang.UnsupportedOperationException();
    }

    /* (non-Javadoc)
     * @see beldetia.marvin.uif.action.manager.ActionStub#newInstance()
     */
    public Action newInstance() {
        Action result = null;
        try {
            Class<?> clazz = Class.forName(className);
            result = (Action)(clazz.getDeclaredConstructor().newInstance());
        } catch(ClassNotFoundException e) {
            showError("Invalid action class for");
            result = new NullAction();
        } catch(InstantiationException | InvocationTargetException | NoSuchMethodException | IllegalAccessException e) {
            showError("Cannot instantiate action class for");
            e.printStackTrace();
            result = new NullAction();
        }
        // Also runs on the NullAction fallback, so the fallback still carries the stub's values.
        init(result);
        return result;
    }

    private void showError(String msg) {
        System.err.println(msg + " [" + getValue(Action.ACTION_COMMAND_KEY) +
                "]:" + className);
    }
}
