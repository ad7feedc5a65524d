package beldetia.marvin.sketch.swing;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.marvin.uif.builder.XMLConfigurationReader;
import beldetia.marvin.uif.module.GUIModule;

import java.io.InputStream;
import java.util.Arrays;

import javax.swing.JToolBar;

import org.junit.jupiter.api.Test;

/**
 * The sketcher's module configuration holds every action the sketch panel looks up when it
 * starts (the bond tools it preloads and the analysis box action), and its toolbars.
 */
class SketchModuleConfigurationTest {

    @Test
    void configurationHoldsTheActionsTheSketchPanelLooksUp() throws Exception {
        GUIModule module;
        try (InputStream in = SimpleConfigurationProvider.class.getResourceAsStream("SketchModule.xml")) {
            module = new GUIModule(XMLConfigurationReader.readModule(in));
        }
        for (String id : new String[] {"bond.double", "bond.triple", "bond.aromatic", "bond.singleUp",
                "bond.singleDown", "bond.singleEither", "bond.doubleCT", "bond.doubleCTU", "bond.singleOrDouble",
                "bond.singleOrAromatic", "bond.doubleOrAromatic", "bond.any", "bond.coord", "bond.single",
                "addAnalysisBox", "rectangleSelectMode", "eraseMode", "insertChain"}) {
            assertNotNull(module.getActions().getAction(id), id);
        }
        assertTrue(Arrays.asList(module.getToolBarIDs()).containsAll(Arrays.asList("general", "tools", "atoms")));
        JToolBar tools = module.getToolBar("tools");
        assertTrue(tools.getComponentCount() > 10);
        assertNotNull(module.getMenuBar().getMenu(0));
    }
}
