/*
 * Floating in-canvas editor for an atom label: a bordered LabelEditorComponent sized to the
 * rendered label, with accept and cancel buttons in a row beneath it. Layout is computed from the
 * label's TeX bounds at the atom's screen location and is redone on paint whenever the widget has
 * been invalidated. The buttons do no work themselves; they send synthetic Enter and Escape
 * presses to the pane, so clicking them behaves like pressing the keys. save hands the context to
 * a LabelSaver.
 */
package beldetia.marvin.sketch.modules.labeleditor;

import beldetia.marvin.paint.internal.texgraphics.LabelPosition;
import beldetia.marvin.paint.internal.texgraphics.SimpleTeXGraphics;
import beldetia.marvin.paint.internal.texgraphics.TeXGraphicsConfiguration;
import beldetia.marvin.paint.internal.texgraphics.TeXGraphicsFactory;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTextPane;

public class LabelEditorWidget extends JComponent {

    private static final String ACCEPT_BUTTON_ICON = "/com/beldetia/icons/common/tick16.png";

    private static final String CANCEL_BUTTON_ICON = "/com/beldetia/icons/common/cross16.png";

    private static final int BUTTON_SIZE = 16;

    private static final int BUTTON_ICON_SIZE = 8;

    private static final long serialVersionUID = 851294671446369618L;

    private static final int MIN_WIDGET_WIDTH = 38;

    private static final int MARGIN_X = 5;

    private static final int MARGIN_Y = 3;

    private final JTextPane editor;

    private boolean locationIsValid = false;

    private final JButton cancel = new JButton();

    private final JButton accept = new JButton();

    private final LabelSaver saver = new LabelSaver();

    private final LabelEditorContext context;

    public LabelEditorWidget(LabelEditorContext context) {
        super();
        this.context = context;
        editor = new LabelEditorComponent(context);

        initLocation();
        decorateWidget();

        add(editor);
        add(cancel);
        add(accept);

        initButtonEvents();
    }


    private void initButtonEvents() {
        // Modifiers are 0, so the pane's keyPressed treats this as a plain Enter and calls
        // tryRelease. The cancel button's Escape resets the tool the same way the key does.
        accept.addActionListener(e -> {
            editor.dispatchEvent(new KeyEvent(editor, KeyEvent.KEY_PRESSED, e.getWhen(), 0, KeyEvent.VK_ENTER, KeyEvent.CHAR_UNDEFINED, 0));
        });
        cancel.addActionListener(e -> {
            editor.dispatchEvent(new KeyEvent(editor, KeyEvent.KEY_PRESSED, e.getWhen(), 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED, 0));
        });
    }

    private synchronized void initLocation() {
        new SimpleTeXGraphics(context.getDocument(), context.getFontSettings(), editor.getText());

        Point location = context.getLocation();

        // The label text is measured centered at the atom's screen point, and the widget's
        // top-left corner is placed at the corner of those text bounds.
        Rectangle textBounds = TeXGraphicsFactory.getTeXGraphics(new TeXGraphicsConfiguration(null, editor.getText(), context.getFontSettings(), LabelPosition.CENTER)).getBounds(location);

        // Width adds both horizontal margins plus 5 and is at least MIN_WIDGET_WIDTH; height adds
        // three vertical margins and the button row. For example, text bounds of 20x14 give a
        // 38x39 widget and a 38x23 pane, with cancel at x=8 and accept at x=22, both at y=23.
        int widgetWidth = Math.max(textBounds.width + 2 * MARGIN_X + 5, MIN_WIDGET_WIDTH);
        int widgetHeight = textBounds.height + 3 * MARGIN_Y + BUTTON_SIZE;

        Rectangle widgetBoundsWithButtons = new Rectangle(textBounds.x, textBounds.y, widgetWidth, widgetHeight);

        editor.setBounds(0, 0, widgetWidth, textBounds.height + 3 * MARGIN_Y);
        setBounds(widgetBoundsWithButtons);

        cancel.setBounds(widgetWidth - 2 * BUTTON_SIZE + 2, textBounds.height + 3 * MARGIN_Y, BUTTON_SIZE, BUTTON_SIZE);
        accept.setBounds(widgetWidth - BUTTON_SIZE, textBounds.height + 3 * MARGIN_Y, BUTTON_SIZE, BUTTON_SIZE);

        locationIsValid = true;
    }

    private void decorateWidget() {
        assert editor != null;
        editor.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(Color.GRAY, 1),
                editor.getBorder()
        ));
        editor.setMargin(new Insets(MARGIN_Y, MARGIN_X, MARGIN_Y, MARGIN_X));

        ImageIcon acceptIcon = new ImageIcon(this.getClass().getResource(ACCEPT_BUTTON_ICON));
        ImageIcon cancelIcon = new ImageIcon(this.getClass().getResource(CANCEL_BUTTON_ICON));

        accept.setIcon(new ImageIcon(acceptIcon.getImage().getScaledInstance(BUTTON_ICON_SIZE, BUTTON_ICON_SIZE, Image.SCALE_SMOOTH)));
        cancel.setIcon(new ImageIcon(cancelIcon.getImage().getScaledInstance(BUTTON_ICON_SIZE, BUTTON_ICON_SIZE, Image.SCALE_SMOOTH)));
    }

    /** {@inheritDoc} */
    @Override
    protected void paintComponent(Graphics g) {
        // Layout is redone only when the widget was invalidated or never laid out. It is skipped
        // while the pane is empty, so the last size stays.
        if (!isValid() || !locationIsValid) {
            if (!editor.getText().isEmpty()) {
                initLocation();
            }
            super.paintComponent(g);
        }
    }

    public LabelEditorContext getContext() {
        return context;
    }

    JTextPane getEditor() {
        return editor;
    }

    public boolean save() {
        return saver.save(context);
    }

    @Override
    public void invalidate() {
        super.invalidate();
        // Clearing the flag makes the next paint recompute the bounds, for example after the
        // pane's key release invalidates this widget as the text grows.
        locationIsValid = false;
    }
}
