/*
 * Shows a compact editor for a TextStyle built on FontAttrPanel. The constructor lets the
 * superclass create its controls with fixed starting values, loads the given style into them, then
 * removes the inherited layout. It lays the same controls out again in two rows: family, style and
 * size, then color and alignment. setTextStyle and getTextStyle convert between a TextStyle and
 * the control state.
 */
package beldetia.marvin.sketch.swing.modules.textstyle;

import beldetia.marvin.common.UserSettings;
import beldetia.marvin.common.swing.modules.FontAttrPanel;
import beldetia.struc.graphics.MFont;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class TextStylePreferencesPanel extends FontAttrPanel{

    private static final int OPTIONS = 10;

    public TextStylePreferencesPanel(TextStyle defaultTextStyle, UserSettings userSettings) {
        super(null, OPTIONS, "SansSerif", 0, 10.0, Color.BLACK, 0, 0, null, userSettings);
        setTextStyle(defaultTextStyle);

        // Values already placed in the controls survive this; only their arrangement is rebuilt
        // below.
        removeAll();

        // createLabel casts comps[0] and comps[2] to JLabel, so those must be labels; comps[1] and
        // comps[3] are added unchanged.
        JComponent[] comps = fontFamilySizeComps.getJComponents();
        fontFamilySizeComps.setSizeLabel("Size:");

        Box row1 = createRow();
        add(row1, createLabel(comps[0]));
        add(row1, comps[1]);
        add(row1, createLabel(fontStyleLabel));
        add(row1, fontStyleCombo);
        add(row1, createLabel(comps[2]));
        add(row1, comps[3]);
        row1.add(Box.createHorizontalGlue());

        Box row2 = createRow();
        add(row2, createLabel(textColorLabel));
        add(row2, textColorButton);
        add(row2, createLabel(alignLabel));
        add(row2, halignCombo);
        add(row2, valignCombo);
        row2.add(Box.createGlue());

        setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
        add(Box.createVerticalStrut(10));
        add(row1);
        add(Box.createVerticalStrut(10));
        add(row2);
        add(Box.createVerticalGlue());
    }

    private static Box createRow() {
        Box box = Box.createHorizontalBox();
        // The maximum size stops BoxLayout from stretching a row beyond 600 by 20 pixels.
        box.setMaximumSize(new Dimension(600, 20));
        return box;
    }

    private static void add(Box box, JComponent comp) {
        box.add(comp);
        box.add(Box.createRigidArea(new Dimension(5, 0)));
    }

    /**
     * Returns a new label with the same text and target component, rather than adding the original
     * label again.
     */
    private static JLabel createLabel(JComponent comp) {
        JLabel label = (JLabel) comp;
        JLabel clone = new JLabel();
        clone.setText(label.getText());
        clone.setLabelFor(label.getLabelFor());
        return clone;
    }

    public void setTextStyle(TextStyle style) {
        MFont styleFont = style.getFont();
        fontFamilySizeComps.setSelectedFontFamily(styleFont.getFamily());
        fontFamilySizeComps.setSelectedSize(styleFont.getSizeDouble());
        // The combo index is the MFont style value, so entry n must stand for style n, from 0
        // (plain) to 3 (bold italic).
        fontStyleCombo.setSelectedIndex(styleFont.getStyle());

        setTextColor(style.getFontColor());

        // Alignments are enum ordinals, so index 1 selects CENTER in either combo.
        halignCombo.setSelectedIndex(style.getHorizontalAlignment());
        valignCombo.setSelectedIndex(style.getVerticalAlignment());
    }

    public TextStyle getTextStyle() {
        MFont font = new MFont(getSelectedFont());
        // Arguments follow the constructor's order, with vertical alignment before horizontal.
        return new TextStyle(font, getSelectedColor(), getSelectedValign(), getSelectedHalign());
    }
    
}
