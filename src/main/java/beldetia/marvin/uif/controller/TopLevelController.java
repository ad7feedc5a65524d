package beldetia.marvin.uif.controller;

import javax.swing.JComponent;

/**
 * Controls a top-level container (menu bar, popup or toolbar) built from an item group.
 *
 * @param <E> the container's type
 */
public interface TopLevelController<E extends JComponent> {

    /**
     * @return the container, built on first request
     */
    E getComponent();

    boolean getShowMenuIcons();

    void setShowMenuIcons(boolean showMenuIcons);

    boolean getShowMnemonic();

    void setShowMnemonic(boolean showMnemonic);

    boolean isEnabled();

    void setEnabled(boolean enabled);

    void updateUI();

    void dispose();
}
