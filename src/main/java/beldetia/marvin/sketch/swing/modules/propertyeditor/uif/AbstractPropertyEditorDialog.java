package beldetia.marvin.sketch.swing.modules.propertyeditor.uif;

import beldetia.common.util.ArrayTools;
import beldetia.enumeration.homology.HomologyPropertyTypes;
import beldetia.marvin.paint.internal.properties.NonVisiblePropertyKey;
import beldetia.marvin.sketch.swing.modules.propertyeditor.PropertyContainer;
import beldetia.marvin.sketch.swing.modules.propertyeditor.PropertyEditorDialog;
import beldetia.marvin.sketch.swing.modules.propertyeditor.editors.PropertyValidationSupport;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.CellEditor;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;

/**
 * Abstract {@link PropertyEditorDialog} implementation.<br><br>
 * {@link #createTable()} is an abstract method that has to be implemented in each children
 * to return the appropriate property editor table.
 */
public abstract class AbstractPropertyEditorDialog implements PropertyEditorDialog
{
  private static final String[] RESERVED_HOMOLOGY_PROPERTIES = HomologyPropertyTypes.getAllReservedPropertyNames();

  private final JComponent parent;
  private final PropertyContainer targetAccessor;
  private boolean historizableActionHappened;


  /**
   * Constructs an abstract property editor dialog.
   * @param parentComponent The parent component (typically the sketch panel).
   * @param target The property container accessor that this property editor should represent.
   */
  protected AbstractPropertyEditorDialog(JComponent parentComponent, PropertyContainer target)
  {
    this.parent = parentComponent;
    this.targetAccessor = target;
  }

  /**
   * Return whether any modifications have been made in the property editor. 
   */
  @Override
  public boolean needHistorize()
  {
    return this.historizableActionHappened;
  }

  @Override
  public void showDialog()
  {
    // Fails before building anything because positioning, ownership and refocusing all need the
    // parent.
    if (this.parent == null) {
      throw new IllegalStateException("The sketch panel has not been set");
    }

    final JDialog component = this.setUpComponent();
    component.pack();
    component.setLocationRelativeTo(this.parent);

    Runnable r = () -> component.setVisible(true);

    // Showing is done on the event dispatch thread; calls from other threads are queued instead of
    // run.
    if (SwingUtilities.isEventDispatchThread()) {
      r.run();
    } else {
      SwingUtilities.invokeLater(r);
    }
  }

  /**
   * Creates the property editor table.
   * @return The newly created table.
   */
  protected abstract JTable createTable();

  protected DefaultTableModel createTableModel()
  {
    return new DefaultTableModel(new Object[]{"Property key", "Property value"}, 0);
  }

  protected JComponent getParentComponent()
  {
    return this.parent;
  }

  protected PropertyContainer getTargetAccessor()
  {
    return this.targetAccessor;
  }

  /**
   * Returns the title of the property editor.
   * @return The title as a string.
   */
  protected abstract String getTitle();

  /**
   * Sets up all the reserved properties of the property editor, which are special properties listed in the editor.<br><br>
   * An example for reserved properties would be the homology properties (always included in the property editor, even if they are not in the molecule).
   * @param table The property editor table, to which the reserved properties are added.
   */
  protected abstract void setUpReservedProperties(JTable table);

  /**
   * Creates the Cancel button.
   * @param component The component to close.
   * @return The newly created 'Cancel' button.
   */
  private JButton createCancelButton(final JDialog component)
  {
    return new JButton(new AbstractAction("Cancel")
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        component.setVisible(false);
      }
    });
  }

  /**
   * Creates a layout object for the main component.
   * @return The newly created layout object.
   */
  private FormLayout createComponentLayout()
  {
    FormLayout layout = new FormLayout("4dlu, fill:min:grow, min, 2dlu, min, fill:min:grow, 4dlu", "4dlu, fill:min:grow, 2dlu, min, 4dlu");
    // Columns 3 and 5 hold OK and Cancel; grouping gives both buttons the same width.
    layout.setColumnGroups(new int[][]{{3, 5}});
    return layout;
  }

  /**
   * Creates the OK button.
   * @param table The table, from which the OK button gathers the data.
   * @param component The component to close.
   * @return The newly created 'OK' button.
   */
  private JButton createOKButton(final JTable table, final JDialog component)
  {
    return new JButton(new AbstractAction("OK")
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        // Stops any edit in progress first, so the value being typed reaches the model before
        // validation and saving.
        TableCellEditor editor = table.getCellEditor();
        if (editor != null) {
          editor.stopCellEditing();
        }

        for (int i = 0; i < table.getRowCount(); i++) {
          // Only the value column is checked, because only values carry validation.
          CellEditor cellEditor = table.getCellEditor(i, 1);

          // An invalid editor aborts OK without closing or changing anything; the target is left
          // untouched.
          if ((cellEditor instanceof PropertyValidationSupport) &&
                  !((PropertyValidationSupport) cellEditor).isValid()) {
            return;
          }
        }

        // The table always ends with one blank row appended at setup, so a row count minus one
        // equal to the property count means no row was added or removed.
        if (targetAccessor.propertyCount() != (table.getRowCount() - 1)) {
          historizableActionHappened = true;
        } else {
          // Same count alone does not prove no change, so each filled row is compared by value
          // against the stored property under its key.
          for (int i = 0; i < table.getRowCount(); i++) {
            if ((table.getValueAt(i, 0) != null) && (table.getValueAt(i, 1) != null) &&
                    !(table.getValueAt(i, 1).equals(targetAccessor.getProperty(table.getValueAt(i, 0).toString())))) {
              historizableActionHappened = true;
            }
          }
        }

        // Non-visible properties never appear in the table, so they are saved before clearing and
        // put back; otherwise pressing OK would drop them.
        Map<String, String> toAddBackProperties = new HashMap<>();
        for (NonVisiblePropertyKey gpk : NonVisiblePropertyKey.values()) {
          String prop = (String) targetAccessor.getProperty(gpk.toString());
          if (prop != null) {
            toAddBackProperties.put(gpk.toString(), prop);
          }
        }
        targetAccessor.clearProperties();
        for (String key : toAddBackProperties.keySet()) {
          targetAccessor.putProperty(key, toAddBackProperties.get(key));
        }

        for (int i = 0; i < table.getRowCount(); i++) {
          Object key = table.getValueAt(i, 0);
          if (key != null) {
            Object value = table.getValueAt(i, 1);
            // A reserved homology key with no value is skipped, so reserved rows the user left
            // empty are not written into the target.
            if ((value != null) || !ArrayTools.contains(RESERVED_HOMOLOGY_PROPERTIES, key)) {
              targetAccessor.putProperty((String) key, value);
            }
          }
        }

        component.setVisible(false);
      }
    });
  }

  /**
   * Creates a table model listener for enabling/disabling the 'OK' button, based on the validity of the value in the table.
   * @param table The table, which handles the values in the property editor dialog.
   * @param okButton The 'OK' button, to which this listener is added.
   * @return The created listener.
   */
  private TableModelListener createTableModelListener(final JTable table, final JButton okButton)
  {
    return e -> {
      boolean valid = true;

      // The loop stops at the first invalid editor, so OK is disabled while any value cell is
      // invalid.
      for (int i = 0; (i < table.getRowCount()) && valid; i++) {
        CellEditor editor = table.getCellEditor(i, 1);
        if ((editor != null) && (editor instanceof PropertyValidationSupport)) {
          valid = ((PropertyValidationSupport) editor).isValid();
        }
      }

      okButton.setEnabled(valid);
    };
  }

  /**
   * Creates a window listener, which gives the focus back to the parent component when the dialog is closing.
   * @return The created listener.
   */
  private WindowListener createWindowListener()
  {
    return new WindowAdapter()
    {
      @Override
      public void windowClosing(WindowEvent e)
      {
        // Returns focus to the parent when the window is closed from its frame; the buttons only
        // hide the dialog.
        parent.requestFocus();
      }
    };
  }

  /**
   * Fills the given table with values from the target.
   * @param table The table to fill.
   */
  private void fillTable(JTable table)
  {
    for (Map.Entry<String, Object> entry : this.targetAccessor.propertySet()) {
      if (!NonVisiblePropertyKey.isNonVisiblePropertyKey(entry.getKey())) {
        ((DefaultTableModel) table.getModel()).addRow(new Object[]{entry.getKey(), entry.getValue()});
      }
    }
  }

  /**
   * Sets up the dialog component.
   * @return The set up dialog component.
   */
  private JDialog setUpComponent()
  {
    final JDialog component;
    // A dialog owner keeps the new dialog above it; any other ancestor is cast to Frame, so the
    // parent must sit inside a Frame or Dialog.
    Window parentWindow = SwingUtilities.getWindowAncestor(this.parent);
    if (parentWindow instanceof JDialog) {
      component = new JDialog((Dialog) parentWindow);
    } else {
      component = new JDialog((Frame) parentWindow);
    }
    component.addWindowListener(createWindowListener());
    component.setTitle(getTitle());
    component.getContentPane().setLayout(createComponentLayout());

    JTable table = setUpPropertyTable();
    CellConstraints cc = new CellConstraints();
    JScrollPane scroll = new JScrollPane(table, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    scroll.getViewport().setBackground(table.getBackground());
    scroll.setMinimumSize(new Dimension(100, 200));

    final JButton okButton = createOKButton(table, component);
    JButton cancelButton = createCancelButton(component);
    table.getModel().addTableModelListener(createTableModelListener(table, okButton));

    component.getContentPane().add(scroll, cc.xyw(2, 2, 5));
    component.getContentPane().add(okButton, cc.xy(3, 4));
    component.getContentPane().add(cancelButton, cc.xy(5, 4));

    return component;
  }

  /**
   * Sets up the property table.
   * @return The set up property table.
   */
  private JTable setUpPropertyTable()
  {
    JTable table = this.createTable();
    fillTable(table);
    setUpReservedProperties(table);
    sortTableData(table);
    ((DefaultTableModel) table.getModel()).fireTableStructureChanged();

    ((DefaultTableModel) table.getModel()).addRow(new Object[]{null, null});

    return table;
  }

  /**
   * Sorts the rows of the given table by their first column.
   * @param table The table to sort.
   */
  private void sortTableData(JTable table)
  {
    Vector<Vector> vector = ((DefaultTableModel) table.getModel()).getDataVector();
    // Rows whose keys are not both comparable compare as equal, so null keys keep their relative
    // order within the sort.
    vector.sort((o1, o2) -> {
      if ((o1.get(0) instanceof Comparable) && (o2.get(0) instanceof Comparable)) {
        return ((Comparable) o1.get(0)).compareTo(o2.get(0));
      }
      return 0;
    });
  }
}
