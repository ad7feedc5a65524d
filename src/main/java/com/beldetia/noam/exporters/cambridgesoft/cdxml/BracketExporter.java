/*
 * Writes a bracket graphic, adding bracket-specific attributes and optional object-tag children to
 * the PlainGraphicalElementExporter flow. Usage, repetition pattern and flip state are optional
 * and are set by the caller before export. Each one stays out of the output while it is unset.
 */
package com.beldetia.noam.exporters.cambridgesoft.cdxml;

import com.beldetia.noam.model.RepetitionPattern;
import com.beldetia.noam.model.graphical.Bracket;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

class BracketExporter extends PlainGraphicalElementExporter<Bracket> {

    private String bracketUsage;
    private List<ObjectTag> objectTags = new ArrayList<>();
    private RepetitionPattern repetitionPattern;
    /**
     * Boxed so that null means unset, which is distinct from false; false writes NoFlip.
     */
    private Boolean flipped;

    BracketExporter(Bracket bracket, CdxmlExporterContext context) {
        super(bracket, context, "Bracket");
    }

    BracketExporter(Bracket graphicalElement, CdxmlExporterContext context, String bracketUsage) {
        this(graphicalElement, context);
        this.bracketUsage = bracketUsage;
    }

    void addObjectTag(ObjectTag objectTag) {
        this.objectTags.add(objectTag);
    }

    void setRepetitionPattern(RepetitionPattern repetitionPattern) {
        this.repetitionPattern = repetitionPattern;
    }

    void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    @Override
    protected void appendBounds() {
        // Only DOUBLE orientation uses the superclass bounds.
        if (graphicalElement.getOrientation() == Bracket.BracketOrientation.DOUBLE) {
            super.appendBounds();
        } else {
            // a single bracket is exported by its left edge only
            graphicalElement.getBounds().ifPresent(bounds ->
                    appendBoundingBox(List.of(
                        bounds.getTopLeft(),
                        bounds.getBottomLeft()
                    ))
            );
        }
    }

    @Override
    protected void appendTypeSpecificAttributes() {
        getType(graphicalElement.getBracketType(), graphicalElement.getOrientation())
                .ifPresent(type -> appendAttributeWithSpace("BracketType", type));
        if (null != bracketUsage) {
            appendAttributeWithSpace("BracketUsage", bracketUsage);
        }
        if (null != repetitionPattern) {
            String pattern =
                new RepetitionPatternConverter().convert(repetitionPattern);
            appendAttributeWithSpace("PolymerRepeatPattern", pattern);
        }
        if (null != flipped) {
            appendAttributeWithSpace(
                "PolymerFlipType", flipped ? "Flip" : "NoFlip"
            );
        }
    }

    @Override
    protected boolean hasChildren() {
        // Children are written only when at least one tag was added.
        return !objectTags.isEmpty();
    }

    @Override
    protected void appendChildElements() {
        for (ObjectTag objectTag : objectTags) {
            ObjectTagExporter objectTagExporter =
                new ObjectTagExporter(objectTag, getContext());
            // contentPositioning is called on each tag exporter before export. The tags are
            // written in the order they were added.
            objectTagExporter.contentPositioning();
            objectTagExporter.export();
        }
    }

    private Optional<String> getType(Bracket.BracketType bracketType, Bracket.BracketOrientation orientation) {
        // Bracket types other than ROUND, SQUARE and BRACES have no prefix, and so get no
        // BracketType attribute.
        String typePrefix = switch (bracketType) {
            case ROUND -> "Round";
            case SQUARE -> "Square";
            case BRACES -> "Curly";
            default -> null;
        };
        if (null == typePrefix) {
            return Optional.empty();
        }
        // DOUBLE orientation appends "Pair"; for example, SQUARE with DOUBLE gives "SquarePair",
        // and ROUND with any other orientation gives "Round".
        return Optional.of(
            typePrefix + (orientation == Bracket.BracketOrientation.DOUBLE ? "Pair" : ""));
    }

}
