package beldetia.struc.prop;

import beldetia.core.spi.MPropHandlerIface;
import beldetia.struc.MProp;

import com.beldetia.common.annotations.PublicApi;
import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.StringTokenizer;

/**
 * Represents an array of double property.
 */
@PublicApi
public class MDoubleArrayProp extends MProp {


    private static final long serialVersionUID = -5670039985685584647L;

    /**
     * Transient; writeObject stores it as a length followed by the doubles.
     */
    private transient double[] doubleValues;

    /**
     * Creates a new double array property.
     *
     * @param x contents of the array.
     */
    public MDoubleArrayProp(double[] x) {
        int n = x.length;
        // Defensive copy of the caller's array; a null array throws NullPointerException.
        System.arraycopy(x, 0, doubleValues = new double[n], 0, n);
    }

    /**
     * Creates a new double property from string.
     *
     * @param sval data string
     * @param size number of items to be read, if negative then all
     * @param c character to be considered as item delimiter, -1 means
     * any whitespace char (' \t\n\r') 
     */
    public MDoubleArrayProp(String sval, int size, int c) 
        throws IllegalArgumentException {

	// A delimiter of -1 selects the default whitespace set; any other value is cast to one char.
	StringTokenizer st = new StringTokenizer(sval,
          c != -1 ? String.valueOf((char) c) : " \t\r\n");
 
	try {
            double[] x;
	    // With a fixed size, too few tokens makes nextToken throw NoSuchElementException, which is
	    // not wrapped; extra tokens are ignored.
	    if (size >= 0) {
		x = new double[size];
		for (int i=0; i<size; ++i) {
		    x[i] = Double.parseDouble(st.nextToken());
		}
	    } else {
		// Starts at 16 and doubles when full, e.g. the 17th value grows it to 32.
		x = new double[16];
		int n = 0;
		while (st.hasMoreTokens()) {
		    if (n == x.length) {
			double[] y = new double[x.length * 2];
			System.arraycopy(x, 0, y, 0, n);
			x = y;
		    }
		    x[n++] = Double.parseDouble(st.nextToken());
		}
		// Trims to the exact count, so an empty string gives a zero-length array.
		if (n != x.length) {
		    double[] y = new double[n];
		    System.arraycopy(x, 0, y, 0, n);
		    x = y;
		}
	    }
	    doubleValues = x;
	} catch (NumberFormatException ex) {
	    // A token that is not a number is reported as IllegalArgumentException with the parse
	    // error as cause.
	    throw new IllegalArgumentException(ex);
	}
    } 


    /**
     * Returns the number of elements in the array.
     */
    public int getPropArraySize() {
        return doubleValues.length;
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
     * Returns the double array.
     */
    public Object getPropValue() {
        return doubleValues;
    }

    /**
     * Returns a reference to the double array.
     */
    public final double[] getDoubleArray() {
	// The internal array is returned, not a copy.
	return doubleValues;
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
     * Returns a copy of the property.
     */
    public MProp cloneProp() {
        return new MDoubleArrayProp(doubleValues);
    }

    public Object clone() {
        return cloneProp();
    }
    

    // implementing the Serializable interface

    private void readObject(ObjectInputStream in) 
        throws IOException, ClassNotFoundException {

        int n = in.readInt();
        double[] x = new double[n];
        for (int i = 0; i < n; i++) {
            x[i] = in.readDouble();
        }
        doubleValues = x;
    }
    
    private void writeObject(ObjectOutputStream out) throws IOException {
        double[] x = doubleValues;
        out.writeInt(x.length);
        for (int i = 0; i < x.length; i++) {
            out.writeDouble(x[i]);
        }
    }

    /**
     * Two MDoubleArrayProps are equal if their stored double array values 
     * are equal.
     */
    public boolean equals(Object o) {
        if (o instanceof MDoubleArrayProp) {
            MDoubleArrayProp p = (MDoubleArrayProp) o;
            if (Arrays.equals(getDoubleArray(), p.getDoubleArray())) {
                return true;
            }
        }
        return false;
    }

    public int hashCode() {
        return getPropArraySize();
    }

    public String toString() {
	StringBuilder sb = new StringBuilder();
	// Values are separated by one space, so the output parses back with the default delimiter.
	for (int i=0; i<doubleValues.length; ++i) {
	    if (i > 0)
		sb.append(' ');
	    sb.append(doubleValues[i]);
	}
	return sb.toString();
    }
}
