/*
 * Modal dialog that asks for the location of a template set as a file or directory path. The
 * Browse button fills the path field from a file chooser. On OK, apply registers the path with the
 * sketch panel's template handler as a file URL, named after its last path segment.
 */
package beldetia.marvin.sketch.swing.modules;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.uif.util.FormFactory;
import beldetia.marvin.uif.util.swing.AbstractDialog;

import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class AddTemplateSetDialogImpl extends AbstractDialog {

    private static final String TITLE = "Add Template Set";
    private JTextField pathTextField;

    private final SketchPanel sketchPanel;

    public AddTemplateSetDialogImpl(final Frame frame, final SketchPanel sketchPanel) {
        super(frame, TITLE, true);
        this.sketchPanel = sketchPanel;
    }

    public AddTemplateSetDialogImpl(final Dialog dialog, final SketchPanel sketchPanel) {
        super(dialog, TITLE, true);
        this.sketchPanel = sketchPanel;
    }

    @Override
    protected JComponent buildButtonBar() {
        return buildOKCancelButtonBar();
    }

    @Override
    protected JComponent buildContentPanel() {
        final JPanel contentPanel = new JPanel();
        final DefaultComponentFactory compFactory = DefaultComponentFactory.getInstance();
        final CellConstraints cc = new CellConstraints();
        // Five columns (label, gap, field at least 150dlu wide that grows, gap, button) and three
        // rows; only the first row holds components.
        contentPanel.setLayout(new FormLayout(
                new ColumnSpec[] {
                    FormFactory.DEFAULT_COLSPEC,
                    FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
                    ColumnSpec.decode("max(default;150dlu):grow"),
                    FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
                    FormFactory.DEFAULT_COLSPEC,
                },
                new RowSpec[] {
                    FormFactory.DEFAULT_ROWSPEC,
                    FormFactory.LINE_GAP_ROWSPEC,
                    FormFactory.DEFAULT_ROWSPEC
                }
        ));

        final JLabel label = compFactory.createLabel("Location:");
        contentPanel.add(label, cc.xy(1,1));

        pathTextField = new JTextField();
        contentPanel.add(pathTextField, cc.xy(3,1));

        final JButton browseButton = new JButton();
        browseButton.setText("Browse...");
        browseButton.addActionListener(e -> {
            final JFileChooser fileChooser = new JFileChooser();
            fileChooser.setMultiSelectionEnabled(false);
            // Both files and directories can be chosen, and only one at a time.
            fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
            final int returnValue = fileChooser.showOpenDialog(contentPanel);

            if (returnValue == JFileChooser.APPROVE_OPTION) {
                pathTextField.setText(fileChooser.getSelectedFile().getPath());
            }
        });
        contentPanel.add(browseButton, cc.xy(5, 1));
        return contentPanel;
    }

    @Override
    public void apply() {

        String s = pathTextField.getText();
        // The regex matches a single backslash, so Windows separators become '/', e.g.
        // "C:\temp\set.mrv" becomes "C:/temp/set.mrv".
        s = s.replaceAll("\\\\", "/");
        final int index = s.lastIndexOf('/');
        if (index != -1) {
            final String name = s.substring(index + 1);
            sketchPanel.getTemplateHandler().addTemplateSet(name, "file:///" + s);
        } else {
            sketchPanel.getTemplateHandler().addTemplateSet("Custom Templates", "file:///" + s);
        }
    }

}
