package beldetia.marvin.modules.win.registry;

/**
 * Access to the Windows registry: open a key, read and write its values, close it.
 */
public interface RegistryUtil {

    /**
     * @return whether the registry can be used
     */
    boolean isUsable();

    /**
     * Opens a registry key for the following calls.
     *
     * @param keyParent the root HKEY of the key
     * @param key the key
     * @param forWriting true to open for writing
     * @return true on success
     */
    boolean open(int keyParent, String key, boolean forWriting);

    /**
     * Closes the key opened last.
     */
    void close();

    long getLongValue(String valueName, long defaultValue);

    long getLongValue(String valueName);

    String getStringValue(String valueName, String defaultValue);

    String getStringValue(String valueName);

    void putLongValue(String valueName, long value);

    void putStringValue(String valueName, String value);

    void deleteValue(String valueName);

    void deleteKey(int keyParent, String key);

    boolean isExistingKey(int keyParent, String key);

    /**
     * @return true if HKEY_CLASSES_ROOT can be written by the user
     */
    boolean isHKCRAccessible();
}
