/*
 * Describes a scheme that ActionSet adds to its shortcut info, by ID, parent ID, display name and
 * a deleted flag, and streams those fields. Equality compares all four fields, while the hash uses
 * only the ID.
 */
package beldetia.marvin.uif.builder.impl.action;

import beldetia.marvin.uif.util.SerialUtils;
import beldetia.marvin.uif.util.Utils;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class SchemeInfo implements Externalizable {

    private static final long serialVersionUID = 0L;

    private String id;

    private String parentID;

    private String displayName;

    private boolean deleted;


    public SchemeInfo() {
    }


    public SchemeInfo(final String anId, final String aParentId,
                      final String aDisplayName) {
        // The three-argument form creates a scheme that is not marked deleted.
        this(anId, aParentId, aDisplayName, false);
    }


    public SchemeInfo(final String anId, final String aParentId,
                      final String aDisplayName, final boolean aDeleted) {
        id = anId;
        parentID = aParentId;
        displayName = aDisplayName;
        deleted = aDeleted;
    }


    public String getDisplayName() {
        return displayName;
    }


    public String getId() {
        return id;
    }


    public String getParentID() {
        return parentID;
    }


    public boolean isDeleted() {
        return deleted;
    }


    public int hashCode() {
        // Hashes only the ID, so schemes that are equal in all fields share a hash; a null ID
        // hashes to 0.
        return id != null ? id.hashCode() : 0;
    }


    public boolean equals(final Object obj) {
        if (!(obj instanceof SchemeInfo)) {
            return false;
        }
        SchemeInfo other = (SchemeInfo) obj;
        // The deleted flags are compared boxed through Utils.equals, alongside the three strings.
        return Utils.equals(deleted, other.deleted) &&
               Utils.equals(id, other.id) &&
               Utils.equals(parentID, other.parentID) &&
               Utils.equals(displayName, other.displayName);
    }


    public void readExternal(final ObjectInput in)
            throws IOException, ClassNotFoundException {
        // The flag comes first, then the three strings, the same order writeExternal uses;
        // changing either method alone breaks reading older streams.
        deleted = in.readBoolean();
        id = SerialUtils.readString(in);
        parentID = SerialUtils.readString(in);
        displayName = SerialUtils.readString(in);
    }


    public void writeExternal(final ObjectOutput out) throws IOException {
        out.writeBoolean(deleted);
        SerialUtils.writeString(out, id);
        SerialUtils.writeString(out, parentID);
        SerialUtils.writeString(out, displayName);
    }

}
