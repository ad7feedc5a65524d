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
 * Represents a property of scalar double type.
 */

@PublicApi
public class MDoubleProp extends MProp {


    private static final long serialVersionUID = -1221776439131689653L;

    /**
     * Transient; stored by writeObject as one double.
     */
    private transient double doubleValue;

    /**
     * Creates a new double property from the double <code>x</code>.
     */
    public MDoubleProp(double x) {
        doubleValue = x;
    }

    /**
     * Creates a new double property from a String.
     */
    public MDoubleProp(String sval) throws IllegalArgumentException {

        try {
            // Leading and trailing whitespace is trimmed first; a null string throws
            // NullPointerException, which is not wrapped.
            doubleValue = Double.parseDouble(sval.trim());
        } catch (NumberFormatException ex) {
            throw new IllegalArgumentException(ex);
        }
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
     * Returns the floated value of this property.
     */
    public Object getPropValue() {
        // Autoboxed to a Double.
        return doubleValue;
    }

    /**
     * Returns the floated value of this property.
     */
    public final double doubleValue() {
        return doubleValue;
    }

    /**
     * The returned string is the property's name (in MOL/RDF) or class type
     * of values (in JPM).
     */
    public String getPropType() {
        return "double";
    }

    /**
     * In MOL/RDF files we have the following property format: &gt; &lt;NAME &gt;
     * (ID)type(ARRAYSIZE). This method returns the type.
     */
    public String getPropXSDType() {
        return "double";
    }
    
    /**
     * Returns a copy of the object.
     */
    public MProp cloneProp() {
        return new MDoubleProp(doubleValue());
    }

    public Object clone() {
        return cloneProp();
    }
    

    // implementing the Serializable interface

    private void readObject(ObjectInputStream in) 
        throws IOException, ClassNotFoundException {

        doubleValue = in.readDouble();
    }
    
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeDouble(doubleValue());
    }
    
    /**
     * Two MDoubleProps are equal if their stored double values are equal.
     */
    public boolean equals(Object o) {
        if (o instanceof MDoubleProp) {
            MDoubleProp p = (MDoubleProp) o;
            // Uses primitive ==, so NaN is never equal to itself, and 0.0 equals -0.0.
            if (this.doubleValue == p.doubleValue()) {
                return true;
            }
        }
        return false;
    }

    public int hashCode() {
        // Truncates toward zero, e.g. 2.9 and 2.1 both hash to 2; NaN hashes to 0, and equal
        // values always hash alike.
        return (int) doubleValue;
    }

    public String toString() {
        return Double.toString(doubleValue);
    }
}
