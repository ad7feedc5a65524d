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
 * Property of boolean type.
 */
@PublicApi
public class MBooleanProp extends MProp {


    private static final long serialVersionUID = -5366978422380739811L;

    /**
     * The value is transient and written by writeObject as a single boolean, so the stream format
     * stays independent of default field serialization.
     */
    private transient boolean booleanValue;

    /**
     * Creates a new boolean property from the boolean <code>v</code>.
     */
    public MBooleanProp(boolean v) {
        booleanValue = v;
    }

    /**
     * Creates a new boolean property from a String. The String is interpreted
     * as done by Boolean.parseBoolean().
     *
     * @throws NullPointerException if the given string is null.
     */
    public MBooleanProp(String s) {
        if (s == null) {
            throw new NullPointerException("MBooleanProp cannot be created with null argument");
        }
        // Only "true" in any letter case gives true; any other text, including the empty string,
        // gives false and no exception.
        booleanValue = Boolean.parseBoolean(s);
    }

    /**
     * Use MPropHandlerIface interface for string conversion.
     *
     * @see MPropHandlerIface
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public String convertToString(String fmt, int flags) {
        return MPropHandlerIface.instanceOrNull().convertToString(this, fmt);
    }

    /**
     * Returns Boolean.TRUE or Boolean.FALSE.
     */
    public Object getPropValue() {
        // Returns the shared Boolean constants, so callers never get a fresh wrapper object.
        return booleanValue ? Boolean.TRUE : Boolean.FALSE;
    }

    /**
     * Returns the boolean value of this property.
     */
    public final boolean booleanValue() {
        return booleanValue;
    }

    /**
     *
     * @return "boolean"
     */
    public String getPropType() {
        return "boolean";
    }

    /**
     * In MOL/RDF files we have the following property format: &gt; &lt;NAME &gt;
     * (ID)type(ARRAYSIZE). This method returns the type.
     */
    public String getPropXSDType() {
        return "boolean";
    }

    /**
     * Returns a copy of the object.
     */
    public MProp cloneProp() {
        return new MBooleanProp(booleanValue);
    }

    /**
     * Returns a copy of the object.
     *
     * @see #cloneProp()
     */
    public Object clone() {
        return cloneProp();
    }

    // implementing the Serializable interface

    private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        booleanValue = in.readBoolean();
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeBoolean(booleanValue);
    }

    /**
     * Checks whether this property equals <code>o</code>. Two boolean properties
     * are equal if their stored boolean values are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof MBooleanProp) {
            MBooleanProp p = (MBooleanProp) o;
            if (p.booleanValue() == booleanValue()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Consistent with equals: equal values always hash alike, true to 0 and false to 1.
        return booleanValue ? 0 : 1;
    }

    @Override
    public String toString() {
        return Boolean.toString(booleanValue);
    }
}
