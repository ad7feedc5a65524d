package beldetia.common.swing.io.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * File names without a usable extension fall back to "mrv".
 */
public class FileUtil {
    
    /**
     * Utility function. Returns the extension of the file. If file is <code>null</code> then
     * "mrv" is returned.
     * 
     * @param file for which the extension is calculated
     * @return the extension
     */
    public static String getExtension(File file) {
        if (null == file) {
                return "mrv";
        }
        return getExtension(file.getName());
    }
    
    /**
     * Generates file list with incremental number to the name.
     */
    public static List<File> getFileList(String abolutePath, int count) {
        List<File> result = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            // Example: "/a/mol.SDF" with count 2 gives "/a/mol_1.sdf" and "/a/mol_2.sdf". The
            // extension comes back in lower case.
            result.add(new File(getFileNameWithoutExtension(abolutePath) + "_" + i + "." + getExtension(abolutePath)));
        }
        return result;
    }

    /**
     * Returns with the file name without the extension.
     */
    public static String getFileNameWithoutExtension(String filename) {
        String extension = getExtension(filename);
        // The test ignores case, so "X.MOL" becomes "X". A name with no extension gets "mrv" back,
        // which only matches a real ".mrv" ending.
        if (filename.toLowerCase().endsWith("." + extension)) {
            return filename.substring(0, filename.length() - (extension.length() + 1));
        }
        return filename;
    }

    /**
     * If the given file has an extension returns with it, otherwise returns with "mrv".
     */
    public static String getExtension(String filename) {
        String lowerCaseFileName = filename.toLowerCase();
        int index = lowerCaseFileName.lastIndexOf('.');
        // A leading dot (".hidden") or a trailing dot ("a.") does not count as an extension. Both
        // give "mrv".
        if (index > 0 && index < filename.length() - 1) {
            return lowerCaseFileName.substring(index + 1);
        }
        return "mrv";
    }
}
