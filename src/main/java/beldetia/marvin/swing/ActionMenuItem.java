/*
 * Builds a JMenuItem that mirrors a Swing Action. init copies the action's command, accelerator,
 * mnemonic, small icon, enabled and selected state onto the item and registers the action as its
 * ActionListener. The static propertyChange then keeps the item in step as the action's properties
 * change. The item registers a listener that holds it only through a weak reference, so an action
 * that outlives its menu does not keep the item reachable, and listeners of collected items are
 * removed lazily. The static helpers are shared with the check box and radio button variants, and
 * removeFromAction detaches the listener explicitly.
 */
package beldetia.marvin.swing;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * This class implements a <tt>MenuItem</tt> designed
 * to be used with the <tt>Action</tt> interface.
 *
 */
public class ActionMenuItem extends JMenuItem
    implements MActionComponent {
    private static final long serialVersionUID = 2939865755214258229L;

    // This class needs a manual serialization
    private transient boolean notInReadObject = true;

    /**
     * Transient because writeObject and readObject stream the action by hand after the default
     * fields.
     */
    private transient Action action = null;
    private final transient Object target;

    /**
     * Registered on the action instead of this item itself; it reaches the item only through a
     * weak reference.
     */
    private final PropertyChangeListener listener;

    /**
     * Create a menu item attached to the specified <tt>Action</tt>.
     *
     * @param action the action
     */
    public ActionMenuItem(Action action) {
        this(action, null);
    }

    /**
     * target is an opaque object reported back by getCurrentTarget; the public constructor passes
     * null.
     */
    ActionMenuItem(Action action, Object target) {
        super((String)action.getValue(Action.NAME));
        init(this, action);
        this.listener = new ActionPropertyChangeListener(this, action);
        action.addPropertyChangeListener(listener);
        this.action = action;
        this.target = target;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getCurrentTarget() {
        return target;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeFromAction() {
        action.removePropertyChangeListener(listener);
    }

    /**
     * Handle action property changes.
     *
     * @param ev the property change informations
     */
    public void propertyChange(final PropertyChangeEvent ev) {
        // Events are dropped while notInReadObject is false; readObject sets it back to true once
        // the action has been restored.
        if (notInReadObject){
            propertyChange(this, ev);
        }
    }

    /**
     * A missing accelerator, mnemonic or icon leaves the item's current value in place rather than
     * clearing it.
     */
    static void init(final JMenuItem menuItem, final Action action) {

        menuItem.setActionCommand((String)action.getValue(Action.ACTION_COMMAND_KEY));

        final KeyStroke accel = (KeyStroke)action.getValue(Action.ACCELERATOR_KEY);

        if (accel != null) {
            menuItem.setAccelerator(accel);
        }

        final Integer mnemo = (Integer)action.getValue(Action.MNEMONIC_KEY);

        if (mnemo != null) {
            menuItem.setMnemonic(mnemo.intValue());
        }

        final Icon icon = (Icon)action.getValue(Action.SMALL_ICON);

        if (icon != null) {
            menuItem.setIcon(icon);
        }

        menuItem.setEnabled(action.isEnabled());

        final Object selectedValue = action.getValue("selected");
        // Any value under the selected key other than Boolean.TRUE, including null or a string,
        // leaves the item unselected.
        menuItem.setSelected(selectedValue != null
                             && selectedValue instanceof Boolean
                             && ((Boolean)selectedValue).booleanValue());

        menuItem.addActionListener(action);
    }

    /**
     * Handles only the name, selected, enabled and mnemonic keys, and ignores every other
     * property. For selected and enabled, a null or non-Boolean new value counts as false.
     */
    static void propertyChange(final JMenuItem menuItem, final PropertyChangeEvent ev) {
        final String key = ev.getPropertyName();
        final Object value = ev.getNewValue();

        if (key.equals(Action.NAME)) {

            try {
                // A NullPointerException raised from setText is reported through
                // handleNullPointerException instead of propagating to the action's other
                // listeners.
                menuItem.setText((String)value);

            } catch (NullPointerException ex) {
                handleNullPointerException(menuItem, "setText('" + value + "')");
            }

        } else if (key.equals("selected")) {

            final boolean state = value instanceof Boolean && ((Boolean)value).booleanValue();
            menuItem.setSelected(state);

        } else if (key.equals("enabled")) {

            final boolean state = value instanceof Boolean && ((Boolean)value).booleanValue();
            menuItem.setEnabled(state);

        } else if (key.equals(Action.MNEMONIC_KEY)) {

            final int code;
            try {
                code = ((Integer)value).intValue();
                menuItem.setMnemonic(code);

            } catch (NullPointerException ex) {
                handleNullPointerException(menuItem,
                                           "setMnemonic('"
                                           + (char)((Integer)value).intValue()
                                           + "')");
            }
        }

    }

    private static void handleNullPointerException(final Object item, final String where) {
        String clname = item.getClass().getName();

        final int index = clname.lastIndexOf('.');
        if (index >= 0) {
            clname = clname.substring(index + 1);
        }

        System.err.println("ActionMenuItem.propertyChange: NullPointerException catched at "
                           + clname + '@' + Integer.toString(item.hashCode(), 16) + '.' + where);
    }

    private void writeObject(ObjectOutputStream oos) throws IOException {

        // A leading version byte lets readObject reject streams from a newer layout; 0 is the only
        // version it accepts.
        oos.writeByte(0); // stream version

        oos.defaultWriteObject();

        // writing Action reference.
        oos.writeObject(action);
    }

    private void readObject(ObjectInputStream ois)
        throws ClassNotFoundException, IOException {

        byte version = ois.readByte(); // stream version
        if (version > 0) {
            throw new IOException("Cannot deserialize menu item with future version (" + version + ")");
        }
        
        ois.defaultReadObject();

        // The action is read back at the position writeObject wrote it, right after the default
        // fields.
        action = (Action) ois.readObject();
        notInReadObject = true;
    }

    /*
     * Forwards action property changes to the menu item, which is only weakly referenced;
     * the listener unregisters itself once the menu item has been garbage collected.
     */
    private static class ActionPropertyChangeListener implements PropertyChangeListener, Serializable {

        /**
         * One queue is shared by every listener and created lazily under the class lock. Weak
         * references whose menu items have been collected are enqueued here.
         */
        private static ReferenceQueue queue;
        /**
         * Transient because the reference object is not streamed; writeObject writes the referent
         * instead and readObject rebuilds the reference.
         */
        private transient OwnedWeakReference target;
        private final Action action;

        private static ReferenceQueue getQueue() {
            synchronized (ActionPropertyChangeListener.class) {
                if (queue == null) {
                    queue = new ReferenceQueue();
                }
            }
            return queue;
        }

        ActionPropertyChangeListener(final JMenuItem menuItem, final Action action) {
            this.setTarget(menuItem);
            this.action = action;
        }

        @Override
        public final void propertyChange(final PropertyChangeEvent e) {
            // Once the item has been collected, the listener removes itself from its action at the
            // first event it receives.
            final JMenuItem target = getTarget();
            if (target == null) {
                this.getAction().removePropertyChangeListener(this);
            } else {
                this.actionPropertyChanged(target, e);
            }
        }

        protected void actionPropertyChanged(final JMenuItem target, final PropertyChangeEvent e) {
            ActionMenuItem.propertyChange(target, e);
        }

        private void setTarget(final JMenuItem menuItem) {
            final ReferenceQueue queue = getQueue();
            OwnedWeakReference ref;
            // Before registering a new reference, drains the queue and detaches the listener of
            // each item collected so far. Stale listeners are therefore also removed from actions
            // that never fire again.
            while ((ref = (OwnedWeakReference)queue.poll()) != null) {
                final ActionPropertyChangeListener oldPCL = ref.getOwner();
                final Action oldAction = oldPCL.getAction();
                if (oldAction != null) {
                    oldAction.removePropertyChangeListener(oldPCL);
                }
            }

            // The reference records this listener as its owner, so a later drain can tell which
            // listener to unregister.
            this.target = new OwnedWeakReference(menuItem, queue, this);
        }

        public JMenuItem getTarget() {
            if (target == null) {
                return null;
            }
            return (JMenuItem)target.get();
        }

        public Action getAction() {
            return action;
        }

        private void writeObject(final ObjectOutputStream stream) throws IOException {
            stream.defaultWriteObject();

            // Writes the menu item itself, or null if it has already been collected.
            stream.writeObject(getTarget());
        }

        private void readObject(final ObjectInputStream stream) throws IOException, ClassNotFoundException {
            stream.defaultReadObject();

            final JMenuItem target = (JMenuItem)stream.readObject();
            // A null item leaves target null, so getTarget returns null and the listener removes
            // itself at its next event.
            if (target != null) {
                setTarget(target);
            }
        }
    }

    private static class OwnedWeakReference extends WeakReference {

        private final ActionPropertyChangeListener owner;

        OwnedWeakReference(final Object target, final ReferenceQueue queue, final ActionPropertyChangeListener owner) {
            super(target, queue);
            this.owner = owner;
        }

        public ActionPropertyChangeListener getOwner() {
            return owner;
        }
    }

}
