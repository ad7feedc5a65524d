package com.beldetia.noam.model.display;

import java.util.Optional;

/**
 * Bond display properties
 */
public interface BondDisplayProperties {

    /**
     * Whether bond coloring is set to amino acid
     *
     * @return optional bond coloring
     */
    Optional<Boolean> getAminoAcidBondColoringEnabled();

    /**
     * Modify whether bond coloring is set to amino acid
     *
     * @param aminoAcidBondColoringEnabled "bond coloring is amino acid" boolean
     */
    void setAminoAcidBondColoringEnabled(boolean aminoAcidBondColoringEnabled);

    /**
     * Bond length
     *
     * @return optional bond length
     */
    Optional<Double> getBondLength();

    /**
     * Modify bond length
     *
     * @param bondLength bond length
     */
    void setBondLength(double bondLength);

    /**
     * Bond length label visibility
     *
     * @return optional bond length label visibility
     */
    Optional<Boolean> getBondLengthVisible();

    /**
     * Modify bond length label visibility
     *
     * @param bondLengthVisible new bond length label visibility
     */
    void setBondLengthVisible(boolean bondLengthVisible);

    /**
     * Bond spacing for double and triple bonds
     *
     * @return optional bond spacing
     */
    Optional<Double> getBondSpacing();

    /**
     * Modify bond spacing for double and triple bonds
     *
     * @param bondSpacing new bond spacing
     */
    void setBondSpacing(double bondSpacing);

    /**
     * Bond hash spacing parameter
     *
     * @return optional bond hash spacing
     */
    Optional<Double> getBondHashSpacing();

    /**
     * Modify bond hash spacing parameter
     *
     * @param bondHashSpacing new bond hash spacing
     */
    void setBondHashSpacing(double bondHashSpacing);

    /**
     * Thickness of wire bonds
     *
     * @return optional wire thickness
     * @deprecated Removed in Noam
     */
    @Deprecated
    Optional<Double> getWireThickness();

    /**
     * Modify wire thickness of wire bonds
     *
     * @param wireThickness new wire thickness
     * @deprecated Removed in Noam
     */
    @Deprecated
    void setWireThickness(double wireThickness);

    /**
     * Thickness of stick bonds
     *
     * @return optional stick bond thickness
     * @deprecated Removed in Noam
     */
    @Deprecated
    Optional<Double> getStickThickness();

    /**
     * Modify Thickness of stick bonds
     *
     * @param stickThickness new stick bond thickness
     * @deprecated Removed in Noam
     */
    @Deprecated
    void setStickThickness(double stickThickness);

    /**
     * Coordinate bond style
     *
     * @return optional coordinate bond style
     */
    Optional<BondStyle> getCoordinateBondStyle();

    /**
     * Modify coordinate bond style
     *
     * @param coordinateBondStyle coordinate bond style
     */
    void setCoordinateBondStyle(BondStyle coordinateBondStyle);

    /**
     * Coordinate bond style at multicenter atom
     *
     * @return optional multicenter coordinate bond style
     */
    Optional<BondStyle> getCoordinateBondStyleAtMulticenter();

    /**
     * Modify coordinate bond style at multicenter atom
     *
     * @param coordinateBondStyleAtMulticenter multicenter coordinate bond style
     */
    void setCoordinateBondStyleAtMulticenter(BondStyle coordinateBondStyleAtMulticenter);

    /**
     * Default bond style
     *
     * @return optional default bond style
     */
    Optional<BondStyle> getAnyBond();

    /**
     * Modify default bond style
     *
     * @param anyBond default bond style
     */
    void setAnyBond(BondStyle anyBond);

    /**
     * Default bond style in sketch mode
     *
     * @return optional default bond style in sketch mode
     */
    Optional<BondStyle> getSketchAnyBond();

    /**
     * Modify default bond style in sketch mode
     *
     * @param sketchAnyBond new default bond style in sketch mode
     */
    void setSketchAnyBond(BondStyle sketchAnyBond);

    /**
     * Default bond style in non-sketch mode
     *
     * @return optional default bond style in non-sketch mode
     */
    Optional<BondStyle> getViewAnyBond();

    /**
     * Modify default bond style in non-sketch mode
     *
     * @param viewAnyBond default bond style in non-sketch mode
     */
    void setViewAnyBond(BondStyle viewAnyBond);

    /**
     * Bold bond width
     *
     * @param boldBondWidth new value for bold bond width
     */
    void setBoldBondWidth(double boldBondWidth);

    /**
     * Bold bond width
     *
     * @return optional bold bond width
     */
    Optional<Double> getBoldBondWidth();

    /**
     * Wedge style for drawing down-wedge bonds
     *
     * @param downWedge new wedge style
     */
    void setDownWedge(DownWedge downWedge);

    /**
     * Wedge style for drawing down-wedge bonds
     *
     * @return optional wedge style
     */
    Optional<DownWedge> getDownWedge();

    /**
     * Margin settings
     *
     * @return optional margin
     */
    Optional<Double> getMargin();

    /**
     * Modify margin settings
     *
     * @param margin new margin
     */
    void setMargin(double margin);

    /**
     * Position variation bond highlight
     *
     * @return optional highlight
     */
    Optional<PositionVariationHighlight> getPositionVariationHighlight();

    /**
     * Modify position variation bond highlight
     *
     * @param positionVariationHighlight new highlight
     */
    void setPositionVariationHighlight(PositionVariationHighlight positionVariationHighlight);
}
