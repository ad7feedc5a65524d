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

/**@cxclass
 * An array of integer properties of arbitrary size.
 */
@PublicApi
public class MIntegerArrayProp extends MProp {

    private static final long serialVersionUID = 6651869314046996057L;

    private transient int[] intValues;

    /**@cxconstructor
     * Creates an integer array property object.
     *
     * @param x the numbers
     */
    public MIntegerArrayProp(int[] x) {
	int n = x.length;
	// The input is copied, so later changes to the caller's array do not affect this property.
	System.arraycopy(x, 0, intValues = new int[n], 0, n);
    }
    /**
     * Creates an integer array property object.
     *
     * @param sval the string representation of the values
     * @param size the number of values to expect or -1 for unknown
     * @param c the separator char between the items, or -1 for whitespace
     * @throws IllegalArgumentException if a value is not a valid integer
     */
    public MIntegerArrayProp(String sval, int size, int c) throws IllegalArgumentException {
	// With c equal to -1, any space, tab, carriage return or newline separates values; otherwise
	// only the single character c does.
	StringTokenizer st = new StringTokenizer(sval, c != -1 ? String.valueOf( (char)c ) : " \t\r\n");
        try {
            int []x;

            if (size >= 0) {
                x = new int[size];
                for (int i = 0; i < size; i++) {
                    // With a fixed size, having fewer tokens than size throws
                    // NoSuchElementException, which is not wrapped; extra tokens are ignored.
                    x[i] = Integer.parseInt(st.nextToken());
                }
            } else {
                x = new int[16];
                int n = 0;
                while (st.hasMoreTokens()) {
                    // Capacity doubles from 16, so for example 17 values grow the buffer to 32
                    // before it is trimmed to 17.
                    if (n == x.length) {
                        int []y = new int[x.length * 2];
                        System.arraycopy(x, 0, y, 0, n);
                        x = y;
                    }
                    x[n] = Integer.parseInt(st.nextToken());
                    n++;
                }
                // Trimming makes the array length equal the number of values parsed; an empty
                // string gives a zero-length array.
                if (n != x.length) {
                    int []y = new int[n];
                    System.arraycopy(x, 0, y, 0, n);
                    x = y;
                }
            }
            intValues = x;
        } catch (NumberFormatException ex) {
            throw new IllegalArgumentException(ex);
        }
    }
    @Override
    public int getPropArraySize() {
	return intValues.length;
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
        return intValues;
    }

    /**
     * Get an integer array representation.
     *
     * @return an array of integers.
     */
    public final int[] getIntArray() {
        // The internal array itself is returned, so any change made by the caller alters this
        // property.
        return intValues;
    }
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
        return new MIntegerArrayProp(intValues);
    }

    @Override
    public Object clone() {
      return cloneProp();
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // The format is a length followed by that many ints, matching writeObject.
        int n = in.readInt();
        int []x = new int[n];
        for (int i = 0; i < n; i++) {
            x[i] = in.readInt();
        }
        intValues = x;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        int []x = intValues;
        out.writeInt(x.length);
        for (int i = 0; i < x.length; i++) {
            out.writeInt(x[i]);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof MIntegerArrayProp) {
            MIntegerArrayProp p = (MIntegerArrayProp)o;
            if (Arrays.equals(intValues, p.intValues)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The length is consistent with equals, since equal arrays always have equal lengths.
        return getPropArraySize();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < intValues.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(intValues[i]);
        }
        return sb.toString();
    }
}
