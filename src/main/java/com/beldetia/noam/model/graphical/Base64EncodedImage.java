package com.beldetia.noam.model.graphical;

/**
 * Representation of a Base64 encoded image.
 */
public interface Base64EncodedImage extends Image {

    /**
     * Gets the Base64 encoded content of the image.
     * 
     * @return Base64 encoded image as a String
     */
    String getContent();
}
