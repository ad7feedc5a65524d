/*
 * Stub URL-based image whose reference id and URL are empty strings and whose crop, placeholder
 * and shadow are always empty Optionals. setCrop, setPlaceHolder and setShadow drop their
 * arguments.
 */
package com.beldetia.noam.model.graphical;

import com.beldetia.noam.model.geom.Bounds;

import java.util.Optional;

public class NoOpUrlBasedImage extends AbstractNoOpPlainGraphicalElement implements UrlBasedImage {

    /**
     * Overridden here to give an empty reference id.
     */
    @Override
    public String getReferenceId() {
        return "";
    }

    @Override
    public Optional<Bounds> getCrop() {
        return Optional.empty();
    }

    @Override
    public void setCrop(Bounds bounds) {

    }

    @Override
    public void accept(GraphicalElementVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String getUrl() {
        return "";
    }

    /**
     * The placeholder is not stored, so getPlaceHolder stays empty.
     */
    @Override
    public void setPlaceHolder(String placeHolder) {

    }

    @Override
    public Optional<String> getPlaceHolder() {
        return Optional.empty();
    }

    @Override
    public Optional<Shadow> getShadow() {
        return Optional.empty();
    }

    @Override
    public void setShadow(Shadow shadow) {

    }

}
