package beldetia.struc;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Dictionary of named structure entries (e.g. residue abbreviations to their S-groups).
 * Subclasses fill it with {@link #put(String, Object)} and may narrow the type of
 * {@link #get(String)}.
 */
public class DefaultDictionary {

    private final Map<String, Object> entries = new LinkedHashMap<String, Object>();

    protected void put(String name, Object entry) {
        entries.put(name, entry);
    }

    public boolean containsKey(String name) {
        return entries.containsKey(name);
    }

    /**
     * @return the entry for the name, or null if there is none
     */
    public Object get(String name) {
        return entries.get(name);
    }
}
