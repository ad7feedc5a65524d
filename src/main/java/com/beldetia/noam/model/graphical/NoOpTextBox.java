/*
 * Stub text box that holds no state: every getter it declares returns an empty list, an empty
 * string, an empty Optional or false, and every setter it declares discards its argument. Code
 * that sets alignment, default font, font colour or fill and then reads it back sees empty values.
 * getTextualContent stays empty because there are no paragraphs.
 */
package com.beldetia.noam.model.graphical;

import com.beldetia.noam.model.display.NoamFont;
import com.beldetia.noam.model.text.Paragraph;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class NoOpTextBox extends AbstractNoOpPlainGraphicalElement implements TextBox {

    @Override
    public List<Paragraph> getParagraphs() {
        return Collections.emptyList();
    }

    @Override
    public String getTextualContent() {
        return "";
    }

    @Override
    public Optional<Color> getDefaultFontColorForSections() {
        return Optional.empty();
    }

    @Override
    public Optional<NoamFont> getDefaultFontForSections() {
        return Optional.empty();
    }

    @Override
    public Optional<HorizontalAlignment> getHorizontalAlignment() {
        return Optional.empty();
    }

    @Override
    public Optional<VerticalAlignment> getVerticalAlignment() {
        return Optional.empty();
    }

    @Override
    public void setHorizontalAlignment(HorizontalAlignment value) {

    }

    @Override
    public void setVerticalAlignment(VerticalAlignment value) {

    }

    @Override
    public void setDefaultFontColorForSections(Color color) {

    }

    /**
     * The font is dropped, so getDefaultFontForSections stays empty.
     */
    @Override
    public void setDefaultFontForSections(NoamFont streamableFont) {

    }

    /**
     * Has no effect, so isAutoResize keeps returning false after this call.
     */
    @Override
    public void setAutoResize() {

    }

    @Override
    public boolean isAutoResize() {
        return false;
    }

    @Override
    public Optional<Color> getFillColor() {
        return Optional.empty();
    }

    @Override
    public void setFillColor(Color value) {

    }

    @Override
    public Optional<RadialGradientFill> getRadialGradientFill() {
        return Optional.empty();
    }

    @Override
    public void setRadialGradientFill(RadialGradientFill fill) {

    }

    @Override
    public void accept(GraphicalElementVisitor visitor) {
        visitor.visit(this);
    }

}
