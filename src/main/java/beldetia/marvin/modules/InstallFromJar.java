/*
 * Copies entries of a jar file into a target directory. extractFromJar walks the entries, skips
 * directories, and picks either the entry whose name equals the query or, for "*", every entry
 * outside META-INF. installFile streams each picked entry into a file at the same relative path
 * under the target, creating parent directories as needed. The jar is closed in a finally block
 * even when an entry fails.
 */
package beldetia.marvin.modules;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

class InstallFromJar {

    private static final boolean DEBUG = false;

    static void extractJar(File jarf, File todir) throws IOException {
        extractFromJar(jarf, "*", todir);
    }

    static void extractFromJar(File jarf, String queryentry, File todir)
                throws IOException {
        // Checked up front so the error message names the jar's absolute path.
        if (!jarf.exists()) {
            throw new IOException(jarf.getAbsolutePath() + " is not found.");
        }
        JarFile jarfile = new JarFile(jarf.getAbsolutePath());
        try {
        report(jarfile.getName());
        Enumeration<JarEntry> e = jarfile.entries();
        byte buf[];
        while (e.hasMoreElements()) {
            JarEntry je = e.nextElement();

            if (je.isDirectory()) {
                continue;
            }

            String name = je.getName();
            // "*" extracts every entry except the META-INF ones
            if (name.equals(queryentry) ||
                (queryentry.equals("*") && !name.startsWith("META-INF/"))) {

                // A new 8192-byte buffer is made for each matched entry, and installFile copies
                // the entry through it in chunks.
                buf = new byte[8192];
                installFile(todir, jarfile, name, buf);
            }
        }
        } finally {
            jarfile.close();
        }
    }

    private static void installFile(File installDir, JarFile jar,
                                    String fileName, byte[] buf)
                throws IOException {
        JarEntry entry = jar.getJarEntry(fileName);

        if (entry == null) {
            throw new IOException(jar.getName() + "does not include " + fileName);
        }

        InputStream is = jar.getInputStream(entry);

        BufferedOutputStream out = null;
        File outputFile = new File(installDir, fileName);
        // Canonical paths resolve ".." and links, so an entry such as "../x" lands above
        // installDir and is refused. The appended separator stops a sibling directory such as
        // "/tmp/out2" from passing as being under "/tmp/out".
        if (!outputFile.getCanonicalPath().startsWith(installDir.getCanonicalPath() + File.separator)) {
            throw new IOException(fileName + " is outside " + installDir.getAbsolutePath());
        }
        if (outputFile.getParent() != null) {
            outputFile.getParentFile().mkdirs();
        }
        try {
            out = new BufferedOutputStream(new FileOutputStream(outputFile));
        } catch (Exception e) {
            throw new IOException("Cannot open " + fileName + " for writing");
        }
        try {
            int len;
            while ((len = is.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            out.flush();
            out.close();
        } catch (IOException ioe) {
            // The partly written file is removed before the error is rethrown.
            outputFile.delete();
            throw new IOException("Cannot write " + fileName + " to local machine");
        }
        String outputPath;
        // Used only for the debug report, falling back to the absolute path when canonicalization
        // fails.
        try {
            outputPath = outputFile.getCanonicalPath();
        } catch (IOException ioe) {
            outputPath = outputFile.getAbsolutePath();
        }
        report("Save " + fileName + " from " + jar.getName() + " as " + outputPath);
    }

    private static void report(String msg) {
        if (DEBUG) {
            System.err.println("InstallFromJar: " + msg);
        }
    }
}
