package beldetia.marvin.util;

import java.io.File;
import java.net.URI;
import java.net.URL;

/**
 * Util methods dealing with jar files.
 */
public class CxnJarUtil {
    /**
     * No instances; static methods only.
     */
    private CxnJarUtil() {}
    /**
     * Extracts the path of the jar file containing the specified class.
     * 
     * @param className
     *            class name
     * @return the path of the jar file containing the specified class or
     *         <code>null</code> if the class is not packaged in a jar file
     */
    public static String getJarPath(String className) {
        String classResource = getClassResourceString(className);
        URL url = CxnJarUtil.class.getResource(classResource);
        if (url == null) {
            return null;
        }
        String urlString = url.toString();
        // Only local file jars give a path; resources in folders or remote jars give null.
        if (urlString.startsWith("jar:file:/") && urlString.contains(".jar!")) {
            // Drops the "jar:" prefix and everything from "!", then turns the file URL into a
            // local path with '/' separators. For example, "jar:file:/C:/lib/a.jar!/x/Y.class"
            // gives "C:/lib/a.jar". The result is URL-decoded and keeps its leading slash on Unix
            // systems.
            return new File(URI.create(urlString.substring("jar:".length(), urlString.indexOf('!'))))
                    .getPath().replace(File.separatorChar, '/');
        }
        return null;
    }

    private static String getClassResourceString(String className) {
        // Converts a class name such as "a.b.C" to the absolute resource path "/a/b/C.class".
        // Nested classes need the "$" form.
        String[] elements = className.split("\\.");
        StringBuilder sb = new StringBuilder();
        for (String element : elements) {
            sb.append("/");
            sb.append(element);
        }
        sb.append(".class");
        return sb.toString();
    }
}
