package beldetia.marvin.uif.model;

import beldetia.marvin.uif.util.SerialUtils;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.EventListenerList;

/**
 * A group of items kept in a list. An added item is taken out of its former parent; a clone holds
 * clones of the children.
 */
public class DefaultItemGroup extends AbstractItem implements ItemGroup {

    private static final long serialVersionUID = 1;
    private ArrayList<Item> items;
    private transient EventListenerList listenerList;

    public DefaultItemGroup(String id, DisplayProperties properties) {
        super(id, properties);
        items = new ArrayList<Item>();
    }

    public DefaultItemGroup(String id) {
        this(id, null);
    }

    public DefaultItemGroup() {
        this(null);
    }

    @Override
    public boolean isSeparator() {
        return false;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Item getItem(int index) {
        return items.get(index);
    }

    @Override
    public Item getItem(String id) {
        int index = indexOf(id);
        return index != -1 ? items.get(index) : null;
    }

    @Override
    public int indexOf(String id) {
        for (int i = 0; i < items.size(); i++) {
            if (id != null && id.equals(items.get(i).getID())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Tells whether an item may become a child of this group: not null and not the group itself.
     */
    protected boolean isAllowed(Item item) {
        return item != null && item != this;
    }

    @Override
    public void add(Item item) {
        add(item, items.size());
    }

    @Override
    public void add(Item item, int index) {
        if (!isAllowed(item)) {
            throw new IllegalArgumentException("Item not allowed in group " + getID() + ": " + item);
        }
        if (item.getParent() != null) {
            item.getParent().remove(item);
        }
        int position = Math.min(index, items.size());
        items.add(position, item);
        item.setParent(this);
        fire(new GroupEvent(this, item, position), 0);
    }

    @Override
    public void remove(Item item) {
        int index = items.indexOf(item);
        if (index == -1) {
            return;
        }
        items.remove(index);
        item.setParent(null);
        fire(new GroupEvent(this, item, index), 1);
    }

    @Override
    public void move(int from, int to) {
        Item item = items.remove(from);
        items.add(to, item);
        fire(new GroupEvent(this, item, to), 2);
    }

    @Override
    public synchronized void addItemGroupListener(ItemGroupListener listener) {
        if (listenerList == null) {
            listenerList = new EventListenerList();
        }
        listenerList.add(ItemGroupListener.class, listener);
    }

    @Override
    public synchronized void removeItemGroupListener(ItemGroupListener listener) {
        if (listenerList != null) {
            listenerList.remove(ItemGroupListener.class, listener);
        }
    }

    private void fire(GroupEvent e, int kind) {
        if (listenerList == null) {
            return;
        }
        for (ItemGroupListener listener : listenerList.getListeners(ItemGroupListener.class)) {
            if (kind == 0) {
                listener.itemAdded(e);
            } else if (kind == 1) {
                listener.itemRemoved(e);
            } else {
                listener.itemMoved(e);
            }
        }
    }

    @Override
    public Item clone() {
        DefaultItemGroup result = (DefaultItemGroup) super.clone();
        result.listenerList = null;
        result.items = new ArrayList<Item>(items.size());
        for (Item item : items) {
            Item child = item.clone();
            result.items.add(child);
            child.setParent(result);
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj) && items.equals(((DefaultItemGroup) obj).items);
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        super.readExternal(in);
        List<Item> children = SerialUtils.readList(in, Item.class);
        items = new ArrayList<Item>(children.size());
        for (Item child : children) {
            items.add(child);
            child.setParent(this);
        }
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        super.writeExternal(out);
        SerialUtils.writeCollection(out, items);
    }
}
