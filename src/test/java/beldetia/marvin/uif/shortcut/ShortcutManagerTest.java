package beldetia.marvin.uif.shortcut;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.marvin.uif.action.ActionRegistry;
import beldetia.marvin.uif.builder.impl.action.ShortcutsInfo;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;

import org.junit.jupiter.api.Test;

/**
 * A scheme inherits its parent's shortcuts unless it overrides them; the active scheme sets the
 * accelerators, and its own shortcuts are what is saved.
 */
class ShortcutManagerTest {

    private static Action action() {
        return new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
            }
        };
    }

    private static KeyboardShortcut key(String s) {
        return new KeyboardShortcut(ShortcutUtil.stringToKey(s));
    }

    @Test
    void schemesInheritOverrideAndActivate() {
        ActionRegistry registry = new ActionRegistry();
        registry.register("save", null, action());
        registry.register("open", null, action());
        ShortcutManager manager = new ShortcutManager(registry);
        ShortcutScheme base = new ShortcutScheme(null, "default", "Default");
        base.addShortcut("save", key("ctrl S"));
        base.addShortcut("open", key("ctrl O"));
        manager.addShortcutScheme(base);
        ShortcutScheme custom = new ShortcutScheme(base, "custom-1", "Mine");
        manager.addShortcutScheme(custom);
        custom.addShortcut("open", key("ctrl S"));

        assertEquals("default", manager.getActive());
        assertEquals(KeyStroke.getKeyStroke("ctrl S"), registry.getAction("save").getValue(Action.ACCELERATOR_KEY));
        assertEquals("open", custom.getCommandID(key("ctrl S")));
        assertEquals(0, custom.getShortcuts("save").length);
        assertEquals("save", base.getCommandID(key("ctrl S")));
        assertFalse(base.isEditable());
        assertFalse(manager.canRemove(base));

        manager.setActive("custom-1");
        assertTrue(custom.isActive());
        assertNull(registry.getAction("save").getValue(Action.ACCELERATOR_KEY));
        assertEquals(KeyStroke.getKeyStroke("ctrl O"), registry.getAction("open").getValue(Action.ACCELERATOR_KEY));
        assertEquals(2, custom.getShortcuts("open").length);

        ShortcutManager reloaded = new ShortcutManager(registry);
        reloaded.addShortcutScheme(new ShortcutScheme(null, "default", "Default"));
        reloaded.getShortcutScheme("default").addShortcut("save", key("ctrl S"));
        new ShortcutsInfo(manager).installShortcuts(reloaded);
        assertEquals("custom-1", reloaded.getActive());
        assertEquals("open", reloaded.getShortcutScheme("custom-1").getCommandID(key("ctrl S")));
    }
}
