package com.beldetia.noam.model.utility;

/**
 * Generates incrementing ids with an optional prefix.
 */
public class IdGenerator {

    private final String prefix;
    private int nextIndex;

    /**
     * Constructs an object which generates unique incrementing ids beginning at position 'firstIndex' with either an
     * optional prefix string on them.
     *
     * @param prefix The first part (prefix) of the ID strings to be created.
     * @param firstIndex The number to start with for the ID string.
     */
    public IdGenerator(String prefix, int firstIndex) {
        this.prefix = prefix;
        this.nextIndex = firstIndex;
    }

    /**
     * Constructs an object which generates unique incrementing ids beginning at position 0 with either an optional
     * prefix string on them.
     *
     * @param prefix The first part (prefix) of the ID strings to be created.
     */
    public IdGenerator(String prefix) {
        this(prefix, 0);
    }

    /**
     * Constructs an object which generates unique incrementing ids beginning at position 'firstIndex'
     * of the IDs to be created.
     *
     * @param firstIndex The number to start with for the ID string.
     */
    public IdGenerator(int firstIndex) {
        this("", firstIndex);
    }

    /**
     * Default constructor of IdGenerator class
     * where the prefix of the ID strings is empty and the ID count starts at position 0.
     */
    public IdGenerator() {
        this("", 0);
    }

    /**
     * Generates a next representation of the id which is a concatenation of the prefix followed by an incremental
     * integer starting from the first index specified in the constructor.
     *
     * @return unique id string
     */
    public String generateNextId() {
        // Post-increment returns the current index and then advances it, so the first id uses
        // firstIndex. For example, prefix "a" with firstIndex 3 yields "a3", then "a4". The
        // counter is not synchronised, and it wraps to negative values after Integer.MAX_VALUE.
        return prefix + nextIndex++;
    }
}
