package beldetia.marvin.swing;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.Action;
import javax.swing.JRadioButtonMenuItem;

/**
 * This class implements a radio button menu item designed
 * to be used with the <tt>Action</tt> interface.
 */
public class ActionRadioButtonMenuItem extends JRadioButtonMenuItem
    implements PropertyChangeListener, MActionComponent {

    /**
     * Action and target are transient and restored manually, behind a leading version byte.
     */
    private static final long serialVersionUID = 5384729187647889557L;

    // This class needs a manual serialization
    private transient boolean notInReadObject = true;

    private transient Action action = null;
    private final transient Object target;

    /**
     * Create a menu item attached to the specified <tt>Action</tt>.
     *
     * @param action the action
     */
    public ActionRadioButtonMenuItem(Action action) {
        this(action, null);
    }

    ActionRadioButtonMenuItem(final Action action, final Object target) {
        super((String)action.getValue(Action.NAME));
        ActionMenuItem.init(this, action);
        // The item listens directly, so the action keeps it reachable until removeFromAction is
        // called.
        action.addPropertyChangeListener(this);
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
        action.removePropertyChangeListener(this);
    }

    /**
     * Handle action property changes
     *
     * @param ev the property change informations
     */
    @Override
    public void propertyChange(final PropertyChangeEvent ev) {
        // Events are skipped while the flag is false.
        if (notInReadObject) {
            ActionMenuItem.propertyChange(this, ev);
        }
    }

    private void writeObject(final ObjectOutputStream oos) throws IOException {

        oos.writeByte(0); // stream version

        oos.defaultWriteObject();

        oos.writeObject(action);
    }

    private void readObject(final ObjectInputStream ois)
        throws ClassNotFoundException, IOException {

        byte version = ois.readByte(); // stream version
        // Only stream version 0 is accepted.
        if (version > 0) {
            throw new IOException("Cannot deserialize menu item with future version (" + version + ")");
        }

        ois.defaultReadObject();

        action = (Action) ois.readObject();
        // Events are handled again only after the action is restored; the item is not
        // re-registered with the action.
        notInReadObject = true;
    }

}
