/*
 * Turns a base64 data URL image into the pieces the exporter writes: an uppercase media type name
 * and the image bytes as uppercase hex. Decoding happens in the constructor, so a bad image fails
 * when this object is built. Bounds and reference id are passed through from the image.
 */
package com.beldetia.noam.exporters.cambridgesoft.cdxml;

import com.beldetia.noam.model.geom.Bounds;
import com.beldetia.noam.model.graphical.Base64EncodedImage;

import java.util.Base64;
import java.util.HexFormat;
import java.util.Objects;
import java.util.Optional;

import org.antlr.v4.runtime.misc.Pair;

/**
 * Facilitates decoding an image and also provides the bounding box for the image.
 */
class ImageDataDecoder {
    private final String hexified;
    private final String imageType;
    private final Base64EncodedImage image;

    ImageDataDecoder(Base64EncodedImage image) {
        Objects.requireNonNull(image, "Image cannot be null");
        this.image = image;
        // The media type and the hex form are computed once here and then only read.
        Pair<String, byte[]> decoded = decode(image.getContent());

        imageType = decodeImageType(decoded.a);
        hexified = hexify(decoded.b);
    }

    String getHexified() {
        return hexified;
    }

    Optional<Bounds> getBounds() {
        return image.getBounds();
    }

    String getReferenceId() {
        return image.getReferenceId();
    }

    String getImageType() {
        return imageType;
    }

    private Pair<String, byte[]> decode(String encoded) {
        // Only png, tiff, jpeg, gif and bmp headers are removed. If nothing was removed, the input
        // is rejected, so other media types never reach the base64 decoder.
        String b64content = encoded.replaceAll("data:image/(png|tiff|jpeg|gif|bmp);base64,", "");
        if (encoded.equals(b64content)) {
            throw new IllegalArgumentException("data URL has unsupported media type");
        }
        // For "data:image/png;base64,AAAA" the payload is "AAAA". The prefix then takes 26 - 4 - 1
        // = 21 characters, giving "data:image/png;base64" without the comma.
        String prefix = encoded.substring(0, encoded.length() - b64content.length() - 1);
        // Invalid base64 makes the JDK decoder throw IllegalArgumentException.
        return new Pair<>(prefix, Base64.getDecoder().decode(b64content));
    }

    private String hexify(byte[] decoded) {
        // HexFormat writes lowercase digits by default, so the result is uppercased.
        return HexFormat.of().formatHex(decoded).toUpperCase();
    }

    private String decodeImageType(String prefix) {
        int start = "data:image/".length();
        // From "data:image/png;base64" this cuts out "png" and returns "PNG".
        int end = prefix.length() - ";base64".length();
        return prefix.substring(start, end).toUpperCase();
    }
}
