/*
 * Holds one shared default scale value in a constants class that cannot be instantiated.
 */
package com.beldetia.noam.connector;

public class CclConstants {

    public static final double DEFAULT_SCALE = 28.0;

    private CclConstants() {
        // Hidden constructor
    }
}
