/*
 * Models a text box: an ordered list of paragraphs plus an optional default font, default font
 * color, horizontal and vertical alignment, an auto-resize flag and fill settings. Unset optional
 * properties are held as null and reported as empty Optionals. Fill calls are forwarded to a
 * private FillSupport.
 */
package com.beldetia.noam.model.internal.graphical;

import com.beldetia.noam.model.display.NoamFont;
import com.beldetia.noam.model.geom.Bounds;
import com.beldetia.noam.model.graphical.Color;
import com.beldetia.noam.model.graphical.GraphicalElementVisitor;
import com.beldetia.noam.model.graphical.RadialGradientFill;
import com.beldetia.noam.model.graphical.TextBox;
import com.beldetia.noam.model.text.Paragraph;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class DefaultTextBox
    extends AbstractPlainGraphicalElement
    implements TextBox
{
    private final List<Paragraph> paragraphs;
    private Color defaultFontColor;
    private NoamFont defaultFont;

    private HorizontalAlignment horizontalAlignment;
    private VerticalAlignment verticalAlignment;

    private boolean autoResize;

    private final FillSupport fill;


    DefaultTextBox(String referenceId, Bounds bounds, List<Paragraph> paragraphs) {
        super(referenceId, bounds);
        // A null paragraph list becomes an empty list, so getParagraphs and getTextualContent
        // never see null.
        this.paragraphs = Optional.ofNullable(paragraphs)
            .orElse(new ArrayList<>());
        fill = new FillSupport();
    }


    @Override
    public List<Paragraph> getParagraphs() {
        // A fresh list is returned on each call, so adding or removing elements on the result
        // leaves the box's own paragraphs unchanged.
        return new ArrayList<>(paragraphs);
    }


    @Override
    public String getTextualContent() {
        // Concatenates each paragraph's text in list order with no separator; for example,
        // paragraphs with text "Hi" and "there" give "Hithere".
        return paragraphs.stream()
            .map(Paragraph::getTextualContent)
            .collect(Collectors.joining());
    }


    @Override
    public Optional<Color> getDefaultFontColorForSections() {
        return Optional.ofNullable(defaultFontColor);
    }


    @Override
    public void setDefaultFontColorForSections(Color color) {
        defaultFontColor = color;
    }


    @Override
    public Optional<NoamFont> getDefaultFontForSections() {
        // The stored font is passed through the NoamFont constructor, so each call returns a new
        // NoamFont instance rather than the stored one.
        return Optional.ofNullable(defaultFont).map(NoamFont::new);
    }


    @Override
    public void setDefaultFontForSections(NoamFont font) {
        defaultFont = font;
    }


    @Override
    public void setAutoResize() {
        // This only sets the flag; this class offers no way to turn auto-resize off again once it
        // is set.
        autoResize = true;
    }


    @Override
    public boolean isAutoResize() {
        return autoResize;
    }


    @Override
    public Optional<HorizontalAlignment> getHorizontalAlignment() {
        return Optional.ofNullable(horizontalAlignment);
    }


    @Override
    public Optional<VerticalAlignment> getVerticalAlignment() {
        return Optional.ofNullable(verticalAlignment);
    }


    @Override
    public void setHorizontalAlignment(HorizontalAlignment horizontalAlignment) {
        // Passing null clears the alignment, which then reads back as an empty Optional.
        this.horizontalAlignment = horizontalAlignment;
    }


    @Override
    public void setVerticalAlignment(VerticalAlignment verticalAlignment) {
        this.verticalAlignment = verticalAlignment;
    }


    @Override
    public Optional<Color> getFillColor() {
        return fill.getFillColor();
    }


    @Override
    public void setFillColor(Color color) {
        fill.setFillColor(color);
    }


    @Override
    public Optional<RadialGradientFill> getRadialGradientFill() {
        return fill.getRadialGradientFill();
    }


    @Override
    public void setRadialGradientFill(RadialGradientFill radialGradientFill) {
        fill.setRadialGradientFill(radialGradientFill);
    }


    @Override
    public void accept(GraphicalElementVisitor visitor) {
        visitor.visit(this);
    }
}
