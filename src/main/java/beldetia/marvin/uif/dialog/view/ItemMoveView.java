package beldetia.marvin.uif.dialog.view;

import beldetia.marvin.uif.dialog.model.ItemGroupModel;
import beldetia.marvin.uif.util.swing.AbstractView;
import beldetia.marvin.uif.model.Item;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

/**
 * Reorders the items of a group: the list of items with move up and move down buttons.
 */
public class ItemMoveView extends AbstractView {

    private final ItemGroupModel model;

    public ItemMoveView(ItemGroupModel model) {
        this.model = model;
    }

    @Override
    protected JComponent buildComponent() {
        JList<Item> list = new JList<Item>(model.getListModel());
        list.setSelectionModel(model.getSelectionModel());
        list.setVisibleRowCount(12);
        list.setCellRenderer(new DefaultListCellRenderer() {
            private static final long serialVersionUID = 1L;

            @Override
            public Component getListCellRendererComponent(JList<?> l, Object value, int index,
                    boolean isSelected, boolean cellHasFocus) {
                Item item = (Item) value;
                String text = item.isSeparator() ? "----------"
                        : item.getDisplayProperties() != null && item.getDisplayProperties().getDisplayName() != null
                                ? item.getDisplayProperties().getDisplayName()
                                : String.valueOf(model.getProvider().getAction(item.getID()) != null
                                        ? model.getProvider().getAction(item.getID()).getValue(javax.swing.Action.NAME)
                                        : item.getID());
                return super.getListCellRendererComponent(l, text, index, isSelected, cellHasFocus);
            }
        });
        JPanel buttons = new JPanel(new GridLayout(0, 1, 0, 4));
        buttons.add(new JButton(model.getMoveUpAction()));
        buttons.add(new JButton(model.getMoveDownAction()));
        JPanel east = new JPanel(new BorderLayout());
        east.add(buttons, BorderLayout.NORTH);
        east.setBorder(new EmptyBorder(0, 6, 0, 0));
        JPanel result = new JPanel(new BorderLayout());
        result.add(new JScrollPane(list), BorderLayout.CENTER);
        result.add(east, BorderLayout.EAST);
        result.setBorder(new EmptyBorder(8, 8, 8, 8));
        model.setComponent(result);
        return result;
    }
}
