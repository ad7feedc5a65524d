package com.beldetia.noam.model.internal;

import com.beldetia.noam.model.display.AtomDisplayProperties;
import com.beldetia.noam.model.display.AtomNumbering;
import com.beldetia.noam.model.display.DisplayCharge;
import com.beldetia.noam.model.display.DisplayPeptide;
import com.beldetia.noam.model.display.NoamFont;
import com.beldetia.noam.model.graphical.Color;

import java.util.Objects;
import java.util.Optional;

/**
 * Display settings for atoms; every field is nullable so empty means not specified, and object
 * setters refuse null, so a value set once cannot be cleared.
 */
class DefaultAtomDisplayProperties implements AtomDisplayProperties {

    private AtomNumbering atomNumbering;
    private Boolean atomPropertiesVisible;
    private Boolean atomMappingVisible;
    private NoamFont labelFont;
    private Color atomChargeColor;
    private Color atomMapColor;
    private Color atomStereoLabelColor;
    private Boolean lonePairsVisible;
    private Boolean calculateLonePairs;
    private Boolean lonePairsAsLine;
    private DisplayCharge displayCharge;
    private DisplayPeptide displayPeptide;

    /**
     * @return atom numbering properties, if set.
     */
    public Optional<AtomNumbering> getAtomNumbering() {
        return Optional.ofNullable(atomNumbering);
    }

    /**
     * @param atomNumbering properties to be set, cannot be null
     */
    public void setAtomNumbering(AtomNumbering atomNumbering) {
        // Null is refused with a NullPointerException rather than IllegalArgumentException, unlike
        // the atom setters.
        this.atomNumbering = Objects.requireNonNull(atomNumbering, "atomNumbering cannot be null");
    }


    /**
     * Atom properties visibility when displaying the molecule/structure.
     * Empty value means that there is no information on visible property presence.
     * @return visibility of atom properties when displaying.
     */
    public Optional<Boolean> getAtomPropertiesVisible() {
        return Optional.ofNullable(atomPropertiesVisible);
    }

    /**
     * @param atomPropertiesVisible to be set for when displaying the molecule/structure.
     */
    public void setAtomPropertiesVisible(boolean atomPropertiesVisible) {
        // The primitive boolean is boxed, so after any call the getter is non-empty even when the
        // value is false.
        this.atomPropertiesVisible = atomPropertiesVisible;
    }



    /**
     * Atom mapping visibility when displaying the molecule/structure.
     * Empty value means that there is no information on visible property presence.
     * @return visibility of atom mapping when displaying.
     */
    public Optional<Boolean> getAtomMappingVisible() {
        return Optional.ofNullable(atomMappingVisible);
    }

    /**
     * @param atomMappingVisible to be set for when displaying the molecule/structure.
     */
    public void setAtomMappingVisible(boolean atomMappingVisible) {
        this.atomMappingVisible = atomMappingVisible;
    }

    /**
     * Label font to display atoms with.
     * @return label font to display atoms.
     */
    public Optional<NoamFont> getLabelFont() {
        return Optional.ofNullable(labelFont);
    }

    /**
     * @param labelFont to display atoms.
     */
    public void setLabelFont(NoamFont labelFont) {
        this.labelFont = Objects.requireNonNull(labelFont, "labelFont cannot be null");
    }

    /**
     * Atom charge color when displaying the molecule/structure.
     * @return color of atom charge when displaying.
     */
    public Optional<Color> getChargeColor() {
        return Optional.ofNullable(atomChargeColor);
    }

    /**
     * @param chargeColor of the atom charge when displaying it on a UI.
     */
    public void setChargeColor(Color chargeColor) {
        this.atomChargeColor = Objects.requireNonNull(chargeColor, "chargeColor cannot be null");
    }

    /**
     * Atom mapping color when displaying the molecule/structure.
     * @return color of atom mapping when displaying.
     */
    public Optional<Color> getMapColor() {
        return Optional.ofNullable(atomMapColor);
    }

    /**
     * @param mapColor of the atom mapping when displaying it on a UI.
     */
    public void setMapColor(Color mapColor) {
        this.atomMapColor = Objects.requireNonNull(mapColor, "mapColor cannot be null");
    }

    /**
     * @param lonePairsVisible sets if lone pairs of atoms should be visible
     */
    public void setLonePairsVisible(boolean lonePairsVisible) {
        this.lonePairsVisible = lonePairsVisible;
    }

    /**
     * @return if lone pairs of atoms are visible
     */
    public Optional<Boolean> getLonePairsVisible() {
        return Optional.ofNullable(lonePairsVisible);
    }

    /**
     * @param calculateLonePairs lone pairs will be calculated automatically
     */
    public void setCalculateLonePairs(boolean calculateLonePairs) {
        this.calculateLonePairs = calculateLonePairs;
    }

    /**
     * @return lone pairs will be calculated automatically
     */
    public Optional<Boolean> getCalculateLonePairs() {
        return Optional.ofNullable(calculateLonePairs);
    }

    /**
     * @param lonePairsAsLine lone pairs will be displayed as line
     */
    public void setLonePairsAsLine(boolean lonePairsAsLine) {
        this.lonePairsAsLine = lonePairsAsLine;
    }

    /**
     * @return lone pairs will be displayed as line
     */
    public Optional<Boolean> getLonePairsAsLine() {
        return Optional.ofNullable(lonePairsAsLine);
    }

    /**
     * @param displayCharge sets {@link DisplayCharge} property
     */
    public void setCharge(DisplayCharge displayCharge) {
        this.displayCharge = Objects.requireNonNull(displayCharge, "displayCharge cannot be null");
    }

    /**
     * @return {@link DisplayCharge} for the object
     */
    public Optional<DisplayCharge> getCharge() {
        return Optional.ofNullable(displayCharge);
    }

    /**
     * @param displayPeptide sets {@link DisplayPeptide} property
     */
    public void setPeptide(DisplayPeptide displayPeptide) {
        this.displayPeptide = Objects.requireNonNull(displayPeptide, "displayPeptide cannot be null");
    }

    /**
     * @return {@link DisplayPeptide} for the object
     */
    public Optional<DisplayPeptide> getPeptide() {
        return Optional.ofNullable(displayPeptide);
    }

    /**
     * Atom stereo label color when displaying the molecule/structure.
     * @return color of atom stereo label when displaying.
     */
    public Optional<Color> getStereoLabelColor() {
        return Optional.ofNullable(atomStereoLabelColor);
    }

    /**
     * @param stereoLabelColor of the atom stereo label when displaying it on a UI.
     */
    public void setStereoLabelColor(Color stereoLabelColor) {
        this.atomStereoLabelColor = Objects.requireNonNull(stereoLabelColor, "stereoLabelColor cannot be null");
    }

    /**
     * Shallow copy: the numbering, font, colors and charge/peptide objects are shared with the
     * original, so changing a mutable one such as AtomNumbering through either copy affects both.
     * Only field reassignments are independent.
     */
    AtomDisplayProperties copy() {
        DefaultAtomDisplayProperties copy = new DefaultAtomDisplayProperties();
        // Every field must be listed here; a field added to the class but not here would silently
        // be dropped from copies.
        copy.atomNumbering = atomNumbering;
        copy.atomPropertiesVisible = atomPropertiesVisible;
        copy.atomMappingVisible = atomMappingVisible;
        copy.labelFont = labelFont;
        copy.atomChargeColor = atomChargeColor;
        copy.atomMapColor = atomMapColor;
        copy.atomStereoLabelColor = atomStereoLabelColor;
        copy.lonePairsVisible = lonePairsVisible;
        copy.calculateLonePairs = calculateLonePairs;
        copy.lonePairsAsLine = lonePairsAsLine;
        copy.displayCharge = displayCharge;
        copy.displayPeptide = displayPeptide;
        return copy;
    }

}
