package beldetia.marvin.uif.model;

import java.util.EventObject;

/**
 * Event fired by an {@link ItemGroup} about one of its children.
 */
public class GroupEvent extends EventObject {

    private static final long serialVersionUID = 1;
    private final transient Item child;
    private final int index;

    public GroupEvent(ItemGroup source, Item child, int index) {
        super(source);
        this.child = child;
        this.index = index;
    }

    public ItemGroup getGroup() {
        return (ItemGroup) getSource();
    }

    public Item getChild() {
        return child;
    }

    /**
     * @return the child's index after the change (before it, for a removal)
     */
    public int getIndex() {
        return index;
    }
}
