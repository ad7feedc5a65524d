package beldetia.marvin.uif.model;

/**
 * An ordered group of items: a menu bar, menu, popup or toolbar. Listeners hear of items added,
 * removed and moved.
 */
public interface ItemGroup extends Item {

    int getItemCount();

    Item getItem(int index);

    /**
     * @return the child with the given ID, or null
     */
    Item getItem(String id);

    /**
     * @return the index of the child with the given ID, or -1
     */
    int indexOf(String id);

    void add(Item item);

    void add(Item item, int index);

    void remove(Item item);

    void move(int from, int to);

    void addItemGroupListener(ItemGroupListener listener);

    void removeItemGroupListener(ItemGroupListener listener);
}
