/*
 * Holds action display properties as a bean that fires a change event from most setters and
 * serializes itself by hand. Icons are stored either as an Icon object or as a resource name.
 * getSmallIcon and getLargeIcon load an icon from its resource name on first request and cache it
 * in a transient field. writeExternal and readExternal handle the same eleven values in the same
 * order, and equals and hashCode use exactly those values, so icons take part only through their
 * resource names.
 */
package beldetia.marvin.uif.action.support;

import beldetia.marvin.uif.action.ActionProperties;
import beldetia.marvin.uif.resource.LazyIcon;
import beldetia.marvin.uif.util.SerialUtils;
import beldetia.marvin.uif.util.Utils;
import beldetia.marvin.uif.util.bean.Model;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import javax.swing.Icon;
import javax.swing.KeyStroke;

/**
 Default implementation of ActionProperties, that is a bean.
 */
public final class DefaultActionProperties extends Model
	implements ActionProperties, Externalizable {

    private static final long serialVersionUID = 0L; // do not modify!
    
    private String name;
    /**
     * Carried through serialization, equals and hashCode, but not copied by the copy constructor
     * and not checked by isEmpty.
     */
    private String contextID;
    private String shortDescription;
    private String longDescription;
    private String smallIconResource;
    /**
     * Transient cache that writeExternal never writes, so an icon set directly rather than through
     * setSmallIconResource does not survive a serialization round trip.
     */
    private transient Icon smallIcon;
    private String largeIconResource;
    private transient Icon largeIcon;
    private Integer mnemonicKey;
    private Integer displayedMnemonicIndex;
    private KeyStroke accelerator;
    private String namePattern;
    private String helpID;
    
    public DefaultActionProperties() {
    }
    
    /**
     * Copies icons as objects and leaves contextID and both resource names null, so the copy
     * serializes without icons and compares by its other fields.
     */
    public DefaultActionProperties(ActionProperties properties) {
        name = properties.getName();
        shortDescription = properties.getShortDescription();
        longDescription = properties.getLongDescription();
        smallIcon = properties.getSmallIcon();
        largeIcon = properties.getLargeIcon();
        mnemonicKey = properties.getMnemonicKey();
        displayedMnemonicIndex = properties.getDisplayedMnemonicIndex();
        accelerator = properties.getAccelerator();
        namePattern = properties.getNamePattern();
        helpID = properties.getHelpID();
    }

    public KeyStroke getAccelerator() {
        return accelerator;
    }

    public void setAccelerator(KeyStroke accelerator) {
        // Fires no change event, unlike the other bean setters.
        this.accelerator = accelerator;
    }

    public Integer getDisplayedMnemonicIndex() {
        return displayedMnemonicIndex;
    }

    public void setDisplayedMnemonicIndex(Integer displayedMnemonicIndex) {
        // Each such setter reads the old value through its getter, assigns, then fires with both
        // old and new values.
        Integer oldValue = getDisplayedMnemonicIndex();
        this.displayedMnemonicIndex = displayedMnemonicIndex;
        firePropertyChange("displayedMnemonicIndex", oldValue,
            getDisplayedMnemonicIndex());
    }

    public Icon getLargeIcon() {
        if (largeIcon == null && largeIconResource != null)
            largeIcon = LazyIcon.createIcon(largeIconResource);
        return largeIcon;
    }
    
    public void setLargeIconResource(String name) {
        largeIconResource = name;
        largeIcon = null;
        // Old and new are both null because the new icon is not loaded yet; listeners obtain it by
        // calling getLargeIcon.
        firePropertyChange("largeIcon", null, null);
    }

    public void setLargeIcon(Icon largeIcon) {
        // Calling the getter here may load the icon from its resource only to report it as the old
        // value.
        Icon oldValue = getLargeIcon();
        // The resource name stays set, so passing null here makes the next getLargeIcon reload the
        // icon from that resource.
        this.largeIcon = largeIcon;
        firePropertyChange("largeIcon", oldValue, getLargeIcon());
    }

    public String getLongDescription() {
        return longDescription;
    }

    public void setLongDescription(String longDescription) {
        String oldValue = getLongDescription();
        this.longDescription = longDescription;
        firePropertyChange("longDescription", oldValue, getLongDescription());
    }

    public Integer getMnemonicKey() {
        return mnemonicKey;
    }

    public void setMnemonicKey(Integer mnemonicKey) {
        Integer oldValue = getMnemonicKey();
        this.mnemonicKey = mnemonicKey;
        firePropertyChange("mnemonicKey", oldValue, getMnemonicKey());
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        String oldValue = getName();
        this.name = name;
        firePropertyChange("name", oldValue, getName());
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        String oldValue = getShortDescription();
        this.shortDescription = shortDescription;
        firePropertyChange("shortDescription", oldValue,
            getShortDescription());
    }

    public Icon getSmallIcon() {
        if (smallIcon == null && smallIconResource != null)
            smallIcon = LazyIcon.createIcon(smallIconResource);
        return smallIcon;
    }

    public void setSmallIconResource(String name) {
        smallIconResource = name;
        smallIcon = null;
        // Works the same way as setLargeIconResource, for the small icon.
        firePropertyChange("smallIcon", null, null);
    }

    public void setSmallIcon(Icon smallIcon) {
        Icon oldValue = getSmallIcon();
        this.smallIcon = smallIcon;
        firePropertyChange("smallIcon", oldValue, getSmallIcon());
    }

    public String getNamePattern() {
        return namePattern;
    }

    public void setNamePattern(String namePattern) {
        String oldValue = getNamePattern();
        this.namePattern = namePattern;
        firePropertyChange("namePattern", oldValue,
                getNamePattern());
    }
    
    public String getHelpID() {
        return helpID;
    }
    
    public void setHelpID(String helpID) {
        String oldValue = getHelpID();
        this.helpID = helpID;
        firePropertyChange("helpID", oldValue, getHelpID());
    }
    
    public void setContextID(String contextID) {
        // Fires no change event.
        this.contextID = contextID;
    }

    public String getContextID() {
        return contextID;
    }
    
    public void writeExternal(ObjectOutput out) throws IOException {
        // Order must match readExternal exactly; a new field has to take the same position in both
        // methods.
        SerialUtils.writeString(out, name);
        SerialUtils.writeString(out, contextID);
        SerialUtils.writeString(out, shortDescription);
        SerialUtils.writeString(out, longDescription);
        SerialUtils.writeString(out, smallIconResource);
        SerialUtils.writeString(out, largeIconResource);
        SerialUtils.writeInteger(out, mnemonicKey);
        SerialUtils.writeInteger(out, displayedMnemonicIndex);
        SerialUtils.writeKeyStroke(out, accelerator);
        SerialUtils.writeString(out, namePattern);
        SerialUtils.writeString(out, helpID);
    }
    
    public void readExternal(ObjectInput in) throws IOException,
            ClassNotFoundException {
        // Fires no events, and the icon caches are not filled here; the getters load them from the
        // read resource names on first request.
        name = SerialUtils.readString(in);
        contextID = SerialUtils.readString(in);
        shortDescription = SerialUtils.readString(in);
        longDescription = SerialUtils.readString(in);
        smallIconResource = SerialUtils.readString(in);
        largeIconResource = SerialUtils.readString(in);
        mnemonicKey = SerialUtils.readInteger(in);
        displayedMnemonicIndex = SerialUtils.readInteger(in);
        accelerator = SerialUtils.readKeyStroke(in);
        namePattern = SerialUtils.readString(in);
        helpID = SerialUtils.readString(in);
    }
    
    public int hashCode() {
        // Hashes the resource names rather than the icon objects, matching equals.
        return Utils.hash(name, contextID, shortDescription, longDescription,
                smallIconResource, largeIconResource, mnemonicKey,
                displayedMnemonicIndex, accelerator, namePattern, helpID);
    }
    
    public boolean equals(Object o) {
        // No getClass check is needed here because the class is final, so only
        // DefaultActionProperties instances pass this test.
        if (!(o instanceof DefaultActionProperties))
            return false;
        
        DefaultActionProperties other = (DefaultActionProperties)o;
        return Utils.equals(name, other.name) &&
                Utils.equals(contextID, other.contextID) &&
                Utils.equals(shortDescription, other.shortDescription) &&
                Utils.equals(longDescription, other.longDescription) &&
                Utils.equals(smallIconResource, other.smallIconResource) &&
                Utils.equals(largeIconResource,
                other.largeIconResource) &&
                Utils.equals(mnemonicKey, other.mnemonicKey) &&
                Utils.equals(displayedMnemonicIndex,
                other.displayedMnemonicIndex) &&
                Utils.equals(accelerator, other.accelerator) &&
                Utils.equals(namePattern, other.namePattern) &&
                Utils.equals(helpID, other.helpID);
    }

    public boolean isEmpty() {
        // Looks at the cached icon objects rather than the resource names and ignores contextID.
        // An instance with only setSmallIconResource("open.png") therefore counts as empty until
        // getSmallIcon has loaded the icon.
        return name == null && shortDescription == null &&
                longDescription == null && smallIcon == null &&
                largeIcon == null && mnemonicKey == null &&
                displayedMnemonicIndex == null && accelerator == null &&
                namePattern == null && helpID == null;
    }
}
