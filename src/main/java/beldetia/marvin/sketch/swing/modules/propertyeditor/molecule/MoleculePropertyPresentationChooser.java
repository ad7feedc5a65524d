/*
 * Supplies PresentationChooser with tables that map a molecule property's type string to the
 * component that draws and edits it, covering string, integer, double and boolean properties. Each
 * key comes from building a throwaway property of that kind and reading its getPropType, so the
 * keys follow whatever those property classes report. The renderer and editor tables are filled
 * with separate editor instances, so these tables never hand the same object to both rendering and
 * editing.
 */
package beldetia.marvin.sketch.swing.modules.propertyeditor.molecule;

import beldetia.marvin.sketch.swing.modules.propertyeditor.PresentationChooser;
import beldetia.marvin.sketch.swing.modules.propertyeditor.molecule.editors.MBooleanPropEditor;
import beldetia.marvin.sketch.swing.modules.propertyeditor.molecule.editors.MDoublePropEditor;
import beldetia.marvin.sketch.swing.modules.propertyeditor.molecule.editors.MIntegerPropEditor;
import beldetia.marvin.sketch.swing.modules.propertyeditor.molecule.editors.MStringPropEditor;
import beldetia.struc.prop.MBooleanProp;
import beldetia.struc.prop.MDoubleProp;
import beldetia.struc.prop.MIntegerProp;
import beldetia.struc.prop.MStringProp;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Initializes the renderer and editor cache for molecule properties.
 * The caches map the type of a Molecule property to the editor used for rendering and editing it.
 */
public class MoleculePropertyPresentationChooser extends PresentationChooser {

    /**
     * Passes true, so this is the same as calling the flag constructor with true.
     */
    public MoleculePropertyPresentationChooser() {
        super(true);
    }
    
    public MoleculePropertyPresentationChooser(boolean useDefaultEditorsAndRenderers) {
        super(useDefaultEditorsAndRenderers);
    }

    /**
     * Returns an empty Properties. initializeRendererCache below ignores its itemProperties
     * argument, so no per-item settings are applied.
     */
    @Override
    protected Properties setUpItemProperties() {
        return new Properties();
    }

    @Override
    protected Map<String, TableCellRenderer> initializeRendererCache(Properties itemProperties) {
        Map<String, TableCellRenderer> cache = new HashMap<>();
        
        // Each line creates a property object only to read its type key, and pairs it with a new
        // editor that also acts as the renderer.
        cache.put(new MStringProp("").getPropType(), new MStringPropEditor());
        cache.put(new MIntegerProp(0).getPropType(), new MIntegerPropEditor());
        cache.put(new MDoubleProp("0.0").getPropType(), new MDoublePropEditor());
        cache.put(new MBooleanProp(false).getPropType(), new MBooleanPropEditor());
        
        return cache;
    }

    @Override
    protected Map<String, TableCellEditor> initializeEditorCache() {
        // A second, independent set of editor instances. Its keys must match those in the renderer
        // table so that each property type resolves in both maps.
        Map<String, TableCellEditor> cache = new HashMap<>();
        
        cache.put(new MStringProp("").getPropType(), new MStringPropEditor());
        cache.put(new MIntegerProp(0).getPropType(), new MIntegerPropEditor());
        cache.put(new MDoubleProp("0.0").getPropType(), new MDoublePropEditor());
        cache.put(new MBooleanProp(false).getPropType(), new MBooleanPropEditor());
        
        return cache;
    }
}
