package beldetia.marvin.uif.model;

import beldetia.marvin.uif.util.PublicCloneable;

import java.beans.PropertyChangeListener;

/**
 * An entry of a menu, popup or toolbar, identified by the ID of the action it shows. Bound
 * properties: "visible" and "parent".
 */
public interface Item extends PublicCloneable<Item> {

    String getID();

    ItemGroup getParent();

    void setParent(ItemGroup parent);

    boolean isVisible();

    void setVisible(boolean visible);

    /**
     * @return true for a separator, which stands for no action
     */
    boolean isSeparator();

    /**
     * @return the properties overriding the action's own name and icon, or null
     */
    DisplayProperties getDisplayProperties();

    void addPropertyChangeListener(PropertyChangeListener listener);

    void removePropertyChangeListener(PropertyChangeListener listener);

    @Override
    Item clone();
}
