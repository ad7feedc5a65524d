/*
 * Builds an image element from bounds and either a URL or base64 data. A URL takes priority, and
 * any base64 given with it becomes its placeholder; otherwise a base64-encoded image is made.
 */
package com.beldetia.noam.tools.model.builders;

import com.beldetia.noam.model.graphical.Image;
import com.beldetia.noam.model.graphical.UrlBasedImage;

public class ImageBuilder extends AbstractGraphicalBuilder<Image> {

    private String base64;
    private String url;

    public ImageBuilder(BuilderContext builderContext) {
        super(builderContext);
    }

    public void setBase64(String value) {
        this.base64 = value;
    }

    public void setUrl(String value) {
        this.url = value;
    }

    @Override
    protected Image buildGraphical() {
        if (url != null) {
            UrlBasedImage image =
                    builderContext.getGraphicalElementFactory().createUrlBasedImage(refId, bounds, url);
            if (base64 != null) {
                image.setPlaceHolder(base64);
            }
            return image;
        }
        // Reached only when no URL was set.
        return builderContext.getGraphicalElementFactory().createBase64EncodedImage(refId, bounds, base64);
    }
}
