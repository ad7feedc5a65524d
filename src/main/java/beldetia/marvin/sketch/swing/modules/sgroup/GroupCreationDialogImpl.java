package beldetia.marvin.sketch.swing.modules.sgroup;

import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.command.RunnableSketchCommand;
import beldetia.marvin.sketch.command.sgroup.creation.CreateComponentSgroupCommand;
import beldetia.marvin.sketch.command.sgroup.creation.CreatePolymerSgroupCommand;
import beldetia.marvin.sketch.command.sgroup.creation.CreateRgroupCommand;
import beldetia.marvin.sketch.command.sgroup.creation.CreateSimpleSgroupCommand;
import beldetia.marvin.sketch.command.sgroup.creation.CreateSuperatomSgroupCommand;
import beldetia.marvin.sketch.swing.DialogListener;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.struc.Sgroup;

import com.beldetia.marvin.editor.sgroup.creation.SgroupCreationConstants;
import com.beldetia.marvin.editor.sgroup.utils.SgroupValidate;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Makes a group of the selected atoms, of the type the user chooses (an abbreviation, a polymer
 * repeating unit, a generic, mer or monomer group, a component, or an R-group definition) under
 * the label the user types, or changes the label of an existing S-group. The types are given by
 * the sketcher's group creation commands (10 abbreviation, 18 repeating unit, 26 generic, 28 mer,
 * 30 monomer, 15 component, 16 mixture, 17 formulation).
 */
public class GroupCreationDialogImpl implements GroupCreationDialog {

    /** Name of the superatom group type in the list of disabled types. */
    public static final String SUPERATOM = "superatom";

    /** Group type of an R-group definition (no S-group command stands for it). */
    static final int RGROUP = -1;

    private static final int[] TYPES = { SgroupCreationConstants.SGROUP_CREATE_SUP,
        SgroupCreationConstants.SGROUP_CREATE_SRU, SgroupCreationConstants.SGROUP_CREATE_GENERIC,
        SgroupCreationConstants.SGROUP_CREATE_MER, SgroupCreationConstants.SGROUP_CREATE_MONOMER,
        SgroupCreationConstants.SGROUP_CREATE_COM, SgroupCreationConstants.SGROUP_CREATE_MIX,
        SgroupCreationConstants.SGROUP_CREATE_FOR, RGROUP };
    private static final String[] TYPE_NAMES = { "Abbreviation (superatom)", "Repeating unit (SRU)", "Generic",
        "Mer", "Monomer", "Component", "Mixture", "Formulation", "R-group definition" };
    /** Bracket type of the new groups: round brackets. */
    private static final int BRACKET_TYPE = 1;

    private final SketchPanel panel;
    private final MolEditor editor;
    private final List<DialogListener> listeners = new ArrayList<>();
    private List<String> disabledTypes;
    private Sgroup sgroup;
    private int groupType;
    private String mode = "create";
    private boolean validate;

    public GroupCreationDialogImpl(SketchPanel panel, MolEditor editor, List<String> disabledTypes) {
        this.panel = panel;
        this.editor = editor;
        this.disabledTypes = disabledTypes;
    }

    @Override
    public void showDialog() {
        JDialog dialog = new JDialog(SwingUtilities.getWindowAncestor(panel),
                sgroup == null ? "Create Group" : "Edit Group");
        JTextField label = new JTextField(sgroup != null && sgroup.getSubscript() != null
                ? sgroup.getSubscript() : "", 16);
        JComboBox<String> type = new JComboBox<>(TYPE_NAMES);
        type.setSelectedIndex(Math.max(indexOfType(groupType), 0));
        type.setEnabled(sgroup == null);
        JPanel content = new JPanel(new BorderLayout(6, 6));
        content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        content.add(type, BorderLayout.NORTH);
        content.add(new JLabel("Label:"), BorderLayout.WEST);
        content.add(label, BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton ok = new JButton("OK");
        JButton cancel = new JButton("Cancel");
        buttons.add(ok);
        buttons.add(cancel);
        content.add(buttons, BorderLayout.SOUTH);
        dialog.setContentPane(content);
        dialog.getRootPane().setDefaultButton(ok);
        ok.addActionListener(e -> {
            String text = label.getText().trim();
            int chosen = TYPES[type.getSelectedIndex()];
            if (sgroup == null && chosen == SgroupCreationConstants.SGROUP_CREATE_SUP
                    && disabledTypes != null && disabledTypes.contains(SUPERATOM)) {
                JOptionPane.showMessageDialog(dialog, "Creating abbreviations is disabled.");
                return;
            }
            if (validate && text.isEmpty() && chosen == SgroupCreationConstants.SGROUP_CREATE_SUP) {
                JOptionPane.showMessageDialog(dialog, "The abbreviation is empty.");
                return;
            }
            apply(text, chosen);
            close(dialog);
        });
        cancel.addActionListener(e -> close(dialog));
        dialog.pack();
        dialog.setLocationRelativeTo(panel);
        for (DialogListener l : listeners) {
            l.dialogShowing(dialog);
        }
        dialog.setVisible(true);
    }

    private void apply(String text, int type) {
        if (sgroup != null) {
            sgroup.setSubscript(text);
            editor.historize(true);
        } else if (editor.hasSelection()) {
            panel.execute(createCommand(type, text));
        }
        panel.repaint();
    }

    private static int indexOfType(int type) {
        for (int i = 0; i < TYPES.length; i++) {
            if (TYPES[i] == type) {
                return i;
            }
        }
        return -1;
    }

    /**
     * @param type the group type, one of the types of the dialog
     * @param text the label typed (the R-group number for an R-group definition)
     * @return the command that makes the group of the selection
     */
    static RunnableSketchCommand createCommand(int type, String text) {
        switch (type) {
            case RGROUP:
                return new CreateRgroupCommand(text.isEmpty() ? "R" : text);
            case SgroupCreationConstants.SGROUP_CREATE_SRU:
                // connectivity "eu" (either or unknown) and the subscript
                return new CreatePolymerSgroupCommand("eu " + (text.isEmpty() ? "n" : text), type, BRACKET_TYPE);
            case SgroupCreationConstants.SGROUP_CREATE_GENERIC:
            case SgroupCreationConstants.SGROUP_CREATE_MER:
            case SgroupCreationConstants.SGROUP_CREATE_MONOMER:
                // the last character is the charge location: 0, on the brackets
                return new CreateSimpleSgroupCommand(text + "0", type, BRACKET_TYPE);
            case SgroupCreationConstants.SGROUP_CREATE_COM:
            case SgroupCreationConstants.SGROUP_CREATE_MIX:
            case SgroupCreationConstants.SGROUP_CREATE_FOR:
                return new CreateComponentSgroupCommand(SgroupValidate.getSgroupType(type), text + " ", false,
                        BRACKET_TYPE);
            default:
                return new CreateSuperatomSgroupCommand(text);
        }
    }

    private void close(JDialog dialog) {
        dialog.dispose();
        for (DialogListener l : listeners) {
            l.dialogClosing(dialog);
        }
    }

    @Override
    public void setSgroup(Sgroup sgroup) {
        this.sgroup = sgroup;
    }

    @Override
    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    public int getGroupType() {
        return groupType;
    }

    @Override
    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getMode() {
        return mode;
    }

    @Override
    public void addDialogListener(DialogListener listener) {
        listeners.add(listener);
    }

    @Override
    public void setDisabledGroup(List<String> types) {
        this.disabledTypes = types;
    }

    @Override
    public void validateOnCreation(boolean validate) {
        this.validate = validate;
    }
}
