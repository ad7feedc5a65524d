/*
 * Holds the input widgets for one term in the analysis box dialog: a checkbox titled with the term
 * that marks it for calculation, a checkbox for showing the name, and a precision field that
 * exists only for a non-negative precision.
 */
package beldetia.marvin.sketch.swing.modules.analysisbox;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

class TermRow {

    final JCheckBox calculateBox;
    final JCheckBox showNameBox;
    final JTextField precisionField;

    TermRow(boolean calculate, String name, boolean showName, int precision) {

        this.calculateBox = new JCheckBox(name);
        this.calculateBox.setSelected(calculate);
        this.showNameBox = new JCheckBox();
        this.showNameBox.setSelected(showName);
        if (precision >= 0) {
            this.precisionField = new JTextField();
            // The text is padded with spaces, so readers must trim it before parsing.
            this.precisionField.setText("    " + precision);
        } else {
            this.precisionField = null;
        }
    }

    public JCheckBox getCalculateCheckBox() {return calculateBox;}
    public JCheckBox getShowNameCheckBox() {return showNameBox;}
    public JTextField getPrecisionField() {return precisionField;}



}
