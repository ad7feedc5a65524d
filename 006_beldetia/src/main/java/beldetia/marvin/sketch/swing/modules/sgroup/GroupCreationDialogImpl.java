package beldetia.marvin.sketch.swing.modules.sgroup;

import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.command.sgroup.creation.CreateSuperatomSgroupCommand;
import beldetia.marvin.sketch.swing.DialogListener;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.struc.Sgroup;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Makes an abbreviation (superatom S-group) of the selected atoms under the label the user
 * types, or changes the label of an existing S-group.
 */
public class GroupCreationDialogImpl implements GroupCreationDialog {

    /** Name of the superatom group type in the list of disabled types. */
    public static final String SUPERATOM = "superatom";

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
        if (sgroup == null && (disabledTypes != null && disabledTypes.contains(SUPERATOM))) {
            JOptionPane.showMessageDialog(panel, "Creating abbreviations is disabled.");
            return;
        }
        JDialog dialog = new JDialog(SwingUtilities.getWindowAncestor(panel),
                sgroup == null ? "Create Group" : "Edit Group");
        JTextField label = new JTextField(sgroup != null && sgroup.getSubscript() != null
                ? sgroup.getSubscript() : "", 16);
        JPanel content = new JPanel(new BorderLayout(6, 6));
        content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        content.add(new JLabel("Abbreviation:"), BorderLayout.WEST);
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
            if (validate && text.isEmpty()) {
                JOptionPane.showMessageDialog(dialog, "The abbreviation is empty.");
                return;
            }
            apply(text);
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

    private void apply(String text) {
        if (sgroup != null) {
            sgroup.setSubscript(text);
            editor.historize(true);
        } else if (editor.hasSelection()) {
            panel.execute(new CreateSuperatomSgroupCommand(text));
        }
        panel.repaint();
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
