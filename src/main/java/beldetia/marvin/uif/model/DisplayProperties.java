package beldetia.marvin.uif.model;

import beldetia.marvin.uif.resource.LazyIcon;
import beldetia.marvin.uif.util.PublicCloneable;
import beldetia.marvin.uif.util.SerialUtils;
import beldetia.marvin.uif.util.bean.Model;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Objects;

import javax.swing.Icon;

/**
 * Defines display properties that can be used by items.
 */
public class DisplayProperties extends Model implements
    PublicCloneable<DisplayProperties>, Externalizable {

    /**
     * Name, description, help id and icon of an item, with property change events for name, icon
     * and help id.
     */
    private static final long serialVersionUID = 0;
    public static final String PROPERTYNAME_DISPLAY_NAME = "displayName";
    public static final String PROPERTYNAME_ICON = "icon";
    public static final String PROPERTYNAME_HELP_ID = "helpID";
    private String displayName;
    private String description;
    private String helpID;
    /**
     * The icon is transient and not written; only iconPath survives serialization, and the icon is
     * rebuilt lazily from it.
     */
    private transient Icon icon;
    private String iconPath;

    /**
     * Constructs an empty instance.
     */
    public DisplayProperties() {
        this(null, null);
    }

    /**
     * Constructs a new instance with the given name.
     *
     * @param name the name of the item that will appear on the UI.
     */
    public DisplayProperties(String name) {
        this(name, null);
    }

    /**
     * Constructs a new instance with the given name and icon.
     *
     * @param name the name of the item that will appear on the UI.
     * @param icon the icon of the item that will appear on the UI.
     */
    public DisplayProperties(String name, Icon icon) {
        this(name, icon, null);
    }

    /**
     * Constructs a new instance with the given name, icon and description.
     *
     * @param name the name of the item that will appear on the UI.
     * @param icon the icon of the item that will appear on the UI.
     * @param description a description of the item.
     */
    public DisplayProperties(String name, Icon icon, String description) {
        this.displayName = name;
        this.icon = icon;
        this.iconPath = null;
        this.description = description;
    }

    /**
     * Returns the description of this item.
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the description.
     *
     * @param description the description to set.
     */
    public void setDescription(String description) {
        // No property change is fired for the description, unlike name, icon and help id.
        this.description = description;
    }

    /**
     * Returns the name of this item.
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * Sets the name of this item.
     *
     * @param name the name to set.
     */
    public void setDisplayName(String name) {
        String oldValue = getDisplayName();
        this.displayName = name;
        firePropertyChange(PROPERTYNAME_DISPLAY_NAME, oldValue, getDisplayName());
    }

    /**
     * Returns the icon of this item
     * <p>
     * If the icon of this instance have been set before by {@link #setIconPath(java.lang.String)}
     * the returned icon have been obtained from that location. Otherwise the current icon instance is returned.
     * If no icon have been set it will return <code>null</code>.
     *
     * @see #setIconPath(java.lang.String)
     */
    public Icon getIcon() {
        // The icon loaded from the path is cached, so the path is only read again after
        // setIconPath clears the cache.
        if (iconPath != null && icon == null) {
            icon = LazyIcon.createIcon(iconPath);
        }
        return icon;
    }

    /**
     * Sets the icon of this item.
     * <p>
     * Fires an <code>"icon"</code> property change event after setting the icon.
     *
     * @param icon the icon to set.
     * @see #setIconPath(java.lang.String)
     */
    public void setIcon(Icon icon) {
        // The old value comes through getIcon, which may load a lazy icon just to report the
        // previous value.
        Icon oldValue = getIcon();
        // An explicit icon replaces any path, so a later getIcon will not reload from the old
        // path.
        iconPath = null;
        this.icon = icon;
        firePropertyChange(PROPERTYNAME_ICON, oldValue, getIcon());
    }

    /**
     * Returns the resourcepath of this items's icon or <code>null</code> if no icon is specified.
     */
    public String getIconPath() {
        return iconPath;
    }

    /**
     * Sets the resource path of the icon of this item.
     * The icon is loaded lazily from this path on the next call of {@link #getIcon()}.
     * <p>
     * Fires an <code>"icon"</code> property change event after setting the path.
     */
    public void setIconPath(String iconPath) {
        Icon oldValue = getIcon();
        this.iconPath = iconPath;
        // The cached icon is cleared so the next getIcon loads from the new path; passing a null
        // path leaves no icon.
        this.icon = null;
        firePropertyChange(PROPERTYNAME_ICON, oldValue, getIcon());
    }

    /**
     * Returns the helpID of this item.
     */
    public String getHelpID() {
        return helpID;
    }

    /**
     * Sets the helpID of this item.
     * <p>
     * Fires a {@value #PROPERTYNAME_HELP_ID} property change event after setting id.
     *
     * @param helpID the helpID to set.
     */
    public void setHelpID(String helpID) {
        String oldValue = getHelpID();
        this.helpID = helpID;
        firePropertyChange(PROPERTYNAME_HELP_ID, oldValue, getHelpID());
    }

    @Override
    public DisplayProperties clone() {
        // Shallow copy, so the icon instance is shared with the source.
        return (DisplayProperties) super.clone();
    }

    @Override
    public int hashCode() {
        // Hashes only the display name, which is consistent with equals since equal instances
        // share it.
        return displayName != null ? displayName.hashCode() : 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof DisplayProperties)) {
            return false;
        }
        DisplayProperties other = (DisplayProperties) obj;
        // The icon object is not compared; two instances with different icons set directly and no
        // path compare equal.
        return Objects.equals(this.displayName, other.displayName)
                && Objects.equals(this.description, other.description)
                && Objects.equals(this.iconPath, other.iconPath)
                && Objects.equals(this.helpID, other.helpID);
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        this.displayName = SerialUtils.readString(in);
        this.description = SerialUtils.readString(in);
        // Reading the path leaves the cached icon as it was; on a freshly built instance it is
        // null, so the icon loads lazily from the path.
        this.iconPath = SerialUtils.readString(in);
        this.helpID = SerialUtils.readString(in);
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        SerialUtils.writeString(out, displayName);
        SerialUtils.writeString(out, description);
        SerialUtils.writeString(out, iconPath);
        SerialUtils.writeString(out, helpID);
    }
}
