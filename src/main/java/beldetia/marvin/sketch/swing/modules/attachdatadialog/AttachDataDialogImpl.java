package beldetia.marvin.sketch.swing.modules.attachdatadialog;

import beldetia.marvin.sketch.command.sgroup.AttachDataCommand;
import beldetia.marvin.sketch.swing.AttachDataDialog;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.sgroup.DataSgroup;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * The Attach Data dialog: name, value lines, context, query operator and unit of a data field. On
 * OK the panel runs an {@link AttachDataCommand} with them.
 */
public class AttachDataDialogImpl extends AttachDataDialog {

    private static final long serialVersionUID = 1L;

    static final String[] CONTEXTS = { "Atom", "Bond", "Fragment", "Group", "Multiple group" };
    private static final String[] QUERY_OPS = { "", "=", "<", ">", "<>", "<=", ">=", "like", "contains" };

    private final SketchPanel panel;
    private final JTextField nameField = new JTextField(20);
    private final JTextArea valueArea = new JTextArea(4, 20);
    private final JComboBox<String> contextBox = new JComboBox<>(CONTEXTS);
    private final JComboBox<String> queryOpBox = new JComboBox<>(QUERY_OPS);
    private final JTextField unitField = new JTextField(8);
    private final JCheckBox detachedBox = new JCheckBox("Detached");

    private DataSgroup dataSgroup;
    private int editorAction = INSERT_DATA;

    public AttachDataDialogImpl(Frame owner, SketchPanel panel) {
        this((Window) owner, panel);
    }

    public AttachDataDialogImpl(Dialog owner, SketchPanel panel) {
        this((Window) owner, panel);
    }

    private AttachDataDialogImpl(Window owner, SketchPanel panel) {
        super(owner, "Attach Data");
        this.panel = panel;
    }

    @Override
    public void setDataSgroup(DataSgroup dataSgroup) {
        this.dataSgroup = dataSgroup;
        if (dataSgroup != null) {
            nameField.setText(dataSgroup.getFieldName());
            valueArea.setText(dataSgroup.getData());
            if (dataSgroup.getContext() != null) {
                contextBox.setSelectedItem(dataSgroup.getContext());
            }
            queryOpBox.setSelectedItem(dataSgroup.getQueryOp() != null ? dataSgroup.getQueryOp() : "");
            unitField.setText(dataSgroup.getUnits());
        }
    }

    @Override
    public void setSelection(Object selObject) {
        if (dataSgroup == null) {
            contextBox.setSelectedItem(selObject instanceof MolBond ? "Bond"
                    : selObject instanceof MolAtom ? "Atom" : "Fragment");
        }
    }

    @Override
    public void setEditorAction(int editorAction) {
        this.editorAction = editorAction;
    }

    /**
     * @return the form's values
     */
    DataSgroupState getState() {
        DataSgroupState state = new DataSgroupState();
        state.setFieldName(nameField.getText().trim());
        state.setDataVector(new Vector<>(Arrays.asList(valueArea.getText().split("\n", -1))));
        state.setContextName((String) contextBox.getSelectedItem());
        state.setQueryOp((String) queryOpBox.getSelectedItem());
        state.setUnitValue(unitField.getText().trim());
        state.setUnitDisplayed(!unitField.getText().trim().isEmpty());
        state.setDataDetached(detachedBox.isSelected());
        return state;
    }

    @Override
    public void apply() {
        DataSgroupState state = getState();
        if (state.getFieldName().isEmpty()) {
            return;
        }
        panel.execute(new AttachDataCommand(dataSgroup, editorAction == UPDATE_DATA, state.getFieldName(),
                state.getDataLinesAsString(), state.getContextName(),
                state.getQueryOp().isEmpty() ? null : state.getQueryOp(),
                state.isUnitDisplayed() ? state.getUnitValue() : null));
        panel.updateCanvas();
    }

    @Override
    protected JComponent buildContentPanel() {
        JPanel p = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 4, 2, 4);
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        addRow(p, c, 0, "Name:", nameField);
        addRow(p, c, 1, "Context:", contextBox);
        addRow(p, c, 2, "Value:", new JScrollPane(valueArea));
        addRow(p, c, 3, "Query operator:", queryOpBox);
        addRow(p, c, 4, "Unit:", unitField);
        c.gridx = 1;
        c.gridy = 5;
        p.add(detachedBox, c);
        return p;
    }

    private static void addRow(JPanel p, GridBagConstraints c, int row, String label, JComponent comp) {
        c.gridy = row;
        c.gridx = 0;
        c.weightx = 0;
        p.add(new JLabel(label), c);
        c.gridx = 1;
        c.weightx = 1;
        p.add(comp, c);
    }

    @Override
    protected JComponent buildButtonBar() {
        return buildOKCancelButtonBar();
    }

    @Override
    protected java.awt.Component getInitialFocusedComponent() {
        return nameField;
    }
}
