package beldetia.marvin.uif.util.swing;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * An action that does nothing; it stands in for an action that could not be created, or gives a
 * menu with no action of its own a name.
 */
public class NullAction extends AbstractAction {

    private static final long serialVersionUID = 1L;

    public NullAction() {
        super();
    }

    public NullAction(String name) {
        super(name);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
    }
}
