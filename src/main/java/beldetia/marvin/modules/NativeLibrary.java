/*
 * Extracts a native library from a jar in the code base into a library directory and loads it.
 * Subclasses decide whether the current OS is supported and what happens on failure. The
 * constructor substitutes "%arch%" in both names, then calls install, which extracts the library
 * file only when it is absent and records its canonical path. It then calls init, which loads that
 * path, and any IOException from either step goes to initializationFailed.
 */
package beldetia.marvin.modules;

import beldetia.common.util.FindCodeBase;
import beldetia.marvin.modules.win.UnsupportedPlatformException;

import java.io.File;
import java.io.IOException;

/**
 * Base class for a native library that is extracted from a jar in the code
 * base into a library directory at first use and then loaded.
 */
public abstract class NativeLibrary {

    private static final String arch;

    static {
        // The data model comes from the environment value, then from os.arch containing "64", then
        // defaults to 32. "32" maps to x86 and anything else to x64, so an os.arch of "amd64"
        // gives x64.
        String dataModel = System.getenv("sun.arch.data.model");
        if ("unknown".equalsIgnoreCase(dataModel)) {
            dataModel = null;
        }
        if (dataModel == null) {
            String osArch = System.getProperty("os.arch");
            if ((osArch != null) && osArch.contains("64")) {
                dataModel = "64";
            }
        }
        if (dataModel == null) {
            dataModel = "32";
        }
        arch = dataModel.equals("32") ? "x86" : "x64";
    }

    protected abstract boolean isPreferredOS();

    private File libraryDir;
    private String libName;
    private String jarFile;

    protected boolean isInitFailed = false;

    protected abstract void initializationFailed();

    protected NativeLibrary(String name, String jarname, File libdir) {
        // This runs inside the superclass constructor, so a subclass override executes before that
        // subclass's own field initializers have run.
        if (!isPreferredOS()) {
            initializationFailed();
            return;
        }
        libName = name.contains("%arch%") ? name.replace("%arch%", arch) : name;
        libraryDir = libdir;
        jarFile = jarname.contains("%arch%") ? jarname.replace("%arch%", arch) : jarname;
        try {
            install();
            init();
        } catch (IOException e) {
            initializationFailed();
        }
    }

    protected String dllPath;

    protected void init() throws IOException {
        if (isPreferredOS()) {
            try {
                System.load(dllPath);
            } catch (UnsatisfiedLinkError e) {
                throw new IOException("File " + dllPath + " cannot be loaded, file did not found.");

            } catch (SecurityException e) {
                throw new IOException("File " + dllPath + " cannot be loaded due to security problems.");

            } catch (NullPointerException e) {
                throw new IOException("Dll file name cannot be calculated for "+libName+".");
            }
        } else {
            throw new UnsupportedPlatformException(libName + " are not supported in this platform.");
        }

    }

    protected void install() throws IOException {
        if (!libraryDir.exists()) {
            if (!libraryDir.mkdirs()) {
                throw new IOException("Cannot create " + libraryDir.getAbsolutePath());
            }
        }

        File dllfile = new File(libraryDir, libName);
        String codebasedir = FindCodeBase.getCodeBaseDir();
        File localjar = new File(codebasedir, jarFile);
        // Falls back to the lib subdirectory of the code base when the jar is not directly in it.
        if (!localjar.exists()) {
            localjar = new File(codebasedir + "/lib", jarFile);
        }
        // An existing library file is reused as it is, so extraction happens only when the file is
        // missing.
        if (!dllfile.exists()) {
            InstallFromJar.extractFromJar(localjar, libName, libraryDir);
        }

        if (!dllfile.canRead()) {
            throw new IOException("Cannot find " + dllfile.getAbsolutePath());
        }
        dllPath = dllfile.getCanonicalPath();
    }
}
