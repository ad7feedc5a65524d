package beldetia.marvin.uif.util.swing;

import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

/**
 * A toggle button with a drop-down arrow at its right edge. A press on the arrow opens the
 * popup kept in the "dropDownMenu" client property instead of toggling the button.
 */
public class DropDownToggleButton extends JToggleButton {

    private static final long serialVersionUID = 1L;
    public static final String DROP_DOWN_MENU = "dropDownMenu";
    private static final ArrowIcon ARROW = new ArrowIcon(SwingConstants.HORIZONTAL);
    private static final int ARROW_GAP = 2;

    public DropDownToggleButton(Action action, JPopupMenu popupMenu) {
        super(action);
        putClientProperty(DROP_DOWN_MENU, popupMenu);
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                JPopupMenu popup = getPopupMenu();
                if (popup != null && isEnabled() && e.getX() >= getWidth() - getArrowWidth()) {
                    e.consume();
                    getModel().setArmed(false);
                    getModel().setPressed(false);
                    popup.show(DropDownToggleButton.this, 0, getHeight());
                }
            }
        });
    }

    public JPopupMenu getPopupMenu() {
        Object popup = getClientProperty(DROP_DOWN_MENU);
        return popup instanceof JPopupMenu ? (JPopupMenu) popup : null;
    }

    private int getArrowWidth() {
        return ARROW.getIconWidth() + 2 * ARROW_GAP;
    }

    @Override
    protected void processMouseEvent(MouseEvent e) {
        // Presses on the arrow must not toggle the button.
        if (getPopupMenu() != null && e.getX() >= getWidth() - getArrowWidth()
                && e.getID() != MouseEvent.MOUSE_ENTERED && e.getID() != MouseEvent.MOUSE_EXITED) {
            if (e.getID() == MouseEvent.MOUSE_PRESSED) {
                for (java.awt.event.MouseListener l : getMouseListeners()) {
                    l.mousePressed(e);
                }
            }
            return;
        }
        super.processMouseEvent(e);
    }

    @Override
    public Insets getInsets() {
        Insets insets = super.getInsets();
        return new Insets(insets.top, insets.left, insets.bottom, insets.right + getArrowWidth());
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        int x = getWidth() - getArrowWidth() + ARROW_GAP - super.getInsets().right / 2;
        int y = (getHeight() - ARROW.getIconHeight()) / 2;
        ARROW.paintIcon(this, g, x, y);
    }
}
