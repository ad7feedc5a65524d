package beldetia.marvin.uif.controller;

import javax.swing.JComponent;

/**
 * A top-level controller of a toolbar, whose buttons have a style and an icon size.
 *
 * @param <E> the container's type
 */
public interface StyledController<E extends JComponent> extends TopLevelController<E> {

    /**
     * @return 0 for icons only, 1 for text only, anything else for both
     */
    int getButtonMode();

    void setButtonMode(int mode);

    boolean getUseLargeIcons();

    void setUseLargeIcons(boolean useLargeIcons);
}
