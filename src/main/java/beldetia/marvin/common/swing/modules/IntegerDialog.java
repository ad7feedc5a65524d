package beldetia.marvin.common.swing.modules;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.struc.MDocument;
import beldetia.struc.PageSettings;

import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Asks for a page number of a multipage document and shows that page in the sketcher.
 */
public class IntegerDialog {

    private MDocument document;
    private SketchPanel sketchPanel;

    public void setDocument(MDocument document) {
        this.document = document;
    }

    public void setSketchPanel(SketchPanel sketchPanel) {
        this.sketchPanel = sketchPanel;
    }

    /**
     * Shows the dialog; on OK the chosen page is selected and centred in the sketcher.
     */
    public void show() {
        PageSettings ps = document.getPageSettings();
        int pageCount = Math.max(1, ps.getRowCount() * ps.getColumnCount());
        int current = Math.min(Math.max(ps.getSelectedPage(), 0), pageCount - 1) + 1;
        JSpinner spinner = new JSpinner(new SpinnerNumberModel(current, 1, pageCount, 1));
        int answer = JOptionPane.showConfirmDialog(sketchPanel,
                new Object[] {"Go to page (1-" + pageCount + "):", spinner}, "Go to Page",
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        if (answer == JOptionPane.OK_OPTION) {
            ps.setSelectedPage((Integer) spinner.getValue() - 1);
            sketchPanel.centraliseSelectedPage(ps);
        }
    }
}
