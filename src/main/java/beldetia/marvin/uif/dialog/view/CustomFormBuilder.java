package beldetia.marvin.uif.dialog.view;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;

import javax.swing.JPanel;

/**
 * A form builder whose rows are label, component and button; a null component or button leaves
 * its column empty. It hands the rest on to a {@link DefaultFormBuilder}.
 */
public class CustomFormBuilder {

    private final DefaultFormBuilder builder;

    public CustomFormBuilder(FormLayout layout) {
        builder = new DefaultFormBuilder(layout, new JPanel());
    }

    public void append(Component component) {
        if (component != null) {
            builder.append(component);
        } else {
            builder.nextColumn(2);
        }
    }

    public void append(Component component, int columnSpan) {
        builder.append(component, columnSpan);
    }

    public void append(String text, Component component) {
        builder.append(text);
        append(component);
    }

    public void append(String text, Component c1, Component c2) {
        builder.append(text);
        append(c1);
        append(c2);
    }

    public void appendSeparator(String text) {
        builder.appendSeparator(text);
    }

    public void appendRow(String encodedRowSpec) {
        builder.appendRow(encodedRowSpec);
    }

    public void add(Component component, CellConstraints constraints) {
        builder.add(component, constraints);
    }

    public void nextLine() {
        builder.nextLine();
    }

    public void nextLine(int lines) {
        builder.nextLine(lines);
    }

    public void nextColumn(int columns) {
        builder.nextColumn(columns);
    }

    public int getColumn() {
        return builder.getColumn();
    }

    public int getRow() {
        return builder.getRow();
    }

    public int getColumnCount() {
        return builder.getColumnCount();
    }

    public int getRowCount() {
        return builder.getRowCount();
    }

    public int getLeadingColumnOffset() {
        return builder.getLeadingColumnOffset();
    }

    public void setRowGroupingEnabled(boolean enabled) {
        builder.setRowGroupingEnabled(enabled);
    }

    public void setDefaultDialogBorder() {
        builder.setDefaultDialogBorder();
    }

    public JPanel getPanel() {
        return builder.getPanel();
    }
}
