package com.beldetia.noam.utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

/**
 * Utilities for input and output.
 */
public class IOUtils {

    private IOUtils() {
    }

    /**
     * Reads the whole content at the given location.
     *
     * @param uri location of the content, for example a file URI
     * @return the content as bytes
     * @throws IOException if the content cannot be read
     */
    public static byte[] toByteArray(URI uri) throws IOException {
        try (InputStream in = uri.toURL().openStream()) {
            return in.readAllBytes();
        }
    }
}
