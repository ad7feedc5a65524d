package beldetia.marvin.uif.dialog.model;

import beldetia.marvin.uif.action.ActionRegistry;
import beldetia.marvin.uif.model.DefaultItem;
import beldetia.marvin.uif.model.DisplayProperties;
import beldetia.marvin.uif.model.GroupEvent;
import beldetia.marvin.uif.model.Item;
import beldetia.marvin.uif.model.ItemGroup;
import beldetia.marvin.uif.model.ItemGroupListener;
import beldetia.marvin.uif.model.SeparatorItem;
import beldetia.marvin.uif.util.bean.Model;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

/**
 * Edits the items of a group: moves, adds (chosen in the categories dialog), renames, deletes
 * and hides them. The group can be switched; the list and selection follow it.
 */
public class ItemGroupModel extends Model {

    private final ActionRegistry registry;
    private final DialogProvider categoriesDialog;
    private final ListModelAdapter<Item> listModel = new ListModelAdapter<Item>(null);
    private final DefaultListSelectionModel selectionModel = new DefaultListSelectionModel();
    private final ItemGroupListener groupHandler = new ItemGroupListener() {
        @Override
        public void itemAdded(GroupEvent e) {
            refresh();
        }

        @Override
        public void itemRemoved(GroupEvent e) {
            refresh();
        }

        @Override
        public void itemMoved(GroupEvent e) {
            refresh();
        }
    };
    private ItemGroup group;
    private JComponent component;
    private final Action moveUpAction = new ModelAction("Move Up", () -> move(-1));
    private final Action moveDownAction = new ModelAction("Move Down", () -> move(1));
    private final Action addAction = new ModelAction("Add...", this::add);
    private final Action addSeparatorAction = new ModelAction("Add Separator", this::addSeparator);
    private final Action renameAction = new ModelAction("Rename...", this::rename);
    private final Action deleteAction = new ModelAction("Delete", this::delete);

    public ItemGroupModel(ItemGroup group, ActionRegistry registry, DialogProvider categoriesDialog) {
        this.registry = registry;
        this.categoriesDialog = categoriesDialog;
        selectionModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        selectionModel.addListSelectionListener(e -> updateActions());
        setGroup(group);
    }

    public ItemGroup getGroup() {
        return group;
    }

    public void setGroup(ItemGroup group) {
        if (this.group != null) {
            this.group.removeItemGroupListener(groupHandler);
        }
        this.group = group;
        if (group != null) {
            group.addItemGroupListener(groupHandler);
        }
        selectionModel.clearSelection();
        refresh();
    }

    private void refresh() {
        List<Item> items = new ArrayList<Item>();
        for (int i = 0; group != null && i < group.getItemCount(); i++) {
            items.add(group.getItem(i));
        }
        listModel.setDelegate(items);
        updateActions();
        firePropertyChange("group", null, group);
    }

    public ListModel<Item> getListModel() {
        return listModel;
    }

    public ListSelectionModel getSelectionModel() {
        return selectionModel;
    }

    /**
     * @return the registry the items' actions are looked up in
     */
    public ActionRegistry getProvider() {
        return registry;
    }

    public void setComponent(JComponent component) {
        this.component = component;
    }

    public void release() {
        setGroup(null);
    }

    private int getSelectedIndex() {
        return selectionModel.getMinSelectionIndex();
    }

    private Item getSelectedItem() {
        int index = getSelectedIndex();
        return index >= 0 && index < listModel.getSize() ? listModel.getElementAt(index) : null;
    }

    /**
     * @return the description of the selected item's action, or an empty text
     */
    public String getDescription() {
        Item item = getSelectedItem();
        Action action = item != null && !item.isSeparator() ? registry.getAction(item.getID()) : null;
        if (action == null) {
            return "";
        }
        Object description = action.getValue(Action.LONG_DESCRIPTION);
        if (description == null) {
            description = action.getValue(Action.SHORT_DESCRIPTION);
        }
        return description != null ? description.toString() : "";
    }

    private void updateActions() {
        int index = getSelectedIndex();
        boolean selected = group != null && getSelectedItem() != null;
        moveUpAction.setEnabled(selected && index > 0);
        moveDownAction.setEnabled(selected && index < listModel.getSize() - 1);
        addAction.setEnabled(group != null);
        addSeparatorAction.setEnabled(group != null);
        renameAction.setEnabled(selected && getSelectedItem().getDisplayProperties() != null);
        deleteAction.setEnabled(selected);
    }

    private void move(int delta) {
        int index = getSelectedIndex();
        group.move(index, index + delta);
        selectionModel.setSelectionInterval(index + delta, index + delta);
    }

    private int getInsertIndex() {
        int index = getSelectedIndex();
        return index >= 0 ? index + 1 : group.getItemCount();
    }

    private void add() {
        CategoriesModel model = new CategoriesModel(registry);
        Window owner = component != null ? SwingUtilities.getWindowAncestor(component) : null;
        categoriesDialog.create(owner, model).open();
        String id = model.getSelectedActionID();
        if (id != null && group.indexOf(id) == -1) {
            int index = getInsertIndex();
            group.add(new DefaultItem(id), index);
            selectionModel.setSelectionInterval(index, index);
        }
    }

    private void addSeparator() {
        int index = getInsertIndex();
        group.add(new SeparatorItem(), index);
        selectionModel.setSelectionInterval(index, index);
    }

    private void rename() {
        DisplayProperties properties = getSelectedItem().getDisplayProperties();
        Object name = JOptionPane.showInputDialog(component, "Name:", "Rename",
                JOptionPane.PLAIN_MESSAGE, null, null, properties.getDisplayName());
        if (name != null && !name.toString().trim().isEmpty()) {
            properties.setDisplayName(name.toString().trim());
            refresh();
        }
    }

    private void delete() {
        group.remove(getSelectedItem());
    }

    public Action getMoveUpAction() {
        return moveUpAction;
    }

    public Action getMoveDownAction() {
        return moveDownAction;
    }

    public Action getAddAction() {
        return addAction;
    }

    public Action getAddSeparatorAction() {
        return addSeparatorAction;
    }

    public Action getRenameAction() {
        return renameAction;
    }

    public Action getDeleteAction() {
        return deleteAction;
    }

    /**
     * An action running a task of the model.
     */
    static class ModelAction extends AbstractAction {

        private static final long serialVersionUID = 1L;
        private final transient Runnable task;

        ModelAction(String name, Runnable task) {
            super(name);
            this.task = task;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            task.run();
        }
    }
}
