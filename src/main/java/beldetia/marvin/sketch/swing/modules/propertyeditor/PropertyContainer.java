package beldetia.marvin.sketch.swing.modules.propertyeditor;

import java.util.Map;
import java.util.Set;

/**
 * The properties of an atom, bond or molecule, as the property editor reads and writes them.
 */
public interface PropertyContainer {

    /**
     * @return the object whose properties these are
     */
    Object getDelegate();

    Set<Map.Entry<String, Object>> propertySet();

    Set<String> propertyKeySet();

    Object removeProperty(String key);

    boolean containsPropertyKey(String key);

    int propertyCount();

    Object getProperty(String key);

    void putProperty(String key, Object value);

    void clearProperties();
}
