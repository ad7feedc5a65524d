package beldetia.marvin.common.swing.modules;

import beldetia.marvin.common.UserSettings;
import beldetia.struc.graphics.MFont;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Chooses the attributes of a text: font family, size and style, and, as the options ask, the
 * text colour and the horizontal and vertical alignment.
 */
public class FontAttrPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    /** Option bit: offer the text colour. */
    public static final int TEXT_COLOR = 2;
    /** Option bit: offer the alignment. */
    public static final int ALIGNMENT = 8;

    private static final String[] STYLES = {"Plain", "Bold", "Italic", "Bold Italic"};
    private static final String[] HALIGNS = {"Left", "Center", "Right"};
    private static final String[] VALIGNS = {"Top", "Center", "Bottom"};

    /**
     * The font family and size choosers with their labels.
     */
    public static class FamilySizeComponents {

        private final JLabel familyLabel = new JLabel("Font:");
        private final JComboBox<String> familyCombo;
        private final JLabel sizeLabel = new JLabel("Font size:");
        private final JSpinner sizeSpinner = new JSpinner(new SpinnerNumberModel(10.0, 1.0, 500.0, 1.0));

        FamilySizeComponents(String[] families) {
            familyCombo = new JComboBox<>(families);
            familyCombo.setEditable(true);
            familyLabel.setLabelFor(familyCombo);
            sizeLabel.setLabelFor(sizeSpinner);
        }

        /**
         * @return the family label, the family chooser, the size label and the size chooser
         */
        public JComponent[] getJComponents() {
            return new JComponent[] {familyLabel, familyCombo, sizeLabel, sizeSpinner};
        }

        public void setSizeLabel(String text) {
            sizeLabel.setText(text);
        }

        public void setSelectedFontFamily(String family) {
            familyCombo.setSelectedItem(family);
        }

        public String getSelectedFontFamily() {
            Object o = familyCombo.getSelectedItem();
            return o != null ? o.toString() : "SansSerif";
        }

        public void setSelectedSize(double size) {
            sizeSpinner.setValue(size);
        }

        public double getSelectedSize() {
            return ((Number) sizeSpinner.getValue()).doubleValue();
        }
    }

    protected final FamilySizeComponents fontFamilySizeComps;
    protected final JLabel fontStyleLabel = new JLabel("Style:");
    protected final JComboBox<String> fontStyleCombo = new JComboBox<>(STYLES);
    protected final JLabel textColorLabel = new JLabel("Color:");
    protected final JButton textColorButton = new JButton(" ");
    protected final JLabel alignLabel = new JLabel("Alignment:");
    protected final JComboBox<String> halignCombo = new JComboBox<>(HALIGNS);
    protected final JComboBox<String> valignCombo = new JComboBox<>(VALIGNS);
    private final UserSettings userSettings;
    private Color textColor;

    /**
     * @param parent the parent of the colour chooser, or null
     * @param options the option bits ({@link #TEXT_COLOR}, {@link #ALIGNMENT})
     * @param family the font family chosen first
     * @param style the font style chosen first (plain 0, bold 1, italic 2, bold italic 3)
     * @param size the font size chosen first
     * @param color the text colour chosen first
     * @param halign the horizontal alignment chosen first (left, center, right)
     * @param valign the vertical alignment chosen first (top, center, bottom)
     * @param families the font families offered, or null for those of the system
     * @param userSettings the settings of the panel
     */
    public FontAttrPanel(Component parent, int options, String family, int style, double size, Color color,
            int halign, int valign, String[] families, UserSettings userSettings) {
        this.userSettings = userSettings;
        fontFamilySizeComps = new FamilySizeComponents(families != null ? families
                : GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
        fontFamilySizeComps.setSelectedFontFamily(family);
        fontFamilySizeComps.setSelectedSize(size);
        fontStyleCombo.setSelectedIndex(style & 3);
        fontStyleLabel.setLabelFor(fontStyleCombo);
        halignCombo.setSelectedIndex(halign);
        valignCombo.setSelectedIndex(valign);
        alignLabel.setLabelFor(halignCombo);
        textColorLabel.setLabelFor(textColorButton);
        setTextColor(color);
        textColorButton.addActionListener(e -> {
            Color c = JColorChooser.showDialog(parent != null ? parent : this, "Text Color", textColor);
            if (c != null) {
                setTextColor(c);
            }
        });

        setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
        JPanel fontRow = new JPanel(new FlowLayout(FlowLayout.LEFT));
        for (JComponent c : fontFamilySizeComps.getJComponents()) {
            fontRow.add(c);
        }
        fontRow.add(fontStyleLabel);
        fontRow.add(fontStyleCombo);
        add(fontRow);
        if ((options & (TEXT_COLOR | ALIGNMENT)) != 0) {
            JPanel row = new JPanel(new FlowLayout(FlowLayout.LEFT));
            if ((options & TEXT_COLOR) != 0) {
                row.add(textColorLabel);
                row.add(textColorButton);
            }
            if ((options & ALIGNMENT) != 0) {
                row.add(alignLabel);
                row.add(halignCombo);
                row.add(valignCombo);
            }
            add(row);
        }
    }

    public UserSettings getUserSettings() {
        return userSettings;
    }

    public void setTextColor(Color color) {
        textColor = color != null ? color : Color.BLACK;
        textColorButton.setBackground(textColor);
    }

    public Color getSelectedColor() {
        return textColor;
    }

    /**
     * @return the chosen family, style and size
     */
    public MFont getSelectedFont() {
        return new MFont(fontFamilySizeComps.getSelectedFontFamily(), fontStyleCombo.getSelectedIndex(),
                fontFamilySizeComps.getSelectedSize());
    }

    public int getSelectedHalign() {
        return halignCombo.getSelectedIndex();
    }

    public int getSelectedValign() {
        return valignCombo.getSelectedIndex();
    }
}
