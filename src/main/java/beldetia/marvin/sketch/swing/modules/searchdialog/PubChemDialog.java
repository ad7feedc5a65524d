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
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

/**
 * Dialog showing the possible search options for PubChem
 *
 */

public class PubChemDialog extends AbstractDialog {

    /**
     * Created in buildContentPanel, together with jspin, instead of in the constructors.
     */
    private ButtonGroup bg = null;
    private final JRadioButton rb1 = new JRadioButton("Full structure search");
    /**
     * The trailing spaces pad the label away from the spinner placed beside it.
     */
    private final JRadioButton rb2 = new JRadioButton("Similarity search   percentage:");
    private final JRadioButton rb3 = new JRadioButton("Substructure search");
    private final JRadioButton rb4 = new JRadioButton("Superstructure search");
    private JSpinner jspin = null;
    public static final int FULL = 0;
    public static final int SIMILARITY = 1;
    public static final int SUBSTRUCTURE = 2;
    public static final int SUPERSTRUCTURE = 3;
    private static final int ALERT_WIDTH = 350;

    /**
     * Creates a dialog window with the search options for PubChem search.
     *
     * @param dialog owner dialog
     */
    public PubChemDialog(Dialog dialog) {
        super(dialog);
    }

    /**
     * Creates a dialog window with the search options for PubChem search.
     *
     * @param dialog owner dialog
     * @param title string, the title of the dialog window
     */
    public PubChemDialog(Dialog dialog, String title) {
        super(dialog, title);
    }

    /**
     * Creates a dialog window with the search options for PubChem search.
     *
     * @param dialog owner dialog
     * @param title string, the title of the dialog window
     * @param modal whether the dialog is modal
     */
    public PubChemDialog(Dialog dialog, String title, boolean modal) {
        super(dialog, title, modal);
    }

    /**
     * Creates a dialog window with the search options for PubChem search.
     *
     * @param frame owner frame
     */
    public PubChemDialog(Frame frame) {
        super(frame);
    }

    /**
     * Creates a dialog window with the search options for PubChem search.
     *
     * @param frame owner frame
     * @param title string, the title of the dialog window
     */
    public PubChemDialog(Frame frame, String title) {
        super(frame, title);
    }

    /**
     * Creates a dialog window with the search options for PubChem search.
     *
     * @param frame owner frame
     * @param title string, the title of the dialog window
     * @param modal whether the dialog is modal
     */
    public PubChemDialog(Frame frame, String title, boolean modal) {
        super(frame, title, modal);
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

        JPanel optionsPanel = new JPanel();
        // Similarity percentage: default 90, allowed range 1 to 100, step 1.
        SpinnerNumberModel snm = new SpinnerNumberModel(90, 1, 100, 1);
        jspin = new JSpinner(snm);

        optionsPanel.setLayout(new BoxLayout(optionsPanel, BoxLayout.Y_AXIS));

        bg = new ButtonGroup();
        bg.add(rb1);
        bg.add(rb2);
        bg.add(rb3);
        bg.add(rb4);
        optionsPanel.add(rb1);
        // A split pane with a zero-size divider and no border places the spinner right beside its
        // radio button on one row.
        JSplitPane jsp = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, rb2, jspin);
        jsp.setDividerSize(0);
        jsp.setBorder(null);
        optionsPanel.add(jsp);
        optionsPanel.add(rb3);
        optionsPanel.add(rb4);
        // Selected here, after grouping, so full search is the default once the panel is built.
        rb1.setSelected(true);

        Border borderLine;
        borderLine = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
        optionsPanel.setBorder(BorderFactory.createTitledBorder(borderLine, "Search options"));


        // The options go above the default confidentiality alert.
        return StackedPanelFactory.stackVertically(optionsPanel, new DefaultConfidentialityPanel(ALERT_WIDTH));

    }

    /**
     * Returns the chosen percentage value for the similarity search.
     *
     * @return int, the chosen percentage value
     */
    public int getPercentage() {
        // jspin exists only after buildContentPanel; calling this earlier throws
        // NullPointerException. The spinner value is an Integer, so parsing its text gives the
        // same number.
        return Integer.parseInt(jspin.getValue().toString());
    }

    /**
     * Returns the chosen search type.
     * <UL><B>Search types:</B>
     * <LI>0 - full
     * <LI>1 - similarity
     * <LI>2 - substructure
     * <LI>3 - superstructure
     * </UL>
     *
     * @return int, the chosen search type
     */
    public int getChoice() {
        // Checked in order; if none of the first three is selected, SUPERSTRUCTURE is returned.
        if (rb1.isSelected()) {
            return FULL;
        } else if (rb2.isSelected()) {
            return SIMILARITY;
        } else if (rb3.isSelected()) {
            return SUBSTRUCTURE;
        } else {
            return SUPERSTRUCTURE;
        }
    }

}
