/*
 * Wraps a single int as a property value, built either from an int or from a string that is
 * trimmed and parsed, with parse failures rethrown as IllegalArgumentException. The value field is
 * transient, so Java serialization goes through readObject and writeObject, which carry exactly
 * one int. Equality compares the int, and the hash is the int itself, so equal properties always
 * hash equally.
 */
package beldetia.struc.prop;

import beldetia.core.spi.MPropHandlerIface;
import beldetia.struc.MProp;

import com.beldetia.common.annotations.PublicApi;
import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**@cxclass
 * An integer property.
 */
@PublicApi
public class MIntegerProp extends MProp {

    private static final long serialVersionUID = -7179550727198941747L;

    /**
     * Transient so default serialization skips it; writeObject and readObject carry it instead.
     */
    private transient int intValue;
    public MIntegerProp(int x) {
        this.intValue = x;
    }
    public MIntegerProp(String sval) throws IllegalArgumentException {
        try {
            // Trimming lets " 42 " parse to 42, while "4 2" or "" still fails and becomes
            // IllegalArgumentException; a null sval throws NullPointerException from trim instead.
            intValue = Integer.parseInt(sval.trim());
        } catch (NumberFormatException ex) {
            throw new IllegalArgumentException(ex);
        }
    }

    /**
     * @deprecated Use MPropHandlerIface to do Mprop format conversions
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    @Override
	public String convertToString(String fmt, int flags) {
		return MPropHandlerIface.instanceOrNull().convertToString(this, fmt);
    }
    @Override
    public Object getPropValue() {
	return Integer.valueOf(intValue);
    }

    /**@cxfunction
     * Returns the number represented by this property.
     * @return the number represented by this property
     */
    public final int intValue() {
	return intValue;
    }

    /**
     * Returns the property type XML string associated with this class.
     */
    @Override
    public String getPropType() {
	return "integer";
    }

    @Override
    public String getPropXSDType() {
	return "integer";
    }

    @Override
    public MProp cloneProp() {
	return new MIntegerProp(intValue());
    }

    @Override
    public Object clone() {
      return cloneProp();
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Reads the single int that writeObject writes, in the same order.
        intValue = in.readInt();
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeInt(intValue());
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof MIntegerProp) {
            MIntegerProp p = (MIntegerProp)o;
            if (intValue == p.intValue) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // A value of 7 hashes to 7, which matches equals comparing the raw int.
        return intValue;
    }

    @Override
    public String toString() {
        return Integer.toString(intValue);
    }

}
