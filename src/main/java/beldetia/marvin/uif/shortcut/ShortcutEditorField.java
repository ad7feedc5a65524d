package beldetia.marvin.uif.shortcut;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;
import javax.swing.KeyStroke;

/**
 * A field that records the key stroke typed into it as a shortcut instead of text. Each recorded
 * key stroke fires an action event.
 */
public class ShortcutEditorField extends JTextField {

    private static final long serialVersionUID = 1L;
    private Shortcut shortcut;

    public ShortcutEditorField(int columns) {
        super(columns);
        setEditable(false);
        setFocusTraversalKeysEnabled(false);
    }

    public Shortcut getShortcut() {
        return shortcut;
    }

    public void setShortcut(Shortcut shortcut) {
        this.shortcut = shortcut;
        setText(shortcut != null ? shortcut.getName() : "");
    }

    private static boolean isModifierKey(int keyCode) {
        return keyCode == KeyEvent.VK_SHIFT || keyCode == KeyEvent.VK_CONTROL
                || keyCode == KeyEvent.VK_ALT || keyCode == KeyEvent.VK_META
                || keyCode == KeyEvent.VK_ALT_GRAPH;
    }

    @Override
    protected void processKeyEvent(KeyEvent e) {
        if (e.getID() == KeyEvent.KEY_PRESSED && !isModifierKey(e.getKeyCode())) {
            setShortcut(new KeyboardShortcut(KeyStroke.getKeyStroke(e.getKeyCode(), e.getModifiersEx())));
            fireActionPerformed();
        }
        e.consume();
    }

    @Override
    protected void fireActionPerformed() {
        ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, getText());
        for (java.awt.event.ActionListener l : getActionListeners()) {
            l.actionPerformed(event);
        }
    }
}
