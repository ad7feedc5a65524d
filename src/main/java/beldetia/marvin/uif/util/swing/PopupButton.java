package beldetia.marvin.uif.util.swing;

import javax.swing.JButton;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;

/**
 * A button that opens its popup menu below itself when pressed.
 */
public class PopupButton extends JButton {

    private static final long serialVersionUID = 1L;
    private final JPopupMenu popupMenu = new JPopupMenu();

    public PopupButton(String text) {
        super(text, new ArrowIcon(SwingConstants.HORIZONTAL));
        setHorizontalTextPosition(SwingConstants.LEADING);
        addActionListener(e -> popupMenu.show(this, 0, getHeight()));
    }

    public JPopupMenu getPopupMenu() {
        return popupMenu;
    }
}
