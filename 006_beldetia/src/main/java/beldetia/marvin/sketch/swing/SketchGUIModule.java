package beldetia.marvin.sketch.swing;

import beldetia.marvin.sketch.modules.labeleditor.LabelEditorToolBar;
import beldetia.marvin.sketch.swing.actions.SketchPanelSetter;
import beldetia.marvin.uif.builder.SimpleModuleConfiguration;
import beldetia.marvin.uif.builder.XMLConfigurationReader;
import beldetia.marvin.uif.module.ConfigurationException;
import beldetia.marvin.uif.module.GUIModule;
import beldetia.marvin.uif.module.ModuleConfiguration;

import java.io.IOException;
import java.io.InputStream;

/**
 * The GUI module of the sketcher: its actions, menus, toolbars and popups, read from the
 * sketcher's module configuration, with every action handed the sketch panel. The label editor's
 * toolbar is added as a custom toolbar.
 */
public class SketchGUIModule extends GUIModule {

    /** The sketcher's module configuration, relative to this class. */
    public static final String CONFIGURATION_RESOURCE = "SketchModule.xml";

    /** ID of the label editor's toolbar. */
    public static final String LABEL_EDITOR_TOOLBAR = "LabelEditorToolBar";

    private final SketchPanel panel;

    /**
     * @param panel the panel the actions act on
     * @param serializedConfigurationURL a serialized GUI registry that replaces the configured
     * menus and toolbars, or null for the default ones
     * @throws ConfigurationException if a configuration cannot be read
     */
    public SketchGUIModule(SketchPanel panel, String serializedConfigurationURL) throws ConfigurationException {
        super(readConfiguration(serializedConfigurationURL), new SketchPanelSetter(panel));
        this.panel = panel;
        addCustomToolBar(LABEL_EDITOR_TOOLBAR, new LabelEditorToolBar(getUseLargeIcons()));
    }

    private static ModuleConfiguration readConfiguration(String serializedConfigurationURL)
            throws ConfigurationException {
        SimpleModuleConfiguration module;
        try (InputStream in = SketchGUIModule.class.getResourceAsStream(CONFIGURATION_RESOURCE)) {
            if (in == null) {
                throw new ConfigurationException("Missing resource: " + CONFIGURATION_RESOURCE);
            }
            module = XMLConfigurationReader.readModule(in);
        } catch (IOException e) {
            throw new ConfigurationException(e);
        }
        if (serializedConfigurationURL == null) {
            return module;
        }
        return new SimpleModuleConfiguration(new SimpleConfigurationProvider()
                .getRegistry(SketchGUIModule.class, serializedConfigurationURL), module.getActionSet());
    }

    public SketchPanel getSketchPanel() {
        return panel;
    }
}
