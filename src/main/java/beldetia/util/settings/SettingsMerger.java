package beldetia.util.settings;

/**
 * Layers settings of type T over each other.
 */
public interface SettingsMerger<T> {

    /**
     * @param base the settings of lower priority, may be null
     * @param overlay the settings of higher priority, may be null
     * @return the merged settings
     */
    T merge(T base, T overlay);
}
