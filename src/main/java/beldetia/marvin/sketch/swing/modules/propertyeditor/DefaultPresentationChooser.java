package beldetia.marvin.sketch.swing.modules.propertyeditor;

import java.util.Map;
import java.util.Properties;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Presentation chooser that uses only the default editors and renderers.
 *
 */
public class DefaultPresentationChooser extends PresentationChooser {

    public DefaultPresentationChooser() {
        // With false, the base constructor never calls the three methods below, so their null
        // results are never used. The base builds empty maps instead, and every lookup falls back
        // to the shared defaults.
        super(false); //don't use the methods below
    }

    @Override
    protected Properties setUpItemProperties() {
        return null;
    }

    @Override
    protected Map<String, TableCellRenderer> initializeRendererCache(Properties itemProperties) {
        return null;
    }

    @Override
    protected Map<String, TableCellEditor> initializeEditorCache() {
        return null;
    }
}
