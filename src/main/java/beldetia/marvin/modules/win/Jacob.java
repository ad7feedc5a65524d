/*
 * Lazily creates a single shared instance that loads the native library through NativeLibrary and
 * then builds four Windows helpers: registry, OLE document, OLE library info and EMF export. The
 * static flag native_code_usable starts true and is cleared by initializationFailed. Each create
 * method reads that flag and returns a null implementation when it is false or when the Windows
 * object reports itself unusable. The getters return static fields that are set only inside
 * getInstance, so they return null until it has run.
 */
package beldetia.marvin.modules.win;

import beldetia.common.util.BasicEnvironment;
import beldetia.common.util.DotfileUtil;
import beldetia.marvin.modules.NativeLibrary;
import beldetia.marvin.modules.win.emf.EMFExporter;
import beldetia.marvin.modules.win.emf.NullEMFExporter;
import beldetia.marvin.modules.win.emf.WinEMFExporter;
import beldetia.marvin.modules.win.ole.NullOLEDocument;
import beldetia.marvin.modules.win.ole.NullOLELibInfo;
import beldetia.marvin.modules.win.ole.OLEDocument;
import beldetia.marvin.modules.win.ole.OLELibInfo;
import beldetia.marvin.modules.win.ole.WinOLEDocument;
import beldetia.marvin.modules.win.ole.WinOLELibInfo;
import beldetia.marvin.modules.win.registry.NullRegistryUtil;
import beldetia.marvin.modules.win.registry.RegistryUtil;
import beldetia.marvin.modules.win.registry.WinRegistryUtil;

import java.io.File;

/**
 * Provides an interface with Jacob-specific classes on Windows systems.
 *
 */
public class Jacob extends NativeLibrary {
    private static final String JACOB_VERSION = "1.17";
    private static final File DLLDIR = DotfileUtil.getDotFile("lib/jacob-" + JACOB_VERSION);
    private static final String LIBNAME = "jacob-" + JACOB_VERSION + "-%arch%.dll";
    private static final String JARNAME = "jacob-native-%arch%-" + JACOB_VERSION + ".jar";
    /**
     * Static and shared by all helpers; nothing here sets it back to true, so once cleared it
     * stays false for the JVM.
     */
    private static boolean native_code_usable = true;

    private static Jacob instance = null;
    private static RegistryUtil regutil = null;
    private static OLEDocument oledoc = null;
    private static OLELibInfo libinfo = null;
    private static EMFExporter emf = null;

    private Jacob() {
        super(LIBNAME, JARNAME, DLLDIR);
        // Checked right after super(...) so that a failure recorded during superclass construction
        // keeps the DLL path property unset.
        if(native_code_usable) {
            System.setProperty("jacob.dll.path", dllPath);
        }
    }

    /**
     * Returns the initialized Jacob instance for this JVM.
     *
     * @return the initialized Jacob instance
     */
    public static synchronized Jacob getInstance() {
        // The synchronized method makes the constructor and all helper creation run once,
        // together, under the same lock.
        if(instance == null) {
            instance = new Jacob();
            regutil = createRegistryUtil();
            oledoc = createOLEDocument();
            // Library info is created only for a usable OLE document; otherwise libinfo stays null
            // and getOLELibInfo returns null.
            if(oledoc.isUsable()) {
                libinfo = createOLELibInfo();
            }
            emf = createEMFExporter();
        }
        return instance;
    }

    /**
     * Returns whether this operating system is recommended for native code execution.
     *
     * @return whether the preferred operating system is detected for native code execution
     */
    @Override
    protected boolean isPreferredOS() {
        return BasicEnvironment.isWindows();
    }

    @Override
    protected void initializationFailed() {
        native_code_usable = false;
    }

    private static RegistryUtil createRegistryUtil() {
        if(!native_code_usable) {
            return new NullRegistryUtil();
        }
        WinRegistryUtil u = null;
        // Any exception from the constructor leaves u null and is handled like an unusable object,
        // falling through to the null registry.
        try {
            u = new WinRegistryUtil();
        } catch(Exception e) {
        }
        if((u != null) && u.isUsable()) {
            return u;
        }
        // Fall back to a no-op registry implementation
        return new NullRegistryUtil();
    }

    private static OLEDocument createOLEDocument() {
        if(!native_code_usable) {
            return new NullOLEDocument();
        }
        WinOLEDocument d = new WinOLEDocument();
        if(!d.isUsable()) {
            return new NullOLEDocument();
        }
        return d;
    }

    private static OLELibInfo createOLELibInfo() {
        if(!native_code_usable) {
            return new NullOLELibInfo();
        }
        WinOLELibInfo d = new WinOLELibInfo();
        if(!d.isUsable()) {
            return new NullOLELibInfo();
        }
        return d;
    }

    private static EMFExporter createEMFExporter() {
        if(!native_code_usable) {
            return new NullEMFExporter();
        }
        WinEMFExporter d = new WinEMFExporter();
        if(!d.isUsable()) {
            return new NullEMFExporter();
        }
        return d;
    }

    public RegistryUtil getRegistryUtil() {
        return regutil;
    }

    public OLEDocument getOLEDocument() {
        return oledoc;
    }

    public OLELibInfo getOLELibInfo() {
        return libinfo;
    }

    public EMFExporter getEMFExporter() {
        return emf;
    }

    /**
     * This reports only the shared flag, so it can return true while a helper fell back to its
     * null version because its own isUsable check failed.
     */
    public boolean isSupported() {
        return native_code_usable;
    }
}
