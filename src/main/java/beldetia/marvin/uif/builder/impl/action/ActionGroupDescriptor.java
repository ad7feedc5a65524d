/*
 * Extends the action descriptor with an ordered list of referenced action IDs and a default ID,
 * for groups and popup menus. The first added entry becomes the default unless one was already
 * set. Serialization appends the default and the entries after the base descriptor's fields.
 */
package beldetia.marvin.uif.builder.impl.action;

import beldetia.marvin.uif.util.SerialUtils;
import beldetia.marvin.uif.util.Utils;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * This class extends the functions of <code>ActionDescriptor</code>
 * and represents action groups and popup menus.
 */

public class ActionGroupDescriptor extends ActionDescriptor {

    private static final long serialVersionUID = 0L;

    private List<String> refIDs;

    private String defaultID;

    public ActionGroupDescriptor() {
        init();
    }

    private void init() {
        refIDs = new ArrayList<String>(5);
    }

    public void addEntry(final String actionID) {
        refIDs.add(actionID);
        // Only the first entry sets the default, e.g. adding "cut" and then "copy" leaves "cut".
        // An earlier setDefaultID call takes precedence, and duplicate entries are kept.
        if (defaultID == null) {
            defaultID = actionID;
        }
    }


    public String[] getEntries() {
        return refIDs.toArray(new String[refIDs.size()]);
    }


    public String getDefaultID() {
        return defaultID;
    }


    public void setDefaultID(final String aDefaultID) {
        defaultID = aDefaultID;
    }


    @Override
    public void readExternal(final ObjectInput in)
            throws IOException, ClassNotFoundException {
        super.readExternal(in);     // NOPMD
        // The default is read before the entries, and the entries go straight into the list, so
        // reading never lets addEntry change the default; this order matches writeExternal.
        defaultID = SerialUtils.readString(in);
        int n = in.readInt();
        for (int i = 0; i < n; i++) {
            refIDs.add(SerialUtils.readString(in));
        }
    }


    @Override
    public void writeExternal(final ObjectOutput out) throws IOException {
        super.writeExternal(out);     // NOPMD
        SerialUtils.writeString(out, defaultID);
        out.writeInt(refIDs.size());
        for (String id: refIDs) {
            SerialUtils.writeString(out, id);
        }
    }


    @Override
    public boolean equals(final Object obj) {
        if (!(obj instanceof ActionGroupDescriptor)) {
            return false;
        }
        ActionGroupDescriptor other = (ActionGroupDescriptor) obj;
        return super.equals(obj) &&
               Utils.equals(refIDs, other.refIDs) &&
               Utils.equals(defaultID, other.defaultID);
    }


    @Override
    public int hashCode() {
        // Combines the base hash, which covers only the ID, with the hash of the entries and the
        // default.
        return super.hashCode() * 31 + Objects.hash(refIDs, defaultID);
    }
}
