/*
 * Turns a session into a JSON string: the session's properties become top-level keys, and its
 * actions become a "data" array of flat objects.
 */
package beldetia.marvin.collecting.io;

import beldetia.marvin.collecting.data.ActionData;
import beldetia.marvin.collecting.data.Attribute;
import beldetia.marvin.collecting.data.SessionData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SessionSerializer {
    
    private static final String DATA = "data";
    
    public String serialize(SessionData session) {
        final JSONObject root = new JSONObject(session.getProperties());
        
        // Set after the properties, so a property that is also named "data" is replaced by the
        // array.
        root.put(DATA, serializeData(session.getData()));
        
        return root.toString();
    }

    private JSONArray serializeData(List<ActionData> data) {
        return new JSONArray(data.stream()
                .map(this::arrangeInJSONObject)
                .collect(Collectors.toList()));
    }

    private JSONObject arrangeInJSONObject(final ActionData action) {
        final Map<String, Object> properties = new HashMap<>();
        // Each action object holds "id" and "time" plus one key per attribute; an attribute with
        // id "id" or "time" overwrites these, and among duplicate attribute ids the last one wins.
        properties.put("id", action.id);
        properties.put("time", action.timestamp);
        for (Attribute attribute : action.attributes) {
            properties.put(attribute.id, attribute.value);
        }
        return new JSONObject(properties);
    }
}
