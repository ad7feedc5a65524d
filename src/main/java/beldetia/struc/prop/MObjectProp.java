/*
 * Wraps any non-null Java object as a structure property, with a deep-copying clone and a text
 * form. The object sits in a transient field; writeObject and readObject carry it as a single
 * serialized object. toString serializes it the same way and Base64-encodes the bytes, and the
 * String constructor decodes and deserializes them, so the object must be Serializable for either
 * path to work. cloneProp and clone copy through deepCopy, which rebuilds arrays element by
 * element, calls a public clone() on other Cloneable objects, and otherwise shares the reference.
 */
package beldetia.struc.prop;

import beldetia.core.spi.MPropHandlerIface;
import beldetia.struc.MProp;

import com.beldetia.common.annotations.PublicApi;
import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Method;

/**
 * General structure property holding a Java object. The object should be Serializable.
 */
@PublicApi
public class MObjectProp extends MProp {
    private static final long serialVersionUID = 4005646748655675692L;
    
    /**
     * Transient so default serialization skips it; the private writeObject and readObject below
     * write and read it instead.
     */
    private transient Object object;
    
    /**
     * Constructs a new molecule property with an object
     * @param value a Java object to hold
     * @throws NullPointerException if the specified object is null
     */
    public MObjectProp(Object value) {
        if (value == null) {
            throw new NullPointerException("MObjectProp cannot be created with null argument");
        }
        object = value;
    }
    
    /**
     * Constructs a new molecule property from its string representation. To produce the
     * string representation, use the {@link #toString()} method provided by this class.
     * @param encoded the encoded string representation
     * @throws IOException if the decoding or deserialization of the object fails
     */
    public MObjectProp(String encoded) throws IOException {
        // Reverses toString: the Base64 text becomes bytes, then one object is read from a Java
        // object stream; a class that cannot be found surfaces as an IOException wrapping the
        // ClassNotFoundException.
        byte[] bytes = MByteArrayProp.decodeBase64(encoded);
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        try (ObjectInputStream ois = new ObjectInputStream(bais)) {
            object = ois.readObject();
        } catch (ClassNotFoundException e) {
            throw new IOException(e);
        }
    }
    
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    @Override
    public String convertToString(String fmt, int flags) {
        // Delegates to the handler returned by MPropHandlerIface.instanceOrNull, passing this
        // property and the format string.
        return MPropHandlerIface.instanceOrNull().convertToString(this, fmt);
    }

    @Override
    public Object getPropValue() {
        return object;
    }

    /**
     * Fixed names that do not depend on the wrapped object's class: "object" as the property type
     * and "ENTITY" as the XSD type.
     */
    @Override
    public String getPropType() {
        return "object";
    }

    @Override
    public String getPropXSDType() {
        return "ENTITY";
    }

    /**
     * Returns a deep copy of this property. If the wrapped object implements
     * {@link Cloneable} or it is an array, creates a clone of that object.
     */
    @Override
    public MProp cloneProp() {
        // Copies the value through deepCopy; a value that is not Cloneable is shared by the
        // original and the copy.
        return new MObjectProp(deepCopy(object));
    }
    
    /**
     * Arrays are always Cloneable, so they take the first branch: a new array of the same
     * component type and length is filled with deep copies of each element, recursing into nested
     * arrays. Primitive elements come back boxed, pass through unchanged because boxes are not
     * Cloneable, and are unboxed on set. Example: int[][] {{1,2},{3}} gives a new outer array
     * holding new rows {1,2} and {3}. Null elements are not Cloneable and are stored back as null.
     */
    private static Object deepCopy(Object input) {
        if (input instanceof Cloneable) {
            if (input.getClass().isArray()) {
                Class<?> componentType = input.getClass().getComponentType();
                int length = Array.getLength(input);
                Object output = Array.newInstance(componentType, length);
                for (int i = 0; i < length; i++) {
                    arraySet(output, i, deepCopy(arrayGet(input, i)));
                }
                return output;
            } else {
                try {
                    // getMethod finds only a public clone(); if there is none, or the call throws,
                    // the exception is swallowed and the original reference is returned below.
                    Method method = input.getClass().getMethod("clone");
                    return method.invoke(input);
                } catch (Exception ex) {
                    // We can only try cloning for now.
                }
            }
        }
        // Reached for inputs that are not Cloneable, including null and boxed primitives, and for
        // failed clone attempts.
        return input;
    }
    
    /**
     * Direct casts cover one- and two-dimensional primitive arrays; every other array type,
     * including Object[] and deeper primitive arrays, goes through reflective Array.get. Primitive
     * values are autoboxed on return.
     */
    private static Object arrayGet(Object array, int index) {
        Class<?> c = array.getClass();
        if (int[].class == c) {
            return ((int[]) array)[index];
        } else if (float[].class == c) {
            return ((float[]) array)[index];
        } else if (boolean[].class == c) {
            return ((boolean[]) array)[index];
        } else if (char[].class == c) {
            return ((char[]) array)[index];
        } else if (double[].class == c) {
            return ((double[]) array)[index];
        } else if (long[].class == c) {
            return ((long[]) array)[index];
        } else if (short[].class == c) {
            return ((short[]) array)[index];
        } else if (byte[].class == c) {
            return ((byte[]) array)[index];
        } else if (int[][].class == c) {
            return ((int[][]) array)[index];
        } else if (float[][].class == c) {
            return ((float[][]) array)[index];
        } else if (boolean[][].class == c) {
            return ((boolean[][]) array)[index];
        } else if (char[][].class == c) {
            return ((char[][]) array)[index];
        } else if (double[][].class == c) {
            return ((double[][]) array)[index];
        } else if (long[][].class == c) {
            return ((long[][]) array)[index];
        } else if (short[][].class == c) {
            return ((short[][]) array)[index];
        } else if (byte[][].class == c) {
            return ((byte[][]) array)[index];
        } else {
            return Array.get(array, index);
        }
    }

    /**
     * Mirror of arrayGet: casting to the wrapper type unboxes, so value must be the matching box
     * for primitive arrays, and for two-dimensional arrays it must be a row of the matching type.
     */
    private static void arraySet(Object array, int index, Object value) {
        Class<?> c = array.getClass();
        if (int[].class == c) {
            ((int[]) array)[index] = (Integer) value;
        } else if (float[].class == c) {
            ((float[]) array)[index] = (Float) value;
        } else if (boolean[].class == c) {
            ((boolean[]) array)[index] = (Boolean) value;
        } else if (char[].class == c) {
            ((char[]) array)[index] = (Character) value;
        } else if (double[].class == c) {
            ((double[]) array)[index] = (Double) value;
        } else if (long[].class == c) {
            ((long[]) array)[index] = (Long) value;
        } else if (short[].class == c) {
            ((short[]) array)[index] = (Short) value;
        } else if (byte[].class == c) {
            ((byte[]) array)[index] = (Byte) value;
        } else if (int[][].class == c) {
            ((int[][]) array)[index] = (int[]) value;
        } else if (float[][].class == c) {
            ((float[][]) array)[index] = (float[]) value;
        } else if (boolean[][].class == c) {
            ((boolean[][]) array)[index] = (boolean[]) value;
        } else if (char[][].class == c) {
            ((char[][]) array)[index] = (char[]) value;
        } else if (double[][].class == c) {
            ((double[][]) array)[index] = (double[]) value;
        } else if (long[][].class == c) {
            ((long[][]) array)[index] = (long[]) value;
        } else if (short[][].class == c) {
            ((short[][]) array)[index] = (short[]) value;
        } else if (byte[][].class == c) {
            ((byte[][]) array)[index] = (byte[]) value;
        } else {
            // Array.set unwraps and widens values as needed and throws IllegalArgumentException on
            // a type mismatch.
            Array.set(array, index, value);
        }
    }

    @Override
    public Object clone() {
    	// Same deep-copy behaviour as cloneProp.
    	return cloneProp();
    }
    
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Reads exactly the one object that writeObject writes, so the two methods must stay in
        // step.
        object = in.readObject();
    }
    
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(object);
    }
    
    @Override
    public boolean equals(Object obj) {
    	// Equality delegates to the wrapped objects' equals, so two properties holding separate
    	// arrays with equal contents compare unequal.
    	if ((obj instanceof MObjectProp) && (object.equals(((MObjectProp)obj).object))) {
    		return true;
    	}
    	return false;
   	}

    @Override
    public int hashCode() {
    	// Uses the inherited getPropArraySize as the hash value.
    	return getPropArraySize();
    }

    @Override
    public String toString() {
        // Any IOException, such as a NotSerializableException from a wrapped object that is not
        // Serializable, becomes an unchecked IllegalArgumentException. The Base64 result can be
        // passed back to the String constructor.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try (ObjectOutputStream oos = new ObjectOutputStream(baos)) {
            oos.writeObject(object);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
        return MByteArrayProp.encodeBase64(baos.toByteArray());
    }

}
