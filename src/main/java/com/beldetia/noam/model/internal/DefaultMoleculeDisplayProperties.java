/*
 * Holds optional display settings for a molecule, each either set or absent, plus two lists of
 * formatted text for chiral and non-chiral labels. Every scalar getter wraps its field in an
 * Optional, and its setter accepts null, which returns the setting to absent. The label lists are
 * never null, because their setters reject null and their getters hand out copies. copy() produces
 * an independent instance that duplicates the label lists while sharing the scalar values and the
 * list elements.
 */
package com.beldetia.noam.model.internal;

import com.beldetia.noam.model.display.ColorScheme;
import com.beldetia.noam.model.display.MoleculeDisplayProperties;
import com.beldetia.noam.model.display.RsVisibility;
import com.beldetia.noam.model.display.StructureDisplay;
import com.beldetia.noam.model.text.FormattedText;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

class DefaultMoleculeDisplayProperties implements MoleculeDisplayProperties {

    /**
     * Boxed types let null mean that the setting was never given, as distinct from an explicit
     * false.
     */
    private Boolean ezVisible;
    private Boolean mpVisible;
    /**
     * Unlike the neighbouring flags, this is an RsVisibility value rather than a Boolean.
     */
    private RsVisibility rsVisible;
    private Boolean valenceErrorVisible;
    private Boolean enhancedStereoVisible;
    private ColorScheme colorScheme;
    private StructureDisplay structureDisplay;
    private Boolean chiralLabelVisible;
    private Boolean nonChiralLabelVisible;
    /**
     * Both lists start empty so the getters never have to handle a null list.
     */
    private List<FormattedText> chiralLabelText = new ArrayList<>();
    private List<FormattedText> nonChiralLabelText = new ArrayList<>();

    @Override
    public Optional<Boolean> getEzVisible() {
        return Optional.ofNullable(ezVisible);
    }

    @Override
    public void setEzVisible(Boolean ezVisible) {
        this.ezVisible = ezVisible;
    }

    @Override
    public Optional<Boolean> getMpVisible() {
        return Optional.ofNullable(mpVisible);
    }

    @Override
    public void setRsVisible(RsVisibility rsVisible) {
        this.rsVisible = rsVisible;
    }

    @Override
    public Optional<RsVisibility> getRsVisible() {
        return Optional.ofNullable(rsVisible);
    }

    @Override
    public void setMpVisible(Boolean mpVisible) {
        this.mpVisible = mpVisible;
    }

    @Override
    public Optional<Boolean> getValenceErrorVisible() {
        return Optional.ofNullable(valenceErrorVisible);
    }

    @Override
    public void setValenceErrorVisible(Boolean valenceErrorVisible) {
        this.valenceErrorVisible = valenceErrorVisible;
    }

    @Override
    public Optional<Boolean> getChiralLabelVisible() {
        return Optional.ofNullable(this.chiralLabelVisible);
    }

    @Override
    public void setChiralLabelVisible(Boolean chiralLabelVisible) {
        this.chiralLabelVisible = chiralLabelVisible;
    }

    @Override
    public Optional<Boolean> getNonChiralLabelVisible() {
        return Optional.ofNullable(this.nonChiralLabelVisible);
    }

    @Override
    public void setNonChiralLabelVisible(Boolean nonChiralLabelVisible) {
        this.nonChiralLabelVisible = nonChiralLabelVisible;
    }

    @Override
    public Optional<Boolean> getEnhancedStereoVisible() {
        return Optional.ofNullable(this.enhancedStereoVisible);
    }

    @Override
    public void setEnhancedStereoVisible(Boolean enhancedStereoVisible) {
        this.enhancedStereoVisible = enhancedStereoVisible;
    }

    @Override
    public Optional<ColorScheme> getColorScheme() {
        return Optional.ofNullable(this.colorScheme);
    }

    @Override
    public void setColorScheme(ColorScheme colorScheme) {
        this.colorScheme = colorScheme;
    }

    @Override
    public Optional<StructureDisplay> getStructureDisplay() {
        return Optional.ofNullable(this.structureDisplay);
    }

    @Override
    public void setStructureDisplay(StructureDisplay structureDisplay) {
        this.structureDisplay = structureDisplay;
    }

    @Override
    public List<FormattedText> getChiralLabelText() {
        return new ArrayList<>(this.chiralLabelText);
    }

    @Override
    public void setChiralLabelText(List<FormattedText> chiralLabelText) {
        this.chiralLabelText = Objects.requireNonNull(chiralLabelText,
                "chiralLabelText cannot be null");
    }

    @Override
    public List<FormattedText> getNonChiralLabelText() {
        return new ArrayList<>(nonChiralLabelText);
    }

    @Override
    public void setNonChiralLabelText(List<FormattedText> nonChiralLabelText) {
        this.nonChiralLabelText = Objects.requireNonNull(nonChiralLabelText,
                "nonChiralLabelText cannot be null");
    }

    /**
     * Copies field by field: the scalar settings are shared by reference, while both label lists
     * are rebuilt, so adding or removing labels on one instance leaves the other unchanged.
     */
    MoleculeDisplayProperties copy() {
        DefaultMoleculeDisplayProperties copy = new DefaultMoleculeDisplayProperties();
        copy.ezVisible = this.ezVisible;
        copy.mpVisible = this.mpVisible;
        copy.rsVisible = this.rsVisible;
        copy.valenceErrorVisible = this.valenceErrorVisible;
        copy.enhancedStereoVisible = this.enhancedStereoVisible;
        copy.colorScheme = this.colorScheme;
        copy.structureDisplay = this.structureDisplay;
        copy.chiralLabelVisible = this.chiralLabelVisible;
        copy.nonChiralLabelVisible = this.nonChiralLabelVisible;
        copy.chiralLabelText = new ArrayList<>(this.chiralLabelText);
        copy.nonChiralLabelText = new ArrayList<>(this.nonChiralLabelText);
        return copy;
    }

}
