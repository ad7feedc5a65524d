/*
 * Holds action properties keyed by action ID and context. When asked to configure, it copies the
 * matching stored properties into the given target.
 */
package beldetia.marvin.uif.builder.impl.action;

import beldetia.marvin.uif.action.ActionProperties;
import beldetia.marvin.uif.action.PropertiesConfigurer;
import beldetia.marvin.uif.action.support.PropertiesUtil;

import java.util.HashMap;
import java.util.Map;

class PropertiesConfigurerImpl implements PropertiesConfigurer {

    private final Map<Object, ActionProperties> propertyMap;

    PropertiesConfigurerImpl() {
        propertyMap = new HashMap<Object, ActionProperties>(4);
    }


    void addActionProperties(final String id, final String contextID,
                             final ActionProperties properties) {
        propertyMap.put(createKey(id, contextID), properties);
    }


    private static String convert(final String str) {
        return str != null ? str : "null";
    }


    private static Object createKey(final String id, final String contextID) {
        // Joins both parts with a dash and writes null as "null", e.g. ID "file.open" with no
        // context gives "file.open-null".
        return convert(id) + "-" + convert(contextID);
    }


    public void configure(final String id, final String contextID,
                          final ActionProperties properties) {
        ActionProperties p = propertyMap.get(createKey(id, contextID));
        // Without a stored entry, the target properties are left unchanged.
        if (p != null) {
            PropertiesUtil.copy(p, properties);
        }
    }

}
