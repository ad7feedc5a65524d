package beldetia.marvin.sketch.swing;

import beldetia.marvin.sketch.KeyboardInput;
import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.tool.RubberSM;
import beldetia.marvin.sketch.tool.SketchMode;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * The keyboard of the sketch canvas. Typed characters go into the keyboard input: into the focused
 * text box, or into the buffer of typed tool names ("N", "Cl", "2" for a double bond, ...). Once
 * the buffer names a tool, the tool is chosen; with the pointer over an atom or bond, the tool is
 * also applied to it at once, as a click would. Delete removes the selection, Escape forgets the
 * buffer, and the cursor keys move in the focused text box.
 */
public class SketchKeyBindings extends KeyAdapter {

    private final SketchPanel panel;
    private final KeyboardInput input;
    private MObjectEditor textBoxEditor;

    public SketchKeyBindings(SketchPanel panel, KeyboardInput input, MObjectEditor textBoxEditor) {
        this.panel = panel;
        this.input = input;
        this.textBoxEditor = textBoxEditor;
        panel.getCanvas().addKeyListener(this);
    }

    public void setTextBoxEditor(MObjectEditor textBoxEditor) {
        this.textBoxEditor = textBoxEditor;
    }

    public MObjectEditor getTextBoxEditor() {
        return textBoxEditor;
    }

    @Override
    public void keyTyped(KeyEvent e) {
        if ((e.getModifiersEx() & (KeyEvent.CTRL_DOWN_MASK | KeyEvent.ALT_DOWN_MASK | KeyEvent.META_DOWN_MASK)) != 0
                || e.getKeyChar() == KeyEvent.VK_DELETE || e.getKeyChar() == KeyEvent.VK_ESCAPE) {
            return;
        }
        MolEditor editor = panel.getEditor();
        boolean inTextBox = editor.getFocusedMTextBox() != null;
        input.add(e.getKeyChar(), panel.getCanvas());
        if (!inTextBox) {
            SketchMode mode = input.getSketchMode();
            if (mode != null) {
                panel.setSketchMode(mode, false, false, false, true);
                if (editor.getPointedObject() != null) {
                    mode.buttonDown(false, 0, null);
                    mode.buttonUp(0, true, null);
                    input.clear();
                }
            }
        }
        panel.repaint();
        e.consume();
    }

    @Override
    public void keyPressed(KeyEvent e) {
        boolean shift = e.isShiftDown();
        boolean inTextBox = panel.getEditor().getFocusedMTextBox() != null;
        boolean handled = true;
        switch (e.getKeyCode()) {
            case KeyEvent.VK_ESCAPE -> input.clear();
            case KeyEvent.VK_DELETE -> {
                if (inTextBox) {
                    input.deleteChar(shift);
                } else if (panel.getEditor().hasSelection()) {
                    panel.setTool(new RubberSM(panel.getEditor(), panel, panel.getCanvas()), true, false);
                }
            }
            case KeyEvent.VK_LEFT -> handled = inTextBox && moveLeft(shift);
            case KeyEvent.VK_RIGHT -> handled = inTextBox && moveRight(shift);
            case KeyEvent.VK_UP -> handled = inTextBox && input.cursorUp(shift);
            case KeyEvent.VK_DOWN -> handled = inTextBox && input.cursorDown(shift);
            case KeyEvent.VK_HOME -> handled = inTextBox && input.cursorHome(shift);
            case KeyEvent.VK_END -> handled = inTextBox && input.cursorEnd(shift);
            case KeyEvent.VK_ENTER -> handled = inTextBox && input.enter();
            default -> handled = false;
        }
        if (handled) {
            panel.repaint();
            e.consume();
        }
    }

    private boolean moveLeft(boolean shift) {
        input.cursorLeft(shift);
        return true;
    }

    private boolean moveRight(boolean shift) {
        input.cursorRight(shift);
        return true;
    }
}
