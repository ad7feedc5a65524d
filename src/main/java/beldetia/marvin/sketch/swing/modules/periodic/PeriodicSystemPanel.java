/*
 * Shows the elements as a grid of toggle buttons in a FormLayout, together with group and period
 * labels, an info panel that fills in on mouse hover, three list buttons and a color-scheme panel.
 * Pressing an element either makes it the sketch panel's drawing mode or, while one of the two
 * list toggles is selected, adds or removes its atomic number in that toggle's list. The list is
 * then sorted and written onto the first atom of the list molecule before a mode is built from it.
 * atomButtons and atomActions are filled in atomic-number order, and the releaseAll variants keep
 * the selection consistent. Each change of sketch mode is reported to the optional toggle
 * listener.
 */
package beldetia.marvin.sketch.swing.modules.periodic;

import beldetia.core.ChemConst;
import beldetia.marvin.MoleculeDrawingUtil;
import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.modules.PeriodicSystemDialogImpl;
import beldetia.marvin.sketch.tool.AtomSM;
import beldetia.marvin.sketch.tool.SketchModeFactory;
import beldetia.marvin.uif.action.support.ToggleButtonBinding;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.PeriodicSystem;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.forms.layout.Sizes;
import com.jgoodies.forms.util.LayoutStyle;

import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;

/**
 * Acts as the owner passed to each AtomAction and as a ToggleListener of the dialog, which clears
 * its selection when notified.
 */
public class PeriodicSystemPanel extends JPanel implements PeriodicSystemPM, PeriodicSystemDialogImpl.ToggleListener {

    private static final String COLOR_TITLE_KEY = "ColorTitle";
    private static final String COLOR_H_TITLE_KEY = "ColorLegendTitle";
    private static final String GROUP_KEY = "Group";
    private static final String MISSING_RESOURCE_MSG_KEY = "MissingResourcesError";
    private static final String MISSING_RESOURCE_TITLE_KEY = "MissingResourcesTitle";
    private static final String ATOM_LIST_TEXT = "AtomListText";
    private static final String ATOM_LIST_TOOLTIP = "AtomListTooltip";
    private static final String NOT_LIST_TEXT = "NOTListText";
    private static final String NOT_LIST_TOOLTIP = "NOTListTooltip";
    private static final String CLEAR_LIST_TEXT = "ClearListText";
    private static final String CLEAR_LIST_TOOLTIP = "ClearListTooltip";

    /**
     * Static, but set in the instance initializer below, so it is loaded again on each
     * construction, keyed by the runtime class name. The nested ElementInfoPanel reads it, which
     * works because it is only built inside this constructor, after the initializer has run.
     */
    private static ResourceBundle RESOURCES;
    {
        RESOURCES = MolPanel.getResourceBundle(this.getClass().getName());
    }

    /**
     * A single Insets object shared by every element button.
     */
    private final Insets margin = new Insets(1, 1, 1, 1);
    private JToggleButton listButton;
    private JToggleButton xListButton;
    private Molecule listMolecule;
    private Molecule xListMolecule;
    /**
     * Atomic numbers collected for the atom list and the NOT list; they stay in insertion order
     * until getListArray sorts them in place.
     */
    private final Vector<Integer> atomlist = new Vector<Integer>();
    private final Vector<Integer> notlist = new Vector<Integer>();
    /**
     * Filled together in atomic-number order, so index n-1 holds the button and action of element
     * n; atomActionPerformed and listModeActionPerformed rely on that.
     */
    private final Vector<JToggleButton> atomButtons = new Vector<JToggleButton>();
    private final Vector <AtomAction> atomActions = new Vector <AtomAction> ();

    /**
     * Created lazily by initColorLabel; holds the six legend labels in the order they are added to
     * the customize panel.
     */
    private Vector<JLabel> elementColorLabels;
    private final SketchPanel sketchPanel;

    private final ElementInfoPanel elementInfoPanel;
    private PeriodicSystemDialogImpl.ToggleListener toggleListener = null;

    public PeriodicSystemPanel(SketchPanel panel) {
        this.sketchPanel = panel;

        final CellConstraints cc = new CellConstraints();
        this.setBorder(Borders.TABBED_DIALOG);
        // Forty column specs: indices 0 and 39 grow to center the table, each odd index is a
        // preferred-size cell and each even index a small gap. FormLayout counts from 1, so atom
        // column c lands at grid column 2c+2, which is spec index 2c+1.
        ColumnSpec[] cs = new ColumnSpec[40];
        cs[0] = new ColumnSpec(ColumnSpec.CENTER, Sizes.DEFAULT, 1.0);
        for (int i = 0; i < 19; i++) {
            cs[2 * i + 1] = new ColumnSpec(ColumnSpec.CENTER, Sizes.PREFERRED, 0.0);
            cs[2 * i + 2] = new ColumnSpec(Sizes.DLUX2);
        }

        // Replaces the gap after the period-label column with label padding.
        cs[2] = ColumnSpec.createGap(LayoutStyle.getCurrent().getLabelComponentPadX());
        cs[39] = new ColumnSpec(ColumnSpec.CENTER, Sizes.DEFAULT, 1.0);

        // Index 0 grows and bottom-aligns the table, then gaps and preferred cells alternate, so
        // atom row r sits at grid row 2r+1 (spec 2r). Specs 15 and 21 (grid rows 16 and 22) become
        // larger gaps, and spec 22 (grid row 23) is switched to FILL for the customize panel.
        RowSpec[] rs = new RowSpec[23];
        rs[0] = new RowSpec(RowSpec.BOTTOM, Sizes.DEFAULT, 1.0);
        for (int i = 0; i < 11; i++) {
            rs[2 * i + 1] = new RowSpec(Sizes.DLUX2);
            rs[2 * i + 2] = new RowSpec(RowSpec.CENTER, Sizes.PREFERRED, 0.0);
        }
        rs[15] = RowSpec.createGap(LayoutStyle.getCurrent().getRelatedComponentsPadY());
        rs[21] = RowSpec.createGap(LayoutStyle.getCurrent().getUnrelatedComponentsPadY());
        rs[22] = new RowSpec(RowSpec.FILL, Sizes.PREFERRED, 0.0);

        this.setLayout(new FormLayout(cs, rs));

        // periodic system buttons:
        createAtomButtons(cc, 1, 2);

        // group labels
        createGroupLabels(cc, 1, 2);

        // list buttons:
        createListButtons(cc);

        // period labels
        createPeriodLabels(cc, 1, 2);

        // element info panel
        elementInfoPanel = new ElementInfoPanel();
        final JScrollPane scpane = new JScrollPane(elementInfoPanel);
        // Covers grid columns 8 to 26 and rows 1 to 5; with cd=2 and rd=1 these are atom columns 3
        // to 12 in atom rows 1 and 2 (grid rows 3 and 5).
        this.add(scpane, cc.xywh(8, 1, 19, 5));

        // colorize schema and customize panel
        this.add(createCustomizePanel(cc), cc.xywh(1, 23, 40, 1));
        // Must run after createAtomButtons and createCustomizePanel, because it needs the filled
        // atomActions and elementColorLabels; "0" is the scheme of the radio button that starts
        // selected.
        setIconColorSchema(String.valueOf(0));
    }

    /**
     * Optional; while it is null, mode changes are not reported.
     */
    public void setToggleListener(PeriodicSystemDialogImpl.ToggleListener listener) {
        this.toggleListener = listener;
    }

    private void fireToggleAction() {
        if (toggleListener != null) {
            toggleListener.toggleActionPerformed();
        }
    }

    /**
     * Called from outside when another toggle in the dialog is used; deselects every atom and list
     * button without changing the sketch mode.
     */
    @Override
    public void toggleActionPerformed() {
        releaseAll();
    }

    /**
     * With the atom list toggle selected, n goes into or out of atomlist, and with the NOT list
     * toggle it goes into or out of notlist. Otherwise a single-atom drawing mode for n is set,
     * the listener is told, and every button except n's (index n-1) is deselected.
     */
    @Override
    public void atomActionPerformed(int atomNumber) {
        if (listButton.isSelected()) {
            toggleAtomInList(atomlist, atomNumber, listMolecule);
        } else if (xListButton.isSelected()) {
            toggleAtomInList(notlist, atomNumber, xListMolecule);
        } else {
            sketchPanel.setSketchMode(createSketchMode(atomNumber), false, false, true, false);
            fireToggleAction();
            releaseAll(atomButtons.get(atomNumber - 1));
        }
    }

    /**
     * Toggles membership of atomNumber, then rebuilds the list mode from the whole list.
     */
    private void toggleAtomInList(List<Integer> atomList, int atomNumber, Molecule mol) {
        if (atomList.contains(atomNumber)) {
            // Removes by value: Integer.valueOf selects List.remove(Object), whereas passing the
            // int would remove by index, so atom 6 would remove the seventh entry.
            atomList.remove(Integer.valueOf(atomNumber));
        } else {
            atomList.add(atomNumber);
        }
        setSkechMode(atomList, mol);
    }

    /**
     * Asks the editor whether a single-atom molecule of this element may be drawn; used once per
     * button to set its enabled state.
     */
    private boolean isAtomActionAllowed(int atomNumber) {
        return sketchPanel.getEditor().isAllowed(createSketchMode(atomNumber).getMol());
    }

    private AtomSM createSketchMode(int atomNumber) {
        final MolAtom molAtom = new MolAtom(atomNumber);
        molAtom.setElectronProp(-3);
        return new AtomSM(sketchPanel.getEditor(), sketchPanel, molAtom);
    }

    /**
     * Sorts the given list in place and then copies it to an int array, e.g. [8, 6, 7] becomes [6,
     * 7, 8] and also stays sorted in the field.
     */
    private int[] getListArray(List<Integer> listVector) {
        Collections.sort(listVector);
        final int[] list = new int[listVector.size()];
        int i = 0;
        for (int value : listVector) {
            list[i++] = value;
        }
        return list;
    }

    //sets all atom and list buttons to not selected
    private void releaseAll() {
        for (final JToggleButton b : atomButtons) {
            b.setSelected(false);
        }
        listButton.setSelected(false);
        xListButton.setSelected(false);
    }

    /**
     * Deselects every atom button and both list toggles except the given one, whose state is left
     * as it is; passing a list toggle keeps list mode on while clearing the atom buttons.
     */
    private void releaseAll(JToggleButton button) {
        for (final JToggleButton b : atomButtons) {
            if (b != button) {
                b.setSelected(false);
            }
        }
        if (button != listButton) {
            listButton.setSelected(false);
        }
        if (button != xListButton) {
            xListButton.setSelected(false);
        }

    }

    /**
     * Clears all selection, then, only for a non-null molecule that MoleculeDrawingUtil treats as
     * a single atom, selects the first button whose action has that atom's number.
     */
    public void setMolecule(Molecule mol) {
        releaseAll();
        if (mol == null || !MoleculeDrawingUtil.isAtom(mol)) {
            return;
        }
        final MolAtom atom = mol.getAtom(0);
        for (final JToggleButton b : atomButtons) {
            final AtomAction action = (AtomAction) b.getAction();
            if (atom.getAtno() == action.getAtomNumber()) {
                b.setSelected(true);
                return;
            }
        }
    }

    //periodic system
    private void createAtomButtons(CellConstraints cc, int rd, int cd) throws NullPointerException {
        // Any NullPointerException while building the buttons shows an error dialog with text from
        // the resource bundle and is then rethrown, so the constructor fails.
        try {
            // Elements run from 1 to the element count, which is what makes index n-1 hold element
            // n.
            for (int i = 1; i <= PeriodicSystem.getElementCount(); i++) {
                final int row = getRow(i);
                final int col = getColumn(i);
                final AtomAction action = new AtomAction(this, i);
                // The selected icon is read from the action on each call, so icons set later by
                // setIconColorSchema take effect without rebuilding the buttons.
                final JToggleButton b = new JToggleButton(action) {
                    @Override
                    public Icon getSelectedIcon() {
                        return (Icon) getAction().getValue("SelectedIcon");
                    }
                };
                b.setToolTipText(PeriodicSystem.getName(i));
                ToggleButtonBinding.bind(b, action);
                // Clears the text, leaving only the icon and the tooltip.
                b.setText(null);
                b.setMargin(margin);
                b.setBorder(null);

                // The enabled state is computed once here and not updated afterwards.
                b.setEnabled(isAtomActionAllowed(i));

                final int atno = i;
                // Hovering over a button shows that element in the info panel.
                b.addMouseListener(new MouseAdapter() {
                    @Override
                    public void mouseEntered(MouseEvent e) {
                        PeriodicSystemPanel.this.elementInfoPanel.update(atno);
                    }
                });
                // Atom row r and column c map to grid cell (2c+cd, 2r+rd); with cd=2 and rd=1, an
                // element in row 2, column 13 lands at grid column 28, row 5.
                this.add(b, cc.xywh(2 * col + cd, 2 * row + rd, 1, 1));

                atomButtons.addElement(b);
                atomActions.addElement(action);

            }
        } catch (NullPointerException e) {
            JOptionPane.showMessageDialog(sketchPanel, RESOURCES.getString(MISSING_RESOURCE_MSG_KEY), RESOURCES.getString(MISSING_RESOURCE_TITLE_KEY), JOptionPane.ERROR_MESSAGE);
            throw e;
        }
    }

    // lanthanides and actinides are placed in separate rows below the table
    static int getRow(int i) {
        // Elements 58 to 71 and 90 to 103 are moved down two rows.
        int r = PeriodicSystem.getRow(i);
        if (i > 57 && i < 72) {
            r = r + 2;
        } else if (i > 89 && i < 104) {
            r = r + 2;
        }
        return r;
    }

    static int getColumn(int i) {
        int c = ChemConst.getColumn(i);
        // For the same two ranges the column moves right by the element's offset within the range:
        // 58 moves one column past ChemConst's column, 71 moves fourteen, and 90 moves one.
        if (i > 57 && i < 72) {
            c = c + (i - 57);
        } else if (i > 89 && i < 104) {
            c = c + (i - 89);
        }
        return c;
    }

    //labels:
    private void createGroupLabels(CellConstraints cc, int rd, int cd) {
        final DefaultComponentFactory compFactory = DefaultComponentFactory.getInstance();
        // Row values 0, 2 and 6 plus rd=1 give grid rows 1, 3 and 7, the rows an atom in row 0, 1
        // or 3 would take. Groups 1 and 18 use row 0, groups 2 and 13 to 17 use row 2, and groups
        // 3 to 12 use row 6.
        for (int i = 1; i <= 18; i++) {
            int row = 0;

            if (i == 2 || (i > 12 && i < 18)) {
                row = 2;
            } else if (i > 2 && i < 13) {
                row = 6;
            }

            final JLabel l = compFactory.createLabel(i + "");
            // Tooltip keys run from Group1 to Group18 in the bundle.
            l.setToolTipText(RESOURCES.getString(GROUP_KEY + i));

            this.add(l, cc.xy(i * 2 + cd, row + rd));

        }
    }

    /**
     * Labels 1 to 7 go in grid column cd at grid rows 2i+rd, the same rows as atom rows 1 to 7.
     */
    private void createPeriodLabels(CellConstraints cc, int rd, int cd) {
        final DefaultComponentFactory compFactory = DefaultComponentFactory.getInstance();
        for (int i = 1; i <= 7; i++) {
            final JLabel l = compFactory.createLabel(i + "");
            this.add(l, cc.xy(cd, 2 * i + rd));
        }
    }

    //list buttons:
    private void createListButtons(CellConstraints cc) {
        createAtomListButton(cc);
        createNOTListButton(cc);
        createClearListButton(cc);
    }

    /**
     * Reselects the buttons of every stored atomic number so the list is visible, then builds the
     * list mode.
     */
    private void listModeActionPerformed(Vector<Integer> list, Molecule molecule) {
        for (int i : list) {
            atomButtons.get(i - 1).setSelected(true);
        }
        setSkechMode(list, molecule);
    }

    /**
     * Writes the sorted list onto the first atom of the given molecule. An empty list falls back
     * to default selection; otherwise SketchModeFactory builds a mode from that molecule. Both
     * paths notify the listener.
     */
    private void setSkechMode(List<Integer> list, Molecule molecule) {
        molecule.getAtom(0).setList(getListArray(list));
        if (list.isEmpty()) {
            setEmptyMoleculeSM();
        } else {
            sketchPanel.setSketchMode(SketchModeFactory.create(molecule, sketchPanel.getEditor(), sketchPanel), false, false, true, false);
        }
        fireToggleAction();
    }

    private void createAtomListButton(CellConstraints cc) {
        final MolAtom a = new MolAtom(128);
        final AtomSM so = new AtomSM(sketchPanel.getEditor(), sketchPanel, a);
        // listMolecule comes from an AtomSM built around a new MolAtom, so later list edits change
        // that molecule's first atom.
        listMolecule = so.getMol();

        listButton = new JToggleButton(RESOURCES.getString(ATOM_LIST_TEXT));
        listButton.setToolTipText(RESOURCES.getString(ATOM_LIST_TOOLTIP));

        listButton.addActionListener(e -> {
            // Deselecting leaves list mode: all buttons are cleared and default selection is
            // restored.
            if (!listButton.isSelected()) {
                releaseAll();
                setEmptyMoleculeSM();
            } else {
                // releaseAll also deselects listButton, so it is selected again before its stored
                // atoms are shown.
                releaseAll();
                listButton.setSelected(true);
                listModeActionPerformed(atomlist, listMolecule);
            }
        });

        // Enabled once, depending on whether the editor allows the list molecule.
        final boolean allowed = sketchPanel.getEditor().isAllowed(listMolecule);
        listButton.setEnabled(allowed);

        this.add(listButton, cc.xywh(2, 17, 7, 1));
    }

    private void createNOTListButton(CellConstraints cc) {
        final MolAtom a = new MolAtom(129);
        final AtomSM so = new AtomSM(sketchPanel.getEditor(), sketchPanel, a);
        xListMolecule = so.getMol();

        xListButton = new JToggleButton(RESOURCES.getString(NOT_LIST_TEXT));
        xListButton.setToolTipText(RESOURCES.getString(NOT_LIST_TOOLTIP));

        xListButton.addActionListener(e -> {
            if (!xListButton.isSelected()) {
                releaseAll();
                setEmptyMoleculeSM();
            } else {
                // releaseAll(xListButton) keeps this toggle selected, reaching the same end state
                // as the atom list branch, and deselects the atom list toggle so only one list
                // mode is active.
                releaseAll(xListButton);
                listModeActionPerformed(notlist, xListMolecule);
            }
        });
        final boolean allowed = sketchPanel.getEditor().isAllowed(xListMolecule);
        xListButton.setEnabled(allowed);
        this.add(xListButton, cc.xywh(2, 19, 7, 1));
    }

    private void createClearListButton(CellConstraints cc) {
        final JButton clearListButton = new JButton(RESOURCES.getString(CLEAR_LIST_TEXT));
        clearListButton.setToolTipText(RESOURCES.getString(CLEAR_LIST_TOOLTIP));
        // Clears only the list of the selected toggle and deselects its atom buttons while keeping
        // the toggle on; with neither toggle selected, nothing happens and the mode is unchanged.
        clearListButton.addActionListener(e -> {
            if (listButton.isSelected()) {
                atomlist.clear();
                releaseAll(listButton);
            } else if (xListButton.isSelected()) {
                notlist.clear();
                releaseAll(xListButton);
            } else {
                return;
            }
            // The emptied list leads to default selection mode, as setSkechMode would do for an
            // empty list.
            setEmptyMoleculeSM();
        });
        this.add(clearListButton, cc.xywh(2, 21, 7, 1));
    }

    /**
     * Shared exit from the list modes: default selection mode plus notification of the listener.
     */
    private void setEmptyMoleculeSM() {
        sketchPanel.useDefaultSelectionMode();
        fireToggleAction();
    }

    //colorizing...
    private JPanel createCustomizePanel(CellConstraints cc) {

        // Reuses the outer CellConstraints. This panel has its own FormLayout of 11 columns and 8
        // rows, with radio buttons in columns 1 and 3 and legend labels in columns 5, 7 and 9.
        JPanel panel = new JPanel();
        String columnSpecs = "default, 3dlu, default, 3dlu, max(default;50dlu), 3dlu, max(default;50dlu), 3dlu, max(default;50dlu), 3dlu, fill:default:grow";
        String rowSpecs = "default, 3dlu, default, 3dlu, default, 3dlu, default, fill:default:grow";
        panel.setLayout(new FormLayout(columnSpecs, rowSpecs));

        final DefaultComponentFactory compFactory = DefaultComponentFactory.getInstance();

        final JLabel title1 = compFactory.createTitle(RESOURCES.getString(COLOR_TITLE_KEY));
        panel.add(title1, cc.xy(1, 1));

        // The radio buttons' action commands "0" to "3" are passed on and parsed as the color
        // mode.
        ActionListener colorActionListener = e -> {
            setIconColorSchema(e.getActionCommand());
        };

        final ButtonGroup colorgroup = new ButtonGroup();
        // Created selected, to match the mode 0 set at the end of the constructor.
        final JRadioButton color1 = new JRadioButton("CPK", true);
        color1.setActionCommand(String.valueOf(0));
        color1.addActionListener(colorActionListener);
        colorgroup.add(color1);
        panel.add(color1, cc.xy(1, 3));
        final JRadioButton color2 = new JRadioButton("Blocks");
        color2.setActionCommand(String.valueOf(1));
        color2.addActionListener(colorActionListener);
        colorgroup.add(color2);
        panel.add(color2, cc.xy(1, 5));
        final JRadioButton color3 = new JRadioButton("Standard state");
        color3.setActionCommand(String.valueOf(2));
        color3.addActionListener(colorActionListener);
        colorgroup.add(color3);
        panel.add(color3, cc.xy(3, 3));
        final JRadioButton color4 = new JRadioButton("Metals/Nonmetals");
        color4.setActionCommand(String.valueOf(3));
        color4.addActionListener(colorActionListener);
        colorgroup.add(color4);
        panel.add(color4, cc.xy(3, 5));

        final JLabel title2 = compFactory.createTitle(RESOURCES.getString(COLOR_H_TITLE_KEY));
        panel.add(title2, cc.xy(5, 1));

        // Six legend labels; the order of these calls is the order of elementColorLabels that
        // colorize receives.
        final JLabel label1 = new JLabel();
        panel.add(label1, cc.xy(5, 3));
        initColorLabel(label1);
        final JLabel label2 = new JLabel();
        panel.add(label2, cc.xy(5, 5));
        initColorLabel(label2);
        final JLabel label3 = new JLabel();
        panel.add(label3, cc.xy(7, 3));
        initColorLabel(label3);
        final JLabel label4 = new JLabel();
        panel.add(label4, cc.xy(7, 5));
        initColorLabel(label4);
        final JLabel label5 = new JLabel();
        panel.add(label5, cc.xy(9, 3));
        initColorLabel(label5);
        final JLabel label6 = new JLabel();
        panel.add(label6, cc.xy(9, 5));
        initColorLabel(label6);

        return panel;
    }

    /**
     * Makes the label opaque so a background color can show, centers its text, and registers it.
     */
    private void initColorLabel(JLabel label) {
        if (elementColorLabels == null) {
            elementColorLabels = new Vector<JLabel>();
        }
        label.setOpaque(true);
        label.setHorizontalAlignment(JLabel.CENTER);
        elementColorLabels.add(label);
    }

    /**
     * Parses the mode number and lets ElementColorizerHandler color the legend labels. It then
     * builds normal, large and selected icons per element from the same handler and stores them on
     * each action.
     */
    private void setIconColorSchema(String s) {
        int mode = Integer.parseInt(s);
        ElementColorizerHandler ech = new ElementColorizerHandler();
        ech.colorize(elementColorLabels, mode);
        AtomIconFactory factory = new AtomIconFactory();
        for (final AtomAction action : atomActions) {
            // SmallIcon and SwingLargeIconKey get icons from separate getIcon calls with the same
            // arguments; SelectedIcon is what the button's getSelectedIcon override reads.
            action.putValue("SmallIcon", factory.getIcon(action.getAtomNumber(), ech));
            action.putValue("SwingLargeIconKey", factory.getIcon(action.getAtomNumber(), ech));
            action.putValue("SelectedIcon", factory.getSelectedIcon(action.getAtomNumber(), ech));
        }
        // Revalidates and repaints so the buttons show the new icons.
        this.revalidate();
        this.repaint();
    }

    /**
     * Grid of titles and values, refreshed by update when the mouse enters an element button.
     */
    static class ElementInfoPanel extends JPanel {

        private static final long serialVersionUID = -5253173971526415109L;

        private final JLabel symbol = new JLabel();
        private final JLabel name = new JLabel();
        private final JLabel mass = new JLabel();
        private final JLabel electroneg = new JLabel();
        private final JLabel ox = new JLabel();
        private static final String ELEMENT_NAME = "ElementName";
        private static final String ELEMENT_AT_NO = "ElementAtNo";
        private static final String ELEMENT_MASS = "ElementMass";
        private static final String ELEMENT_ELECTRONEGATIVITY = "ElementElectronegativity";
        private static final String ELEMENT_OXIDATION = "ElementOxidation";

        ElementInfoPanel() {

            // Gap, title column, label gap, value column.
            final ColumnSpec[] cs = {
                ColumnSpec.createGap(LayoutStyle.getCurrent().getRelatedComponentsPadX()),
                ColumnSpec.decode("default"),
                ColumnSpec.createGap(LayoutStyle.getCurrent().getLabelComponentPadX()),
                ColumnSpec.decode("default")
            };

            // Even spec indices are gaps and odd ones are content rows, so the five content rows
            // are grid rows 2, 4, 6, 8 and 10; spec 10 adds a trailing line gap as grid row 11.
            final RowSpec[] rs = new RowSpec[11];
            for (int i = 0; i < 5; i++) {
                rs[2 * i] = RowSpec.createGap(LayoutStyle.getCurrent().getNarrowLinePad());
                rs[2 * i + 1] = RowSpec.decode("default");
            }
            rs[10] = RowSpec.createGap(LayoutStyle.getCurrent().getLinePad());

            final CellConstraints cc = new CellConstraints();

            final DefaultComponentFactory compFactory = DefaultComponentFactory.getInstance();

            setLayout(new FormLayout(cs, rs));

            // Each title pairs with the value label to its right: the ElementName title with
            // symbol, which shows name and symbol, and the ElementAtNo title with name, which
            // shows the atomic number.
            add(compFactory.createTitle(RESOURCES.getString(ELEMENT_NAME)), cc.xy(2, 2));
            add(symbol, cc.xy(4, 2));
            add(compFactory.createTitle(RESOURCES.getString(ELEMENT_AT_NO)), cc.xy(2, 4));
            add(name, cc.xy(4, 4));
            add(compFactory.createTitle(RESOURCES.getString(ELEMENT_MASS)), cc.xy(2, 6));
            add(mass, cc.xy(4, 6));
            add(compFactory.createTitle(RESOURCES.getString(ELEMENT_ELECTRONEGATIVITY)), cc.xy(2, 8));
            add(electroneg, cc.xy(4, 8));
            add(compFactory.createTitle(RESOURCES.getString(ELEMENT_OXIDATION)), cc.xy(2, 10));
            add(ox, cc.xy(4, 10));
        }

        public void update(int atomNo) {
            // Numbers above the element count leave the labels unchanged.
            if (atomNo > PeriodicSystem.getElementCount()) {
                return;
            }
            symbol.setText(PeriodicSystem.getName(atomNo) + " (" + PeriodicSystem.getSymbol(atomNo) + ")");
            name.setText(atomNo + "");
            mass.setText(PeriodicSystem.getMass(atomNo) + "");
            // The stored value is divided by 10, so 22 is shown as 2.2.
            electroneg.setText(MolAtom.electronegOf(atomNo) / 10. + "");
            String os = "";
            int oxstates = MolAtom.numoxstatesOf(atomNo);
            // States are joined with commas, e.g. 2 and 3 give "2,3"; with no states the text
            // becomes empty.
            if (oxstates != 0) {
                for (int j = 0; j < oxstates; j++) {
                    int o = MolAtom.oxstateOf(atomNo, j);
                    if (j > 0) {
                        os += ",";
                    }
                    os += String.valueOf(o);

                }
            }
            ox.setText(os);

        }

    }
}
