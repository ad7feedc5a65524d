package beldetia.util.config;

import beldetia.common.util.FindCodeBase;

import java.io.File;

/**
 * Finds configuration files of the installed package: files below the directory the program
 * was loaded from (or its parent, when the program was loaded from a library folder).
 */
public final class MarvinConfigUtils {

    private MarvinConfigUtils() {
    }

    /**
     * Searches a file or folder relative to the package directory.
     *
     * @param relativePath the path relative to the package directory, "/" separated
     * @return the absolute path of the file, or null if it does not exist there
     */
    public static String searchFileInMarvinPackageDir(String relativePath) {
        String base = FindCodeBase.getCodeBaseDir();
        if (base == null) {
            return null;
        }
        File dir = new File(base);
        for (int i = 0; i < 2 && dir != null; i++) {
            File f = new File(dir, relativePath);
            if (f.exists()) {
                return f.getAbsolutePath();
            }
            dir = dir.getParentFile();
        }
        return null;
    }
}
