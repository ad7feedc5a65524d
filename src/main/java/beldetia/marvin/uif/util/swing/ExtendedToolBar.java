package beldetia.marvin.uif.util.swing;

import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

/**
 * A toolbar with a "more" button: when the toolbar is too short for its buttons, the ones that
 * do not fit are offered in a popup opened from that button.
 */
public class ExtendedToolBar extends JToolBar {

    private static final long serialVersionUID = 1L;
    private final JButton moreButton;

    public ExtendedToolBar() {
        this(null, HORIZONTAL);
    }

    public ExtendedToolBar(String name) {
        this(name, HORIZONTAL);
    }

    public ExtendedToolBar(String name, int orientation) {
        super(name, orientation);
        moreButton = new JButton(new ArrowIcon(SwingConstants.HORIZONTAL));
        moreButton.setFocusable(false);
        moreButton.addActionListener(e -> showMore());
    }

    /**
     * @return the button that offers the buttons that do not fit
     */
    public Component getMoreComponent() {
        return moreButton;
    }

    @Override
    public void doLayout() {
        if (moreButton.getParent() == this) {
            super.remove(moreButton);
        }
        super.doLayout();
        if (firstHidden() != -1) {
            super.addImpl(moreButton, null, -1);
            super.doLayout();
            Rectangle r = getBounds();
            int size = moreButton.getPreferredSize().width;
            if (getOrientation() == HORIZONTAL) {
                moreButton.setBounds(r.width - size, 0, size, r.height);
            } else {
                moreButton.setBounds(0, r.height - size, r.width, size);
            }
        }
    }

    private boolean isHidden(Component c) {
        Rectangle b = c.getBounds();
        int more = moreButton.getParent() == this ? moreButton.getPreferredSize().width : 0;
        return getOrientation() == HORIZONTAL ? b.x + b.width > getWidth() - more
                : b.y + b.height > getHeight() - more;
    }

    private int firstHidden() {
        for (int i = 0; i < getComponentCount(); i++) {
            Component c = getComponent(i);
            if (c != moreButton && c.isVisible() && isHidden(c)) {
                return i;
            }
        }
        return -1;
    }

    private void showMore() {
        JPopupMenu popup = new JPopupMenu();
        for (Component c : getComponents()) {
            if (c != moreButton && c.isVisible() && c instanceof AbstractButton && isHidden(c)) {
                Action action = ((AbstractButton) c).getAction();
                if (action != null) {
                    popup.add(new JMenuItem(action));
                }
            }
        }
        if (popup.getComponentCount() > 0) {
            popup.show(moreButton, 0, moreButton.getHeight());
        }
    }
}
