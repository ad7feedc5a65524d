/*
 * Holds the display settings of a molecule table and lets the user edit them in a modal options
 * dialog. Settings live in plain fields and in four ToggleButtonActions. showDialog defers to
 * showDialog0 through a one-shot Swing Timer; showDialog0 builds the panels, snapshots the
 * settings and blocks while the modal dialog is open. It then either restores the snapshot or
 * notifies the registered listeners with a "showMolecules" event. doIt, run by OK or by Enter in a
 * number field, copies widget values into the fields. updateFields scans the main molecule's
 * properties in each document to build the field names and the type map that the fields panel and
 * getSelectedFieldTypes read.
 */
package beldetia.marvin.view.swing;

import beldetia.license.LicenseHandler;
import beldetia.license.gui.LicenseManagerGUI;
import beldetia.marvin.swing.ActionCheckBox;
import beldetia.marvin.swing.ToggleButtonAction;
import beldetia.marvin.view.CellType;
import beldetia.struc.MDocument;
import beldetia.struc.MProp;
import beldetia.struc.MPropertyContainer;
import beldetia.struc.Molecule;
import beldetia.struc.prop.MMoleculeProp;

import com.beldetia.common.annotations.PublicApi;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.Timer;

/**
 * The options of display.
 */
@PublicApi
public class TableOptions
{
    /**
     * Table type codes. They double as indexes into the table type combo box, because
     * addTableTypePanel stores each label at the index given by its constant.
     */
    public static final int VH_AUTO = 0;
    public static final int VH_GRIDBAG = 1;
    public static final int VH_SPREADSHEET = 2;

    /**
     * Bit flags that updateFields ORs into mainMolFieldness. After documents of both kinds have
     * been scanned, the value is MMF_FIELD | MMF_NOT_FIELD = 3.
     */
    public static final int MMF_UNSET = 0;
    public static final int MMF_FIELD = 1;
    public static final int MMF_NOT_FIELD = 2;

    /**
     * FONT_SIZES holds the point sizes offered in the combo boxes, 8 through 32. FONT_SIZE_INDEXES
     * maps a point size back to its combo index, or to -1 if it is not offered. For example, size
     * 12 maps to index 4. The lookup table covers sizes 0 to 39.
     */
    private static final int[] FONT_SIZES;
    private static final int[] FONT_SIZE_INDEXES = new int[40];

    private static final int DEFAULT_FONT_SIZE = 12;

    /**
     * Notified only when the dialog is confirmed. addActionListener rejects an entry equal to one
     * already present.
     */
    private final List<ActionListener> actionListeners = new ArrayList<>();

    private final Component parentComponent;

    /**
     * A new dialog is built on every showDialog0 call. canceled is set true before the dialog is
     * shown, and only doIt clears it, so closing by Cancel, Escape or the window frame all count
     * as cancel.
     */
    private JDialog dialog;
    private boolean canceled;

    /* all components */
    private WholeNumberField startAtTextField;
    private WholeNumberField maxSizeTextField;

    /**
     * Model values such as this one are read back from their widgets only in doIt, so editing a
     * widget changes nothing until OK.
     */
    private int viewHandlerType = VH_AUTO;
    private JComboBox viewHandlerCombo;

    private int rowHeightValue = 64;
    private int columnWidthValue = 75;
    /**
     * Widths per column, indexed by column number. A zero entry means columnWidthValue is used
     * instead. Column 0 starts at 64, not at the default of 75.
     */
    private int[] columnWidthValues = new int[] {64};

    private WholeNumberField rowHeightTextField;
    private WholeNumberField columnWidthTextField;

    private JComboBox maxColsCombo;
    private JComboBox maxRowsCombo;

    private boolean subsetChangableValue = false;
    private int startAtValue = 1;
    private int maxSizeValue = 0; //all
    private int maxColsValue = 4;
    private int maxRowsValue = 4;

    private boolean singleCellLabelShown = false;

    private JCheckBox fieldsShownCheckBox;
    private JCheckBox molNameShownCheckBox;
    private JCheckBox genNameShownCheckBox;
    private JCheckBox smilesShownCheckBox;

    /**
     * The shown/hidden state of the fields, molecule name, generated name and SMILES rows is kept
     * in these actions, not in booleans. The dialog's checkboxes are bound to them, so a click
     * changes the state at once; this is why showDialog0 must snapshot and restore them.
     */
    private ToggleButtonAction fieldsShownAction;
    private ToggleButtonAction molNameShownAction;
    private ToggleButtonAction genNameShownAction;
    private ToggleButtonAction smilesShownAction;

    /**
     * Point sizes. After OK they are always values from FONT_SIZES, but the setters accept any
     * int.
     */
    private int fieldFontSize;
    private int molNameFontSize;
    private int genNameFontSize;
    private int smilesFontSize;

    private JLabel fieldFontSizeLabel;
    private JLabel molNameFontSizeLabel;
    private JLabel genNameFontSizeLabel;
    private JLabel smilesFontSizeLabel;

    private JComboBox fieldFontSizeCombo;
    private JComboBox molNameFontSizeCombo;
    private JComboBox genNameFontSizeCombo;
    private JComboBox smilesFontSizeCombo;

    /**
     * sdFields lists every property name seen so far, in the order first met. selectedFields is
     * the subset chosen for display. selectedFieldsSetAutomatically is true only when updateFields
     * filled selectedFields, and only then does initFields discard the selection.
     */
    private TwoLists fieldList;
    private String[] sdFields = new String[0];
    private String[] selectedFields = new String[0];
    private boolean selectedFieldsSetAutomatically = false;

    private int mainMolFieldness = MMF_UNSET;

    /**
     * While this is true, each newly found field is added to the selection. setSelectedFields
     * clears it, and doIt takes its value from the field list.
     */
    private boolean allSelected = true;

    /**
     * fieldTypeMap is keyed by the lowercased property name. tmpFieldList keeps the original
     * spelling of each name the first time it is seen. initFields creates both.
     */
    private Map<String, CellType> fieldTypeMap;
    private List<String> tmpFieldList;

    private Font listFont = null;

    private boolean isfieldsinitialized = false;

    static {
        // The table is filled with -1 first so that sizes without a combo entry can be detected.
        // The loop then maps size 8+i to index i, for i from 0 to 24.
        Arrays.fill(FONT_SIZE_INDEXES, -1);
        FONT_SIZES = new int[25];
        for (int i = 0; i < FONT_SIZES.length; ++i) {
            int fontSize = FONT_SIZES[i] = 8 + i;
            FONT_SIZE_INDEXES[fontSize] = i;
        }
    }

    /**
     * Builds only the toggle actions and default font sizes. No widgets exist until a dialog is
     * shown.
     */
    TableOptions(Component parent) {
        this.parentComponent = parent;
        init();
    }

    public void setListFont(Font font) {
        this.listFont = font;
    }

    /**
     * Each toggle action's doAction enables or disables its font-size label and combo box, and for
     * fields also the field list. The null checks let doAction run before any dialog has created
     * those widgets.
     */
    private void init() {
        fieldsShownAction = new ToggleButtonAction("fieldsShown",
                            "'f'Show fields") {
            protected void doAction(ActionEvent ev) {
                final boolean enable = this.isSelected();
                if (fieldList != null) {
                    fieldList.setEnabled(enable);
                }
                if (fieldFontSizeLabel != null) {
                    fieldFontSizeLabel.setEnabled(enable);
                }
                if (fieldFontSizeCombo != null) {
                    fieldFontSizeCombo.setEnabled(enable);
                }
            }
        };
        molNameShownAction = new ToggleButtonAction("molNameShown",
                             "'m'Show molecule name") {
            protected void doAction(ActionEvent ev) {
                final boolean enable = this.isSelected();
                if (molNameFontSizeLabel != null) {
                    molNameFontSizeLabel.setEnabled(enable);
                }
                if (molNameFontSizeCombo != null) {
                    molNameFontSizeCombo.setEnabled(enable);
                }
            }
        };
        genNameShownAction = new ToggleButtonAction("genNameShown",
                             "'g'Show generated name") {
            protected void doAction(ActionEvent ev) {
                // Without the "Structure to Name" license the action unselects itself and shows
                // the license panel, so the lines below then disable the related label and combo.
                if (!LicenseHandler.getInstance().isLicensed("Structure to Name")) {
                    this.setSelected(false);
                    JOptionPane.showMessageDialog(getParentWindow(),
                            LicenseManagerGUI.getLicenseExceptionPanel("Structure to Name")
                    );
                }
                final boolean enable = this.isSelected();
                if (genNameFontSizeLabel != null) {
                    genNameFontSizeLabel.setEnabled(enable);
                }
                if (genNameFontSizeCombo != null) {
                    genNameFontSizeCombo.setEnabled(enable);
                }
            }
        };
        smilesShownAction = new ToggleButtonAction("smilesShown",
                            "'S'Show SMILES") {
            protected void doAction(ActionEvent ev) {
                final boolean enable = this.isSelected();
                if (smilesFontSizeLabel != null) {
                    smilesFontSizeLabel.setEnabled(enable);
                }
                if (smilesFontSizeCombo != null) {
                    smilesFontSizeCombo.setEnabled(enable);
                }
            }
        };
        fieldFontSize = DEFAULT_FONT_SIZE;
        molNameFontSize = DEFAULT_FONT_SIZE;
        genNameFontSize = DEFAULT_FONT_SIZE;
        smilesFontSize = DEFAULT_FONT_SIZE;

    }

    /**
     * Clears the collected field names and types and resets mainMolFieldness to unset. A selection
     * made explicitly by the user or by setSelectedFields is kept.
     */
    public void initFields() {
        fieldTypeMap = new HashMap<String, CellType>();
        tmpFieldList = new ArrayList<String>();
        sdFields = new String[0];
        if (selectedFieldsSetAutomatically) {
            selectedFields = new String[0];
        }
        mainMolFieldness = MMF_UNSET;
        isfieldsinitialized = true;
    }

    /**
     * Records each property of the document's main molecule in fieldTypeMap under its lowercased
     * name: MOLECULE for an MMoleculeProp, TEXT otherwise. A later document overwrites the type
     * stored for the same name. Only names whose lowercase form is new are appended to the list.
     * For example, "Name" in one document and "NAME" in the next yield one entry, "Name". A null
     * document is ignored.
     */
    public void updateFields(MDocument doc) {
        if (doc != null) {
            if (!isfieldsinitialized) initFields();
            boolean changed = false;
            final Map<String, CellType> map = fieldTypeMap;
            final List<String> list = tmpFieldList;
            // The main molecule graph must be a Molecule; otherwise the cast throws
            // ClassCastException.
            final Molecule m = (Molecule)doc.getMainMoleculeGraph();
            final int n = m.getPropertyCount();
            boolean mainMolIsField = false;
            MPropertyContainer props = m.properties();
            for (int k= 0; k<n; k++) {
                String name = props.getKey(k);
                String lname = name.toLowerCase();
                MProp prop = props.get(name);
                // Comparing the map size before and after put tells whether this lowercase key is
                // new.
                int size = map.size();
                CellType type = CellType.TEXT;
                if(prop instanceof MMoleculeProp) {
                    type = CellType.MOLECULE;
                }
                map.put(lname,type);
                // The comparison is by identity: a property holding the main molecule object
                // itself marks the main molecule as a field.
                Object propm= prop != null ? prop.getPropValue() : null;
                if (propm == m) {
                    mainMolIsField = true;
                }
                if (map.size() != size) {
                    list.add(name);
                    changed = true;
                }
            }
            // ORing rather than assigning lets the flags from successive documents accumulate.
            if (mainMolIsField) {
                mainMolFieldness |= MMF_FIELD;
            } else {
                mainMolFieldness |= MMF_NOT_FIELD;
            }
            // The arrays are rebuilt only when a new name appeared. While allSelected is true, the
            // selection mirrors the full list in discovery order.
            if (changed) {
                sdFields = list.toArray(new String[list.size()]);
                if (allSelected) {
                    selectedFields=list.toArray(new String[list.size()]);
                    selectedFieldsSetAutomatically = true;
                }
            }
        }
    }

    /**
     * A null array is ignored; a null element is skipped by the single-document overload.
     */
    public void updateFields(MDocument[] docs) {
        if (docs != null) {
            for (int i=0;i<docs.length;i++) {
                this.updateFields(docs[i]);
            }
        }
    }

    public boolean isSubsetChangable() {
        return subsetChangableValue;
    }

    public void setSubsetChangable(boolean subsetChangable) {
        this.subsetChangableValue = subsetChangable;
    }

    public int getStartAt() {
        return startAtValue;
    }

    /** the starting position +1 */
    public void setStartAt(int startAt) {
        startAtValue = startAt;
    }

    public int getMaxSize() {
        return maxSizeValue;
    }

    public void setMaxSize(int maxSize) {
        this.maxSizeValue = maxSize;
    }

    public int getViewHandlerType() {
        return viewHandlerType;
    }

    /**
     * Also moves the combo box selection, which can fire its item listener. That listener enables
     * controls only for the exact type chosen. Because the enable lines here run afterwards,
     * Automatic ends with all four controls enabled. A non-null maxColsCombo implies that the
     * other three exist, since addVisibleSizePanel creates them first.
     */
    public void setViewHandlerType(int type) {
        viewHandlerType = type;
        if (viewHandlerCombo != null) {
            viewHandlerCombo.setSelectedIndex(type);
        }
        if (maxColsCombo != null) {
            rowHeightTextField.setEnabled(type == VH_SPREADSHEET || type == VH_AUTO);
            columnWidthTextField.setEnabled(type == VH_SPREADSHEET || type == VH_AUTO);
            maxRowsCombo.setEnabled(type == VH_GRIDBAG || type == VH_AUTO);
            maxColsCombo.setEnabled(type == VH_GRIDBAG || type == VH_AUTO);
        }
    }

    public void setRowHeight(int height) {
        rowHeightValue = height;
    }

    public int getRowHeight() {
        return rowHeightValue;
    }

    public void setColumnWidth(int width) {
        columnWidthValue = width;
    }

    public int getColumnWidth() {
        return columnWidthValue;
    }

    /**
     * When index is past the end, the array grows to 3*(index+1)/2 entries, and the new slots
     * start at 0, meaning "use the default". For example, with length 1 and index 4 the new length
     * is 7. A negative index throws.
     */
    public void setColumnWidth(int index, int width) {
        if (columnWidthValues.length <= index) {
            int[] tmp = new int[3 * (index + 1) / 2];
            System.arraycopy(columnWidthValues, 0, tmp, 0, columnWidthValues.length);
            columnWidthValues = tmp;
        }
        columnWidthValues[index] = width;
    }

    /**
     * Returns the stored width for the column. Falls back to columnWidthValue when the index is
     * beyond the array or the entry is 0.
     */
    public int getColumnWidth(int index) {
        int w = 0;
        if (columnWidthValues != null && index < columnWidthValues.length) {
            w = columnWidthValues[index];
        }
        return (w != 0)? w: getColumnWidth();
    }

    /**
     * Lists the non-zero entries as "index:width" separated by commas. For example, {64, 0, 90}
     * gives "0:64,2:90". The result is empty when every entry is 0.
     */
    public String getColumnWidthsString() {
        StringBuilder sb = new StringBuilder();
        if (columnWidthValues != null) {
            for (int i = 0; i < columnWidthValues.length; ++i) {
                int w = columnWidthValues[i];
                if (w != 0) {
                    if (sb.length() != 0) { sb.append(','); }
                    sb.append( i );
                    sb.append(':');
                    sb.append( w );
                }
            }
        }
        return sb.toString();
    }

    public int getMaxCols() {
        return maxColsValue;
    }

    public void setMaxCols(int maxCols) {
        this.maxColsValue = maxCols;
    }

    public int getMaxRows() {
        return maxRowsValue;
    }

    public void setMaxRows(int maxRows) {
        this.maxRowsValue = maxRows;
    }

    public boolean isMolNameShown() {
        return molNameShownAction.isSelected();
    }

    public void setMolNameShown(boolean shown) {
        molNameShownAction.setSelected(shown);
    }

    /**
     * Hands out the same action that backs isMolNameShown, so a control bound to it stays in step
     * with the dialog's checkbox. The sibling accessors below work the same way.
     */
    ToggleButtonAction getMolNameShownAction() {
        return molNameShownAction;
    }

    public int getMolNameFontSize() {
        return molNameFontSize;
    }

    public void setMolNameFontSize(int fontSize) {
        molNameFontSize = fontSize;
    }

    public boolean isGenNameShown() {
        return genNameShownAction.isSelected();
    }

    public void setGenNameShown(boolean shown) {
        genNameShownAction.setSelected(shown);
    }

    ToggleButtonAction getGenNameShownAction() {
        return genNameShownAction;
    }

    public int getGenNameFontSize() {
        return genNameFontSize;
    }

    public void setGenNameFontSize(int fontSize) {
        genNameFontSize = fontSize;
    }

    public boolean isSMILESShown() {
        return smilesShownAction.isSelected();
    }

    public void setSMILESShown(boolean shown) {
        smilesShownAction.setSelected(shown);
    }

    ToggleButtonAction getSMILESShownAction() {
        return smilesShownAction;
    }

    public int getSMILESFontSize() {
        return smilesFontSize;
    }

    public void setSMILESFontSize(int fontSize) {
        smilesFontSize = fontSize;
    }

    public boolean isSingleCellLabelShown() {
        return singleCellLabelShown;
    }

    public void setSingleCellLabelShown(boolean shown) {
        singleCellLabelShown = shown;
    }

    public boolean getFieldsShown() {
        return fieldsShownAction.isSelected();
    }

    public void setFieldsShown(boolean shown) {
        fieldsShownAction.setSelected(shown);
    }

    ToggleButtonAction getFieldsShownAction() {
        return fieldsShownAction;
    }

    public int getFieldFontSize() {
        return fieldFontSize;
    }

    public void setFieldFontSize(int fontSize) {
        fieldFontSize = fontSize;
    }

    /**
     * Returns the internal array itself, not a copy.
     */
    public String[] getSelectedFields() {
        return selectedFields;
    }

    public int getSelectedFieldCount() {
        return selectedFields!=null?selectedFields.length:0;
    }

    /**
     * Looks up each selected name, lowercased, in fieldTypeMap. A selected name that updateFields
     * never saw yields a null entry at that position.
     */
    public CellType[] getSelectedFieldTypes() {
        String[] fields=this.selectedFields;
        if (fields!=null) {
            CellType[] types = new CellType[fields.length];
            for (int i=0;i<types.length;i++) {
                types[i]= fieldTypeMap.get(fields[i].toLowerCase());
            }
            return types;
        }
        return null;
    }

    /**
     * Holds MMF_UNSET, MMF_FIELD, MMF_NOT_FIELD or both bits together, depending on the documents
     * scanned since the last initFields.
     */
    public int getMainMolFieldness() {
        return mainMolFieldness;
    }

    /**
     * Copies the given array, so later changes by the caller do not affect the selection. It also
     * marks the selection as explicit and stops new fields from being auto-selected.
     */
    public void setSelectedFields(String[] fields) {
        this.selectedFields = new String[fields.length];
        this.selectedFieldsSetAutomatically = false;
        System.arraycopy(fields,0,this.selectedFields,0,fields.length);
        allSelected = false;
    }

    /**
     * Returns at once. A non-repeating 20 ms Timer later calls myActionListener on the event
     * dispatch thread, and its Timer branch runs showDialog0.
     */
    public void showDialog() {
        Timer timer = new Timer(20, myActionListener);
        timer.setRepeats(false);
        timer.start();
    }

    /**
     * Adds a listener that is notified when the dialog is confirmed.
     */
    public void addActionListener(ActionListener listener) {
        if (actionListeners.contains(listener)) {
            return;
        }
        actionListeners.add(listener);
    }

    public void removeActionListener(ActionListener listener) {
        actionListeners.remove(listener);
    }

    /**
     * One dispatcher for the Timer, the OK and Cancel buttons and Enter in the four number fields.
     * Enter in a number field commits just like OK. The source is checked first, so a text field's
     * action command is never compared. Cancel only hides the dialog, leaving canceled true for
     * showDialog0 to undo changes.
     */
    private final ActionListener myActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent ev) {
            Object src = ev.getSource();
            if (src instanceof Timer) {
                showDialog0();
                return;
            }
            String cmd = ev.getActionCommand();
            if (src == startAtTextField || src == maxSizeTextField
                    || src == rowHeightTextField || src == columnWidthTextField
                    || cmd.equals("ok")) {
                doIt();
            } else if (cmd.equals("cancel")) {
                dialog.setVisible(false);
            }
        }
    };

    /**
     * The dialog is owned by the nearest window ancestor. If that window is not a Dialog, the
     * value is cast to Frame, and a null cast is allowed. The five panels are stacked in rows 0 to
     * 4 of the content pane.
     */
    private void showDialog0() {
        Window win = getParentWindow();
        if (win instanceof Dialog) {
            dialog = new JDialog((Dialog)win, "Table Options", true);
        } else {
            dialog = new JDialog((Frame)win, "Table Options", true);
        }
        dialog.setResizable(false);

        // Each add...Panel method has already added its panel to the content pane and returns it,
        // so its constraints are set right after it is added.
        Container contentPane;
        (contentPane = dialog.getContentPane())
                .setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.insets.top = gbc.insets.left = gbc.insets.right = 10;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        ((GridBagLayout)contentPane.getLayout()).setConstraints(
                addMoleculeSubsetPanel(dialog), gbc);

        gbc.gridy++;
        ((GridBagLayout)contentPane.getLayout()).setConstraints(
                addTableTypePanel(dialog), gbc);

        gbc.gridy++;
        ((GridBagLayout)contentPane.getLayout()).setConstraints(
                addVisibleSizePanel(dialog), gbc);

        gbc.gridy++;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        ((GridBagLayout)contentPane.getLayout()).setConstraints(
                addFieldsPanel(dialog), gbc);

        // The OK/Cancel row keeps its preferred size and sits at the right edge instead of
        // stretching across.
        gbc.anchor = GridBagConstraints.EAST;
        gbc.insets.top = gbc.insets.bottom = 10;
        gbc.gridy++;
        gbc.gridwidth = 2;
        gbc.fill = GridBagConstraints.NONE;
        ((GridBagLayout)contentPane.getLayout()).setConstraints(
                addOkCancelPanel(dialog), gbc);

        dialog.pack();
        dialog.setLocationRelativeTo(win);
        canceled = true;

        // The snapshot covers the state the dialog changes live through its bound checkboxes and
        // the table type listener, plus values that are written only by doIt.
        int prevStartAt = startAtValue;
        int prevMaxSize = maxSizeValue;
        int prevMaxRows = maxRowsValue;
        int prevMaxCols = maxColsValue;
        boolean prevMolNameShown = molNameShownAction.isSelected();
        boolean prevGenNameShown = genNameShownAction.isSelected();
        boolean prevSmilesShown = smilesShownAction.isSelected();
        boolean prevFieldsShown = fieldsShownAction.isSelected();
        int prevMolNameFontSize = molNameFontSize;
        int prevGenNameFontSize = genNameFontSize;
        int prevSmilesFontSize = smilesFontSize;
        int prevFieldFontSize = fieldFontSize;

        // Modal, so this call does not return until the dialog is hidden by doIt, Cancel, Escape
        // or closing the window.
        dialog.setVisible(true);

        // Undoes toggles made in the dialog; doIt never ran on this path.
        if (canceled) {
            startAtValue = prevStartAt;
            maxSizeValue = prevMaxSize;
            maxRowsValue = prevMaxRows;
            maxColsValue = prevMaxCols;
            molNameShownAction.setSelected(prevMolNameShown);
            genNameShownAction.setSelected(prevGenNameShown);
            smilesShownAction.setSelected(prevSmilesShown);
            fieldsShownAction.setSelected(prevFieldsShown);
            molNameFontSize = prevMolNameFontSize;
            genNameFontSize = prevGenNameFontSize;
            smilesFontSize = prevSmilesFontSize;
            fieldFontSize = prevFieldFontSize;
        } else {
            // Listeners are told only after OK, with this object as the source and the command
            // "showMolecules".
            ActionEvent ev = new ActionEvent(this, 0, "showMolecules");
            for (int i = 0; i < actionListeners.size(); i++) {
                ActionListener l = actionListeners.get(i);
                l.actionPerformed(ev);
            }
        }
    }

    /**
     * OK is the default button, so Enter commits when no focused component consumes it. Escape
     * hides the dialog without calling doIt, so it counts as cancel.
     */
    private JPanel addOkCancelPanel(JDialog parentDialog) {
        JPanel p1;
        parentDialog.getContentPane().add(p1 = new JPanel(new FlowLayout(
                FlowLayout.RIGHT, 0, 0)));
        JButton btn;
        p1.add(btn = new JButton("OK"));
        btn.setActionCommand("ok");
        btn.setMnemonic('O');
        btn.addActionListener(myActionListener);
        parentDialog.getRootPane().setDefaultButton(btn);

        p1.add(Box.createHorizontalStrut(5));

        p1.add(btn = new JButton("Cancel"));
        btn.setActionCommand("cancel");
        btn.setMnemonic('C');
        btn.addActionListener(myActionListener);

        dialog.getRootPane().registerKeyboardAction(
                e -> dialog.setVisible(false),
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW
        );

        return p1;
    }

    /**
     * The starting index and count fields, with their labels, are enabled only when
     * subsetChangableValue is true. Enter in either field commits through myActionListener.
     */
    private JPanel addMoleculeSubsetPanel(JDialog parentDialog) {
        JPanel p1;
        parentDialog.getContentPane().add(p1 = new JPanel());
        p1.setBorder(BorderFactory.createCompoundBorder(
        BorderFactory.createTitledBorder("Molecule subset to display"),
        BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        p1.setLayout(new GridBagLayout());
        JLabel label;
        p1.add(label = new JLabel("Starting index:"));
        label.setEnabled(subsetChangableValue);
        GridBagConstraints gbc1 = new GridBagConstraints();
        gbc1.gridx = gbc1.gridy = 0;
        gbc1.gridwidth = 1;
        gbc1.weightx = 1.0;
        gbc1.anchor = GridBagConstraints.NORTHWEST;
        gbc1.insets.right = 10;
        gbc1.insets.bottom = 5;
        ((GridBagLayout)p1.getLayout()).setConstraints(label, gbc1);

        p1.add(startAtTextField = new WholeNumberField(startAtValue, 10, 1));
        startAtTextField.setHorizontalAlignment(JTextField.RIGHT);
        startAtTextField.setEnabled(subsetChangableValue);
        startAtTextField.addActionListener(myActionListener);
        gbc1.gridx++;
        ((GridBagLayout)p1.getLayout()).setConstraints(startAtTextField, gbc1);

        p1.add(label = new JLabel("Number of molecules or 0:"));
        label.setEnabled(subsetChangableValue);
        gbc1.gridx = 0;
        gbc1.gridy++;
        gbc1.insets.bottom = 0;
        ((GridBagLayout)p1.getLayout()).setConstraints(label, gbc1);

        p1.add(maxSizeTextField = new WholeNumberField(maxSizeValue, 10, 3));
        maxSizeTextField.setHorizontalAlignment(JTextField.RIGHT);
        maxSizeTextField.setEnabled(subsetChangableValue);
        maxSizeTextField.addActionListener(myActionListener);
        gbc1.gridx++;
        ((GridBagLayout)p1.getLayout()).setConstraints(maxSizeTextField, gbc1);
        return p1;
    }

    private JPanel addTableTypePanel(JDialog parentDialog) {
        JPanel p1;
        parentDialog.getContentPane().add(p1 = new JPanel());
        p1.setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createTitledBorder("Table type"),
            BorderFactory.createEmptyBorder(0, 5, 5, 5)));
        p1.setLayout(new GridBagLayout());
        GridBagConstraints gbc1 = new GridBagConstraints();
        gbc1.gridx = gbc1.gridy = 0;
        gbc1.gridwidth = 1;
        gbc1.weightx = 1.0;
        gbc1.insets.right = 10;

        // Each label is stored at its type constant, so the selected index is the view handler
        // type itself.
        String[] list = new String[3];
        list[VH_AUTO] = "Automatic";
        list[VH_GRIDBAG] = "Molecule matrix";
        list[VH_SPREADSHEET] = "Spreadsheet";
        p1.add(viewHandlerCombo = new JComboBox(list));
        viewHandlerCombo.setActionCommand("viewHandler");
        viewHandlerCombo.setSelectedIndex(viewHandlerType);
        // Choosing the molecule matrix turns field display off; choosing the spreadsheet turns it
        // on. Automatic leaves it as it is. The row and column limits are enabled only for the
        // matrix, and row height and column width only for the spreadsheet, so choosing Automatic
        // here disables all four.
        viewHandlerCombo.addItemListener(ev -> {
            if (ev.getStateChange() == ItemEvent.SELECTED) {
                JComboBox cb = (JComboBox)ev.getSource();
                int t = cb.getSelectedIndex();
                if (t == VH_GRIDBAG || t == VH_SPREADSHEET) {
                    fieldsShownAction.setSelected(t == VH_SPREADSHEET);
                }
                maxRowsCombo.setEnabled(t == VH_GRIDBAG);
                maxColsCombo.setEnabled(t == VH_GRIDBAG);
                rowHeightTextField.setEnabled(t == VH_SPREADSHEET);
                columnWidthTextField.setEnabled(t == VH_SPREADSHEET);
            }
        });
        gbc1.fill = GridBagConstraints.NONE;
        gbc1.anchor = GridBagConstraints.NORTHWEST;
        ((GridBagLayout)p1.getLayout()).setConstraints(viewHandlerCombo,
                                                       gbc1);
        return p1;
    }

    /**
     * Row height and column width take grid columns 0 to 2 in two rows. The "Max. rows" and "Max.
     * columns" combo boxes take columns 3 and 4 in the same rows.
     */
    private JPanel addVisibleSizePanel(JDialog parentDialog) {
        JPanel p1;
        parentDialog.getContentPane().add(p1 = new JPanel());
        p1.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder("Size of visible part"),
                BorderFactory.createEmptyBorder(0, 5, 5, 5)));
        p1.setLayout(new GridBagLayout());

        JLabel label;
        p1.add(label = new JLabel("Row height:", SwingConstants.LEFT));
        GridBagConstraints gbc1;
        (gbc1 = new GridBagConstraints()).gridx = gbc1.gridy = 0;
        gbc1.gridwidth = 1;
        gbc1.weightx = 0.0;
        gbc1.anchor = GridBagConstraints.WEST;
        gbc1.fill = GridBagConstraints.NONE;
        gbc1.insets.left = 0;
        gbc1.insets.right = 10;
        gbc1.insets.bottom = 5;
        ((GridBagLayout)p1.getLayout()).setConstraints(label, gbc1);

        p1.add(rowHeightTextField = new WholeNumberField(rowHeightValue, 3, 1));
        rowHeightTextField.setHorizontalAlignment(JTextField.RIGHT);
        rowHeightTextField.setEnabled(viewHandlerType == VH_SPREADSHEET
                                      || viewHandlerType == VH_AUTO);
        rowHeightTextField.addActionListener(myActionListener);
        gbc1.gridx++;
        gbc1.insets.right = 0;
        ((GridBagLayout)p1.getLayout()).setConstraints(rowHeightTextField,
                                                       gbc1);

        gbc1.gridx++;
        gbc1.insets.left = 5;
        gbc1.insets.right = 20;
        gbc1.insets.bottom = 5;
        gbc1.weightx = 1.0;
        ((GridBagLayout)p1.getLayout()).setConstraints(p1.add(new JLabel("px", SwingConstants.LEFT)),
                                                       gbc1);

        p1.add(label = new JLabel("Column width:", SwingConstants.LEFT));
        gbc1.gridx = 0;
        gbc1.gridy++;
        gbc1.weightx = 0.0;
        gbc1.insets.left = 0;
        gbc1.insets.right = 10;
        gbc1.insets.bottom = 0;
        ((GridBagLayout)p1.getLayout()).setConstraints(label, gbc1);

        p1.add(columnWidthTextField = new WholeNumberField(columnWidthValue, 3, 3));
        columnWidthTextField.setHorizontalAlignment(JTextField.RIGHT);
        columnWidthTextField.setEnabled(viewHandlerType == VH_SPREADSHEET
                                        || viewHandlerType == VH_AUTO);
        columnWidthTextField.addActionListener(myActionListener);
        gbc1.gridx++;
        gbc1.insets.right = 0;
        ((GridBagLayout)p1.getLayout()).setConstraints(columnWidthTextField,
                                                       gbc1);
        gbc1.gridx++;
        gbc1.insets.left = 5;
        gbc1.insets.right = 20;
        gbc1.insets.bottom = 0;
        gbc1.weightx = 1.0;
        ((GridBagLayout)p1.getLayout()).setConstraints(p1.add(new JLabel("px", SwingConstants.LEFT)),
                                                       gbc1);

        gbc1.gridx++;
        p1.add(label = new JLabel("Max. rows:", SwingConstants.LEFT));
        gbc1.gridy = 0;
        gbc1.fill = GridBagConstraints.HORIZONTAL;
        gbc1.weightx = 1.0;
        gbc1.anchor = GridBagConstraints.CENTER;
        gbc1.insets.left = 0;
        gbc1.insets.right = 10;
        ((GridBagLayout)p1.getLayout()).setConstraints(label, gbc1);

        // Entries "1" to "99" followed by "?" at index 99. The selection index is value-1 and doIt
        // adds 1 back. For example, 4 selects "4", while 100 or more selects "?", which reads back
        // as 100. A value of 0 gives index -1, which clears the selection, and doIt then reads
        // back 0.
        String[] list = new String[100];
        for (int i = 0; i < list.length - 1; ++i) {
            list[i] = String.valueOf(i + 1);
        }
        list[list.length - 1] = "?";

        p1.add(maxRowsCombo = new JComboBox(list));
        maxRowsCombo.setSelectedIndex(maxRowsValue <= list.length?
                                      maxRowsValue - 1: list.length - 1);
        maxRowsCombo.setEnabled(viewHandlerType == VH_GRIDBAG
                                || viewHandlerType == VH_AUTO);
        gbc1.gridx++;
        gbc1.fill = GridBagConstraints.NONE;
        gbc1.anchor = GridBagConstraints.NORTHWEST;
        gbc1.insets.right = 0;
        ((GridBagLayout)p1.getLayout()).setConstraints(maxRowsCombo,
                                                       gbc1);

        p1.add(label = new JLabel("Max. columns:", SwingConstants.LEFT));
        // Column 3 places this label under "Max. rows:", which landed in column 3 through the
        // increment before it.
        gbc1.gridx = 3;
        gbc1.gridy++;
        gbc1.fill = GridBagConstraints.HORIZONTAL;
        gbc1.anchor = GridBagConstraints.CENTER;
        gbc1.insets.right = 10;
        ((GridBagLayout)p1.getLayout()).setConstraints(label, gbc1);

        p1.add(maxColsCombo = new JComboBox(list));
        maxColsCombo.setSelectedIndex(maxColsValue <= list.length?
                                      maxColsValue - 1: list.length - 1);
        maxColsCombo.setEnabled(viewHandlerType == VH_GRIDBAG
                                || viewHandlerType == VH_AUTO);
        gbc1.gridx++;
        gbc1.fill = GridBagConstraints.NONE;
        gbc1.anchor = GridBagConstraints.NORTHWEST;
        gbc1.insets.right = 0;
        ((GridBagLayout)p1.getLayout()).setConstraints(maxColsCombo,
                                                       gbc1);
        return p1;
    }

    /**
     * Builds four rows of checkbox, "Font size" label and combo box, then the field chooser
     * spanning three columns. Each label and combo starts enabled according to its action's
     * current state; after that the actions' doAction keeps them in step.
     */
    private JPanel addFieldsPanel(JDialog parentDialog) {
        JPanel p1;
        parentDialog.getContentPane().add(p1 = new JPanel());
        p1.setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createTitledBorder("Fields"),
            BorderFactory.createEmptyBorder(0, 5, 5, 5)));

        p1.setLayout(new GridBagLayout());
        p1.add(fieldsShownCheckBox = new ActionCheckBox(fieldsShownAction));

        GridBagConstraints gbc1 = new GridBagConstraints();
        gbc1.gridx = gbc1.gridy = 0;
        gbc1.gridwidth = 1;
        gbc1.weightx = 1.0;
        gbc1.weighty = 1.0;
        gbc1.anchor = GridBagConstraints.NORTHWEST;
        gbc1.insets.right = 10;
        gbc1.insets.bottom = 5;
        ((GridBagLayout)p1.getLayout()).setConstraints(fieldsShownCheckBox,
                                                       gbc1);

        p1.add(fieldFontSizeLabel = new
                                                    JLabel("Font size:", SwingConstants.RIGHT));
        fieldFontSizeLabel.setEnabled(getFieldsShown());
        gbc1.gridx++;
        gbc1.fill = GridBagConstraints.HORIZONTAL;
        gbc1.anchor = GridBagConstraints.CENTER;
        ((GridBagLayout)p1.getLayout()).setConstraints(fieldFontSizeLabel,
                                                       gbc1);

        // One array feeds all four font-size combo boxes. Each JComboBox builds its own model from
        // it.
        Integer[] list = new Integer[FONT_SIZES.length];

        // Converts the stored point sizes to combo indexes, for example 12 to 4. A size between 0
        // and 39 that is not offered maps to -1, and the Math.max calls below then select the
        // first entry, size 8.
        int fieldfntszi = FONT_SIZE_INDEXES[fieldFontSize];
        int molnamefntszi = FONT_SIZE_INDEXES[molNameFontSize];
        int iupacnamefntszi = FONT_SIZE_INDEXES[genNameFontSize];
        int smilesfntszi = FONT_SIZE_INDEXES[smilesFontSize];

        for (int i = 0; i < list.length; ++i) {
            list[i] = FONT_SIZES[i];
        }
        p1.add(fieldFontSizeCombo = new JComboBox(list));
        fieldFontSizeCombo.setSelectedIndex(Math.max(fieldfntszi, 0));
        fieldFontSizeCombo.setEnabled(getFieldsShown());
        fieldFontSizeCombo.setActionCommand("fieldFontSize");
        gbc1.gridx++;
        gbc1.fill = GridBagConstraints.NONE;
        gbc1.anchor = GridBagConstraints.NORTHWEST;
        ((GridBagLayout)p1.getLayout()).setConstraints(fieldFontSizeCombo,
                                                       gbc1);

        p1.add(molNameShownCheckBox = new ActionCheckBox(molNameShownAction));
        gbc1.gridx = 0;
        gbc1.gridy++;
        gbc1.anchor = GridBagConstraints.NORTHWEST;
        ((GridBagLayout)p1.getLayout()).setConstraints(molNameShownCheckBox,
                                                       gbc1);

        p1.add(molNameFontSizeLabel = new
                                                    JLabel("Font size:", SwingConstants.RIGHT));
        molNameFontSizeLabel.setEnabled(isMolNameShown());
        gbc1.gridx++;
        gbc1.fill = GridBagConstraints.HORIZONTAL;
        gbc1.anchor = GridBagConstraints.CENTER;
        ((GridBagLayout)p1.getLayout()).setConstraints(molNameFontSizeLabel,
                                                       gbc1);

        p1.add(molNameFontSizeCombo = new JComboBox(list));
        molNameFontSizeCombo.setSelectedIndex(Math.max(molnamefntszi, 0));
        molNameFontSizeCombo.setEnabled(isMolNameShown());
        gbc1.gridx++;
        gbc1.fill = GridBagConstraints.NONE;
        gbc1.anchor = GridBagConstraints.NORTHWEST;
        ((GridBagLayout)p1.getLayout()).setConstraints(molNameFontSizeCombo,
                                                       gbc1);

        p1.add(genNameShownCheckBox = new ActionCheckBox(genNameShownAction));
        gbc1.gridx = 0;
        gbc1.gridy++;
        gbc1.anchor = GridBagConstraints.NORTHWEST;
        ((GridBagLayout)p1.getLayout()).setConstraints(genNameShownCheckBox,
                                                       gbc1);

        p1.add(genNameFontSizeLabel = new
                                                    JLabel("Font size:", SwingConstants.RIGHT));
        genNameFontSizeLabel.setEnabled(isGenNameShown());
        gbc1.gridx++;
        gbc1.fill = GridBagConstraints.HORIZONTAL;
        gbc1.anchor = GridBagConstraints.CENTER;
        ((GridBagLayout)p1.getLayout()).setConstraints(genNameFontSizeLabel,
                                                       gbc1);

        p1.add(genNameFontSizeCombo = new JComboBox(list));
        genNameFontSizeCombo.setSelectedIndex(Math.max(iupacnamefntszi, 0));
        genNameFontSizeCombo.setEnabled(isGenNameShown());
        gbc1.gridx++;
        gbc1.fill = GridBagConstraints.NONE;
        gbc1.anchor = GridBagConstraints.NORTHWEST;
        ((GridBagLayout)p1.getLayout()).setConstraints(genNameFontSizeCombo,
                                                       gbc1);

        p1.add(smilesShownCheckBox = new ActionCheckBox(smilesShownAction));
        gbc1.gridx = 0;
        gbc1.gridy++;
        gbc1.anchor = GridBagConstraints.NORTHWEST;
        ((GridBagLayout)p1.getLayout()).setConstraints(smilesShownCheckBox,
                                                       gbc1);

        p1.add(smilesFontSizeLabel = new
                                                    JLabel("Font size:", SwingConstants.RIGHT));
        smilesFontSizeLabel.setEnabled(isSMILESShown());
        gbc1.gridx++;
        gbc1.fill = GridBagConstraints.HORIZONTAL;
        gbc1.anchor = GridBagConstraints.CENTER;
        ((GridBagLayout)p1.getLayout()).setConstraints(smilesFontSizeLabel,
                                                       gbc1);

        p1.add(smilesFontSizeCombo = new JComboBox(list));
        smilesFontSizeCombo.setSelectedIndex(Math.max(smilesfntszi, 0));
        smilesFontSizeCombo.setEnabled(isSMILESShown());
        gbc1.gridx++;
        gbc1.fill = GridBagConstraints.NONE;
        gbc1.anchor = GridBagConstraints.NORTHWEST;
        ((GridBagLayout)p1.getLayout()).setConstraints(smilesFontSizeCombo,
                                                       gbc1);

        gbc1.gridx = 0;
        gbc1.gridy++;
        gbc1.gridwidth = 3;
        gbc1.insets.top = 10;
        // Rebuilt each time the dialog opens, from all fields collected so far and the current
        // selection, so fields found by later updateFields calls appear the next time.
        p1.add(fieldList = new TwoLists(sdFields, selectedFields,
                                                                                                allSelected));
        fieldList.setListFont(listFont);
        fieldList.setEnabled(fieldsShownAction.isSelected());
        ((GridBagLayout)p1.getLayout()).setConstraints(fieldList,
                                                       gbc1);
        return p1;
    }

    /**
     * Copies every widget's value into the model, records the table type in the parent's user
     * settings when the parent is a ViewPanel, hides the dialog and marks it as confirmed.
     * showDialog0 reads canceled only after this handler returns, so clearing it after hiding
     * still counts as OK.
     */
    private void doIt() {
        startAtValue = startAtTextField.getValue();
        maxSizeValue = maxSizeTextField.getValue();
        viewHandlerType = (viewHandlerCombo != null?
                           viewHandlerCombo.getSelectedIndex(): VH_GRIDBAG);
        // A parent that is not a ViewPanel makes the cast fail, and the exception is swallowed, so
        // only this step is skipped.
        try {
            ((ViewPanel)parentComponent).getUserSettings().
                    setViewLayout(viewHandlerType);
        } catch(ClassCastException e) {
            // not a ViewPanel
        }

        rowHeightValue = rowHeightTextField.getValue();
        columnWidthValue = columnWidthTextField.getValue();
        // Combo index plus one gives the count. The "?" entry at index 99 becomes 100.
        maxRowsValue = maxRowsCombo.getSelectedIndex() + 1;
        maxColsValue = maxColsCombo.getSelectedIndex() + 1;

        // Maps the combo index back to a point size through FONT_SIZES, for example index 4 to
        // size 12.
        fieldFontSize =
                FONT_SIZES[fieldFontSizeCombo.getSelectedIndex()];
        molNameFontSize =
                FONT_SIZES[molNameFontSizeCombo.getSelectedIndex()];
        if ( genNameFontSizeCombo != null ){
            int i = genNameFontSizeCombo.getSelectedIndex();
            genNameFontSize = FONT_SIZES[i];
        }
        smilesFontSize =
                FONT_SIZES[smilesFontSizeCombo.getSelectedIndex()];

        // Takes the chosen fields from the list's second list and marks the selection as explicit,
        // so initFields keeps it.
        selectedFields = fieldList.getListData2();
        selectedFieldsSetAutomatically = false;
        allSelected = fieldList.getAllSelected();
        dialog.setVisible(false);
        canceled = false;
    }

    /**
     * Walks up the parent chain and returns the first Window found. Returns null when the parent
     * is null or no ancestor is a Window; showDialog0 then creates a dialog with no owner.
     */
    private Window getParentWindow() {
        Component c = parentComponent;
        while (c != null) {
            if (c instanceof Window) {
                return (Window)c;
            }
            c = c.getParent();
        }
        return null;
    }

}
