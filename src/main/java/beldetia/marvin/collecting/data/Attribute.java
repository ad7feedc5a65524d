/*
 * A string key-value pair attached to an action; the constants are key names, and the factories
 * build source and format attributes.
 */
package beldetia.marvin.collecting.data;

public final class Attribute {

    public static final String NAME = "id";
    public static final String TIMESTAMP = "time";
    public static final String SOURCE = "source";
    public static final String FORMAT = "format";

    public final String id;
    public final String value;

    public Attribute(String id, String value) {
        this.id = id;
        this.value = value;
    }

    public static Attribute source(ActionSource source) {
        // Stores the enum constant's name, for example TOOLBAR.
        return new Attribute(SOURCE, source.name());
    }

    public static Attribute format(String format) {
        return new Attribute(FORMAT, format);
    }
}
