package beldetia.struc.prop;

import beldetia.core.spi.MPropHandlerIface;
import beldetia.struc.MProp;

import com.beldetia.common.annotations.PublicApi;
import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * <p>
 * Holds the string representation of a property having {@link java.lang.String}
 * value.
 * </p>
 */
@PublicApi
public class MStringProp extends MProp {
    private static final long serialVersionUID = 1373831606368751112L;
    /**
     * Transient because writeObject stores it with writeUTF.
     */
    private transient String stringValue;

    /**
     * Constructor.
     * @param value
     *            the value of the string property instance to be created
     */
    public MStringProp(String value) {
        // Rejecting null keeps equals and hashCode from dereferencing null on constructed
        // instances.
        if (value == null) {
            throw new NullPointerException(
                    "MStringProp cannot be created with null argument");
        }

        stringValue = value;
    }

    /**
     * Return the internally held value of this MStringProp instance
     * @return the internally held value of this MStringProp instance
     */
    public final String stringValue() {
        return stringValue;
    }

    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    @Override
    public String convertToString(String fmt, int flags) {
        return MPropHandlerIface.instanceOrNull().convertToString(this, fmt);
    }
    

    @Override
    public Object getPropValue() {
        return stringValue;
    }

    @Override
    public String getPropType() {
        return "string";
    }

    @Override
    public String getPropXSDType() {
        return "string";
    }

    @Override
    public MProp cloneProp() {
        return new MStringProp(stringValue);
    }

    /**
	 * @return shallow copy of this property with the same string value.
	 */
	@Override
    public Object clone() {
    	return cloneProp();
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(super.toString());
        String text = stringValue;
        // Strings over 16 characters show their first 13 plus "...", so at most 16 characters
        // appear. A 20-character value prints as 13 characters followed by "...".
        if (text != null && text.length() > 16) {
            text = text.substring(0, 13) + "...";
        }
        sb.append("[\"");
        sb.append(text);
        sb.append("\"]");
        return sb.toString();
    }
    
    private void readObject(ObjectInputStream in)
    		throws	IOException, ClassNotFoundException {
    	stringValue = in.readUTF();
        if (stringValue == null) {
            throw new NullPointerException(
                    "MStringProp cannot deserialize null string");
        }
    }
    
    private void writeObject(ObjectOutputStream out)
    		throws IOException {
    	// writeUTF stores modified UTF-8 with a two-byte length, so a value whose encoding exceeds
    	// 65535 bytes throws UTFDataFormatException.
    	out.writeUTF(stringValue);
    }
    
    /**
	 * <p>
	 * Overridden to be able to handle string properties properly.
	 * </p>
	 * <p>
	 * return true if the Object passed as argument is an MStringProp instance
	 * having the same string value
	 * <p>
	 */
    @Override
    public boolean equals(Object obj) {
    	if ((obj instanceof MStringProp) && (stringValue.equals(((MStringProp)obj).stringValue))) {
    		return true;
    	}
    	return false;
    }
    
    /**
	 * <p>
	 * Overridden to be able to handle string properties properly.
	 * </p>
	 * <p>
	 * return the length of the held string value
	 * <p>
	 */
    @Override
    public int hashCode() {
    	// Equal strings have equal lengths, so this stays consistent with equals.
    	return stringValue.length();
    }
}
