package beldetia.marvin.sketch.swing.modules.propertyeditor.atom.editors;

import beldetia.marvin.sketch.swing.modules.propertyeditor.editors.AbstractPropertyEditor;

import java.awt.Component;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * Editor of the homology ring type of an atom, a query feature: any combination of the two check
 * boxes may be checked; none checked means no specification.
 */
public class HomologyRingTypeAtomPropertyEditor extends AbstractPropertyEditor {

    private static final long serialVersionUID = 1L;

    private static final String FIRST = "FU";
    private static final String SECOND = "MON";

    private final JCheckBox firstCheck = new JCheckBox("Fused");
    private final JCheckBox secondCheck = new JCheckBox("Monocyclic");
    private JPanel editorPanel;

    @Override
    protected Component getEditorComponent(Object value) {
        String data = value == null ? "" : value.toString();
        firstCheck.setSelected(data.contains(FIRST));
        secondCheck.setSelected(data.contains(SECOND));
        if (editorPanel == null) {
            editorPanel = new JPanel();
            editorPanel.setLayout(new BoxLayout(editorPanel, BoxLayout.Y_AXIS));
            firstCheck.setOpaque(false);
            secondCheck.setOpaque(false);
            editorPanel.add(firstCheck);
            editorPanel.add(secondCheck);
            editorPanel.setOpaque(false);
        }
        return editorPanel;
    }

    @Override
    public Object getCellEditorValue() {
        if (firstCheck.isSelected() && secondCheck.isSelected()) {
            value = FIRST + " " + SECOND;
        } else if (firstCheck.isSelected()) {
            value = FIRST;
        } else if (secondCheck.isSelected()) {
            value = SECOND;
        } else {
            value = null;
        }
        return value;
    }

    @Override
    protected String getUserFriendlyValue(Object v) {
        String data = v == null ? "" : v.toString();
        StringBuilder buffer = new StringBuilder();
        if (data.contains(FIRST)) {
            buffer.append(firstCheck.getText());
        }
        if (data.contains(SECOND)) {
            buffer.append(buffer.length() > 0 ? ", " : "").append(secondCheck.getText());
        }
        return buffer.length() > 0 ? buffer.toString() : "Not specified";
    }
}
