package beldetia.marvin.sketch.swing.modules.searchdialog;

import beldetia.marvin.uif.util.swing.AbstractDialog;

import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

/**
 * Dialog showing the possible search options for Reaxys.
 *
 */

public class ReaxysDialog extends AbstractDialog {

    /**
     * Two mutually exclusive options; the group and default selection are set in every
     * constructor.
     */
    private final JRadioButton fullStructure = new JRadioButton("Full structure search");
    private final JRadioButton substructure = new JRadioButton("Substructure search");
    private final ButtonGroup buttonGroup = new ButtonGroup();
    private static final int ALERT_WIDTH = 350;

    /**
     * Creates a dialog window with the search options for Reaxys.
     *
     * @param dialog owner dialog
     */
    public ReaxysDialog(Dialog dialog) {
        super(dialog);
        buttonGroup.add(fullStructure);
        buttonGroup.add(substructure);
        // Full structure is the default, so isSubstructure starts out false.
        fullStructure.setSelected(true);
    }
    
    /**
     * Creates a dialog window with the search options for Reaxys.
     *
     * @param dialog owner dialog
     * @param title string, the title of the dialog window
     */
    public ReaxysDialog(Dialog dialog, String title) {
        super(dialog, title);
        buttonGroup.add(fullStructure);
        buttonGroup.add(substructure);
        fullStructure.setSelected(true);
    }
    
    /**
     * Creates a dialog window with the search options for Reaxys.
     *
     * @param dialog owner dialog
     * @param title string, the title of the dialog window
     * @param modal whether the dialog is modal
     */
    public ReaxysDialog(Dialog dialog, String title, boolean modal) {
        super(dialog, title, modal);
        buttonGroup.add(fullStructure);
        buttonGroup.add(substructure);
        fullStructure.setSelected(true);
    }
    
    /**
     * Creates a dialog window with the search options for Reaxys.
     *
     * @param frame owner frame
     */
    public ReaxysDialog(Frame frame) {
        super(frame);
        buttonGroup.add(fullStructure);
        buttonGroup.add(substructure);
        fullStructure.setSelected(true);
    }

    /**
     * Creates a dialog window with the search options for Reaxys.
     *
     * @param frame owner frame
     * @param title string, the title of the dialog window
     */
    public ReaxysDialog(Frame frame, String title) {
        super(frame, title);
        buttonGroup.add(fullStructure);
        buttonGroup.add(substructure);
        fullStructure.setSelected(true);
    }

    /**
     * Creates a dialog window with the search options for Reaxys.
     *
     * @param frame owner frame
     * @param title string, the title of the dialog window
     * @param modal whether the dialog is modal
     */
    public ReaxysDialog(Frame frame, String title, boolean modal) {
        super(frame, title, modal);
        buttonGroup.add(fullStructure);
        buttonGroup.add(substructure);
        fullStructure.setSelected(true);
    }

    /* (non-Javadoc)
     * @see beldetia.marvin.uif.util.swing.AbstractDialog#buildButtonBar()
     */
    @Override
    protected JComponent buildButtonBar() {
        return buildOKCancelButtonBar();
    }

    /* (non-Javadoc)
     * @see beldetia.marvin.uif.util.swing.AbstractDialog#buildContentPanel()
     */
    @Override
    protected JComponent buildContentPanel() {

        JPanel searchPanel = new JPanel();
        searchPanel.setLayout(new BoxLayout(searchPanel, BoxLayout.Y_AXIS));
        searchPanel.add(fullStructure);
        searchPanel.add(substructure);

        Border borderLine;
        borderLine = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
        searchPanel.setBorder(BorderFactory.createTitledBorder(borderLine, "Search type"));

        JPanel alertPanel = new DefaultConfidentialityPanel(ALERT_WIDTH);
        // The search options go above the default confidentiality alert, which has a "more" link.
        return StackedPanelFactory.stackVertically(searchPanel, alertPanel);
    }

    /**
     * Returns whether substructure search was chosen.
     *
     * @return boolean, true: substructure search was chosen, full search otherwise
     */
    public boolean isSubstructure() {
        return substructure.isSelected();
    }
}
