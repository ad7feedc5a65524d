package beldetia.marvin.sketch.swing.modules.propertyeditor;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.swing.DefaultCellEditor;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Chooses the renderer to display the cells in the table and editor to provide user's editing.
 *
 */
public abstract class PresentationChooser {

    /**
     * Static, so one default editor and one default renderer are shared by every chooser and every
     * table.
     */
    private static final TableCellEditor defaultEditor = new DefaultCellEditor(new JTextField());
    private static final TableCellRenderer defaultRenderer = new DefaultTableCellRenderer();
    private final Map<String, TableCellRenderer> rendererCache;
    private final Map<String, TableCellEditor> editorCache;
    private final Properties itemProperties;

    /**
     * A {@link java.util.Properties} instance should contain all message or other type of data which is to be displayed about the
     * property keys. Usual keys are like: "propertyName.name" is the user friendly name, "propertyName.help" is the tooltip and "propertyName.reserved" to mark the properties that are not changeable.
     *
     * @param useDefaultEditorsAndRenderers Indicates whether the default editors should be used.
     */
    protected PresentationChooser(boolean useDefaultEditorsAndRenderers) {
        // These overridable methods run from the base constructor, before any subclass field is
        // initialized, so implementations must not rely on such fields. The properties are set up
        // first because initializeRendererCache receives them. With true, none of the three may
        // return null, since the key renderer and the value lookups below call into their results.
        if (useDefaultEditorsAndRenderers) {
            itemProperties = setUpItemProperties();
            rendererCache = initializeRendererCache(itemProperties);
            editorCache = initializeEditorCache();
        } else {
            itemProperties = new Properties();
            rendererCache = new HashMap<String, TableCellRenderer>();
            editorCache = new HashMap<String, TableCellEditor>();
        }
    }

    /**
     * Should fill the {@link java.util.Properties} instance with information about to display.
     *
     * @return A {@link java.util.Properties} instance which contains data about the property names and values.
     */
    abstract protected Properties setUpItemProperties();

    /**
     * Should fill the renderer cache of the desired types.
     *
     * @param itemProperties {@link java.util.Properties} which contains data about the items.
     * @return A {@link java.util.Map} instance which contains mapping between property names and {@link javax.swing.table.TableCellRenderer} instances.
     */
    abstract protected Map<String, TableCellRenderer> initializeRendererCache(Properties itemProperties);

    /**
     * Should fill the editor cache of the desired types.
     *
     * @return A {@link java.util.Map} instance which contains mapping between property names and {@link javax.swing.table.TableCellEditor} instances.
     */
    abstract protected Map<String, TableCellEditor> initializeEditorCache();

    /**
     * Setting the enabled state and the tooltip in every branch is required because
     * DefaultTableCellRenderer reuses one label for all cells. A state left over from one cell
     * would otherwise show on the next.
     */
    protected TableCellRenderer propertyKeyRenderer =
            new DefaultTableCellRenderer() {

                private static final long serialVersionUID = 7670688331831470559L;

                @Override
                public Component getTableCellRendererComponent(JTable table,
                                                               Object value,
                                                               boolean isSelected,
                                                               boolean hasFocus,
                                                               int row,
                                                               int column) {
                    JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                    // A key is reserved only when "<key>.reserved" parses as true; a missing entry
                    // defaults to false. Reserved keys show in bold with "<key>.name", or with the
                    // key itself when that entry is absent. A missing help entry gives a null
                    // tooltip, which clears it.
                    if (value != null && Boolean.parseBoolean(itemProperties.getProperty(value + ".reserved", "false"))) { //Reserved Property
                        label.setEnabled(true);
                        label.setText("<html><b>" + itemProperties.getProperty(value + ".name", value.toString()) + "</b></html>");
                        label.setToolTipText(itemProperties.getProperty(value + ".help"));
                    } else if (row + 1 == table.getRowCount() && value == null) { //Add new property
                        label.setText("<Type new property name here>");
                        label.setToolTipText("Add new property");
                        label.setEnabled(false);
                    } else { //Regular property
                        label.setEnabled(true);
                        // The tooltip repeats the key so that a truncated key can still be read.
                        label.setToolTipText(label.getText());
                    }
                    return label;
                }
            };

    /**
     * Key editor. The key of a reserved property cannot be renamed.
     */
    protected TableCellEditor propertyKeyEditor =
            new DefaultCellEditor(new JTextField()) {
                private static final long serialVersionUID = -4304165453900672710L;

                @Override
                public Component getTableCellEditorComponent(final JTable table,
                                                             Object value,
                                                             boolean isSelected,
                                                             final int row,
                                                             int column) {
                    if (value != null && Boolean.parseBoolean(itemProperties.getProperty(value + ".reserved", "false"))) {
                        //Reserved Property; its key cannot be edited, so editing moves to the value column
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                table.editCellAt(row, 1);
                            }
                        });
                        return null;
                    } else {
                        return super.getTableCellEditorComponent(table, value, isSelected, row, column);
                    }
                }
            };

    /**
     * Gets the renderer to be used to render the property keys in the table.
     *
     * @return A {@link javax.swing.table.TableCellRenderer} instance for the property keys.
     */
    public TableCellRenderer getPropertyKeyRenderer() {
        return propertyKeyRenderer;
    }

    /**
     * Gets the editor to be used for editing property keys in the table.
     *
     * @return A {@link javax.swing.table.TableCellEditor} instance for the property keys.
     */
    public TableCellEditor getPropertyKeyEditor() {
        return propertyKeyEditor;
    }

    /**
     * Gets the editor to be used to edit property value in the table.
     *
     * @param contextId The id of the current context.
     * @return The {@link javax.swing.table.TableCellEditor} registered for the context, or the default editor.
     */
    public TableCellEditor getPropertyValueEditor(String contextId) {
        // Context ids with no registered editor get the shared default text editor.
        if (editorCache.containsKey(contextId)) {
            return editorCache.get(contextId);
        } else {
            return defaultEditor;
        }
    }

    /**
     * Gets the renderer to be used to render the property value in the table.
     *
     * @param contextId The id of the current context.
     * @return The {@link javax.swing.table.TableCellRenderer} registered for the context, or the default renderer.
     */
    public TableCellRenderer getPropertyValueRenderer(String contextId) {
        // Context ids with no registered renderer get the shared default renderer.
        if (rendererCache.containsKey(contextId)) {
            return rendererCache.get(contextId);
        } else {
            return defaultRenderer;
        }
    }
}
