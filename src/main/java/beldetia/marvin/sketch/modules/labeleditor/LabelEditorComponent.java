package beldetia.marvin.sketch.modules.labeleditor;

import beldetia.marvin.sketch.tool.LabelEditorSM;

import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class LabelEditorComponent extends JTextPane implements KeyListener {

    private static final long serialVersionUID = -532085137453371973L;

    private boolean initialized = false;

    private final LabelEditorContext context;

    LabelEditorComponent(LabelEditorContext context) {
        super();

        this.context = context;
        setDocument(context.getDocument());
        addKeyListener(this);
        initToolbar();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // The first paint schedules the caret move to offset 0 and the toolbar sync on the event
        // queue, so they run after the pane is shown and can take focus. The flag is set only when
        // that task runs.
        if (!initialized) {
            SwingUtilities.invokeLater(() -> {
                setCaretPosition(0);
                context.getToolbar().initAtPos(getStyledDocument(), 0);
                requestFocus();
                initialized = true;
            });
        }
    }

    private void initToolbar() {
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_B, KeyEvent.CTRL_DOWN_MASK), "bold_action");
        getActionMap().put("bold_action", context.getToolbar().getBoldButton().getAction());

        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_I, KeyEvent.CTRL_DOWN_MASK), "italic_action");
        getActionMap().put("italic_action", context.getToolbar().getItalicButton().getAction());

        getActionMap().put("superscript", context.getToolbar().getSuperscriptButton().getAction());

        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, KeyEvent.ALT_DOWN_MASK), "subscript");
        getActionMap().put("subscript", context.getToolbar().getSubscriptButton().getAction());

        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, KeyEvent.ALT_DOWN_MASK), "superscript");
        getActionMap().put("superscript", context.getToolbar().getSuperscriptButton().getAction());

        addCaretListener(context.getToolbar());
        addFocusListener(context.getToolbar());
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }

    @Override
    public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
            // Escape resets the tool, gives focus back to the canvas and sends the same event
            // there, so the canvas also handles it.
            context.getPanel().getTool().reset();
            context.getCanvas().requestFocus();
            context.getCanvas().dispatchEvent(e);
        } else if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            // A plain Enter calls tryRelease on the tool, cast to LabelEditorSM. Enter with any
            // modifier releases nothing. Consuming the event in every Enter case keeps the pane's
            // own key binding from inserting a line break.
            if (!e.isAltDown() && !e.isControlDown() && !e.isShiftDown()) {
                ((LabelEditorSM) context.getPanel().getTool()).tryRelease();
            }
            e.consume();
        } else if (e.getKeyCode() == KeyEvent.VK_B && e.isControlDown()) {
            // Flips the toolbar toggle so it shows the style that the Ctrl+B binding applies to
            // the text.
            context.getToolbar().getBoldButton().setSelected(!context.getToolbar().getBoldButton().isSelected());
        } else if (e.getKeyCode() == KeyEvent.VK_I && e.isControlDown()) {
            context.getToolbar().getItalicButton().setSelected(!context.getToolbar().getItalicButton().isSelected());
        }
    }

    @Override
    public void keyReleased(KeyEvent e) {
        // lay out the parent again, the editor's size may have changed
        getParent().invalidate();
        getParent().revalidate();
        getParent().repaint();
    }
}
