package beldetia.marvin.modules.win.registry;

/**
 * The registry where there is none: no key opens, reads give the default values, writes are
 * dropped.
 */
public class NullRegistryUtil implements RegistryUtil {

    @Override
    public boolean isUsable() {
        return false;
    }

    @Override
    public boolean open(int keyParent, String key, boolean forWriting) {
        return false;
    }

    @Override
    public void close() {
    }

    @Override
    public long getLongValue(String valueName, long defaultValue) {
        return defaultValue;
    }

    @Override
    public long getLongValue(String valueName) {
        return 0;
    }

    @Override
    public String getStringValue(String valueName, String defaultValue) {
        return defaultValue;
    }

    @Override
    public String getStringValue(String valueName) {
        return "";
    }

    @Override
    public void putLongValue(String valueName, long value) {
    }

    @Override
    public void putStringValue(String valueName, String value) {
    }

    @Override
    public void deleteValue(String valueName) {
    }

    @Override
    public void deleteKey(int keyParent, String key) {
    }

    @Override
    public boolean isExistingKey(int keyParent, String key) {
        return false;
    }

    @Override
    public boolean isHKCRAccessible() {
        return false;
    }
}
