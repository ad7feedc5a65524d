/*
 * Holds one keyboard binding as three strings: the key stroke text, the command it triggers and
 * the scheme it belongs to. ShortcutsInfo builds these from a shortcut manager's schemes and later
 * parses each back into a key stroke. The class writes and reads its own fields through
 * Externalizable.
 */
package beldetia.marvin.uif.builder.impl.action;

import beldetia.marvin.uif.util.SerialUtils;
import beldetia.marvin.uif.util.Utils;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public final class ShortcutInfo implements Externalizable {

    private static final long serialVersionUID = 0L;

    private String keyStroke;
    private String commandID;
    private String schemeID;

    public ShortcutInfo() {
    }

    public ShortcutInfo(String keyStroke, String commandID, String schemeID) {
        this.keyStroke = keyStroke;
        this.commandID = commandID;
        this.schemeID = schemeID;
    }

    public String getCommandID() {
        return commandID;
    }

    public String getKeyStroke() {
        return keyStroke;
    }

    public String getSchemeID() {
        return schemeID;
    }

    /**
     * Hashes only the key stroke. Objects that are equal under equals share that key stroke, so
     * they also share a hash.
     */
    @Override
    public int hashCode() {
        return (keyStroke != null) ? keyStroke.hashCode() : 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ShortcutInfo)) {
            return false;
        }
        ShortcutInfo other = (ShortcutInfo)obj;
        return Utils.equals(commandID, other.commandID) &&
                Utils.equals(schemeID, other.schemeID) &&
                Utils.equals(keyStroke, other.keyStroke);
    }

    /**
     * Reads fields in the exact order writeExternal writes them: key stroke, scheme, then command.
     */
    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        keyStroke = in.readUTF();
        schemeID = in.readUTF();
        commandID = SerialUtils.readString(in);
    }

    /**
     * writeUTF throws on null, so the key stroke and scheme must be set before writing. Only the
     * command goes through SerialUtils.
     */
    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeUTF(keyStroke);
        out.writeUTF(schemeID);
        SerialUtils.writeString(out, commandID);
    }
}
