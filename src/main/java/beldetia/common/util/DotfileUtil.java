package beldetia.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files of the user's Beldetia directory, {@code .beldetia} in the home directory. Names are
 * relative to that directory; a leading slash is allowed.
 */
public final class DotfileUtil {

    private static final String DOT_DIR_NAME = ".beldetia";

    private DotfileUtil() {
    }

    public static File getDotDir() {
        return new File(System.getProperty("user.home"), DOT_DIR_NAME);
    }

    public static File getDotFile(String name) {
        return new File(getDotDir(), name);
    }

    /**
     * Like {@link #getDotFile(String)}, but creates the missing parent directories first.
     */
    public static File getDotFileWithEnsuredPath(String name) {
        File file = getDotFile(name);
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        return file;
    }

    /**
     * Opens a file of the user directory for reading.
     *
     * @throws IOException if it does not exist or cannot be read
     */
    public static InputStream open(String name) throws IOException {
        return new FileInputStream(getDotFile(name));
    }

    /**
     * Creates (or overwrites) a file of the user directory, creating the directory if needed.
     */
    public static OutputStream create(String name) throws IOException {
        return new FileOutputStream(getDotFileWithEnsuredPath(name));
    }

    /**
     * The modification time of the file, 0 if it does not exist.
     */
    public static long lastModified(String name) {
        return getDotFile(name).lastModified();
    }
}
