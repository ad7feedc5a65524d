package beldetia.marvin.uif.dialog.view;

import beldetia.marvin.uif.action.Category;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Renders a category in a list with its name.
 */
class CategoryRenderer extends DefaultListCellRenderer {

    private static final long serialVersionUID = 1L;

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index,
            boolean isSelected, boolean cellHasFocus) {
        Category category = (Category) value;
        String name = category != null ? category.getName() : null;
        return super.getListCellRendererComponent(list, name != null ? name : " ", index, isSelected,
                cellHasFocus);
    }
}
