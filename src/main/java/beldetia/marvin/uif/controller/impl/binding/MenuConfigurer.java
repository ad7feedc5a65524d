/*
 * Configures a menu button from action properties under a context. It always sets the text and
 * applies the mnemonic, displayed mnemonic index and icon only when the context enables them. The
 * help ID is stored as the "helpID" client property. One shared instance is returned by
 * getInstance.
 */
package beldetia.marvin.uif.controller.impl.binding;

import beldetia.marvin.uif.action.ActionProperties;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

class MenuConfigurer implements Configurer {
    private static final Configurer INSTANCE = new MenuConfigurer();

    public static Configurer getInstance() {
        return INSTANCE;
    }

    public void configure(JComponent component, ActionProperties properties,
            ConfigurationContext context) {
        AbstractButton button = (AbstractButton) component;
        button.setText(properties.getName());

        // A mnemonic of '\0' clears any earlier mnemonic, which matters because the same button is
        // configured again each time its properties change.
        if (context.isMenuMnemonicEnabled()) {
            if (properties.getMnemonicKey() != null) {
                button.setMnemonic(properties.getMnemonicKey().intValue());
            } else {
                button.setMnemonic('\0');
            }
            if (properties.getDisplayedMnemonicIndex() != null) {
                button.setDisplayedMnemonicIndex(properties
                        .getDisplayedMnemonicIndex().intValue());
            }
        } else {
            button.setMnemonic('\0');
        }

        if (context.isMenuIconsEnabled()) {
            button.setIcon(properties.getSmallIcon());
        } else {
            button.setIcon(null);
        }

        // A null help ID leaves any "helpID" value set earlier in place.
        if (properties.getHelpID() != null) {
            button.putClientProperty("helpID", properties.getHelpID());
        }
    }
}
