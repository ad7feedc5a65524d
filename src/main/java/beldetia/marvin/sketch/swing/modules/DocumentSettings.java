/*
 * Builds and runs a dialog that edits a document's page settings (multipage on or off, page grid,
 * paper size, margins) and the main molecule's title. The constructor builds all widgets once, and
 * show() reloads them from the document's PageSettings each time. Focus-loss checks revert bad
 * numbers to the stored values. OK copies the fields into the same PageSettings object and
 * refreshes the sketch panel; Cancel or Escape only hides the dialog. Margins are shown as the
 * stored value divided by 4.2, with top and bottom divided by -4.2, and OK multiplies them back
 * the same way.
 */
package beldetia.marvin.sketch.swing.modules;

import beldetia.marvin.common.swing.DocumentSettingsConstants;
import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.sketch.swing.SketchCanvas;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.swing.DelegatingAction;
import beldetia.marvin.util.SwingUtil;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.PageSettings;

import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * JDialog for document settings.
 *
 */
@SuppressWarnings({"CloneableImplementsClone",
                   "unchecked", "rawtypes"})
public class DocumentSettings implements ActionListener, FocusListener, ItemListener {

    // Created once in the constructor and reused by every show() call; it is hidden, never
    // disposed, so edits made in one showing stay in the fields until setValues overwrites them.
    private final JDialog dialog;
    private final SketchPanel sketchPanel;
    private final Action okAction;
    private final Action cancelAction;
    private final MDocument document;
    // Null when the document's main graph is not a Molecule; setValues then leaves the title field
    // untouched.
    private final Molecule molecule;
    // The PageSettings object is read once and then changed in place by applySettings, so the
    // document's settings change even before setPageSettings is called.
    private final PageSettings pageSettings;
    private final SketchCanvas sketchCanvas;

    private JTextField rowCountTextField;
    private JTextField columnCountTextField;
    private JTextField leftTextField;
    private JTextField rightTextField;
    private JTextField topTextField;
    private JTextField bottomTextField;
    // Holds the localized paper-size names; the selected name is matched back to an index into the
    // MOL_XPOS and MOL_YPOS arrays.
    private JComboBox comboBox;
    private JCheckBox checkBox;
    private JTextField titleTextField;


    // Null if the bundle could not be loaded (see the static initializer); every getString call in
    // this class depends on it.
    private static final ResourceBundle RESOURCES;


    public DocumentSettings(final SketchPanel sketchPanel, final SketchCanvas sketchCanvas, final MDocument document) {
        this.sketchPanel = sketchPanel;
        this.sketchCanvas = sketchCanvas;
        this.document = document;
        // The cast is guarded so that non-Molecule main graphs leave molecule null instead of
        // throwing.
        this.molecule = document.getMainMoleculeGraph() instanceof Molecule
                        ? (Molecule)document.getMainMoleculeGraph() : null;
        this.pageSettings = document.getPageSettings();
        
        // Both actions route back to actionPerformed, which tells them apart by the ids "ok" and
        // "cancel".
        this.okAction = createAction("ok");
        this.cancelAction = createAction("cancel");
        
        this.dialog = new JDialog(SwingUtilities.getWindowAncestor(sketchPanel));
        
        // Escape only hides the dialog, like Cancel, so nothing typed is applied.
        dialog.getRootPane().registerKeyboardAction(e -> {dialog.setVisible(false);},
                                                          KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                                                          JComponent.WHEN_IN_FOCUSED_WINDOW);
        // Must run last: buildDialog calls setValues, which reads pageSettings and molecule, so
        // those fields have to be set first.
        buildDialog();
    }


    // Reloads the fields from the current settings before each display, so values left in the
    // fields from an earlier cancelled showing are discarded.
    public void show() {
        setValues();
        dialog.setLocationRelativeTo(sketchPanel);
        dialog.setResizable(false);
        dialog.setVisible(true);
    }

    // Copies the stored settings into the widgets; the grid and margin fields are editable only
    // while multipage mode is on. For example, a stored left margin of 21 shows as about 5, and a
    // stored top margin of -21 also shows as about 5, because of the -4.2 divisor.
    private void setValues() {
        if (molecule != null) {
            titleTextField.setText(molecule.getName());
        }
        // setComboBoxValues selects the matching size, and setComboBoxSelection fills the list
        // only when it is empty. On the first call, from buildDialog, the list is still empty, so
        // nothing can be selected yet. The call from show() then finds the items present and
        // selects the match.
        setComboBoxValues();
        setComboBoxSelection();

        rowCountTextField.setText(String.valueOf(pageSettings.getRowCount()));
        rowCountTextField.setEditable(pageSettings.isEnabled());
        columnCountTextField.setText(String.valueOf(pageSettings.getColumnCount()));
        columnCountTextField.setEditable(pageSettings.isEnabled());
        leftTextField.setText(String.valueOf(pageSettings.getLeftMargin() / 4.2));
        leftTextField.setEditable(pageSettings.isEnabled());
        rightTextField.setText(String.valueOf(pageSettings.getRightMargin() / 4.2));
        rightTextField.setEditable(pageSettings.isEnabled());
        topTextField.setText(String.valueOf(pageSettings.getTopMargin() / -4.2));
        topTextField.setEditable(pageSettings.isEnabled());
        bottomTextField.setText(String.valueOf(pageSettings.getBottomMargin() / -4.2));
        bottomTextField.setEditable(pageSettings.isEnabled());        
        // Changing the box's state here fires itemStateChanged, which resets the grid and margin
        // fields again from pageSettings; the result is the same values as set above.
        checkBox.setSelected(pageSettings.isEnabled());
    }


    // Fills the combo box with the eight localized paper names, in the same order as the indexes
    // used in setComboBoxValues and applySettings.
    private void setComboBoxSelection() {
        // the paper sizes are only added once
        if (comboBox.getItemCount() > 0) {
            return;
        }
        final ResourceBundle rc = RESOURCES;
        final String[] sizeStrings = new String[] {
            rc.getString("LETTER"),
            rc.getString("A0"),
            rc.getString("A1"),
            rc.getString("A2"),
            rc.getString("A3"),
            rc.getString("A4"),
            rc.getString("A5"),
            rc.getString("B5"),
        };
        
        for (String s : sizeStrings) {
            comboBox.addItem(s);
        }
    }


    // Selects the paper name whose constant width equals the stored width exactly. If no constant
    // matches, the previous selection is kept. The height is not checked.
    private void setComboBoxValues() {
        ResourceBundle rc = RESOURCES;
        if (pageSettings.getWidth() == DocumentSettingsConstants.MOL_XPOS[0]) { //LETTER
            comboBox.setSelectedItem(rc.getString("LETTER"));
        } else if (pageSettings.getWidth() == DocumentSettingsConstants.MOL_XPOS[1]) { //A0
            comboBox.setSelectedItem(rc.getString("A0"));
        } else if (pageSettings.getWidth() == DocumentSettingsConstants.MOL_XPOS[2]) { //A1
            comboBox.setSelectedItem(rc.getString("A1"));
        } else if (pageSettings.getWidth() == DocumentSettingsConstants.MOL_XPOS[3]) { //A2
            comboBox.setSelectedItem(rc.getString("A2"));
        } else if (pageSettings.getWidth() == DocumentSettingsConstants.MOL_XPOS[4]) { //A3
            comboBox.setSelectedItem(rc.getString("A3"));
        } else if (pageSettings.getWidth() == DocumentSettingsConstants.MOL_XPOS[5]) { //A4
            comboBox.setSelectedItem(rc.getString("A4"));
        } else if (pageSettings.getWidth() == DocumentSettingsConstants.MOL_XPOS[6]) { //A5
            comboBox.setSelectedItem(rc.getString("A5"));
        } else if (pageSettings.getWidth() == DocumentSettingsConstants.MOL_XPOS[7]) { //B5
            comboBox.setSelectedItem(rc.getString("B5"));
        }
    }


    // The id is used both as the action's key and as the key of its label in the shared MolPanel
    // bundle.
    private Action createAction(final String id) {
        final DelegatingAction result = new DelegatingAction(id, MolPanel.GRESOURCES.getString(id));
        result.addActionListener(this);
        return result;
    }

    // Lays out two rows in the content pane: the settings panel, which takes the extra height, and
    // the button row below it, with weighty 0 so it keeps its preferred height.
    private void buildDialog() {
        ResourceBundle rc = RESOURCES;
        dialog.setTitle(rc.getString("documentSettings"));
        
        Container contentPane = dialog.getContentPane();
        GridBagLayout gbl = new GridBagLayout();
        contentPane.setLayout(gbl);
        
        GridBagConstraints gbc = SwingUtil.createTopLeftConstraints();
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.insets.top = 5;
        gbc.insets.left = 0;
        gbc.insets.right = 0;
        gbc.insets.bottom = 0;
        
        gbc.gridy++;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.BOTH;
        // addSettingsPanel has already added the panel to the content pane; constraints set after
        // adding still take effect, because GridBagLayout looks them up at layout time.
        gbl.setConstraints(addSettingsPanel(), gbc);
        
        gbc.anchor = GridBagConstraints.SOUTHEAST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.top = 5;
        gbc.insets.left = 5;
        gbc.insets.right = 5;
        gbc.insets.bottom = 5;
        gbc.weighty = 0.0;
        
        gbc.gridy++;
        gbl.setConstraints(addOkCancelPanel(), gbc);
        
        // Fills the fields before pack() so the dialog is sized for real content, including the
        // combo box items that this first call adds.
        setValues();
        dialog.pack();
    }


    // Stacks the sub-panels top to bottom in the order title, multipage box, grid, paper size,
    // margins; this order is independent of the order in which they are created.
    private JPanel addSettingsPanel() {
        JPanel panel = new JPanel();
        GridBagLayout gbl = new GridBagLayout();
        panel.setLayout(gbl);
        // A fresh GridBagConstraints starts with gridy set to RELATIVE (-1), so the first gridy++
        // puts the title panel in row 0 and the margins panel ends in row 4.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.right = 10;
        gbc.insets.left = 10;

        final JPanel sizePanel  = createDocumentSizePanel();        
        final JPanel titlePanel  = createTitlePanel();
        final JPanel pageTypePanel = createDocumentTypePanel();
        final JPanel gridPanel  = createDocumentGridPanel();
        final JPanel marginsPanel  = createMarginsPanel();

        gbc.gridy++;
        panel.add(titlePanel);
        gbl.setConstraints(titlePanel, gbc);
                
        gbc.gridy++;
        panel.add(pageTypePanel);
        gbl.setConstraints(pageTypePanel, gbc);

        gbc.gridy++;
        panel.add(gridPanel);
        gbl.setConstraints(gridPanel, gbc);

        gbc.gridy++;
        panel.add(sizePanel);        
        gbl.setConstraints(sizePanel, gbc);

        gbc.gridy++;
        panel.add(marginsPanel);        
        gbl.setConstraints(marginsPanel, gbc);

        dialog.getContentPane().add(panel);
        return panel;
    }

    // A label and a 15-column text field on one row; the field takes the extra width.
    private JPanel createTitlePanel() {
        final ResourceBundle rc = RESOURCES;
        final JPanel panel = SwingUtil.createSubPanel(rc.getString("documentTitle"));
        GridBagLayout gbl = new GridBagLayout();
        panel.setLayout(gbl);
        GridBagConstraints gbc = SwingUtil.createTopLeftConstraints();
        gbc.insets.right = 10;
        gbl.setConstraints(panel.add(new JLabel(rc.getString("title")+":")), gbc);
        panel.add(titleTextField = new JTextField(15));        
        // The title field has no numeric check, but focusLost is still called for it and simply
        // ignores it.
        titleTextField.addFocusListener(this);
        
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.gridx++;
        gbl.setConstraints(titleTextField, gbc);
        return panel;
    }

    // A two-by-two grid: left and right on the first row, top and bottom on the second. Each field
    // is registered for focusLost checks.
    private JPanel createMarginsPanel() {
        final ResourceBundle rc = RESOURCES;
        final JPanel panel = SwingUtil.createSubPanel(rc.getString("margins"));
        GridBagLayout gbl = new GridBagLayout();
        panel.setLayout(gbl);
        GridBagConstraints gbc = SwingUtil.createTopLeftConstraints();
        gbc.insets.right = 5;
        gbc.insets.bottom = 5;
        gbl.setConstraints(panel.add(new JLabel(rc.getString("left")+":")), gbc);        
        panel.add(leftTextField = new JTextField(5));        
        leftTextField.addFocusListener(this);
        
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.gridx++;
        gbl.setConstraints(leftTextField, gbc);

        gbc.gridx++;
        gbl.setConstraints(panel.add(new JLabel(rc.getString("right")+":")), gbc);
        panel.add(rightTextField = new JTextField(5));     
        rightTextField.addFocusListener(this);
        
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.gridx++;
        gbl.setConstraints(rightTextField, gbc);

        // Resets the column, bottom inset and weights for the second row so it starts again at the
        // label column.
        gbc.insets.bottom = 0;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.gridx = 0;
        
        gbc.gridy++;
        gbl.setConstraints(panel.add(new JLabel(rc.getString("top")+":")), gbc);        
        panel.add(topTextField = new JTextField(5));
        topTextField.addFocusListener(this);
        
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.gridx++;
        gbl.setConstraints(topTextField, gbc);

        gbc.gridx++;
        gbl.setConstraints(panel.add(new JLabel(rc.getString("bottom")+":")), gbc);        
        panel.add(bottomTextField = new JTextField(5));
        bottomTextField.addFocusListener(this);
        
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.gridx++;
        gbl.setConstraints(bottomTextField, gbc);


        return panel;
    }



    // Right-aligned OK and Cancel buttons, added directly to the content pane.
    private Component addOkCancelPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        // Add the buttons
        
        final JButton okButton = new JButton(okAction);
        panel.add(okButton);
        
        panel.add(new JButton(cancelAction));
        dialog.getContentPane().add(panel);
        
        // Enter anywhere in the dialog triggers OK and so applies the settings.
        dialog.getRootPane().setDefaultButton(okButton);
        return panel;
    }


    // Holds the multipage check box; its item events drive the field enabling in
    // applyCheckBoxStateChange.
    private JPanel createDocumentTypePanel() {
        final ResourceBundle rc = RESOURCES;
        final JPanel panel = SwingUtil.createSubPanel(rc.getString("documentType"));
        panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        checkBox = new JCheckBox();
        checkBox.addItemListener(this);
        checkBox.setActionCommand("checkBox");
        checkBox.setText(RESOURCES.getString("multipageDocument"));
        panel.add(checkBox);
        return panel;
    }


    // Two rows, each with a label, a 5-column count field and a trailing "pages" label that takes
    // the extra width. The "height" row edits the row count and the "width" row edits the column
    // count.
    private JPanel createDocumentGridPanel() {
        final ResourceBundle rc = RESOURCES;
        final JPanel panel = SwingUtil.createSubPanel(rc.getString("documentGrid"));
        final GridBagLayout gbl = new GridBagLayout();
        panel.setLayout(gbl);
        final GridBagConstraints gbc = SwingUtil.createTopLeftConstraints();
        gbc.insets.right = 5;
        gbc.insets.bottom = 5;

        gbc.gridwidth = 1;
        gbc.weightx = 0.0;
        gbl.setConstraints(panel.add(new JLabel(RESOURCES.getString("height")+":")), gbc);        
        panel.add(rowCountTextField = new JTextField(5));
        rowCountTextField.addFocusListener(this);
        gbc.weightx = 0.0;
        gbc.gridx++;
        gbl.setConstraints(rowCountTextField, gbc);
        
        gbc.weightx = 1.0;
        gbc.gridx++;
        gbl.setConstraints(panel.add(new JLabel(RESOURCES.getString("Settings.pages"))), gbc);

        gbc.insets.right = 5;
        gbc.insets.bottom = 0;

        gbc.weightx = 0.0;
        gbc.gridx = 0;
        gbc.gridy++;

        gbl.setConstraints(panel.add(new JLabel(RESOURCES.getString("width")+":")), gbc);
        panel.add(columnCountTextField = new JTextField(5));
        columnCountTextField.addFocusListener(this);
        gbc.weightx = 0.0;
        gbc.gridx++;
        gbl.setConstraints(columnCountTextField, gbc);
        gbc.weightx = 1.0;
        gbc.gridx++;
        gbl.setConstraints(panel.add(new JLabel(RESOURCES.getString("Settings.pages"))), gbc);

        return panel;  
    }


    @SuppressWarnings("deprecation")
    private JPanel createDocumentSizePanel() {
        final ResourceBundle rc = RESOURCES;
        final JPanel panel = SwingUtil.createSubPanel(rc.getString("documentSize"));        
        final GridBagLayout gbl = new GridBagLayout();
        panel.setLayout(gbl);
        final GridBagConstraints gbc = SwingUtil.createTopLeftConstraints();
        gbc.insets.right = 10;        
        gbl.setConstraints(panel.add(new JLabel(rc.getString("pageSize")+":")), gbc);
        
        comboBox = new JComboBox();
        // The combo box reports to actionPerformed, but that method handles only events whose
        // source is an Action, so choosing a size applies nothing until OK.
        comboBox.addActionListener(this);
        panel.add(comboBox);
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.gridx++;
        gbl.setConstraints(comboBox, gbc);
        return panel;
    }


    public void focusGained(final FocusEvent e) {
    }


    // Checks a grid or margin field when it loses focus. Row and column counts must parse as ints
    // of at least 1, and margins must parse as doubles greater than 0. Otherwise the text is
    // restored from pageSettings, so typing "0" rows or "abc" as a margin shows the stored value
    // again. Also called with made-up events by revertInvalidFields.
    public void focusLost(final FocusEvent event) {
        final Object src = event.getSource();
        if (src instanceof JTextField) {
            JTextField t = (JTextField)src;
            if (t == rowCountTextField || t == columnCountTextField) {
                try {
                    int i = Integer.parseInt(t.getText());
                    if (i < 1) {
                        setOldIntValue(t);
                    }
                } catch (NumberFormatException ex) {
                    setOldIntValue(t);
                }
            } else if (t == leftTextField || t == rightTextField || t == topTextField || t == bottomTextField) {
                try {
                    double d = Double.parseDouble(t.getText());
                    if (d <= 0) {
                        setOldDoubleValue(t);
                    }
                } catch (NumberFormatException ex) {
                    setOldDoubleValue(t);
                }
            }
        }
    }


    // Rebuilds the displayed margin from the stored one, with the same divisors as setValues; a
    // field that is not a margin field gets null text.
    private void setOldDoubleValue(JTextField t) {
        String oldValue = null;
        if (t == leftTextField) {
            oldValue = Double.toString(pageSettings.getLeftMargin()/4.2);
        } else if (t == rightTextField) {
            oldValue = Double.toString(pageSettings.getRightMargin()/4.2);
        } else if (t == topTextField) {
            oldValue = Double.toString(pageSettings.getTopMargin()/-4.2);
        } else if (t == bottomTextField) {
            oldValue = Double.toString(pageSettings.getBottomMargin()/-4.2);
        }
        t.setText(oldValue);
    }


    // Restores the stored row or column count as text; any other field gets null text.
    private void setOldIntValue(JTextField t) {
        String oldValue = null;
        if (t == rowCountTextField) {
            oldValue = Integer.toString(pageSettings.getRowCount());
        } else if (t == columnCountTextField) {
            oldValue = Integer.toString(pageSettings.getColumnCount());
        }
        t.setText(oldValue);
    }


    // Only events from the two Actions are handled here; events from the combo box also arrive but
    // are ignored.
    public void actionPerformed(final ActionEvent ev) {
        Object t = ev.getSource();
        if (t instanceof Action) {
            String cmd = ev.getActionCommand();
            if (cmd.equals("ok")) {
                preformOkAction();
            } else if (cmd.equals("cancel")) {
                dialog.setVisible(false);
            }
        }
    }


    private void preformOkAction() {
        applySettings();
    }


    // Applies the title and paper size in every case, and the grid and margins only while
    // multipage mode is checked. When it is unchecked, edits in those fields are dropped and only
    // the enabled flag is cleared.
    private void applySettings() {
        setDocumentTitleIfPossible();

        String selectedPaper;
        // A name that matches none of the eight entries leaves the width and height unchanged.
        selectedPaper = (String)comboBox.getSelectedItem();

        final ResourceBundle rc = RESOURCES;
        if (selectedPaper.equals(rc.getString("LETTER"))) { //LETTER
            pageSettings.setWidth(DocumentSettingsConstants.MOL_XPOS[0]);
            pageSettings.setHeight(DocumentSettingsConstants.MOL_YPOS[0]);
        } else if (selectedPaper.equals(rc.getString("A0"))) { //A0
            pageSettings.setWidth(DocumentSettingsConstants.MOL_XPOS[1]);
            pageSettings.setHeight(DocumentSettingsConstants.MOL_YPOS[1]);
        } else if (selectedPaper.equals(rc.getString("A1"))) { //A1
            pageSettings.setWidth(DocumentSettingsConstants.MOL_XPOS[2]);
            pageSettings.setHeight(DocumentSettingsConstants.MOL_YPOS[2]);
        } else if (selectedPaper.equals(rc.getString("A2"))) { //A2
            pageSettings.setWidth(DocumentSettingsConstants.MOL_XPOS[3]);
            pageSettings.setHeight(DocumentSettingsConstants.MOL_YPOS[3]);
        } else if (selectedPaper.equals(rc.getString("A3"))) { //A3
            pageSettings.setWidth(DocumentSettingsConstants.MOL_XPOS[4]);
            pageSettings.setHeight(DocumentSettingsConstants.MOL_YPOS[4]);
        } else if (selectedPaper.equals(rc.getString("A4"))) { //A4
            pageSettings.setWidth(DocumentSettingsConstants.MOL_XPOS[5]);
            pageSettings.setHeight(DocumentSettingsConstants.MOL_YPOS[5]);
        } else if (selectedPaper.equals(rc.getString("A5"))) { //A5
            pageSettings.setWidth(DocumentSettingsConstants.MOL_XPOS[6]);
            pageSettings.setHeight(DocumentSettingsConstants.MOL_YPOS[6]);
        } else if (selectedPaper.equals(rc.getString("B5"))) { //B5
            pageSettings.setWidth(DocumentSettingsConstants.MOL_XPOS[7]);
            pageSettings.setHeight(DocumentSettingsConstants.MOL_YPOS[7]);
        }    
        
        if (checkBox.isSelected()) {
            pageSettings.setEnabled(true);
            // Text that focusLost would refuse, and that it has not yet replaced, is first reverted
            // to the stored value: rows and columns must be at least 1 and margins greater than 0.
            revertInvalidFields();
            // After revertInvalidFields, each field holds either text that passed the checks or
            // text rebuilt from pageSettings, so these parses rely on the stored values also being
            // parseable.
            pageSettings.setRowCount(Integer.parseInt(rowCountTextField.getText()));
            pageSettings.setColumnCount(Integer.parseInt(columnCountTextField.getText()));
            // Inverse of the display conversion: a typed 5 becomes about 21 for left and right,
            // and about -21 for top and bottom.
            pageSettings.setLeftMargin(Double.parseDouble(leftTextField.getText())*4.2);
            pageSettings.setRightMargin(Double.parseDouble(rightTextField.getText())*4.2);
            pageSettings.setTopMargin(Double.parseDouble(topTextField.getText())*-4.2);
            pageSettings.setBottomMargin(Double.parseDouble(bottomTextField.getText())*-4.2);
        } else {
            pageSettings.setEnabled(false);
        }

        // Passes back the same object that was edited in place, then hides the dialog and
        // refreshes the canvas, status bar and pages menu so they show the new layout.
        document.setPageSettings(pageSettings);
        dialog.setVisible(false);
        sketchCanvas.repaint();
        sketchPanel.updateCanvas();
        sketchPanel.updateStatusBar();
        sketchPanel.updatePagesMenu();
    }

    // Runs the focus-loss check on all six numeric fields, because a field still holding focus
    // when OK is pressed has not yet been checked.
    private void revertInvalidFields() {
        for (JTextField t : new JTextField[] {rowCountTextField, columnCountTextField,
                leftTextField, rightTextField, topTextField, bottomTextField}) {
            focusLost(new FocusEvent(t, FocusEvent.FOCUS_LOST));
        }
    }

    // Looks up the main graph again instead of using the molecule field, and sets the name only
    // when that graph is a Molecule.
    private void setDocumentTitleIfPossible() {
        if (titleTextField.getText() != null) {
            final MoleculeGraph m = document.getMainMoleculeGraph();
            if (m != null && m instanceof Molecule) {
                ((Molecule)m).setName(titleTextField.getText());
            }
        }
    }

    public void itemStateChanged(final ItemEvent e) {
        final Object source = e.getItemSelectable();
        if (source == checkBox) {
            applyCheckBoxStateChange();
        }
    }
    
    // Unchecking restores the stored values and locks the fields. Checking unlocks them and shows
    // a stored row or column count of 0 as "1", so the at-least-1 rule holds when OK is pressed
    // without editing.
    private void applyCheckBoxStateChange() {
        if (!checkBox.isSelected()) {
            setField(rowCountTextField, String.valueOf(pageSettings.getRowCount()), false);
            setField(columnCountTextField, String.valueOf(pageSettings.getColumnCount()), false);
            setField(leftTextField, String.valueOf(pageSettings.getLeftMargin()/4.2), false);
            setField(rightTextField, String.valueOf(pageSettings.getRightMargin()/4.2), false);
            setField(topTextField, String.valueOf(pageSettings.getTopMargin()/-4.2), false);
            setField(bottomTextField, String.valueOf(pageSettings.getBottomMargin()/-4.2), false);
        } else {
            if (pageSettings.getColumnCount() == 0) {
                setField(columnCountTextField, "1", true);
            } else {
                setField(columnCountTextField, String.valueOf(pageSettings.getColumnCount()), true);
            }                

            if (pageSettings.getRowCount() == 0) {
                setField(rowCountTextField, "1", true);
            } else {
                setField(rowCountTextField, String.valueOf(pageSettings.getRowCount()), true);
            }

            setField(leftTextField, String.valueOf(pageSettings.getLeftMargin()/4.2), true);                
            setField(rightTextField, String.valueOf(pageSettings.getRightMargin()/4.2), true);
            setField(topTextField, String.valueOf(pageSettings.getTopMargin()/-4.2), true);
            setField(bottomTextField, String.valueOf(pageSettings.getBottomMargin()/-4.2), true); 
        }                    
    }
    
    // The null check matters because the check box is created before the grid and margin fields,
    // so a state change during building would otherwise reach fields that do not exist yet.
    private void setField(final JTextField textField, final String text, final boolean editable) {
        if (textField != null) {
            textField.setText(text);
            textField.setEditable(editable);
        }
    }


    static {
        // If the bundle is missing, a message goes to standard error and RESOURCES stays null
        // instead of the class failing to load.
        ResourceBundle rc = null;
        try {
            rc = MolPanel.getResourceBundle(DocumentSettings.class.getName());
        } catch (MissingResourceException ex) {
            System.err.println("DocumentSettings.properties not found");
        }
        RESOURCES = rc;
    }
}
