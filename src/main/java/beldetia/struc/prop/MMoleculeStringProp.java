package beldetia.struc.prop;

import beldetia.struc.MProp;

import com.beldetia.common.annotations.PublicApi;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Objects;

/**@cxclass
 * A string containing a molecule.
 */
@PublicApi
public class MMoleculeStringProp extends MStringProp {

    private static final long serialVersionUID = -1005074014113755196L;

    private String format;
    /**
     * regno is final and transient, so it is not written out and is lost on deserialization.
     */
    private final transient String regno;
    public MMoleculeStringProp(String s, String fmt, String regNo) {
	super(s);
	format = fmt;
	regno = regNo;
    }
    @Override
    public MProp cloneProp() {
	return new MMoleculeStringProp(stringValue(), format, regno);
    }

    /**@cxfunction
     * Gets the registration number.
     * @return the registration number
     */
    public String getRegNo() {
	return regno;
    }
    private void readObject(ObjectInputStream in)
	throws IOException, ClassNotFoundException {
	// Only bit 0 is read; when it is clear, the format stays null.
	byte f = in.readByte();
	if ((f & 1) != 0) {
	    format = in.readUTF();
	}
    }

    private void writeObject(ObjectOutputStream out)
	throws IOException {
	// bit 0 flags a non-null format
	byte f = 0;
	if (format != null) {
	    f |= 1;
	}
	out.writeByte(f);
	if ((f & 1) != 0) {
	    out.writeUTF(format);
	}
    }

    @Override
    public boolean equals(Object o) {
	if (o instanceof MMoleculeStringProp) {
	    MMoleculeStringProp p = (MMoleculeStringProp)o;
	    // The format and the string value are compared; the registration number plays no part.
	    if (Objects.equals(format, p.format)
		&& Objects.equals(stringValue(), p.stringValue())) {
		return true;
	    }
	}
	return false;
    }
    @Override
    public int hashCode() {
	// The format length is used as the hash, consistent with equals, which compares the format.
	return format != null ? format.length() : 0;
    }
}
