/*
 * Describes one action by ID, sub ID, category and class name, holds its properties per context,
 * and can hold child descriptors that each stand for a separate sub-action. addChild derives each
 * child's full ID from this descriptor's ID. readExternal and writeExternal stream the fields, the
 * properties and then the children recursively, in one fixed order. Equality compares every field,
 * including the properties and children, while the hash uses only the ID.
 */
package beldetia.marvin.uif.builder.impl.action;

import beldetia.marvin.uif.action.ActionProperties;
import beldetia.marvin.uif.action.support.DefaultActionProperties;
import beldetia.marvin.uif.util.SerialUtils;
import beldetia.marvin.uif.util.Utils;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class serves as the base descriptor of actions.
 */

public class ActionDescriptor implements Externalizable {

    private static final long serialVersionUID = 0L;

    private String categoryID;

    private String className;

    private String id;

    private String subID;

    private List<ActionDescriptor> childs;

    /**
     * Keyed by context ID and created once in the constructor, so it is never null, unlike childs,
     * which stays null until the first child is added or read.
     */
    private final Map<String, DefaultActionProperties> propertyMap;


    public ActionDescriptor() {
        propertyMap = new HashMap<String, DefaultActionProperties>(3);
    }


    public String getClassName() {
        return className;
    }


    public void setClassName(final String aClassName) {
        className = aClassName;
    }


    public String getID() {
        return id;
    }


    public void setId(final String aId) {
        id = aId;
    }


    public String getSubID() {
        return subID;
    }


    public void setSubID(final String aSubID) {
        subID = aSubID;
    }


    /**
     * Returns true if this action represents multiple sub-actions.
     *
     * @return true if this action represents multiple sub-actions.
     */

    public boolean isEnumerated() {
        // Both checks are needed because childs stays null until addChild runs or readExternal
        // reads a nonzero child count.
        return childs != null && childs.size() > 0;
    }


    public String getCategoryID() {
        return categoryID;
    }


    public void setCategoryID(final String aCategoryID) {
        categoryID = aCategoryID;
    }


    public void addChild(final ActionDescriptor child) {
        if (childs == null) {
            childs = new ArrayList<ActionDescriptor>();
        }
        // the child's own ID becomes its sub ID, its full ID is derived from this one
        child.setSubID(child.getID());
        // A parent ID holding the "{0}" placeholder gets the child ID substituted, e.g. "view.{0}"
        // with child "list" gives "view.list". Otherwise the two IDs are joined with a dot, e.g.
        // "edit" and "copy" give "edit.copy". The sub ID has to be set before setId overwrites the
        // child's own ID.
        if (getID().contains("{0}")) {
            child.setId(MessageFormat.format(getID(), child.getID()));
        } else {
            child.setId(getID() + "." + child.getID());
        }
        childs.add(child);
    }


    public ActionDescriptor[] getChilds() {
        // Builds a new array on each call, so callers can't change the list through it; with no
        // children it returns an empty array rather than null.
        return childs != null ? childs.toArray(new ActionDescriptor[childs.size()]) :
               new ActionDescriptor[0];
    }


    public ActionProperties getProperties(final String contextID) {
        // Returns null when no properties were added for that context.
        return propertyMap.get(contextID);
    }


    public Map<String, DefaultActionProperties> getProperties() {
        // A read-only view: later addProperties calls show through it, but it cannot be changed
        // itself.
        return Collections.unmodifiableMap(propertyMap);
    }


    public void addProperties(final String contextID,
                              final DefaultActionProperties properties) {
        // A second call with the same context ID replaces the earlier properties.
        propertyMap.put(contextID, properties);
    }


    public void readExternal(final ObjectInput in)
            throws IOException, ClassNotFoundException {
        // Reads in exactly the order writeExternal writes: the four strings, then the property
        // count with its key and properties pairs, then the child count and each child.
        id = SerialUtils.readString(in);
        subID = SerialUtils.readString(in);
        categoryID = SerialUtils.readString(in);
        className = SerialUtils.readString(in);
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            String key = SerialUtils.readString(in);
            DefaultActionProperties properties = new DefaultActionProperties();
            properties.readExternal(in);
            propertyMap.put(key, properties);
        }
        // read() returns one unsigned byte, matching the single byte that writeExternal writes
        // with write(); a result of 0 or -1 leaves childs null.
        int childCount = in.read();
        if (childCount > 0) {
            childs = new ArrayList<ActionDescriptor>();
            for (int i = 0; i < childCount; i++) {
                // Children are read directly rather than through addChild, so their IDs stay as
                // written and are not derived again.
                ActionDescriptor child = new ActionDescriptor();
                child.readExternal(in);
                childs.add(child);
            }
        }
    }


    public void writeExternal(final ObjectOutput out) throws IOException {
        SerialUtils.writeString(out, id);
        SerialUtils.writeString(out, subID);
        SerialUtils.writeString(out, categoryID);
        SerialUtils.writeString(out, className);
        out.writeInt(propertyMap.size());
        for (String key: propertyMap.keySet()) {
            SerialUtils.writeString(out, key);
            propertyMap.get(key).writeExternal(out);
        }
        // getChilds gives an empty array when there are no children, so a zero count is still
        // written.
        out.write(getChilds().length);
        for (ActionDescriptor child: getChilds()) {
            child.writeExternal(out);
        }
    }


    @Override
    public int hashCode() {
        // Uses only the ID; equal descriptors share an ID and so share a hash.
        return id != null ? id.hashCode() : 0;
    }


    @Override
    public boolean equals(final Object obj) {
        if (!(obj instanceof ActionDescriptor)) {
            return false;
        }
        ActionDescriptor other = (ActionDescriptor) obj;
        return Utils.equals(id, other.id) &&
               Utils.equals(subID, other.subID) &&
               Utils.equals(categoryID, other.categoryID) &&
               Utils.equals(className, other.className) &&
               Utils.equals(propertyMap, other.propertyMap) &&
               Utils.equals(childs, other.childs);
    }

}
