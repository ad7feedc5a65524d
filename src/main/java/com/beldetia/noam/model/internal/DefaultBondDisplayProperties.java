package com.beldetia.noam.model.internal;

import com.beldetia.noam.model.display.BondDisplayProperties;
import com.beldetia.noam.model.display.BondStyle;
import com.beldetia.noam.model.display.DownWedge;
import com.beldetia.noam.model.display.PositionVariationHighlight;

import java.util.Objects;
import java.util.Optional;

/**
 * Bond display settings; nullable fields mean not specified. Numeric setters take primitives and
 * store any value, including zero, negative or NaN, without a range check.
 */
class DefaultBondDisplayProperties implements BondDisplayProperties {

    private Boolean aminoAcidBondColoringEnabled;
    private Double bondLength;
    private Boolean bondLengthVisible;
    private Double bondSpacing;
    private Double bondHashSpacing;
    private Double wireThickness;
    private Double stickThickness;
    private BondStyle coordinateBondStyle;
    private BondStyle coordinateBondStyleAtMulticenter;
    private BondStyle anyBond;
    private BondStyle sketchAnyBond;
    private BondStyle viewAnyBond;
    private Double boldBondWidth;
    private DownWedge downWedge;
    private Double margin;
    private PositionVariationHighlight positionVariationHighlight;

    /**
     * Color highlighting of amino acid bonds.
     *
     * @return whether amino acid bond coloring is enabled.
     */
    public Optional<Boolean> getAminoAcidBondColoringEnabled() {
        return Optional.ofNullable(aminoAcidBondColoringEnabled);
    }

    /**
     * @param aminoAcidBondColoringEnabled to be set to TRUE or FALSE.
     */
    public void setAminoAcidBondColoringEnabled(boolean aminoAcidBondColoringEnabled) {
        this.aminoAcidBondColoringEnabled = aminoAcidBondColoringEnabled;
    }

    /**
     * Standard bond length, used to scale the structure when displaying.
     *
     * @return bond length used for scaling the molecule/structure for display.
     */
    public Optional<Double> getBondLength() {
        return Optional.ofNullable(bondLength);
    }

    /**
     * @param bondLength to be used for scaling the molecule/structure for display.
     */
    public void setBondLength(double bondLength) {
        // No validation is done; callers scaling by this length must guard against zero or
        // negative values.
        this.bondLength = bondLength;
    }

    /**
     * @return visibility of bond length.
     */
    public Optional<Boolean> getBondLengthVisible() {
        return Optional.ofNullable(bondLengthVisible);
    }

    public void setBondLengthVisible(boolean bondLengthVisible) {
        this.bondLengthVisible = bondLengthVisible;
    }

    /**
     * Used for double and triple bonds.
     *
     * @return bond spacing
     */
    public Optional<Double> getBondSpacing() {
        return Optional.ofNullable(bondSpacing);
    }

    public void setBondSpacing(double bondSpacing) {
        this.bondSpacing = bondSpacing;
    }

    /**
     * Distance between the hashes in hashed bonds.
     *
     * @return distance between the hashes of hashed bonds.
     */
    public Optional<Double> getBondHashSpacing() {
        return Optional.ofNullable(bondHashSpacing);
    }

    public void setBondHashSpacing(double bondHashSpacing) {
        this.bondHashSpacing = bondHashSpacing;
    }

    /**
     * @return thickness of wire-like lines of a wire structure representation.
     */
    public Optional<Double> getWireThickness() {
        return Optional.ofNullable(wireThickness);
    }

    public void setWireThickness(double wireThickness) {
        this.wireThickness = wireThickness;
    }

    /**
     * @return thickness of stick-like lines of a stick structure representation.
     */
    public Optional<Double> getStickThickness() {
        return Optional.ofNullable(stickThickness);
    }

    public void setStickThickness(double stickThickness) {
        this.stickThickness = stickThickness;
    }

    /**
     * @return how to display coordinate bonds.
     */
    public Optional<BondStyle> getCoordinateBondStyle() {
        return Optional.ofNullable(coordinateBondStyle);
    }

    public void setCoordinateBondStyle(BondStyle coordinateBondStyle) {
        this.coordinateBondStyle = Objects.requireNonNull(coordinateBondStyle, "coordinateBondStyle cannot be null");
    }

    /**
     * @return how to display coordinate bonds at multicenters.
     */
    public Optional<BondStyle> getCoordinateBondStyleAtMulticenter() {
        return Optional.ofNullable(coordinateBondStyleAtMulticenter);
    }

    public void setCoordinateBondStyleAtMulticenter(BondStyle coordinateBondStyleAtMulticenter) {
        // The error message names coordinateBondStyle, although the argument is the multicenter
        // style.
        this.coordinateBondStyleAtMulticenter = Objects.requireNonNull(coordinateBondStyleAtMulticenter,
                "coordinateBondStyle cannot be null");
    }

    /**
     * @return way of displaying any bonds.
     */
    public Optional<BondStyle> getAnyBond() {
        return Optional.ofNullable(anyBond);
    }

    public void setAnyBond(BondStyle displayAnyBond) {
        this.anyBond = Objects.requireNonNull(displayAnyBond, "displayAnyBond cannot be null");
    }

    /**
     * @return way of drawing any bonds in sketching
     */
    public Optional<BondStyle> getSketchAnyBond() {
        return Optional.ofNullable(sketchAnyBond);
    }

    public void setSketchAnyBond(BondStyle sketchAnyBond) {
        this.sketchAnyBond = Objects.requireNonNull(sketchAnyBond, "sketchAnyBond cannot be null");
    }

    /**
     * @return way of displaying any bonds in view
     */
    public Optional<BondStyle> getViewAnyBond() {
        return Optional.ofNullable(viewAnyBond);
    }

    public void setViewAnyBond(BondStyle viewAnyBond) {
        this.viewAnyBond = Objects.requireNonNull(viewAnyBond, "viewAnyBond cannot be null");
    }

    /**
     * @param boldBondWidth width of a bold bond
     */
    public void setBoldBondWidth(double boldBondWidth) {
        this.boldBondWidth = boldBondWidth;
    }

    /**
     * @return width of a bold bond
     */
    public Optional<Double> getBoldBondWidth() {
        return Optional.ofNullable(boldBondWidth);
    }

    /**
     * @param downWedge {@link DownWedge}
     */
    public void setDownWedge(DownWedge downWedge) {
        this.downWedge = Objects.requireNonNull(downWedge, "downWedge cannot be null");
    }

    /**
     * @return Down Wedge Bond options
     */
    public Optional<DownWedge> getDownWedge() {
        return Optional.ofNullable(downWedge);
    }

    /**
     * @return margin when displaying the compounds.
     */
    public Optional<Double> getMargin() {
        return Optional.ofNullable(margin);
    }

    public void setMargin(double margin) {
        this.margin = margin;
    }

    /**
     * @return {@link PositionVariationHighlight} property
     */
    public Optional<PositionVariationHighlight> getPositionVariationHighlight() {
        return Optional.ofNullable(positionVariationHighlight);
    }

    /**
     * @param positionVariationHighlight {@link PositionVariationHighlight} property of the object
     */
    public void setPositionVariationHighlight(PositionVariationHighlight positionVariationHighlight) {
        this.positionVariationHighlight = Objects.requireNonNull(positionVariationHighlight,
                "positionVariationHighlight cannot be null");
    }

    /**
     * Shallow copy: enum-like styles and Double values are shared, and DownWedge and
     * PositionVariationHighlight objects are shared by reference.
     */
    BondDisplayProperties copy() {
        DefaultBondDisplayProperties copy = new DefaultBondDisplayProperties();
        // A field left out of this list would be lost in copies without any error, so keep it in
        // step with the field declarations.
        copy.aminoAcidBondColoringEnabled = aminoAcidBondColoringEnabled;
        copy.bondLength = bondLength;
        copy.bondLengthVisible = bondLengthVisible;
        copy.bondSpacing = bondSpacing;
        copy.bondHashSpacing = bondHashSpacing;
        copy.wireThickness = wireThickness;
        copy.stickThickness = stickThickness;
        copy.coordinateBondStyle = coordinateBondStyle;
        copy.coordinateBondStyleAtMulticenter = coordinateBondStyleAtMulticenter;
        copy.anyBond = anyBond;
        copy.sketchAnyBond = sketchAnyBond;
        copy.viewAnyBond = viewAnyBond;
        copy.boldBondWidth = boldBondWidth;
        copy.downWedge = downWedge;
        copy.margin = margin;
        copy.positionVariationHighlight = positionVariationHighlight;
        return copy;
    }

}
