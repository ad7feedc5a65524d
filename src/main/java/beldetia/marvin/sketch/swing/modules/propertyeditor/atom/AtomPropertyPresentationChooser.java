/*
 * Supplies the property table with the atom homology settings: which property names are reserved,
 * their display names and HTML help, and which renderer and editor handle each value. With true,
 * the base constructor calls setUpItemProperties first, then initializeRendererCache with its
 * result, then initializeEditorCache, and stores the three results. Lookups by a key not in these
 * maps fall back to the base class's default text editor and renderer.
 */
package beldetia.marvin.sketch.swing.modules.propertyeditor.atom;

import beldetia.enumeration.homology.HomologyPropertyTypes;
import beldetia.marvin.sketch.swing.modules.propertyeditor.PresentationChooser;
import beldetia.marvin.sketch.swing.modules.propertyeditor.atom.editors.HomologyBranchingAtomPropertyEditor;
import beldetia.marvin.sketch.swing.modules.propertyeditor.atom.editors.HomologyRingTypeAtomPropertyEditor;
import beldetia.marvin.sketch.swing.modules.propertyeditor.atom.editors.HomologySaturationAtomPropertyEditor;
import beldetia.marvin.sketch.swing.modules.propertyeditor.atom.editors.HomologySizeAtomPropertyEditor;
import beldetia.marvin.sketch.swing.modules.propertyeditor.editors.AbstractTextBasedPropertyEditor;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Presentation chooser for the atom related property editor dialog.
 *
 */
public class AtomPropertyPresentationChooser extends PresentationChooser {

    /**
     * Passing true makes the base constructor build the properties and both caches from the
     * methods below.
     */
    public AtomPropertyPresentationChooser() {
        super(true);
    }
    
    /**
     * Lets subclasses pass false, in which case the base constructor creates empty maps and
     * properties and never calls the three overrides here.
     */
    protected AtomPropertyPresentationChooser(boolean useDefaultEditorsAndRenderers) {
        super(useDefaultEditorsAndRenderers);
    }

    /**
     * Runs during base construction, after setUpItemProperties, which is why the help text for
     * DTCOUNT and TEXTNOTES can be read from itemProperties here; keys must match the context ids
     * the table returns for a row.
     */
    @Override
    protected Map<String, TableCellRenderer> initializeRendererCache(Properties itemProperties) {
        Map<String, TableCellRenderer> rendererCache = new HashMap<String, TableCellRenderer>();
        // Editor classes are used as renderers; each map gets its own instances, so a cell being
        // rendered never shares an object with the one being edited.
        rendererCache.put("BRANCHING", new HomologyBranchingAtomPropertyEditor());
        rendererCache.put("RINGTYPE", new HomologyRingTypeAtomPropertyEditor());
        rendererCache.put("SATURATION", new HomologySaturationAtomPropertyEditor());
        rendererCache.put("SIZE", new HomologySizeAtomPropertyEditor());
        rendererCache.put("DTCOUNT", new AbstractTextBasedPropertyEditor(itemProperties.getProperty("DTCOUNT.help")) {
            @Override
            protected boolean isValid(String value) {
                // A null value is turned into an empty string before validation, so the validator
                // never receives null.
                return HomologyPropertyTypes.DeuteriumTritium.isValidPropertyString(value != null ? value : "");
            }
        });
        rendererCache.put("TEXTNOTES", new AbstractTextBasedPropertyEditor(itemProperties.getProperty("TEXTNOTES.help")) {
            @Override
            protected boolean isValid(String value) {
                return HomologyPropertyTypes.Textnotes.isValidPropertyString(value != null ? value : "");
            }
        });
        return rendererCache;
    }

    @Override
    protected Map<String, TableCellEditor> initializeEditorCache() {
        // Same keys as the renderer map, but the two text-based editors are built without help
        // text.
        Map<String, TableCellEditor> editorCache = new HashMap<String, TableCellEditor>();
        editorCache.put("BRANCHING", new HomologyBranchingAtomPropertyEditor());
        editorCache.put("RINGTYPE", new HomologyRingTypeAtomPropertyEditor());
        editorCache.put("SATURATION", new HomologySaturationAtomPropertyEditor());
        editorCache.put("SIZE", new HomologySizeAtomPropertyEditor());
        editorCache.put("DTCOUNT", new AbstractTextBasedPropertyEditor() {
            @Override
            protected boolean isValid(String value) {
                return HomologyPropertyTypes.DeuteriumTritium.isValidPropertyString(value != null ? value : ""); 
            }
        });
        editorCache.put("TEXTNOTES", new AbstractTextBasedPropertyEditor() {
            @Override
            protected boolean isValid(String value) {
                return HomologyPropertyTypes.Textnotes.isValidPropertyString(value != null ? value : ""); 
            }
        });
        return editorCache;
    }

    /**
     * Every name from getAllReservedPropertyNames gets a NAME.reserved entry of true; the key
     * renderer then shows it in bold under its NAME.name label with NAME.help as tooltip, and the
     * key editor sends editing to the value column instead. For SIZE, the key cell shows
     * <html><b>Size</b></html> with the size help as tooltip.
     */
    @Override
    protected Properties setUpItemProperties() {
        Properties itemProperties = new Properties();

        String[] propNames = HomologyPropertyTypes.getAllReservedPropertyNames();
        for (int i = 0; i < propNames.length; i++) {
            itemProperties.setProperty(propNames[i] + ".reserved", "true");
        }

        // A reserved name without a .name entry falls back to the raw key, and one without .help
        // gets no tooltip.
        itemProperties.setProperty("BRANCHING.name", "Branching");
        itemProperties.setProperty("RINGTYPE.name", "Ring Type");
        itemProperties.setProperty("SATURATION.name", "Saturation");
        itemProperties.setProperty("SIZE.name", "Size");
        itemProperties.setProperty("DTCOUNT.name", "Deuterium or Tritium Count");
        itemProperties.setProperty("TEXTNOTES.name", "Additional Text Notes");

        // Help strings start with <html> so Swing renders their markup when they are shown as
        // tooltips.
        itemProperties.setProperty("BRANCHING.help", "<html><body>Branching property.<br>Values: <b>branched</b>, <b>straight</b></body></html>");
        itemProperties.setProperty("RINGTYPE.help", "<html><body>Ring Type property.<br>Values: <b>monocyclic</b>, <b>fused</b></body></html>");
        itemProperties.setProperty("SATURATION.help", "<html><body>Saturation property.<br>Values: <b>saturated</b>, <b>unsaturated</b></body></html>");
        itemProperties.setProperty("SIZE.help", "<html><body>Size property.<br>Specifies the number of carbon atoms.<br>Values: <b>low</b> (1-6), <b>middle</b> (7-10), <b>high</b> (11-)<br>Multiple selections are possible.</body></html>");
        itemProperties.setProperty("TEXTNOTES.help", "<html><body>Additional Text Notes property.<br>Text format: Letters denoting different parameters followed by number ranges.<br> These entries are separated by commas. Specification of attachment atom type is also possible.<br><br>Supported parameters:<dl><dt><b>Z</b></dt><dd>Number of single bonds</dd><dt><b>E</b></dt><dd>Number of double bonds</dd><dt><b>Y</b></dt><dd>Number of triple bonds</dd><dt><b>A</b></dt><dd>Number of aromatic bonds</dd><dt><b>C</b></dt><dd>Number of carbon atoms</dd><dt><b><i>Heteroatom symbol</i></b></dt><dd>Number of heteroatoms of the specified element (e.g., N1-3)</dd><dt><b>X</b></dt><dd>Number of heteroatoms not defined otherwise</dd><dt><b>Q</b></dt><dd>Number of heteroatoms (also including the ones defined otherwise)</dd><dt><b>HAL</b></dt><dd>Number of occurrences of halogen atoms (e.g., HAL1-5)</dd><dt><b>NR</b></dt><dd>Number of rings</dd><dt><b>RA</b></dt><dd>Number of ring atoms</dd><dt><b>FRC</b></dt><dd>Number of fused ring connections</dd><dt><b>BRC</b></dt><dd>Number of bridge ring connections</dd><dt><b>SRC</b></dt><dd>Number of sprio ring connections</dd><dt><b>&gt;<i>atomic symbol</i></b></dt><dd>One attachment to an atom of the specified element</dd><dt><b>&gt&gt;<i>atomic symbol</i></b></dt><dd>Multiple attachments to atoms of the specified element</dd></dl>Example: N1-3,NR4,E1-2,&gt&gt;C</body></html>");
        itemProperties.setProperty("DTCOUNT.help", "<html><body>Deuterium or Tritium Count property.<br>" +
                "Text format: <b>D&lt;number range&gt</b> and/or <b>T&lt;number range&gt</b><br>" +
                "E.g.: D1-4T3</body></html>");
        
        return itemProperties;
    }
}
