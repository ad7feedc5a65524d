/*
 * Toolbar of the label editor: bold, italic, subscript and superscript toggles, a symbols button,
 * alias and pseudo check boxes and a label-alignment combo. The text pane binds shortcuts to the
 * toggles' actions and registers this toolbar as its caret and focus listener, so the toggles
 * mirror the style at the caret or across a selection. The alias and pseudo boxes are kept
 * exclusive and show the combo only while one is selected. A combo handler returns focus to the
 * previous owner once the popup closes.
 */
package beldetia.marvin.sketch.modules.labeleditor;

import beldetia.marvin.paint.internal.texgraphics.LabelPosition;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.StyledEditorKit;

public class LabelEditorToolBar extends JToolBar implements CaretListener, FocusListener {

    private static final String LABEL_ALIGNMENT_AUTO = "Auto";

    private static final long serialVersionUID = -2411127769048917803L;

    /**
     * Base icons package.
     */
    private static final String ICONS_BASE_PACKAGE = "/com/beldetia/icons/font/";

    private final JToggleButton boldButton;

    private final JToggleButton italicButton;

    private final JToggleButton subscriptButton;

    private final JToggleButton superscriptButton;

    private final JButton symbolsButton;

    private final JCheckBox aliasCheckBox;

    private final JCheckBox pseudoCheckBox;

    private final JComboBox labelAlignmentCombo;

    /**
     * Chooses between the 24 px and 16 px icon sets; initButtons reads it.
     */
    private boolean useLargeIcons;

    public LabelEditorToolBar(boolean useLargeIcons) {
        super();
        setName("Label editor");
        this.useLargeIcons = useLargeIcons;
        boldButton = new JToggleButton(new StyledEditorKit.BoldAction());
        italicButton = new JToggleButton(new StyledEditorKit.ItalicAction());
        subscriptButton = new JToggleButton(new SubScripAction(this));
        superscriptButton = new JToggleButton(new SuperScripAction(this));
        symbolsButton = new JButton(new SymbolsAction());
        aliasCheckBox = new JCheckBox("Alias");
        pseudoCheckBox = new JCheckBox("Pseudo");
        labelAlignmentCombo = creaeLabelAlignmentComboBox();
        initButtons();
        addControllers();
    }

    @Override
    public void setVisible(boolean b) {
        super.setVisible(b);
    }

    private void addControllers() {
        add(boldButton);
        add(italicButton);
        add(subscriptButton);
        add(superscriptButton);
        add(new Separator());
        add(symbolsButton);
        add(new Separator());
        add(aliasCheckBox);
        add(pseudoCheckBox);
        add(new Separator());
        add(labelAlignmentCombo);
    }

    /**
     * Icon paths join ICONS_BASE_PACKAGE, the style name and the size suffix; for example, bold
     * with large icons loads bold24.png. The symbols button always uses its 16 px icon.
     */
    private void initButtons() {
        // set button icons
        String suffix = useLargeIcons ? "24.png" : "16.png";

        boldButton.setToolTipText("Bold");
        boldButton.setText("");
        boldButton.setIcon(new ImageIcon(getClass().getResource(ICONS_BASE_PACKAGE + "bold" +
                suffix)));

        italicButton.setToolTipText("Italic");
        italicButton.setText("");
        italicButton.setIcon(new ImageIcon(getClass().getResource(ICONS_BASE_PACKAGE + "italic" +
                suffix)));

        subscriptButton.setToolTipText("Subscript");
        subscriptButton.setText("");
        subscriptButton.setIcon(new ImageIcon(getClass().getResource(ICONS_BASE_PACKAGE + "subscript" +
                suffix)));

        superscriptButton.setToolTipText("Superscript");
        superscriptButton.setText("");
        superscriptButton.setIcon(new ImageIcon(getClass().getResource(ICONS_BASE_PACKAGE + "superscript" +
                suffix)));

        symbolsButton.setToolTipText("Symbols");
        symbolsButton.setText("");
        symbolsButton.setIcon(new ImageIcon(getClass().getResource(ICONS_BASE_PACKAGE + "symbol16.png")));

        // ensure only one of alias/pseudo is selected
        ActionListener actionListener = new ExclusiveCheckBoxActionListener(labelAlignmentCombo, aliasCheckBox, pseudoCheckBox);
        aliasCheckBox.addActionListener(actionListener);
        pseudoCheckBox.addActionListener(actionListener);

        // The combo starts visible only if a box is already selected. After that, the exclusive
        // listener shows or hides it.
        labelAlignmentCombo.setVisible(aliasCheckBox.isSelected() || pseudoCheckBox.isSelected());
        labelAlignmentCombo.setEnabled(true);
    }

    public void setUseLargeIcons(boolean b) {
        useLargeIcons = b;
        initButtons();
    }

    public JToggleButton getBoldButton() {
        return boldButton;
    }

    public JToggleButton getItalicButton() {
        return italicButton;
    }

    public JToggleButton getSubscriptButton() {
        return subscriptButton;
    }

    public JToggleButton getSuperscriptButton() {
        return superscriptButton;
    }

    public JButton getSymbolsButton() {
        return symbolsButton;
    }

    public JCheckBox getAliasCheckBox() {
        return aliasCheckBox;
    }

    public JCheckBox getPseudoCheckBox() {
        return pseudoCheckBox;
    }

    /**
     * Returns the chosen alignment as an upper-case enum name; for example, "Center" gives
     * "CENTER". Returns null when the combo is hidden (neither alias nor pseudo selected) or set
     * to Auto.
     */
    public String getLabelAlignmentValue() {
        String value = labelAlignmentCombo.getSelectedItem().toString();
        if (labelAlignmentCombo.isVisible() && !value.equals(LABEL_ALIGNMENT_AUTO)) {
            return value.toUpperCase();
        }
        else {
            return null;
        }
    }

    public void setAtomLabelAlignment(LabelPosition alignment) {
        labelAlignmentCombo.setSelectedItem(stringFromEnum(alignment));
    }

    public void resetAtomLabelAlignment() {
        // Index 0 is the Auto entry, which is added first when the combo is built.
        labelAlignmentCombo.setSelectedIndex(0);
    }

    @Override
    public void caretUpdate(CaretEvent e) {
        // The event source is taken to be the label editor pane, and its document is cast to
        // DefaultStyledDocument.
        DefaultStyledDocument std= (DefaultStyledDocument)((LabelEditorComponent)e.getSource()).getDocument();
        // With no selection, the toggles follow the character before the caret, whose style newly
        // typed text continues.
        if (e.getDot() == e.getMark()) {
            Element element = std.getCharacterElement(e.getDot()-1);
            updateByElement(element);
        } else {
            int begin = Math.min(e.getDot(), e.getMark());
            int end = Math.max(e.getDot(), e.getMark());
            boolean isBold = true;
            boolean isItalic = true;
            boolean isSup = true;
            boolean isSub = true;
            // With a selection, a toggle is on only if every character in [begin, end) has that
            // style. For example, selecting three characters of which one is not bold turns bold
            // off.
            for (int i = begin; i < end; i++) {
                AttributeSet attr = std.getCharacterElement(i).getAttributes();
                isBold &= StyleConstants.isBold(attr);
                isItalic &= StyleConstants.isItalic(attr);
                isSup &= StyleConstants.isSuperscript(attr);
                isSub &= StyleConstants.isSubscript(attr);
            }
            boldButton.setSelected(isBold);
            italicButton.setSelected(isItalic);
            superscriptButton.setSelected(isSup);
            subscriptButton.setSelected(isSub);
        }
    }

    /**
     * The editor calls this with offset 0 after its first paint, so the toggles start out matching
     * the first character.
     */
    public void initAtPos(StyledDocument doc, int position) {
        Element element = doc.getCharacterElement(position);
        updateByElement(element);
    }

    private void updateByElement(Element element) {
        // Each toggle is on only when the element's attributes hold that style with the value
        // true.
        boldButton.setSelected(element.getAttributes().containsAttribute(StyleConstants.Bold, true));
        italicButton.setSelected(element.getAttributes().containsAttribute(StyleConstants.Italic, true));
        superscriptButton.setSelected(element.getAttributes().containsAttribute(StyleConstants.Superscript, true));
        subscriptButton.setSelected(element.getAttributes().containsAttribute(StyleConstants.Subscript, true));
    }

    /**
     * Entries are Auto followed by every LabelPosition in declaration order, shown as capitalized
     * names. The maximum size is fixed to the preferred size so the toolbar layout does not
     * stretch the combo.
     */
    private JComboBox creaeLabelAlignmentComboBox() {
        JComboBox retval = new JComboBox();
        retval.addItem(LABEL_ALIGNMENT_AUTO);
        for (LabelPosition pos : LabelPosition.values()) {
            retval.addItem(stringFromEnum(pos));
        }
        retval.setMaximumSize(retval.getPreferredSize());
        addComboBoxHandlerTo(retval);
        return retval;
    }

    private void addComboBoxHandlerTo(JComboBox comboBox) {
        ComboBoxHandler handler = new ComboBoxHandler();
        comboBox.addFocusListener(handler);
        comboBox.addPopupMenuListener(handler);
    }

    /**
     * Converts enum values to human readable strings with the first letter in upper case and the rest in lower case.
     *
     * @param enumValue the enum value whose string representation is needed
     *
     * @return the enum's string representation
     */
    private String stringFromEnum(Enum<? extends Enum<?>> enumValue) {
        // For example, CENTER yields "Center", which getLabelAlignmentValue turns back into
        // "CENTER".
        return enumValue.name().substring(0, 1).toUpperCase() + enumValue.name().substring(1).toLowerCase();
    }

    @Override
    public void focusGained(FocusEvent e) {
    }

    @Override
    public void focusLost(FocusEvent e) {
        // When the text pane loses focus to a toolbar child other than the combo, such as a style
        // toggle, focus is requested back on the pane so typing continues with the new style.
        // Moving to the combo is allowed so its popup can open.
        if (getComponentIndex(e.getOppositeComponent()) >= 0 && !(e.getOppositeComponent() instanceof JComboBox)) {
            ((JComponent) e.getSource()).requestFocus();
        }
    }

    /**
     * Remembers which component held focus before the combo, so focus can be returned after an
     * alignment is picked.
     */
    private static class ComboBoxHandler implements FocusListener, PopupMenuListener {

        /**
         * The previously focused entity.
         */
        private Component previousFocusOwner;

        @Override
        public void focusLost(FocusEvent e) {
            // Cleared on focus loss, so an outdated owner is not refocused when the popup later
            // closes.
            previousFocusOwner = null;
        }

        @Override
        public void focusGained(FocusEvent e) {
            previousFocusOwner = e.getOppositeComponent();
        }

        @Override
        public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        }

        @Override
        public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            // Closing the popup, whether by choosing or cancelling, returns focus to the
            // remembered owner, such as the label editor pane.
            if (previousFocusOwner != null) {
                previousFocusOwner.requestFocus();
            }
        }

        @Override
        public void popupMenuCanceled(PopupMenuEvent e) {
        }

    }

}
