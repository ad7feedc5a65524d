package beldetia.common.util;

import java.io.File;
import java.net.URISyntaxException;
import java.security.CodeSource;

/**
 * Finds the directory that the program's classes were loaded from.
 */
public final class FindCodeBase {

    private FindCodeBase() {
    }

    /**
     * The directory holding the jar of these classes (or the class directory itself), or the
     * working directory if it cannot be found.
     */
    public static String getCodeBaseDir() {
        CodeSource source = FindCodeBase.class.getProtectionDomain().getCodeSource();
        if (source != null && source.getLocation() != null) {
            try {
                File f = new File(source.getLocation().toURI());
                return (f.isFile() ? f.getParentFile() : f).getAbsolutePath();
            } catch (URISyntaxException | IllegalArgumentException e) {
                // falls back to the working directory
            }
        }
        return System.getProperty("user.dir");
    }
}
