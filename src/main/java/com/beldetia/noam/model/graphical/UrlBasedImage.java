/*
 * Image loaded from a URL, with an optional placeholder string.
 */
package com.beldetia.noam.model.graphical;

import java.util.Optional;

public interface UrlBasedImage extends Image {

    String getUrl();

    void setPlaceHolder(String path);

    Optional<String> getPlaceHolder();

}
