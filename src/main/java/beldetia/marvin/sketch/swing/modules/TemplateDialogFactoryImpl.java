package beldetia.marvin.sketch.swing.modules;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.TemplateDialogFactory;
import beldetia.marvin.sketch.swing.templates.TemplateAction;
import beldetia.marvin.sketch.swing.templates.TemplateSelection;
import beldetia.marvin.sketch.templates.Template;

import java.awt.GridLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Makes the template dialogs of a sketch panel, owned by the panel's window.
 */
public class TemplateDialogFactoryImpl implements TemplateDialogFactory {

    private SketchPanel panel;

    @Override
    public void setSketchPanel(SketchPanel panel) {
        this.panel = panel;
    }

    @Override
    public TemplateLibraryManagerDialogImpl createTemplateLibraryDialog(TemplateSelection selection) {
        return new TemplateLibraryManagerDialogImpl(SwingUtilities.getWindowAncestor(panel), panel, selection);
    }

    /**
     * Shows the name and abbreviations of an editable template; on OK they are set on the template
     * and the 'My Templates' set holding it is saved again.
     */
    @Override
    public void showTemplatePropertiesDialog(JComponent invoker, TemplateAction action) {
        final Template template = action.getTemplate();
        final JTextField nameField = new JTextField(template.getLongName(), 20);
        final JTextField leftField = new JTextField(template.getLeftAbbreviation(), 20);
        final JTextField rightField = new JTextField(template.getRightAbbreviation(), 20);
        final JPanel form = new JPanel(new GridLayout(3, 2, 5, 5));
        form.add(new JLabel("Name:"));
        form.add(nameField);
        form.add(new JLabel("Abbreviation:"));
        form.add(leftField);
        form.add(new JLabel("Right abbreviation:"));
        form.add(rightField);

        final int answer = JOptionPane.showConfirmDialog(invoker, form, "Template Properties", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        if (answer != JOptionPane.OK_OPTION) {
            return;
        }
        action.setName(nameField.getText());
        // The template keeps its abbreviation when the field is left empty.
        if (!leftField.getText().trim().isEmpty()) {
            template.setLeftAbbreviation(leftField.getText().trim());
        }
        final String right = rightField.getText().trim();
        template.setRightAbbreviation(right.isEmpty() ? null : right);
        if (!right.isEmpty()) {
            template.getMolecule().setProperty(Template.RIGHT_ABBREVIATION, right);
        }
        panel.getTemplateHandler().resetMyTemplates();
    }
}
