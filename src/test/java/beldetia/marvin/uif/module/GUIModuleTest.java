package beldetia.marvin.uif.module;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.marvin.sketch.swing.SimpleConfigurationProvider;
import beldetia.marvin.uif.action.Context;
import beldetia.marvin.uif.action.PopupActionProvider;
import beldetia.marvin.uif.action.manager.SimpleContext;
import beldetia.marvin.uif.builder.SimpleModuleConfiguration;
import beldetia.marvin.uif.builder.XMLConfigurationReader;
import beldetia.marvin.uif.builder.impl.action.ActionGroupDescriptor;

import java.awt.event.ActionEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A module configuration, read as the sketcher reads it, becomes menus, toolbars and popups with
 * the configured names and shortcuts; personal changes are applied and kept.
 */
class GUIModuleTest {

    @TempDir
    Path dir;

    @BeforeAll
    static void headless() {
        System.setProperty("java.awt.headless", "true");
    }

    public static class SaveAction extends AbstractAction {
        @Override
        public void actionPerformed(ActionEvent e) {
        }
    }

    /** In a popup it stands for the object the context holds. */
    public static class DeleteAction extends SaveAction implements PopupActionProvider {
        @Override
        public Action createLocalInstance(Context context) {
            Action result = new SaveAction();
            result.putValue(Action.ACTION_COMMAND_KEY, "delete");
            result.putValue("object", context.lookup(String.class));
            return result;
        }
    }

    private static SimpleModuleConfiguration readModule() throws IOException {
        try (InputStream in = GUIModuleTest.class.getResourceAsStream("module.xml")) {
            return XMLConfigurationReader.readModule(in);
        }
    }

    private static List<String> menuTexts(GUIModule module) {
        JMenu file = module.getMenuBar().getMenu(0);
        file.setSelected(true);
        return Arrays.stream(file.getMenuComponents())
                .map(c -> c instanceof JMenuItem ? ((JMenuItem) c).getText() : "-").toList();
    }

    /** The registry and actions are stored serialized and read by the sketcher's provider. */
    @Test
    void configurationBecomesMenusToolbarsAndPopups() throws Exception {
        SimpleModuleConfiguration xml = readModule();
        File registryFile = dir.resolve("gui.ser").toFile();
        File actionsFile = dir.resolve("actions.ser").toFile();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(registryFile))) {
            out.writeObject(xml.getRegistry("sketch"));
        }
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(actionsFile))) {
            out.writeObject(xml.getActionSet());
        }
        GUIModule module = new GUIModule(new SimpleConfigurationProvider().getConfiguration(
                GUIModuleTest.class, registryFile.getPath(), actionsFile.getPath()));

        assertEquals(1, module.getMenuBar().getMenuCount());
        assertEquals(List.of("Save", "-", "Delete"), menuTexts(module));
        JMenuItem save = (JMenuItem) module.getMenuBar().getMenu(0).getMenuComponent(0);
        assertEquals(KeyStroke.getKeyStroke("ctrl S"), save.getAccelerator());
        assertEquals(1, module.getToolBar("general").getComponentCount());
        assertEquals("General", module.getToolBar("general").getName());

        SimpleContext context = new SimpleContext();
        context.bind(String.class, "atom");
        JMenuItem delete = (JMenuItem) module.createPopup("edit", context).getComponent(0);
        assertEquals("Remove", delete.getText());
        assertTrue(Arrays.stream(delete.getActionListeners())
                .anyMatch(l -> l instanceof Action && "atom".equals(((Action) l).getValue("object"))));
        assertNull(module.createPopup("none", context));
    }

    private static void assertCustomized(GUIModule module) {
        assertEquals(List.of("Save", "-"), menuTexts(module));
        assertFalse(module.getGUIRegistry().getToolBar("general").isVisible());
        JPopupMenu popup = module.createPopup("edit", new SimpleContext());
        assertEquals("Store", ((JMenuItem) popup.getComponent(1)).getText());
    }

    @Test
    void registriesCustomizationsAndPersonalisation() throws Exception {
        GUIModule module = new GUIModule(readModule());
        module.setActive("small");
        assertEquals(List.of("Save", "-"), menuTexts(module));

        module.setActive("sketch");
        module.loadPersonalisation(GUIModuleTest.class.getResource("customization.xml").toString(), null);
        assertCustomized(module);

        module.setPersonalizationDirectory(dir.toFile());
        module.writePersonalisation();
        GUIModule reloaded = new GUIModule(readModule());
        reloaded.setPersonalizationDirectory(dir.toFile());
        reloaded.loadPersonalisation();
        assertCustomized(reloaded);

        reloaded.loadPersonalisation(SimpleConfigurationProvider.class.getResource("viewonly_configuration.xml")
                .toString(), null);
        assertEquals("viewonly", reloaded.getActive());
        assertNull(reloaded.getMenuBar());
        assertNull(reloaded.createPopup("edit", new SimpleContext()));

        InputStream bad = new ByteArrayInputStream("<module><bogus/></module>".getBytes(StandardCharsets.UTF_8));
        assertThrows(IOException.class, () -> XMLConfigurationReader.readModule(bad));
    }

    @Test
    void contextPropertiesOfAnActionGroupAreNoEntryOfIt() throws Exception {
        String xml = "<module><group id=\"g\" class=\"" + SaveAction.class.getName() + "\">"
                + "<properties context=\"popup\" name=\"Group\"/><item id=\"save\"/></group></module>";
        ActionGroupDescriptor group = (ActionGroupDescriptor) XMLConfigurationReader.readModule(
                new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getActionSet().getLocalActions()[0];
        assertEquals(List.of("save"), Arrays.asList(group.getEntries()));
    }
}
