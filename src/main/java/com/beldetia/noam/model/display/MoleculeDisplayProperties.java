package com.beldetia.noam.model.display;

import com.beldetia.noam.model.text.FormattedText;

import java.util.List;
import java.util.Optional;

/**
 * Molecule display properties
 */
public interface MoleculeDisplayProperties {

    /**
     * E/Z labels visibility
     *
     * @return optional E/Z labels visibility
     */
    Optional<Boolean> getEzVisible();

    /**
     * Modify E/Z labels visibility
     *
     * @param ezVisible new E/Z labels visibility
     */
    void setEzVisible(Boolean ezVisible);

    /**
     * IUPAC RS labels visibility
     *
     * @return optional IUPAC RS labels visibility
     */
    Optional<Boolean> getMpVisible();

    /**
     * Modify R/S labels visibility
     *
     * @param rsVisible new R/S labels visibility
     */
    void setRsVisible(RsVisibility rsVisible);

    /**
     * R/S labels visibility
     *
     * @return optional R/S labels visibility
     */
    Optional<RsVisibility> getRsVisible();

    /**
     * Modify IUPAC RS labels visibility
     *
     * @param mpVisible new IUPAC RS labels visibility
     */
    void setMpVisible(Boolean mpVisible);

    /**
     * Valence error visibility
     *
     * @return optional valence error visibility
     */
    Optional<Boolean> getValenceErrorVisible();

    /**
     * Modify valence error visibility
     *
     * @param valenceErrorVisible valence error visibility
     */
    void setValenceErrorVisible(Boolean valenceErrorVisible);

    /**
     * R/S chiral label visibility
     *
     * @return optional R/S chiral label visibility
     */
    Optional<Boolean> getChiralLabelVisible();

    /**
     * Modify R/S chiral label visibility
     *
     * @param chiralLabelVisible new R/S chiral label visibility
     */
    void setChiralLabelVisible(Boolean chiralLabelVisible);

    /**
     * R/S non-chiral label visibility
     *
     * @return optional R/S non-chiral label visibility
     */
    Optional<Boolean> getNonChiralLabelVisible();

    /**
     * Modify R/S non-chiral label visibility
     *
     * @param nonChiralLabelVisible new R/S non-chiral label visibility
     */
    void setNonChiralLabelVisible(Boolean nonChiralLabelVisible);

    /**
     * Enhanced Stereo visibility
     *
     * @return optional Enhanced Stereo visibility
     */
    Optional<Boolean> getEnhancedStereoVisible();

    /**
     * Modify Enhanced Stereo visibility
     *
     * @param enhancedStereoVisible new Enhanced Stereo visibility value
     */
    void setEnhancedStereoVisible(Boolean enhancedStereoVisible);

    /**
     * Color scheme
     *
     * @return optional color scheme
     */
    Optional<ColorScheme> getColorScheme();

    /**
     * Modify color scheme
     *
     * @param colorScheme new color scheme
     */
    void setColorScheme(ColorScheme colorScheme);

    /**
     * MOL/MRV display
     *
     * @return optional MOL/MRV display
     */
    Optional<StructureDisplay> getStructureDisplay();

    /**
     * Modify MOL/MRV display
     *
     * @param structureDisplay new MOL/MRV display
     */
    void setStructureDisplay(StructureDisplay structureDisplay);

    /**
     * Chiral label text
     *
     * @return list of formatted texts. Empty means no label
     */
    List<FormattedText> getChiralLabelText();

    /**
     * Modify chiral label text
     *
     * @param chiralLabelText new chiral label text
     */
    void setChiralLabelText(List<FormattedText> chiralLabelText);

    /**
     * Non-chiral label text
     *
     * @return list of formatted texts. Empty means no label
     */
    List<FormattedText> getNonChiralLabelText();

    /**
     * Modify non-chiral label text
     *
     * @param nonChiralLabelText new non-chiral label text
     */
    void setNonChiralLabelText(List<FormattedText> nonChiralLabelText);
}
