package beldetia.marvin.sketch.swing.modules;

import beldetia.marvin.sketch.swing.MObjectEditor;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.struc.MObject;
import beldetia.struc.graphics.MTextBox;

import java.awt.Cursor;

/**
 * Edits a text box of the sketch in place: while editing, the text box has the keyboard focus of
 * the editor, so typed keys go into it (see the keyboard input), and the canvas shows the text
 * cursor. Ending the edit records the text in the history.
 */
public class MTextBoxEditor implements MObjectEditor {

    private final SketchPanel panel;
    private MTextBox textBox;
    private boolean editing;

    public MTextBoxEditor(SketchPanel panel) {
        this.panel = panel;
    }

    @Override
    public void setMObject(MObject o) {
        textBox = o instanceof MTextBox ? (MTextBox) o : null;
        if (editing) {
            panel.getEditor().setFocus(textBox);
        }
    }

    public MTextBox getTextBox() {
        return textBox;
    }

    @Override
    public void beginEditing() {
        editing = true;
        panel.getEditor().setFocus(textBox);
        panel.getCanvas().setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
    }

    @Override
    public void endEditing() {
        if (!editing) {
            return;
        }
        editing = false;
        panel.getEditor().setFocus(null);
        panel.getCanvas().setCursor(Cursor.getDefaultCursor());
        panel.getEditor().historize(false);
        panel.repaint();
    }

    public boolean isEditing() {
        return editing;
    }
}
