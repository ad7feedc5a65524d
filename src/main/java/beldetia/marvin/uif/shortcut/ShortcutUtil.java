package beldetia.marvin.uif.shortcut;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.event.InputEvent;

import javax.swing.KeyStroke;

/**
 * Converts key strokes to and from the text form of the configuration, which is the
 * {@link KeyStroke#getKeyStroke(String)} form without "pressed" ("ctrl S", "shift DELETE").
 * The modifier "menu" stands for the platform's menu shortcut key (Ctrl, or Command on macOS).
 */
public final class ShortcutUtil {

    private ShortcutUtil() {
    }

    /**
     * @return the key stroke, or null if the text is not a valid key stroke
     */
    public static KeyStroke stringToKey(String text) {
        if (text == null) {
            return null;
        }
        String s = (" " + text.trim() + " ").replace(" menu ", " " + getMenuModifier() + " ").trim();
        return KeyStroke.getKeyStroke(s);
    }

    public static String keyToString(KeyStroke keyStroke) {
        return keyStroke.toString().replace("pressed ", "");
    }

    private static String getMenuModifier() {
        int mask = GraphicsEnvironment.isHeadless() ? InputEvent.CTRL_DOWN_MASK
                : Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();
        return mask == InputEvent.META_DOWN_MASK ? "meta" : "ctrl";
    }
}
