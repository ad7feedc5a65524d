/*
 * Represents an image referenced by URL, with bounds from AbstractPlainGraphicalElement. It also
 * holds an optional crop rectangle and optional placeholder text, both empty until their setters
 * are called.
 */
package com.beldetia.noam.model.internal.graphical;

import com.beldetia.noam.model.geom.Bounds;
import com.beldetia.noam.model.graphical.GraphicalElementVisitor;
import com.beldetia.noam.model.graphical.UrlBasedImage;

import java.util.Objects;
import java.util.Optional;

public class DefaultUrlBasedImage
    extends AbstractPlainGraphicalElement
    implements UrlBasedImage
{
    private final String url;
    private Bounds crop;
    private String placeHolder;

    DefaultUrlBasedImage(String referenceId, String url, Bounds bounds) {
        super(referenceId, bounds);
        this.url = url;
    }


    @Override
    public String getUrl() {
        return url;
    }


    @Override
    public void setPlaceHolder(String placeHolder) {
        // Null is refused with IllegalArgumentException, so once a placeholder is set it cannot be
        // cleared back to empty.
        if (placeHolder == null) {
            throw new IllegalArgumentException(
                "null cannot be set for 'placeHolder' for 'DefaultUrlBasedImage'");
        }
        this.placeHolder = placeHolder;
    }


    @Override
    public Optional<String> getPlaceHolder() {
        return Optional.ofNullable(placeHolder);
    }


    @Override
    public Optional<Bounds> getCrop() {
        return Optional.ofNullable(crop);
    }


    @Override
    public void setCrop(Bounds bounds) {
        // A null crop fails with NullPointerException, unlike setPlaceHolder, which throws
        // IllegalArgumentException.
        Objects.requireNonNull(bounds);
        this.crop = bounds;
    }


    @Override
    public void accept(GraphicalElementVisitor visitor) {
        visitor.visit(this);
    }
}
