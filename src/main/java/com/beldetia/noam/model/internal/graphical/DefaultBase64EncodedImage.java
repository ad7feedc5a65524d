package com.beldetia.noam.model.internal.graphical;

import com.beldetia.noam.model.geom.Bounds;
import com.beldetia.noam.model.graphical.Base64EncodedImage;
import com.beldetia.noam.model.graphical.GraphicalElementVisitor;

import java.util.Objects;
import java.util.Optional;

/**
 * Implements the {@link Base64EncodedImage} interface.
 *
 */
public class DefaultBase64EncodedImage extends AbstractPlainGraphicalElement implements Base64EncodedImage {

    private final String content;

    private Bounds crop;

    /**
     * Creates a new {@link Base64EncodedImage} object.
     *
     * @param referenceId the image identifier.
     * @param content binary data of the image encoded with base64 algorithm.
     * @param bounds the boundaries of this drawing element.
     */
    DefaultBase64EncodedImage(String referenceId, String content, Bounds bounds) {
        // The super call must come first in Java, so bounds are stored before they are checked for
        // null.
        super(referenceId, bounds);
        if (null == bounds) {
            throw new IllegalArgumentException("bounds cannot be null");
        }
        if (null == content) {
            throw new IllegalArgumentException("content cannot be null");
        }
        this.content = content;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public Optional<Bounds> getCrop() {
        return Optional.ofNullable(crop);
    }

    /**
     * Null throws NullPointerException here, while the constructor uses IllegalArgumentException.
     */
    @Override
    public void setCrop(Bounds bounds) {
        Objects.requireNonNull(bounds);
        this.crop = bounds;
    }

    @Override
    public void accept(GraphicalElementVisitor visitor) {
        visitor.visit(this);
    }
}
