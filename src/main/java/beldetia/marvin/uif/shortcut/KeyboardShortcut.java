package beldetia.marvin.uif.shortcut;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/**
 * A shortcut of one key stroke. Two shortcuts are equal when their key strokes are.
 */
public class KeyboardShortcut implements Shortcut {

    private final KeyStroke keyStroke;

    public KeyboardShortcut(KeyStroke keyStroke) {
        if (keyStroke == null) {
            throw new NullPointerException("keyStroke");
        }
        this.keyStroke = keyStroke;
    }

    public KeyStroke getKeyStroke() {
        return keyStroke;
    }

    @Override
    public String getName() {
        String modifiers = KeyEvent.getModifiersExText(keyStroke.getModifiers());
        String key = keyStroke.getKeyCode() != KeyEvent.VK_UNDEFINED
                ? KeyEvent.getKeyText(keyStroke.getKeyCode())
                : String.valueOf(keyStroke.getKeyChar());
        return modifiers.isEmpty() ? key : modifiers + "+" + key;
    }

    @Override
    public int hashCode() {
        return keyStroke.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof KeyboardShortcut && keyStroke.equals(((KeyboardShortcut) obj).keyStroke);
    }

    @Override
    public String toString() {
        return getName();
    }
}
