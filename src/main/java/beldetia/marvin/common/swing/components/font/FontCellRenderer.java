package beldetia.marvin.common.swing.components.font;

import java.awt.Component;
import java.awt.Font;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows each font family of a list in its own font.
 */
class FontCellRenderer extends DefaultListCellRenderer {

    private static final long serialVersionUID = 1L;

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
            boolean cellHasFocus) {
        Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        if (value != null) {
            Font base = list.getFont();
            c.setFont(new Font(value.toString(), Font.PLAIN, base != null ? base.getSize() : 12));
        }
        return c;
    }
}
