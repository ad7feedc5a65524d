package beldetia.marvin.sketch.swing.modules.documentstyle.swing;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.common.swing.components.font.FontSelector;
import beldetia.marvin.paint.internal.converters.UnitConverter;
import beldetia.marvin.sketch.swing.modules.documentstyle.DocumentStyle;
import beldetia.marvin.sketch.swing.modules.documentstyle.DocumentStyleRepository;

import java.awt.event.ActionEvent;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * The document style dialog's panel: the style (journal) chooser with its save button, the atom
 * font, the unit of the lengths, the bond and margin lengths, and the accept, restore default and
 * cancel buttons. Edits change the style model; any edit makes it a custom style. The buttons
 * report to the {@link UICommandHandler}.
 */
public class DocumentStyleSettingsUI {

    /** The length fields, in the order of the form. */
    private static final String[] LENGTH_PROPERTIES = {
        DocumentStyle.BOND_LENGTH_PROPERTY_NAME,
        DocumentStyle.WIRE_THICKNESS_PROPERTY_NAME,
        DocumentStyle.BOLD_BOND_WIDTH_PROPERTY_NAME,
        DocumentStyle.BOND_SPACING_PROPERTY_NAME,
        DocumentStyle.BOND_HASH_SPACING_PROPERTY_NAME,
        DocumentStyle.MARGIN_SIZE_PROPERTY_NAME
    };

    private final ResourceBundle resources = MolPanel.getResourceBundle(DocumentStyleSettingsUI.class.getName());

    private final JComboBox<DocumentStyle> styleCombo = new JComboBox<>();
    private final JLabel styleMessage = new JLabel();
    private final FontSelector fontSelector = new FontSelector();
    private final JComboBox<UnitConverter> unitCombo = new JComboBox<>();
    private final Map<String, JFormattedTextField> lengthFields = new LinkedHashMap<>();
    private final Map<String, JLabel> unitLabels = new LinkedHashMap<>();
    private final JCheckBox eraseAtomSets = new JCheckBox();

    private DocumentStyleRepository repository;
    private DocumentStyle model;
    private UICommandHandler handler;
    private JComponent component;
    /** True while the fields are filled from the model, so their events do not edit it. */
    private boolean updating;

    public DocumentStyleSettingsUI() {
        for (String key : LENGTH_PROPERTIES) {
            JFormattedTextField field = new JFormattedTextField(new DoubleTextFieldFormatter());
            field.addPropertyChangeListener("value", e -> lengthEdited(key, field));
            lengthFields.put(key, field);
            unitLabels.put(key, new JLabel());
        }
        styleCombo.addActionListener(e -> styleChosen());
        unitCombo.addActionListener(e -> unitChosen());
        fontSelector.addPropertyChangeListener(FontSelector.SELECTED_FONT_PROPERTY, e -> fontChosen());
    }

    public void setStyleRepository(DocumentStyleRepository repository) {
        this.repository = repository;
    }

    public void setUICommandHandler(UICommandHandler handler) {
        this.handler = handler;
    }

    /**
     * @param converters the units offered for the lengths, the first one chosen unless the
     *        model's unit is among them
     */
    public void setAvailableConverters(UnitConverter[] converters) {
        updating = true;
        unitCombo.removeAllItems();
        for (UnitConverter c : converters) {
            unitCombo.addItem(c);
        }
        updating = false;
        if (model != null && converters.length > 0) {
            UnitConverter current = model.getUnitConverter();
            unitCombo.setSelectedItem(contains(converters, current) ? current : converters[0]);
        }
    }

    private static boolean contains(UnitConverter[] converters, UnitConverter c) {
        for (UnitConverter u : converters) {
            if (u == c) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows a style; the dialog edits this object.
     */
    public void setStyleModel(DocumentStyle style) {
        UnitConverter unit = model != null ? model.getUnitConverter() : null;
        model = style;
        if (unit != null && unit != style.getUnitConverter()) {
            style.setUnitConverter(unit);
        }
        refresh();
    }

    public DocumentStyle getStyleModel() {
        return model;
    }

    /**
     * @return the dialog's panel, built on the first call
     */
    public JComponent getComponent() {
        if (component == null) {
            component = build();
        }
        return component;
    }

    private JComponent build() {
        DocumentStyleSettingsFormBuilder builder = new DocumentStyleSettingsFormBuilder(resources);
        builder.addSeparator("Style");
        builder.addJournalCombo("StyleLabel", styleCombo, styleMessage, new AbstractAction(resources.getString("Save")) {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                saveStyle();
            }
        });
        builder.addSeparator("Font");
        builder.addFontSelector("AtomFont", fontSelector.getComponent(), null);
        builder.addSeparator("Lengths");
        builder.addUnitSelector("Unit", unitCombo, new JLabel());
        builder.addParagraphGap();
        for (int i = 0; i < LENGTH_PROPERTIES.length; i++) {
            String key = LENGTH_PROPERTIES[i];
            // two fields a row: the left one, then the right one and a line break
            builder.addLabelledComponent(key, lengthFields.get(key), unitLabels.get(key), i % 2 == 1);
        }
        builder.addSeparator("Colors");
        builder.addCheckBox("EraseAtomSets", eraseAtomSets, new JLabel());
        builder.addButtonBar(action("OK", () -> handler.accept(model, eraseAtomSets.isSelected())),
                action("RestoreDefault", () -> handler.restoreDefault()),
                action("Cancel", () -> handler.cancel()));
        return builder.build();
    }

    private Action action(String key, Runnable r) {
        return new AbstractAction(resources.getString(key)) {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                r.run();
            }
        };
    }

    private void saveStyle() {
        String name = JOptionPane.showInputDialog(component, resources.getString("SaveMessage"),
                DocumentStyle.CUSTOM_STYLE_NAME.equals(model.getName()) ? "" : model.getName());
        if (name == null || name.trim().isEmpty() || DocumentStyle.CUSTOM_STYLE_NAME.equals(name.trim())) {
            return;
        }
        model.setName(name.trim());
        model.setBuiltInStyle(false);
        handler.save(model);
        refresh();
    }

    /**
     * Fills the fields from the model.
     */
    private void refresh() {
        if (model == null) {
            return;
        }
        updating = true;
        try {
            styleCombo.removeAllItems();
            boolean listed = false;
            if (repository != null) {
                for (DocumentStyle s : repository.getAvailableStyleDefinitons()) {
                    if (s.getName().equals(model.getName())) {
                        styleCombo.addItem(model);
                        listed = true;
                    } else {
                        styleCombo.addItem(s);
                    }
                }
            }
            if (!listed) {
                styleCombo.addItem(model);
            }
            styleCombo.setSelectedItem(model);
            styleMessage.setText(model.isBuiltInStyle() ? resources.getString("BuiltIn") : "");
            fontSelector.setSelectedFont(model.getFontByProperties(DocumentStyle.ATOM_FONT_PROPERTY_NAME,
                    DocumentStyle.ATOM_FONT_SIZE_PROPERTY_NAME));
            unitCombo.setSelectedItem(model.getUnitConverter());
            String unit = String.valueOf(model.getUnitConverter());
            for (String key : LENGTH_PROPERTIES) {
                lengthFields.get(key).setValue(model.getDoubleProperty(key));
                unitLabels.get(key).setText(unit);
            }
        } finally {
            updating = false;
        }
    }

    /**
     * Any edit turns the model into a custom style.
     */
    private void edited() {
        model.setName(DocumentStyle.CUSTOM_STYLE_NAME);
        model.setBuiltInStyle(false);
        refresh();
    }

    private void styleChosen() {
        DocumentStyle chosen = (DocumentStyle) styleCombo.getSelectedItem();
        if (updating || chosen == null || chosen == model) {
            return;
        }
        setStyleModel(new DocumentStyle(chosen));
    }

    private void unitChosen() {
        UnitConverter unit = (UnitConverter) unitCombo.getSelectedItem();
        if (updating || unit == null || model == null || unit == model.getUnitConverter()) {
            return;
        }
        model.setUnitConverter(unit);
        refresh();
    }

    private void fontChosen() {
        if (updating || model == null) {
            return;
        }
        model.setFontByProperties(DocumentStyle.ATOM_FONT_PROPERTY_NAME, DocumentStyle.ATOM_FONT_SIZE_PROPERTY_NAME,
                fontSelector.getSelectedFont());
        edited();
    }

    private void lengthEdited(String key, JFormattedTextField field) {
        if (updating || model == null || !(field.getValue() instanceof Double)) {
            return;
        }
        model.setDoubleProperty(key, (Double) field.getValue());
        edited();
    }
}
