package beldetia.marvin.modules.win.registry;

import beldetia.common.util.BasicEnvironment;
import beldetia.common.util.DotfileUtil;
import beldetia.marvin.modules.NativeLibrary;

import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

import java.io.File;

/**
 * {@link RegistryUtil} implementation for Windows environments.
 * 
 *
 */
public class WinRegistryUtil extends NativeLibrary implements RegistryUtil {
    private static final File DLLDIR = DotfileUtil.getDotFile("lib/registry");
    private static final String LIBNAME = "registry_lib_%arch%.dll";
    private static final String JARNAME = "cxnregistry-native-%arch%-1.0.jar";

    /**
     * Whether native code execution was successful yet.
     */
    private boolean usable = true;
    /**
     * Set by initializationFailed; has no initializer so a call during super() is kept.
     */
    private boolean initFailed;
    private Dispatch winObject;

    /**
     * Loads the native registry library and creates the COM helper object,
     * registering the DLL first if needed. On failure, sets this object unusable.
     */
    public WinRegistryUtil() {
        // The superclass may call initializationFailed here, which records the failure; it is
        // applied to usable before the check below.
        super(LIBNAME, JARNAME, DLLDIR);
        if(initFailed) {
            usable = false;
        }
        if(!isUsable()) {
            return;
        }
        try {
            winObject = new Dispatch("CXNRegistryLib.RegistryHelper");
        } catch(Throwable e) {
            //       If object not registered - register DLL first
            ProcessBuilder builder = new ProcessBuilder("regsvr32", "/s", dllPath);
            try {
                Process p = builder.start();
                p.waitFor();
                winObject = new Dispatch("CXNRegistryLib.RegistryHelper");
            } catch(Throwable e2) {
                usable = false;
            }
        }
    }

    @Override
    protected boolean isPreferredOS() {
        return BasicEnvironment.isWindows();
    }

    @Override
    protected void initializationFailed() {
        initFailed = true;
        usable = false;
    }

    /**
     * Whether all native code executed so far has been successful.
     * @return whether native code execution has been successful so far
     */
    @Override
    public boolean isUsable() {
        return usable;
    }

    /**
     * Closes the current Windows registry entry.
     * On failure, marks this object unusable.
     */
    @Override
    public void close() {
        if(!isUsable()) {
            return;
        }
        try {
            Dispatch.call(winObject, "Close");
        } catch(Throwable e) {
            usable = false;
        }
    }

    /**
     * Retrieves the Long value for a registry item.
     * @param valueName the name of the registry item
     * @param defaultValue the default value for the item, returned on failure
     * @return the Long value for a registry item
     */
    @Override
    public long getLongValue(String valueName, long defaultValue) {
        if(!isUsable()) {
            // When unusable, returns 0 rather than defaultValue, unlike a failed call, which
            // returns defaultValue.
            return 0;
        }
        Variant v = null;
        long retval = defaultValue;
        try {
            v = Dispatch.call(winObject, "GetLongValue", new Object[] { valueName, defaultValue });
            if((v != null) && !v.isNull()) {
                // 64-bit integer variant
                if(v.getvt() == Variant.VariantLongInt) {
                    retval = v.getLong();
                } else {
                    if(v.getvt() == Variant.VariantInt) {
                        retval = v.getInt();
                    }
                }
            }
        } catch(Throwable e) {
        } finally {
            // The variant is released even on failure so its COM memory is not left to the garbage
            // collector.
            if(v != null) {
                v.safeRelease();
                v = null;
            }
        }
        return retval;
    }

    /**
     * Retrieves the Long value for a registry item, defaulting to zero on failure.
     * @param valueName the name of the registry item
     * @return the Long value for a registry item
     */
    @Override
    public long getLongValue(String valueName) {
        return getLongValue(valueName, 0);
    }

    /**
     * Retrieves the String value for a registry item.
     * @param valueName the name of the registry item
     * @param defaultValue the default value for the item, returned on failure
     * @return the String value for a registry item
     */
    @Override
    public String getStringValue(String valueName, String defaultValue) {
        if(!isUsable()) {
            // When unusable, returns an empty string rather than defaultValue.
            return "";
        }
        Variant v = null;
        String retval = defaultValue;
        try {
            v = Dispatch.call(winObject, "GetStringValue", new Object[] { valueName, defaultValue });
            if((v != null) && !v.isNull()) {
                retval = v.getString();
            }
        } catch(Throwable e) {
        } finally {
            if(v != null) {
                v.safeRelease();
                v = null;
            }
        }
        return retval;
    }

    /**
     * Retrieves the String value for a registry item, defaulting to an empty String on failure.
     * @param valueName the name of the registry item
     * @return the String value for a registry item
     */
    @Override
    public String getStringValue(String valueName) {
        return getStringValue(valueName, "");
    }

    /**
     * Opens a Windows Registry entry for subsequent operations.
     * @param keyParent the root HKEY for the key
     * @param key the registry key opened
     * @param forWriting whether to open for writing or reading
     * @return true on success
     */
    @Override
    public boolean open(int keyParent, String key, boolean forWriting) {
        if(!isUsable()) {
            return false;
        }
        try {
            // Opens the key for later put, get and close calls; any failure is reported only as
            // false.
            Dispatch.call(winObject, "open", new Object[] { keyParent, key, forWriting });
            return true;
        } catch(Throwable e) {
        }
        return false;
    }

    /**
     * Adds or overwrites a Long value in the registry.
     * The registry must be opened with {@link WinRegistryUtil#open(int, String, boolean) } before.
     * @param valueName the name of the registry item
     * @param value the Long value of the item
     */
    @Override
    public void putLongValue(String valueName, long value) {
        if(!isUsable()) {
            return;
        }
        try {
            // Failures are ignored; the call needs a key opened for writing by open.
            Dispatch.call(winObject, "PutLongValue", new Object[] { valueName, value });
        } catch(Throwable t) {
        }
    }

    /**
     * Adds or overwrites a String value in the registry.
     * The registry must be opened with {@link WinRegistryUtil#open(int, String, boolean) } before.
     * @param valueName the name of the registry item
     * @param value the String value of the item
     */
    @Override
    public void putStringValue(String valueName, String value) {
        if(!isUsable()) {
            return;
        }
        try {
            Dispatch.call(winObject, "PutStringValue", new Object[] { valueName, value });
        } catch(Throwable t) {
        }
    }

    /**
     * Checks whether there is sufficient privilege to write to the Classes Root registry location.
     * @return true whether Windows Registry HKEY_CLASSES_ROOT can be written by the user 
     */
    @Override
    public boolean isHKCRAccessible() {
        if(!isUsable()) {
            return false;
        }
        // Integer.MIN_VALUE is the HKEY_CLASSES_ROOT handle (0x80000000)
        String key = "CLSID\\{726054A0-3C26-45D1-AB4C-E6E70F1E81DE}";
        // A leftover test key from an earlier run is removed first so the read-back below tests
        // this write only.
        if(isExistingKey(Integer.MIN_VALUE, key)) {
            deleteKey(Integer.MIN_VALUE, key);
        }
        boolean retval = false;
        // Access is proven by a full round trip: write 1, reopen for reading, read it back, then
        // delete the key. Any failure leaves the result false.
        if(open(Integer.MIN_VALUE, key, true)) {
            putLongValue("test", 1);
            close();
            open(Integer.MIN_VALUE, key, false);
            if(getLongValue("test") == 1) {
                retval = true;
            }
            close();
            deleteKey(Integer.MIN_VALUE, key);
        }
        return retval;
    }

    /**
     * Deletes the designated Registry entry from the last open key.
     * @param valueName the Registry entry deleted
     */
    @Override
    public void deleteValue(String valueName) {
        // Unlike the other calls, this does not check isUsable, so on an unusable object it
        // depends on the exception being caught.
        try {
            Dispatch.call(winObject, "deleteValue", new Object[] { valueName });
        } catch(Throwable e) {
        }
    }

    /**
     * Deletes the designated Registry key.
     * @param keyParent the root HKEY for the deleted key
     * @param key the Registry key deleted
     */
    @Override
    public void deleteKey(int keyParent, String key) {
        try {
            Dispatch.call(winObject, "deleteKey", new Object[] { keyParent, key });
        } catch(Throwable e) {
        }
    }

    /**
     * Checks whether the designated Registry key exists in Windows.
     * @param keyParent the root HKEY for the checked key
     * @param key the Registry key checked
     * @return whether the designated key exists in Windows 
     */
    @Override
    public boolean isExistingKey(int keyParent, String key) {
        // Does not check isUsable; any failure or a null result reports the key as missing.
        Variant v = null;
        boolean retval = false;
        try {
            v = Dispatch.call(winObject, "exists", new Object[] { keyParent, key });
            if((v != null) && !v.isNull()) {
                retval = v.getBoolean();
            }
        } catch(Throwable e) {
        } finally {
            if(v != null) {
                v.safeRelease();
                v = null;
            }
        }
        return retval;
    }
}
