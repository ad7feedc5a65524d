package beldetia.marvin.sketch.swing;

import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.hit.AtomPO;
import beldetia.marvin.sketch.hit.BondPO;
import beldetia.marvin.sketch.hit.MObjectPO;
import beldetia.marvin.sketch.hit.PointedObject;
import beldetia.marvin.sketch.hit.SgroupPO;
import beldetia.marvin.sketch.modules.labeleditor.LabelEditorToolBar;
import beldetia.marvin.sketch.swing.actions.SketchPanelSetter;
import beldetia.marvin.uif.action.Context;
import beldetia.marvin.uif.action.manager.SimpleContext;
import beldetia.marvin.uif.builder.SimpleModuleConfiguration;
import beldetia.marvin.uif.builder.XMLConfigurationReader;
import beldetia.marvin.uif.module.ConfigurationException;
import beldetia.marvin.uif.module.GUIModule;
import beldetia.marvin.uif.module.ModuleConfiguration;
import beldetia.struc.MObject;
import beldetia.struc.MSelectionDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.DataSgroup;

import java.awt.event.MouseEvent;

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

    /**
     * The popup's context holds, besides the event, what the popup's actions act on: the pointed
     * atom, bond or graphical object, the S-group pointed or holding the pointed atom (and it as a
     * data S-group if it is one), and the selection.
     */
    @Override
    protected Context createContext(MouseEvent e) {
        SimpleContext result = new SimpleContext();
        result.bind(MouseEvent.class, e);
        MolEditor editor = panel.getEditor();
        PointedObject po = editor.getObjectForPopup();
        if (po instanceof AtomPO) {
            result.bind(MolAtom.class, ((AtomPO) po).getAtom());
        } else if (po instanceof BondPO) {
            result.bind(MolBond.class, ((BondPO) po).getBond());
        } else if (po instanceof MObjectPO) {
            result.bind(MObject.class, ((MObjectPO) po).getMObject());
        }
        SgroupPO sgroup = editor.getSgroupPOForMenu();
        if (sgroup != null) {
            result.bind(Sgroup.class, sgroup.getSgroup());
            if (sgroup.getSgroup() instanceof DataSgroup) {
                result.bind(DataSgroup.class, sgroup.getSgroup());
            }
        }
        result.bind(MSelectionDocument.class, editor.getSelectionDoc());
        return result;
    }

    public SketchPanel getSketchPanel() {
        return panel;
    }
}
