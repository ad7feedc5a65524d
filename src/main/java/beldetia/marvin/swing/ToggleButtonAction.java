/*
 * An action that carries its own selected flag and mirrors each change into its "selected" action
 * property, which ToggleButtonActionGroup listens to. It builds checkbox menu items to add to or
 * insert into containers. When it is triggered, it copies the selection state of the button that
 * fired the event.
 */
package beldetia.marvin.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;

import javax.swing.AbstractButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;

/**
 * A MarvinSketch-specific Action for toggle buttons (checkbox menu items and
 * non-mutually exclusive toolbar buttons).
 */

public class ToggleButtonAction extends MAction {
    private static final long serialVersionUID = 3577603063753471241L;

    /**
     * Starts as false; it is read through isSelected and published as the "selected" property.
     */
    private boolean selected;


    /**
     * Creates a toggle button action.
     */

    public ToggleButtonAction(String id, String l, KeyStroke k) {
        super(id, l, k);
    }

    public ToggleButtonAction(String id, String l) {
        super(id, l, (KeyStroke)null);
    }


    public boolean isSelected() { return selected; }

    public void setSelected(boolean s) {
        // The property is only published when the value actually changes, so calling it again with
        // the same value notifies nobody. The group relies on this to set states without endless
        // loops.
        if (selected != s) {
            selected = s;
            putValue("selected",
                     (s ? Boolean.TRUE : Boolean.FALSE));
        }
    }

    public Component addTo(Container c, int flags, Object info) {
        ActionCheckBoxMenuItem mi =
            new ActionCheckBoxMenuItem(this, info);
        // The flags are passed on to the superclass; bit value 4 also asks for cleanup when the
        // menu goes away.
        setMenuItem(mi, flags);
        c.add(mi);
        // Bit 4 attaches an ActionMenuItemCleanUp to the container for the new item.
        if ((flags & 4) != 0) {
            new ActionMenuItemCleanUp(c, mi);
        }
        return mi;
    }

    public void insertTo(Container c, int index, int flags) {
        ActionCheckBoxMenuItem mi = new ActionCheckBoxMenuItem(this);
        // Only JMenu and JPopupMenu support insertion at an index; any other container throws a
        // ClassCastException.
        if (c instanceof JMenu) {
            ((JMenu)c).insert(mi, index);
        } else if (c instanceof JPopupMenu) {
            ((JPopupMenu)c).insert(mi, index);
        } else {
            throw new ClassCastException
                ("ActionCheckBoxMenuItem cannot be inserted into " + c);
        }
        if ((flags & 4) != 0) {
            new ActionMenuItemCleanUp(c, mi);
        }
    }

    protected void setActionState(ActionEvent e) {
        Object source = e.getSource();
        // Sources that are not buttons leave the state unchanged.
        if (source instanceof AbstractButton) {
            AbstractButton item = (AbstractButton) source;
            if (item instanceof JMenuItem &&
                !(item instanceof JCheckBoxMenuItem) &&
                !(item instanceof JRadioButtonMenuItem))
            {
                // plain menu items have no state of their own, so they always select
                setSelected(true);
            } else {
                // Checkbox and radio items, and toolbar toggle buttons, report their own state,
                // which is copied here.
                setSelected(item.isSelected());
            }
        }
    }

}
