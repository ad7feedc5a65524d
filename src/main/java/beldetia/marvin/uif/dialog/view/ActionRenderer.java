package beldetia.marvin.uif.dialog.view;

import java.awt.Component;

import javax.swing.Action;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JList;

/**
 * Renders an action in a list with its name and small icon.
 */
class ActionRenderer extends DefaultListCellRenderer {

    private static final long serialVersionUID = 1L;

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index,
            boolean isSelected, boolean cellHasFocus) {
        Action action = (Action) value;
        Object name = action != null ? action.getValue(Action.NAME) : null;
        super.getListCellRendererComponent(list, name != null ? name : " ", index, isSelected, cellHasFocus);
        setIcon(action != null ? (Icon) action.getValue(Action.SMALL_ICON) : null);
        return this;
    }
}
