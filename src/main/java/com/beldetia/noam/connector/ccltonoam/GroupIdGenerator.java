package com.beldetia.noam.connector.ccltonoam;

/**
 * Generates sequential group ids as the <code>sg</code> string followed by an integer starting from <code>2</code>.
 */
class GroupIdGenerator {

    private static final String PREFIX = "sg";
    private int currentIndex;

    GroupIdGenerator() {
        this.currentIndex = 1;
    }

    public String getNextId() {
        // Pre-increment from 1 makes the first id "sg2", then "sg3", and so on.
        return PREFIX + ++currentIndex;
    }
}
