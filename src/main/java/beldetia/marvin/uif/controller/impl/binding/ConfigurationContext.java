package beldetia.marvin.uif.controller.impl.binding;

/**
 * How a top-level container shows its items: menu icons and mnemonics, toolbar text, icons and
 * icon size, and whether the items are enabled at all. Immutable.
 */
public class ConfigurationContext {

    private final boolean menuIconsEnabled;
    private final boolean menuMnemonicEnabled;
    private final boolean toolbarTextEnabled;
    private final boolean toolbarIconsEnabled;
    private final boolean useLargeToolBarIcons;
    private final boolean enabled;

    /**
     * A context for menus: toolbar text off, toolbar icons on, small icons, enabled.
     *
     * @deprecated a context should name every setting
     */
    @Deprecated
    public ConfigurationContext(boolean menuIconsEnabled, boolean menuMnemonicEnabled) {
        this(menuIconsEnabled, menuMnemonicEnabled, false, true, false, true);
    }

    public ConfigurationContext(boolean menuIconsEnabled, boolean menuMnemonicEnabled,
            boolean toolbarTextEnabled, boolean toolbarIconsEnabled,
            boolean useLargeToolBarIcons, boolean enabled) {
        this.menuIconsEnabled = menuIconsEnabled;
        this.menuMnemonicEnabled = menuMnemonicEnabled;
        this.toolbarTextEnabled = toolbarTextEnabled;
        this.toolbarIconsEnabled = toolbarIconsEnabled;
        this.useLargeToolBarIcons = useLargeToolBarIcons;
        this.enabled = enabled;
    }

    public boolean isMenuIconsEnabled() {
        return menuIconsEnabled;
    }

    public boolean isMenuMnemonicEnabled() {
        return menuMnemonicEnabled;
    }

    public boolean isToolbarTextEnabled() {
        return toolbarTextEnabled;
    }

    public boolean isToolbarIconsEnabled() {
        return toolbarIconsEnabled;
    }

    public boolean getUseLargeToolBarIcons() {
        return useLargeToolBarIcons;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ConfigurationContext)) {
            return false;
        }
        ConfigurationContext o = (ConfigurationContext) obj;
        return menuIconsEnabled == o.menuIconsEnabled && menuMnemonicEnabled == o.menuMnemonicEnabled
                && toolbarTextEnabled == o.toolbarTextEnabled && toolbarIconsEnabled == o.toolbarIconsEnabled
                && useLargeToolBarIcons == o.useLargeToolBarIcons && enabled == o.enabled;
    }

    @Override
    public int hashCode() {
        int result = 0;
        for (boolean b : new boolean[] {menuIconsEnabled, menuMnemonicEnabled, toolbarTextEnabled,
                toolbarIconsEnabled, useLargeToolBarIcons, enabled}) {
            result = 2 * result + (b ? 1 : 0);
        }
        return result;
    }
}
