package beldetia.marvin.uif.dialog.view;

import beldetia.marvin.uif.action.ActionRegistry;
import beldetia.marvin.uif.model.DisplayProperties;
import beldetia.marvin.uif.model.Item;

import java.awt.Component;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders an item with the name and icon of its action; the item's display properties win.
 */
class ItemRenderer extends DefaultTableCellRenderer {

    private static final long serialVersionUID = 1L;
    private static final String SEPARATOR_TEXT = "----------";
    private final transient ActionRegistry registry;

    ItemRenderer(ActionRegistry registry) {
        this.registry = registry;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        String text = " ";
        Icon icon = null;
        if (value instanceof Item) {
            Item item = (Item) value;
            if (item.isSeparator()) {
                text = SEPARATOR_TEXT;
            } else {
                Action action = registry.getAction(item.getID());
                text = action != null && action.getValue(Action.NAME) != null
                        ? (String) action.getValue(Action.NAME) : item.getID();
                icon = action != null ? (Icon) action.getValue(Action.SMALL_ICON) : null;
                DisplayProperties properties = item.getDisplayProperties();
                if (properties != null && properties.getDisplayName() != null) {
                    text = properties.getDisplayName();
                }
                if (properties != null && properties.getIcon() != null) {
                    icon = properties.getIcon();
                }
            }
        }
        super.getTableCellRendererComponent(table, text, isSelected, hasFocus, row, column);
        setIcon(icon);
        return this;
    }
}
