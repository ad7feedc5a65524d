package beldetia.marvin.sketch.swing.modules;

import beldetia.marvin.uif.util.swing.AbstractDialog;

import java.awt.BorderLayout;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Asks the user to choose one of several options, shown as radio buttons under a message. The
 * first option is chosen initially.
 */
public class RadioChooserDialog extends AbstractDialog {

    private static final long serialVersionUID = 1L;

    private final String message;
    private final List<JRadioButton> buttons = new ArrayList<>();

    public RadioChooserDialog(String message, List<String> options, Window owner, String title, boolean modal) {
        super(owner, title, modal);
        this.message = message;
        ButtonGroup group = new ButtonGroup();
        for (String option : options) {
            JRadioButton b = new JRadioButton(option);
            group.add(b);
            buttons.add(b);
        }
        if (!buttons.isEmpty()) {
            buttons.get(0).setSelected(true);
        }
    }

    @Override
    protected JComponent buildContentPanel() {
        JPanel panel = new JPanel(new BorderLayout(0, 8));
        panel.add(new JLabel(message), BorderLayout.NORTH);
        JPanel options = new JPanel();
        options.setLayout(new BoxLayout(options, BoxLayout.Y_AXIS));
        options.setBorder(BorderFactory.createEmptyBorder(0, 8, 0, 0));
        for (JRadioButton b : buttons) {
            options.add(b);
        }
        panel.add(options, BorderLayout.CENTER);
        return panel;
    }

    @Override
    protected JComponent buildButtonBar() {
        return buildOKCancelButtonBar();
    }

    /**
     * @return the index of the chosen option, or -1 if there are no options
     */
    public int getSelectedIndex() {
        for (int i = 0; i < buttons.size(); i++) {
            if (buttons.get(i).isSelected()) {
                return i;
            }
        }
        return -1;
    }
}
