package com.beldetia.noam.model.display;

import com.beldetia.noam.model.graphical.Color;

import java.util.Optional;

/**
 * Display and "display related, but not strictly depictional" properties for atoms
 *
 */
public interface AtomDisplayProperties {

    /**
     * Atom numbering settings
     * 
     * @return optional atom numbering settings
     */
    Optional<AtomNumbering> getAtomNumbering();

    /**
     * Modify the atom numbering settings
     * 
     * @param atomNumbering new settings
     */
    void setAtomNumbering(AtomNumbering atomNumbering);

    /**
     * Global atom property labels visible
     *
     * @return optional atom property label visibility
     */
    Optional<Boolean> getAtomPropertiesVisible();

    /**
     * Modify global atom property label visibility
     *
     * @param atomPropertiesVisible new global atom property label visibility
     */
    void setAtomPropertiesVisible(boolean atomPropertiesVisible);

    /**
     * Atom mapping visibility
     *
     * @return optional atom mapping visibility
     */
    Optional<Boolean> getAtomMappingVisible();

    /**
     * Modify atom mapping visibility
     *
     * @param atomMappingVisible new atom mapping visibility
     */
    void setAtomMappingVisible(boolean atomMappingVisible);

    /**
     * Global atom label font
     *
     * @return optional atom label font
     */
    Optional<NoamFont> getLabelFont();

    /**
     * Modify global atom label font
     *
     * @param labelFont new global atom label font
     */
    void setLabelFont(NoamFont labelFont);

    /**
     * Global charge text color
     *
     * @return optional charge text color
     */
    Optional<Color> getChargeColor();

    /**
     * Modify global charge text color
     *
     * @param chargeColor charge text color
     */
    void setChargeColor(Color chargeColor);

    /**
     * Global atom mapping text color
     *
     * @return optional atom mapping text color
     */
    Optional<Color> getMapColor();

    /**
     * Modify global atom mapping text color
     *
     * @param mapColor new global atom mapping text color
     */
    void setMapColor(Color mapColor);

    /**
     * Global lone pairs visible
     *
     * @param lonePairsVisible global lone pairs visible
     */
    void setLonePairsVisible(boolean lonePairsVisible);

    /**
     * Global lone pairs visible
     *
     * @return global lone pairs visible
     */
    Optional<Boolean> getLonePairsVisible();

    /**
     * Calculate lone pairs
     *
     * @param calculateLonePairs new "calculate lone pairs" value
     */
    void setCalculateLonePairs(boolean calculateLonePairs);

    /**
     * Calculate lone pairs
     *
     * @return "calculate lone pairs" flag
     */
    Optional<Boolean> getCalculateLonePairs();

    /**
     * Show lone pair as line
     *
     * @param lonePairsAsLine "lone pair as line" visibility
     */
    void setLonePairsAsLine(boolean lonePairsAsLine);

    /**
     * Show lone pair as line flag
     *
     * @return "lone pair as line" visibility
     */
    Optional<Boolean> getLonePairsAsLine();

    /**
     * Charge display
     *
     * @param charge new charge display
     */
    void setCharge(DisplayCharge charge);

    /**
     * Charge display
     *
     * @return optional charge display
     */
    Optional<DisplayCharge> getCharge();

    /**
     * Amino acid display
     *
     * @param peptide new amino acid display
     */
    void setPeptide(DisplayPeptide peptide);

    /**
     * Amino acid display
     *
     * @return optional amino acid display
     */
    Optional<DisplayPeptide> getPeptide();

    /**
     * Stereo label color
     *
     * @return stereo label color
     */
    Optional<Color> getStereoLabelColor();

    /**
     * Modify stereo label color
     *
     * @param stereoLabelColor stereo label color
     */
    void setStereoLabelColor(Color stereoLabelColor);
}
