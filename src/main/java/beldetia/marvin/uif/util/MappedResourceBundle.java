package beldetia.marvin.uif.util;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * A resource bundle over a map, which can tell whether it holds a key without throwing.
 */
public class MappedResourceBundle extends ResourceBundle {

    private final Map<String, String> map;

    public MappedResourceBundle(Map<String, String> map) {
        this.map = map;
    }

    public boolean contains(String key) {
        return map.containsKey(key) || (parent instanceof MappedResourceBundle
                && ((MappedResourceBundle) parent).contains(key));
    }

    @Override
    protected Object handleGetObject(String key) {
        return map.get(key);
    }

    @Override
    public Enumeration<String> getKeys() {
        return Collections.enumeration(map.keySet());
    }
}
