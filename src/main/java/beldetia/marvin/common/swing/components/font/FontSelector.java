/*
 * Pairs a font-family combo box with an editable font-size combo box and keeps one current
 * plain-style Font that both update. Families come from the system fonts passed through a filter.
 * Sizes come from one list shared by every instance, which grows when an unlisted size is set.
 * Item listeners rebuild the Font on a selection and fire a selectedFont property change only when
 * the family or size really changes. setSelectedFont pushes a font into both boxes and substitutes
 * a fallback family when the requested one is not offered.
 */
package beldetia.marvin.common.swing.components.font;

import beldetia.marvin.paint.internal.fontsettings.FontFilter;
import beldetia.marvin.paint.internal.fontsettings.SystemFonts;

import com.jgoodies.forms.layout.FormLayout;

import java.awt.Font;
import java.awt.event.ItemEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class FontSelector {

    public static final String SELECTED_FONT_PROPERTY = "selectedFont";

    /**
     * Static and mutable: sizes added by setSelectedFont stay for every later FontSelector, and
     * the list is kept in numeric order, so "8" sorts before "10".
     */
    private static final List<String> FONT_SIZE_OPTIONS = new ArrayList<>(Arrays.asList(
            "5", "6", "7", "8", "9", "10", "11", "12",
            "14", "16", "18", "20", "22", "24", "26", "28", "36", "48", "72"
    ));

    private JComboBox fontFamilySelctor;
    private JComboBox fontSizeSelector;

    private final PropertyChangeSupport listeners;
    private Font font;
    private List<String> availableFontFamilies = null;
    /**
     * Free-form string store for callers; putClientProperty with a null value removes the key.
     */
    private final Properties clientProperties = new Properties();

    public FontSelector() {
        this(SystemFonts.DEFAULT_FONT_FILTER);
    }

    public FontSelector(FontFilter filter) {
        initializeFontFamilies(filter);
        initializeFontSizeSelector();
        // The starting font uses the first filtered family at the first listed size, 5, in plain
        // style. An empty family list leaves no selected item, and this line then throws.
        font = new Font(fontFamilySelctor.getSelectedItem().toString(), Font.PLAIN, Integer.parseInt(fontSizeSelector.getSelectedItem().toString()));
        listeners = new PropertyChangeSupport(this);
        // Listeners are attached last, so the initial selections above fire no property change.
        createAndSetItemListeners();
    }

    private void initializeFontSizeSelector() {
        fontSizeSelector = new JComboBox(FONT_SIZE_OPTIONS.toArray());
        fontSizeSelector.setEditable(true);
    }

    private void initializeFontFamilies(FontFilter filter) {
        availableFontFamilies = SystemFonts.getFilteredSystemFonts(filter);
        fontFamilySelctor = new JComboBox(availableFontFamilies.toArray());
        fontFamilySelctor.setRenderer(new FontCellRenderer());
    }

    private void createAndSetItemListeners() {
        fontFamilySelctor.addItemListener(e -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                // Only the family is compared: the new Font takes the size box's current value,
                // but the event fires only when the family name differs.
                Font newFont = new Font(e.getItem().toString(), Font.PLAIN, Integer.parseInt(fontSizeSelector.getSelectedItem().toString()));
                if (!font.getFamily().equals(newFont.getFamily())) {
                    Font oldFont = font;
                    font = newFont;
                    listeners.firePropertyChange(SELECTED_FONT_PROPERTY, oldFont, newFont);
                }
            }
        });
        fontSizeSelector.addItemListener(e -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                Font oldFont = font;
                // newFont starts as the current font, so a parse failure leaves it unchanged.
                Font newFont = font;
                try {
                    newFont = new Font(fontFamilySelctor.getSelectedItem().toString(), Font.PLAIN, Integer.parseInt(e.getItem().toString()));
                } catch (NumberFormatException ex) {
                    fontSizeSelector.setSelectedItem(font.getSize());
                    return;
                }
                // Only the size is compared; typing "12" while 12 is current fires nothing.
                if (!(oldFont.getSize() == newFont.getSize())) {
                    font = newFont;
                    listeners.firePropertyChange(SELECTED_FONT_PROPERTY, oldFont, newFont);
                }
            }
        });
    }

    public void putClientProperty(String key, String value) {
        if (value != null) {
            clientProperties.setProperty(key, value);
        } else {
            clientProperties.remove(key);
        }
    }

    public String getClientProperty(String key) {
        return clientProperties.getProperty(key);
    }

    public JComponent getComponent() {
        JPanel panel = new JPanel(new FormLayout("left:default,$rgap,30dlu", "center:pref"));
        panel.add(fontFamilySelctor, "1, 1");
        panel.add(fontSizeSelector, "3, 1");
        return panel;
    }

    public Font getSelectedFont() {
        return font;
    }

    /**
     * The font is stored before the boxes are touched, so events raised by these selections
     * compare against it and usually fire nothing. The exception is a fallback family, which
     * differs from the stored font and fires. Returns false when the fallback was used.
     */
    public boolean setSelectedFont(Font font) {
        this.font = font;
        boolean success = selectFontFamily(font);
        if (FONT_SIZE_OPTIONS.contains(Integer.toString(font.getSize()))) {
            // Selects the size as an Integer although the list holds Strings; the size listener
            // reads it through toString, so parsing still works.
            fontSizeSelector.setSelectedItem(font.getSize());
        } else {
            // Example: for size 13, "13" is appended, the list is re-sorted so it sits between
            // "12" and "14", and a new model is installed before "13" is selected.
            FONT_SIZE_OPTIONS.add(Integer.toString(font.getSize()));
            Collections.sort(FONT_SIZE_OPTIONS, Comparator.comparingInt(Integer::parseInt));
            DefaultComboBoxModel model = new DefaultComboBoxModel(FONT_SIZE_OPTIONS.toArray());
            fontSizeSelector.setModel(model);
            fontSizeSelector.setSelectedItem(Integer.toString(font.getSize()));
        }
        return success;
    }

    private boolean selectFontFamily(Font font) {
        String fontFamily = font.getFamily();

        // Java reports family "Dialog" for a font name it could not resolve; this check sends such
        // fonts to the fallback instead of selecting Dialog.
        if (fontFamily.equals("Dialog") && !font.getName().toLowerCase().contains(fontFamily)) {
            selectFallbackFont();
            return false;
        }
        if (availableFontFamilies.contains(fontFamily)) {
            fontFamilySelctor.setSelectedItem(fontFamily);
            return true;
        } else {
            selectFallbackFont();
            return false;
        }
    }

    private void selectFallbackFont() {
        // Uses the default fallback family if the filter kept it, otherwise the first family in
        // the list.
        if (availableFontFamilies.contains(SystemFonts.DEFAULT_FALLBACK_FONT.getFamily())) {
            fontFamilySelctor.setSelectedItem(SystemFonts.DEFAULT_FALLBACK_FONT.getFamily());
        } else {
            fontFamilySelctor.setSelectedIndex(0);
        }
    }

    /**
     * Listeners get selectedFont events from either box, with the old and new Font as values.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        listeners.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        listeners.removePropertyChangeListener(listener);
    }

    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        listeners.addPropertyChangeListener(propertyName, listener);
    }

    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        listeners.removePropertyChangeListener(propertyName, listener);
    }
}
