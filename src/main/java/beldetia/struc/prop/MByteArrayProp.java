package beldetia.struc.prop;

import beldetia.core.spi.MPropHandlerIface;
import beldetia.struc.MProp;

import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Base64;

/**
 * Represents a property of byte array type.
 */

public class MByteArrayProp extends MProp {


    private static final long serialVersionUID = -4046371792715339701L;

    private transient byte[] byteValues;

    /**
     * Creates a new byte array property.
     *
     * @param x contents of the array.
     */
    public MByteArrayProp(byte[] x) {
        int n = x.length;
        // Copies the caller's array so later changes to it do not reach this property; a null
        // array throws here.
        System.arraycopy(x, 0, byteValues = new byte[n], 0, n);
    }

    /**
     * Creates a new byte array property from a Base64 encoded string.
     *
     * @param sval Base64 encoded data string
     * @param size ignored
     * @param c ignored
     */
    public MByteArrayProp(String sval, int size, int c) throws IllegalArgumentException {

        // Size and delimiter are not used; the array length comes from the decoded data alone.
        byteValues = decodeBase64(sval);
    }


    /**
     * Returns the number of elements in the array.
     */
    public int getPropArraySize() {
        return byteValues.length;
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
     * Returns the byte array.
     */
    public Object getPropValue() {
        return byteValues;
    }

    /**
     * Returns a reference to the byte array.
     */
    public final byte[] getByteArray() {
        // The internal array itself is returned, so writes through it change this property and its
        // equality.
        return byteValues;
    }

    /**
     * The returned string is the property's name (in MOL/RDF) or class type
     * of values (in JPM).
     */
    public String getPropType() {
        return "byte";
    }

    /**
     * In MOL/RDF files we have the following property format: &gt; &lt;NAME &gt;
     * (ID)type(ARRAYSIZE). This method returns the type.
     */
    public String getPropXSDType() {
        return "byte";
    }

    /**
     * Returns a copy of the property.
     */
    public MProp cloneProp() {
        return new MByteArrayProp(byteValues);
    }

    public Object clone() {
        return cloneProp();
    }


    // implementing the Serializable interface

    private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException {

        // Format is an int length followed by that many single bytes, matching writeObject.
        int n = in.readInt();
        byte[] x = new byte[n];
        for (int i = 0; i < n; i++) {
            x[i] = in.readByte();
        }
        byteValues = x;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        byte[] x = byteValues;
        out.writeInt(x.length);
        for (int i = 0; i < x.length; i++) {
            out.writeByte(x[i]);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof MByteArrayProp) {
            MByteArrayProp p = (MByteArrayProp) o;
            if (Arrays.equals(getByteArray(), p.getByteArray())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses only the length, so arrays of equal content always hash alike, while many different
        // arrays collide.
        return byteValues.length;
    }

    @Override
    public String toString() {
        return encodeBase64(byteValues);
    }

    static String encodeBase64(byte[] data) {
        // The MIME encoder breaks lines with CRLF; these are turned into LF, and a trailing LF is
        // always added.
        return Base64.getMimeEncoder().encodeToString(data).replace("\r\n", "\n") + "\n";
    }

    static byte[] decodeBase64(String str) {
        // Reverses encodeBase64: the outer whitespace is trimmed and LF is turned back into CRLF
        // before MIME decoding.
        return Base64.getMimeDecoder().decode(str.trim().replace("\n", "\r\n"));
    }
}
