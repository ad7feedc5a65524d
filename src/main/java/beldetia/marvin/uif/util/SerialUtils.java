package beldetia.marvin.uif.util;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.KeyStroke;

/**
 * Helpers of the externalized GUI configuration format. Nullable values are preceded by a
 * presence flag; objects are written as their class name followed by their external form.
 */
public final class SerialUtils {

    private SerialUtils() {
    }

    public static void writeString(ObjectOutput out, String value) throws IOException {
        out.writeBoolean(value != null);
        if (value != null) {
            out.writeUTF(value);
        }
    }

    public static String readString(ObjectInput in) throws IOException {
        return in.readBoolean() ? in.readUTF() : null;
    }

    public static void writeBoolean(ObjectOutput out, Boolean value) throws IOException {
        out.writeBoolean(value != null);
        if (value != null) {
            out.writeBoolean(value);
        }
    }

    public static Boolean readBoolean(ObjectInput in) throws IOException {
        return in.readBoolean() ? Boolean.valueOf(in.readBoolean()) : null;
    }

    public static void writeInteger(ObjectOutput out, Integer value) throws IOException {
        out.writeBoolean(value != null);
        if (value != null) {
            out.writeInt(value);
        }
    }

    public static Integer readInteger(ObjectInput in) throws IOException {
        return in.readBoolean() ? Integer.valueOf(in.readInt()) : null;
    }

    /**
     * A key stroke is written in its {@link KeyStroke#toString()} form.
     */
    public static void writeKeyStroke(ObjectOutput out, KeyStroke value) throws IOException {
        writeString(out, value != null ? value.toString() : null);
    }

    public static KeyStroke readKeyStroke(ObjectInput in) throws IOException {
        String s = readString(in);
        return s != null ? KeyStroke.getKeyStroke(s) : null;
    }

    /**
     * Writes an object: an {@link Externalizable} as its class name and external form, anything
     * else through standard serialization.
     */
    public static void writeObject(ObjectOutput out, Object value) throws IOException {
        if (value instanceof Externalizable) {
            out.writeByte(1);
            out.writeUTF(value.getClass().getName());
            ((Externalizable) value).writeExternal(out);
        } else if (value == null) {
            out.writeByte(0);
        } else {
            out.writeByte(2);
            out.writeObject(value);
        }
    }

    public static Object readObject(ObjectInput in) throws IOException, ClassNotFoundException {
        byte kind = in.readByte();
        if (kind == 0) {
            return null;
        } else if (kind == 2) {
            return in.readObject();
        }
        String className = in.readUTF();
        try {
            Constructor<?> constructor = Class.forName(className).getDeclaredConstructor();
            constructor.setAccessible(true);
            Externalizable result = (Externalizable) constructor.newInstance();
            result.readExternal(in);
            return result;
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new IOException("Cannot read " + className, e);
        }
    }

    public static void writeCollection(ObjectOutput out, Collection<?> values) throws IOException {
        out.writeInt(values.size());
        for (Object value : values) {
            writeObject(out, value);
        }
    }

    public static <E> ArrayList<E> readList(ObjectInput in, Class<E> type)
            throws IOException, ClassNotFoundException {
        int size = in.readInt();
        ArrayList<E> result = new ArrayList<E>(size);
        for (int i = 0; i < size; i++) {
            result.add(type.cast(readObject(in)));
        }
        return result;
    }
}
