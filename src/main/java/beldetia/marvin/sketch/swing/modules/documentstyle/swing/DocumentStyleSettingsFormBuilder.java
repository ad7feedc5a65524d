/*
 * Wraps a JGoodies DefaultFormBuilder to lay out a two-half settings form, each half with label,
 * input and unit-label columns and a gap between the halves. Callers add rows in order: each add
 * method places cells at the builder's cursor, and most then move to the next line. Label text
 * comes from the resource bundle by key, and build returns the finished panel.
 */
package beldetia.marvin.sketch.swing.modules.documentstyle.swing;

import com.jgoodies.forms.builder.AbstractBuilder;
import com.jgoodies.forms.builder.ButtonBarBuilder;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.LayoutMap;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.forms.layout.Sizes;

import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

class DocumentStyleSettingsFormBuilder {

    private final DefaultFormBuilder builder;
    private final ResourceBundle RESOURCES;
    
    DocumentStyleSettingsFormBuilder(ResourceBundle bundle) {
        this.RESOURCES = bundle;
        this.builder = new DefaultFormBuilder(createLayout(), bundle);
        this.builder.border(Borders.DIALOG);
    }
    
    /**
     * Columns are 1 label, 3 input, 5 unit label, 6 center gap, 7 label, 9 input, 11 unit label,
     * with even columns as gaps; the column groups make each right-half column as wide as its
     * left-half twin.
     */
    private FormLayout createLayout() {
        LayoutMap map = new LayoutMap();
        map.columnPut("label", "l:max(100dlu;pref):g");
        map.columnPut("input", "f:40dlu");
        map.columnPut("unitLabel", "f:30dlu");
        map.columnPut("centerGap", "20dlu");
        FormLayout layout = new FormLayout("$label, $lcgap, $input, $lcgap, $unitLabel, $centerGap, $label, $lcgap, $input, $lcgap, $unitLabel", map);
        layout.setColumnGroups(new int[][] { {1, 7}, {3, 9}, {5, 11} });
        return layout;
    }
    
    private JComponent createCenteredSeparator(final String headerKey) {
        // Alignment 0 is SwingConstants.CENTER, putting the title in the middle of the separator
        // line.
        return AbstractBuilder.getComponentFactoryDefault().createSeparator(RESOURCES.getString(headerKey), 0);
    }
    
    public void addSeparator(final String headerKey) {
        // Skips the paragraph gap before the first section, when nothing has been appended yet.
        if (builder.getRow() > 1) {
            this.addParagraphGap();
        }
        // add the section header to the content pane
        builder.append(createCenteredSeparator(headerKey), 11);
        // After the header, a related-components gap row separates it from the first field.
        builder.nextLine();
        builder.appendRelatedComponentsGapRow();
        builder.nextLine();
    }
    
    public void addParagraphGap() {
        builder.appendParagraphGapRow();
        builder.nextLine();
    }
    
    /**
     * append moves past the gap column after each cell, so the label lands in column 1, the combo
     * spans 3 to 5, the message label sits in 7 and the button spans 9 to 11.
     */
    public void addJournalCombo(String labelResourceKey, JComboBox journalComboBox, JLabel messageLabel, Action saveAction) {
        builder.appendRow(new RowSpec(Sizes.DEFAULT));
        builder.append(RESOURCES.getString(labelResourceKey));
        // Applies to the components appended after it, here the combo.
        builder.setAlignment(CellConstraints.LEFT, CellConstraints.CENTER);
        builder.append(journalComboBox, 3);
        builder.append(messageLabel);
        builder.append(new JButton(saveAction), 3);
        builder.nextLine();
    }
    
    /**
     * The selector spans columns 3 to 11; an info component goes on the next line under it.
     */
    public void addFontSelector(String resourceKey, JComponent fontSelectorComponent, JComponent infoComponent) {
        builder.appendI15d(resourceKey);
        builder.append(fontSelectorComponent, 9);
        if (infoComponent != null) {
            builder.nextLine();
            // Empty label fills column 1 so the info component lines up under the selector.
            builder.append(new JLabel());
            builder.append(infoComponent, 9);
        }
        builder.nextLine();
    }
    
    public void addCheckBox(String resourceKey, JCheckBox checkbox, JComponent infoComponent) {
        builder.appendI15d(resourceKey); // add left side label for the layout column group
        checkbox.setMargin(new Insets(0, -1, 0, 2)); // reduce the checkbox's default left margin
        // A horizontal box keeps the checkbox and its info component together within one
        // nine-column cell.
        JComponent holder = new Box(BoxLayout.X_AXIS);
        holder.add(checkbox);
        holder.add(infoComponent);
        builder.append(holder, 9);
        builder.nextLine();
    }
    
    /**
     * Label in column 1, combo in 3, info spanning 5 to 11; with no nextLine here, the row is
     * already full and the next append starts a new line.
     */
    public void addUnitSelector(final String unitLabelResourceKey, JComboBox unitComboBox, final JComponent infoComponent) {
        builder.appendI15d(unitLabelResourceKey);
        builder.append(unitComboBox); // units JComboBox
        builder.append(infoComponent, 7); // info component
    }
    
    public void addLabelledComponent(final String labelResourceKey, final JComponent component, final JComponent labelAfter) {
        addLabelledComponent(labelResourceKey, component, labelAfter, false);
    }
    
    /**
     * Fills a label, component and trailing-label triple; without a line break a second call fills
     * the right half of the same row.
     */
    public void addLabelledComponent(final String labelResourceKey, final JComponent component, final JComponent labelAfter, boolean addLineBreak) {
        builder.appendI15d(labelResourceKey, component, labelAfter);
        if (addLineBreak) {
            builder.nextLine();
        }
    }
    
    /**
     * The bar spans all eleven columns, right-aligned; add does not move the cursor, so this
     * belongs last before build.
     */
    public void addButtonBar(final Action... actions) {
        ButtonBarBuilder buttonBarBuilder = new ButtonBarBuilder();
        buttonBarBuilder.border(Borders.DIALOG);
        buttonBarBuilder.addButton(actions);
        
        this.builder.appendRow(new RowSpec(Sizes.DEFAULT));
        this.builder.setAlignment(CellConstraints.RIGHT, CellConstraints.CENTER);
        this.builder.setColumnSpan(11);
        this.builder.add(buttonBarBuilder.build());
    }
    
    
    public JComponent build() {
        return builder.build();
    }
}
