/*
 * Converts hex-encoded image bytes into a base64 data URI for one of five image formats.
 */
package com.beldetia.noam.importers.cambridgesoft.cdxml;

import java.util.Base64;
import java.util.HexFormat;
import java.util.Objects;
import java.util.Set;

public class ImageDataEncoder {

    /**
     * Matching is case-sensitive, so "png" is rejected.
     */
    private static final Set<String> allowedTypes = Set.of("PNG", "JPEG", "TIFF", "GIF", "BMP");

    String encode(String content, String format) throws ImageDataEncodingException {
        Objects.requireNonNull(content, "content cannot be null");
        Objects.requireNonNull(format, "format cannot be null");
        if (!allowedTypes.contains(format)) {
            throw new IllegalArgumentException("Format is not supported: " + format);
        }
        try {
            // Odd-length or non-hex content throws here and is wrapped below, unlike the format
            // check, which throws unwrapped.
            byte[] data = HexFormat.of().parseHex(content);
            String encoded = new String(Base64.getEncoder().encode(data));
            // For example, PNG with content "00ff" gives "data:image/png;base64,AP8=".
            return String.format("data:image/%s;base64,%s", format.toLowerCase(), encoded);
        } catch (Throwable t) {
            throw new ImageDataEncodingException("Image could not be encoded", t);
        }
    }
}
