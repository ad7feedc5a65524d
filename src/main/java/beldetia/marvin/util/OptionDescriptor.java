package beldetia.marvin.util;

/**
 * Name and description of one option of a file format, for listing the options of a format.
 */
public class OptionDescriptor {

    private final String name;
    private final String description;

    public OptionDescriptor(String name, String description) {
        this.name = name;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return name + "\t" + description;
    }
}
