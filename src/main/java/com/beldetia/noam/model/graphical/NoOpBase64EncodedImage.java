/*
 * A placeholder Base64 image with empty content, no crop and no shadow, dispatching to the
 * visitor's Base64EncodedImage overload.
 */
package com.beldetia.noam.model.graphical;

import com.beldetia.noam.model.geom.Bounds;

import java.util.Optional;

/**
 * No-operation implementation of the {@link Base64EncodedImage}
 */
public class NoOpBase64EncodedImage extends AbstractNoOpPlainGraphicalElement implements Base64EncodedImage {

    @Override
    public String getReferenceId() {
        return "";
    }

    @Override
    public Optional<Bounds> getCrop() {
        return Optional.empty();
    }

    /**
     * The crop is discarded, so getCrop stays empty after any call.
     */
    @Override
    public void setCrop(Bounds crop) {
        /* no-op */
    }

    @Override
    public void accept(GraphicalElementVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String getContent() {
        // Never null: an empty string, which is valid Base64 for zero bytes.
        return "";
    }

    @Override
    public Optional<Shadow> getShadow() {
        return Optional.empty();
    }

    @Override
    public void setShadow(Shadow shadow) {
        /* no-op */
    }

}
