package beldetia.marvin.sketch.modules.labeleditor;

import java.awt.event.ActionEvent;

import javax.swing.JEditorPane;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;

/**
 * Toggles the Subscript style of the selected text (or of the text typed next) in the label editor.
 * Subscript and superscript exclude each other, so the superscript button of the toolbar is released.
 */
public class SubScripAction extends StyledEditorKit.StyledTextAction {

    private static final long serialVersionUID = 1L;

    private final LabelEditorToolBar toolBar;

    public SubScripAction(LabelEditorToolBar toolBar) {
        super("font-subscript");
        this.toolBar = toolBar;
        putValue(NAME, "Subscript");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        JEditorPane editor = getEditor(e);
        if (editor == null) {
            return;
        }
        boolean on = !StyleConstants.isSubscript(getStyledEditorKit(editor).getInputAttributes());
        MutableAttributeSet attr = new SimpleAttributeSet();
        StyleConstants.setSubscript(attr, on);
        if (on) {
            StyleConstants.setSuperscript(attr, false);
            toolBar.getSuperscriptButton().setSelected(false);
        }
        setCharacterAttributes(editor, attr, false);
    }
}
