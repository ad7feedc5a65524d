package beldetia.checkers.util;

import com.beldetia.common.annotations.PublicApi;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Utility class to parse and save the representation of a data exclusion list.
 * The string representation should be comma separated list of SDFile data header.
 */
@PublicApi
public class DataExclusionList {

    private final List<String> items;
    private final String representation;

    /**
     * Creates a new instance with string representation
     *
     * @param representation the string representation
     */
    public DataExclusionList(String representation) {
        // A null argument throws NullPointerException. The representation is kept trimmed, while
        // items drop empty entries, so "a,,b" holds a and b even though isValidList rejects it.
        this.representation = representation.trim();
        this.items = Arrays.stream(this.representation.split(","))
                .map(String::trim)
                .filter(e -> !e.isEmpty())
                .collect(Collectors.toList());
    }

    /**
     * Returns true if the string representation is a well formatted comma separated list of SDFile data header.
     *
     * @return true if representation is valid, false otherwise
     */
    public boolean isValidList() {
        // An empty or blank representation is a valid list with no headers.
        if (representation.isEmpty()) {
            return true;
        }

        return !(representation.startsWith(",") || representation.endsWith(",") || representation.contains(",,"));
    }

    @Override
    public String toString() {
        return representation;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof DataExclusionList)) {
            return false;
        }
        // Equality uses the text, so "a,b" and "a, b" differ although they hold the same headers.
        return this.representation.equals(((DataExclusionList) obj).representation);
    }

    @Override
    public int hashCode() {
        return this.representation.hashCode();
    }

    /**
     * Gets the original string representation of the data list.
     * @return the string representation
     */
    public String getRepresentation() {
        return representation;
    }

    /**
     * Returns true if the data header is in the list.
     * @param header the header to check.
     * @return true if the data header is in the list
     */
    public boolean contains(String header) {
        return items.contains(header);
    }
}
