/*
 * Configures a toolbar button from action properties under a context. Text and icons follow the
 * context flags, and the large icon is preferred when it is enabled and present. The mnemonic is
 * always cleared, the tooltip falls back to the name, and a help ID is stored as the "helpID"
 * client property. One shared instance is returned by getInstance.
 */
package beldetia.marvin.uif.controller.impl.binding;

import beldetia.marvin.uif.action.ActionProperties;
import beldetia.marvin.uif.util.swing.DropDownToggleButton;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JComponent;

class ToolBarButtonConfigurer implements Configurer {
    private static final Configurer INSTANCE = new ToolBarButtonConfigurer();

    private ToolBarButtonConfigurer() {
    }

    public static Configurer getInstance() {
        return INSTANCE;
    }

    public void configure(JComponent component, ActionProperties properties,
            ConfigurationContext context) {
        AbstractButton button = (AbstractButton) component;

        if (context.isToolbarTextEnabled()) {
            button.setText(properties.getName());
        } else {
            button.setText(null);
        }

        // A DropDownToggleButton gets an icon even when toolbar icons are disabled.
        if (context.isToolbarIconsEnabled() || button instanceof DropDownToggleButton) {
        	Icon icon;
            if (context.getUseLargeToolBarIcons()&& properties.getLargeIcon()!=null) {
                icon = properties.getLargeIcon();
            } else {
                icon = properties.getSmallIcon();
            }
            button.setIcon(icon);
            // When there is no icon, the name is shown so the button is not blank, even if toolbar
            // text is disabled.
            if (null==icon)
                button.setText(properties.getName());
        } else {
            button.setIcon(null);
        }
        // Toolbar buttons never keep a mnemonic, whatever the properties hold.
        button.setMnemonic('\0');

        if (properties.getShortDescription() != null) {
            button.setToolTipText(properties.getShortDescription());
        } else {
            button.setToolTipText(properties.getName());
        }

        if (properties.getHelpID() != null) {
            button.putClientProperty("helpID", properties.getHelpID());
        }
    }
}
