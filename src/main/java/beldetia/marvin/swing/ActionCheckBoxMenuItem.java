package beldetia.marvin.swing;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;

/**
 * This class implements a check box menuitem designed
 * to be used with the <tt>Action</tt> interface.
 */
public class ActionCheckBoxMenuItem extends JCheckBoxMenuItem
    implements PropertyChangeListener, MActionComponent {

    /**
     * Action and target are transient and restored manually, so the stream carries a leading
     * version byte.
     */
    private static final long serialVersionUID = 7947549730058920376L;


    private transient Action action = null;
    private final transient Object target;

    /**
     * Create a menu item attached to the specified <tt>Action</tt>.
     *
     * @param action the action
     */
    public ActionCheckBoxMenuItem(Action action) {
        this(action, null);
    }

    /**
     * The component listens on the action directly, so it stays reachable from the action until
     * removeFromAction is called.
     */
    ActionCheckBoxMenuItem(Action action, Object target) {
        super((String)action.getValue(Action.NAME));
        ActionMenuItem.init(this, action);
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
     * This method is public as an implementation side effect.
     *
     * @param ev the property change informations
     */
    @Override
    public void propertyChange(final PropertyChangeEvent ev) {
        ActionMenuItem.propertyChange(this, ev);
    }

    /**
     * Writes a version byte before the default fields so readObject can reject streams from a
     * newer layout.
     */
    private void writeObject(ObjectOutputStream oos) throws IOException {

        oos.writeByte(0); // stream version

        oos.defaultWriteObject();

        oos.writeObject(action);
    }

    private void readObject(ObjectInputStream ois)
        throws ClassNotFoundException, IOException {

        byte version = ois.readByte(); // stream version
        // Only version 0 is accepted; anything larger is refused rather than misread.
        if (version > 0) {
            throw new IOException("Cannot deserialize menu item with future version (" + version + ")");
        }

        ois.defaultReadObject();

        // The action is read back, but this component is not re-registered as its listener.
        action = (Action) ois.readObject();
    }

}
