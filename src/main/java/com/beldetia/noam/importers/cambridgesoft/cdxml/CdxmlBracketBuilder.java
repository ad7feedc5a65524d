package com.beldetia.noam.importers.cambridgesoft.cdxml;

import com.beldetia.noam.model.geom.Bounds;
import com.beldetia.noam.model.geom.Point;
import com.beldetia.noam.model.graphical.Bracket;
import com.beldetia.noam.model.utility.GeomUtilities;
import com.beldetia.noam.tools.model.builders.BracketBuilder;
import com.beldetia.noam.tools.model.builders.BuilderContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

/**
 * Builds brackets from their CDXML representation
 */
class CdxmlBracketBuilder extends BracketBuilder {

    /**
     * This is the length of the lip vector added to single-bracket bounds, in the same units as
     * the bounds.
     */
    private static final double LIP_SIZE = 0.385;

    private final List<ObjectTag> objectTags;
    private String bracketUsage;
    private String polymerRepeatPattern;
    private String polymerFlipType;

    /**
     * Creates a new CdxmlBracketBuilder
     * @param builderContext the builder context
     */
    CdxmlBracketBuilder(final BuilderContext builderContext) {
        super(builderContext);
        this.objectTags = new ArrayList<>();
        // The color configurator is registered at construction, so every bracket this builder
        // makes can take CDXML color settings.
        addConfigurator(new CdxmlColorConfigurator(builderContext));
    }

    /**
     * Adds a new object tag
     * @param objectTag the new tag
     */
    void addObjectTag(final ObjectTag objectTag) {
        objectTags.add(Objects.requireNonNull(objectTag));
    }

    /**
     * Returns a list of object tags
     * @return the list of tags
     */
    List<ObjectTag> getObjectTags() {
        // A copy is returned, so callers cannot change the builder's tag list.
        return new ArrayList<>(objectTags);
    }

    /**
     * Returns the {@code BracketUsage}
     * @return the optional usage
     */
    Optional<String> getBracketUsage() {
        return Optional.ofNullable(bracketUsage);
    }

    /**
     * Sets the {@code BracketUsage}
     * @param bracketUsage the new usage for the builder
     */
    void setBracketUsage(final String bracketUsage) {
        this.bracketUsage = bracketUsage;
    }

    /**
     * Returns the {@code RepeatPattern}
     * @return the optional pattern
     */
    Optional<String> getPolymerRepeatPattern() {
        return Optional.ofNullable(polymerRepeatPattern);
    }

    /**
     * Sets the new {@code PolymerRepeatPattern}
     * @param polymerRepeatPattern the pattern itself
     */
    void setPolymerRepeatPattern(final String polymerRepeatPattern) {
        this.polymerRepeatPattern = polymerRepeatPattern;
    }

    /**
     * Returns the possible flip type
     * @return the CDXML polymer flip type
     */
    Optional<String> getPolymerFlipType() {
        return Optional.ofNullable(polymerFlipType);
    }

    /**
     * Sets the flip type
     * @param polymerFlipType the CDXML polymer flip type
     */
    void setPolymerFlipType(final String polymerFlipType) {
        this.polymerFlipType = polymerFlipType;
    }

    /**
     * The bounds are replaced after the base preBuild has run, so the lip-extended bounds are the
     * ones used for the build.
     */
    @Override
    protected void preBuild() {
        super.preBuild();
        // Only SINGLE brackets get the lip. Paired brackets keep their bounds as given.
        if (Bracket.BracketOrientation.SINGLE == orientation) {
            overrideBoundsWithLip();
        }
    }

    /**
     * The two stored corners are treated as one edge, and a parallel edge is made by shifting it
     * by the lip vector. This gives a four-corner box.
     */
    private void overrideBoundsWithLip() {
        final Point topLeft = bounds.getTopLeft();
        final Point bottomLeft = bounds.getBottomRight();
        final Point rightLip = getRightLipVector(topLeft, bottomLeft);
        final Point topRight = GeomUtilities.sum(topLeft, rightLip);
        final Point bottomRight = GeomUtilities.sum(bottomLeft, rightLip);
        super.setBounds(new Bounds(topLeft, topRight, bottomRight, bottomLeft));
    }

    /**
     * The vector from top to bottom is rotated 90 degrees and scaled to LIP_SIZE. For example, a
     * vertical edge 2 long becomes a sideways vector 0.385 long.
     */
    private static Point getRightLipVector(final Point top, final Point bottom) {
        Point result = GeomUtilities.vector(bottom, top);
        result = GeomUtilities.rotate90(result);
        result = GeomUtilities.normalize(result, LIP_SIZE);
        return result;
    }

    /**
     * Returns the bounds that were previously set
     * @return the bounds
     */
    Bounds getBounds() {
        return bounds;
    }

}
