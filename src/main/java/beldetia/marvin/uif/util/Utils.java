/*
 * Static helpers for creating collections, copying maps, generating unique IDs, reading resource
 * bundles with a macOS override, opening and closing streams, and handling a small versioned
 * binary header. Bundle lookups go through getString. For a MappedResourceBundle it checks whether
 * the key is present; for any other bundle it catches the missing-key exception. readShort and
 * writeShort define a big-endian two-byte format that the versioned stream classes use for their
 * header. The writer emits the magic value and then the version, and the reader accepts the header
 * only when the first two bytes match the magic value.
 */
package beldetia.marvin.uif.util;

import beldetia.common.util.BasicEnvironment;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Objects;
import java.util.ResourceBundle;

import javax.swing.UIManager;

public final class Utils {

    /**
     * Marker written first by VersionedOutputStream; VersionedInputStream treats a stream as
     * versioned only if its first two bytes equal it.
     */
    private static final short MY_MAGIC_NUMBER = 0x6822;

    /**
     * Evaluated once at class load, so the macOS check in getStringImpl costs nothing per lookup.
     */
    private static final boolean IS_MAC = BasicEnvironment.isMacOs();

    private Utils() {
    }

    public static <K, V> LinkedHashMap<K, V> newLinkedHashMap() {
        return new LinkedHashMap<>();
    }

    public static <E> List<E> newList() {
        return new ArrayList<>();
    }

    public static <E> List<E> newList(int initialCapacity) {
        return new ArrayList<>(initialCapacity);
    }

    public static <K, V> Map<K, V> newMap(int initialCapacity) {
        return new HashMap<>(initialCapacity);
    }

    public static <K, V> Map<K, V> newMap() {
        return new HashMap<>();
    }

    /**
     * Copies into a new LinkedHashMap in the original's iteration order, cloning values as
     * cloneMap describes.
     */
    public static <K, V> LinkedHashMap<K, V> clone(LinkedHashMap<K, V> map) {
        return cloneMap(map, new LinkedHashMap<K, V>());
    }

    /**
     * Keys and values that are not PublicCloneable are shared with the original, so changing such
     * a value shows through both maps. The unchecked cast assumes clone returns an instance of V.
     */
    @SuppressWarnings({"unchecked"})
    private static <K, V, T extends Map<K, V>> T cloneMap(Map<K, V> original, T clone) {
        V o;
        for (K key : original.keySet()) {
            o = original.get(key);
            if (o instanceof PublicCloneable) {
                o = (V)((PublicCloneable)o).clone();
            }
            clone.put(key, o);
        }
        return clone;
    }

    /**
     * Appends 0, 1, 2 and so on to prefix until the result is absent from currentIDs. For example,
     * prefix "item" with {"item0", "item1"} returns "item2", and an empty collection gives prefix
     * + "0". Each step is one contains call.
     */
    public static String createUniqueID(String prefix, Collection<String> currentIDs) {
        int i = 0;
        String id;
        while (true) {
            id = prefix + i;
            if (!currentIDs.contains(id)) {
                break;
            }
            i++;
        }
        return id;
    }

    public static boolean equals(Object o1, Object o2) {
        return Objects.equals(o1, o2);
    }

    public static int hash(Object... fields) {
        return Arrays.hashCode(fields);
    }

    /**
     * Builds prefix.propertyName and adds a bracketed suffix only when it is non-empty. For
     * example, ("dialog", "title", "small") gives "dialog.title[small]", while a null or empty
     * suffix gives "dialog.title".
     */
    public static String getString(ResourceBundle bundle, String prefix, String propertyName, String suffix, String defaultValue) {
        String key = prefix + "." + propertyName;
        if (suffix != null && suffix.length() != 0) {
            key += "[" + suffix + "]";
        }
        return getString(bundle, key, defaultValue);
    }

    public static String getString(ResourceBundle bundle, String bundleKey, String defaultValue) {
        if (bundle instanceof MappedResourceBundle) {
            return getStringImpl((MappedResourceBundle)bundle, bundleKey, defaultValue);
        }
        return getStringImpl(bundle, bundleKey, defaultValue);
    }

    private static String getStringImpl(MappedResourceBundle bundle, String bundleKey, String defaultValue) {
        // On macOS, a key with ".mac" appended overrides the plain key when present; otherwise the
        // lookup falls through to the plain key.
        if (IS_MAC) {
            String key = bundleKey + ".mac";
            if (bundle.contains(key)) {
                return bundle.getString(key);
            }
        }
        // Checking contains first lets a missing key yield defaultValue without going through an
        // exception.
        if (!bundle.contains(bundleKey)) {
            return defaultValue;
        }
        return bundle.getString(bundleKey);
    }

    /**
     * Generic bundles signal absence only through MissingResourceException, which is mapped to
     * defaultValue; no ".mac" variant is tried here.
     */
    private static String getStringImpl(ResourceBundle bundle, String bundleKey, String defaultValue) {
        try {
            return bundle.getString(bundleKey);
        } catch (MissingResourceException e) {
            return defaultValue;
        }
    }

    public static boolean isLafAqua() {
        return UIManager.getLookAndFeel().getID().equals("Aqua");
    }

    /**
     * Tries id as a URL, then as a file path, then as a class-path resource. The broad catch means
     * a malformed URL and a failed openStream both fall through to the file attempt. The last step
     * returns null when no resource matches.
     */
    public static InputStream getInputStream(String id) {
        try {
            URL url = new URL(id);
            return url.openStream();
        } catch (Exception e) {
            try {
                return new FileInputStream(id);
            } catch (FileNotFoundException | SecurityException e1) {
                return Utils.class.getClassLoader().getResourceAsStream(id);
            }
        }
    }

    /**
     * Closes a stream, accepting null and discarding any IOException, so callers can close in
     * cleanup code without a nested try.
     */
    public static void close(OutputStream os) {
        if (os == null) {
            return;
        }
        try {
            os.close();
        } catch (IOException e) {
        }
    }

    public static void close(InputStream is) {
        if (is == null) {
            return;
        }
        try {
            is.close();
        } catch (IOException e) {
        }
    }

    /**
     * Reads two bytes big-endian. read returns -1 at end of stream, and OR-ing the two values
     * gives a negative result if either is -1, so an empty or partial read throws EOFException.
     * For example, bytes 0x01, 0x02 give (1 << 8) + 2 = 258.
     */
    public static short readShort(InputStream is) throws IOException {
        int ch1 = is.read();
        int ch2 = is.read();
        if ((ch1 | ch2) < 0) {
            throw new EOFException();
        }
        return (short)((ch1 << 8) + ch2);
    }

    /**
     * Writes the high byte, then the low byte, which is the order readShort expects.
     */
    public static void writeShort(OutputStream os, short value) throws IOException {
        os.write((value >>> 8) & 0xFF);
        os.write((value >>> 0) & 0xFF);
    }

    /**
     * Detects an optional header at construction. A stream without the magic value is replayed
     * from its start and reports version -1.
     */
    public static class VersionedInputStream extends FilterInputStream {

        private short version = -1;

        public VersionedInputStream(InputStream in) throws IOException {
            // The buffer supplies the mark/reset that readHeader relies on, whatever the wrapped
            // stream supports.
            super(new BufferedInputStream(in));
            readHeader();
        }

        private void readHeader() throws IOException {
            in.mark(1);
            if (readShort(in) == MY_MAGIC_NUMBER) {
                version = readShort(in);
            } else {
                // Rewinds so that the two bytes read for the magic check reach the caller as
                // ordinary data.
                in.reset();
            }
        }

        public short getVersion() {
            return version;
        }

        /**
         * Mark and reset are disabled for callers; the wrapped buffer's mark is used only by
         * readHeader.
         */
        @Override
        public boolean markSupported() {
            return false;
        }

        @Override
        public synchronized void mark(int readlimit) {
        }

        @Override
        public synchronized void reset() throws IOException {
            throw new IOException("mark/reset not supported");
        }
    }

    public static class VersionedOutputStream extends FilterOutputStream {

        /**
         * Writes the four-byte header at once, so it comes before every byte written through this
         * stream.
         */
        public VersionedOutputStream(OutputStream out, short version) throws IOException {
            super(out);
            writeHeader(version);
        }

        private void writeHeader(short version) throws IOException {
            writeShort(out, MY_MAGIC_NUMBER);
            writeShort(out, version);
        }
    }

}
