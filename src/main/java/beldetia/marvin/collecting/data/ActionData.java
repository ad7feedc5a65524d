/*
 * An event record holding a name, its creation time in milliseconds and a read-only view of its
 * attributes; cloneAndAdd copies the attributes into a new list, appends one more and builds a
 * fresh record.
 */
package beldetia.marvin.collecting.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * An event that occurred in time
 */
public class ActionData {

    public final String id;
    public final long timestamp;
    public final List<Attribute> attributes;

    public ActionData(String name, Attribute... attributes) {
        this(name, Arrays.asList(attributes));
    }

    private ActionData(String name, List<Attribute> attributes) {
        this.id = name;
        this.timestamp = System.currentTimeMillis();
        this.attributes = Collections.unmodifiableList(attributes);
    }

    public final ActionData cloneAndAdd(Attribute additionalAttribute) {
        List<Attribute> newAttributes = new ArrayList<>(attributes);
        newAttributes.add(additionalAttribute);
        // The copy gets a new timestamp, so a finished action carries the time it ended.
        return new ActionData(id, newAttributes);
    }

}
