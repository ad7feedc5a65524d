package beldetia.marvin.sketch.modules.labeleditor;

import java.awt.event.ActionEvent;

import javax.swing.JEditorPane;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;

/**
 * Toggles the Superscript style of the selected text (or of the text typed next) in the label editor.
 * Superscript and subscript exclude each other, so the subscript button of the toolbar is released.
 */
public class SuperScripAction extends StyledEditorKit.StyledTextAction {

    private static final long serialVersionUID = 1L;

    private final LabelEditorToolBar toolBar;

    public SuperScripAction(LabelEditorToolBar toolBar) {
        super("font-superscript");
        this.toolBar = toolBar;
        putValue(NAME, "Superscript");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        JEditorPane editor = getEditor(e);
        if (editor == null) {
            return;
        }
        boolean on = !StyleConstants.isSuperscript(getStyledEditorKit(editor).getInputAttributes());
        MutableAttributeSet attr = new SimpleAttributeSet();
        StyleConstants.setSuperscript(attr, on);
        if (on) {
            StyleConstants.setSubscript(attr, false);
            toolBar.getSubscriptButton().setSelected(false);
        }
        setCharacterAttributes(editor, attr, false);
    }
}
