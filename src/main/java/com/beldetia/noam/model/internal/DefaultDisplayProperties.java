/*
 * Holds the display settings of a document: a few optional top-level values plus five nested
 * setting groups (atom, bond, molecule, reaction, z-order). The scalar values start empty and read
 * back as Optional until a setter stores one. The nested groups are created in the constructor, so
 * their getters return an instance as soon as the object exists. copy() builds a fresh instance
 * through that same constructor and then overwrites or fills its fields, so the copy's nested
 * groups are separate objects from this instance's.
 */
package com.beldetia.noam.model.internal;

import com.beldetia.noam.model.display.AtomDisplayProperties;
import com.beldetia.noam.model.display.BondDisplayProperties;
import com.beldetia.noam.model.display.DisplayProperties;
import com.beldetia.noam.model.display.MoleculeDisplayProperties;
import com.beldetia.noam.model.display.NoamFont;
import com.beldetia.noam.model.display.ReactionDisplayProperties;
import com.beldetia.noam.model.display.ZOrderDisplayProperties;
import com.beldetia.noam.model.graphical.Color;

import java.util.Objects;
import java.util.Optional;

/**
 * Default implementation of DisplayProperties.
 *
 */
class DefaultDisplayProperties implements DisplayProperties {

    /**
     * Null means "never set"; the setter takes a primitive boolean, so once set this can be
     * changed but never returned to empty.
     */
    private Boolean saveProperties;
    /**
     * Null until setScale is called; like saveProperties, the primitive parameter means it cannot
     * be cleared back to empty afterwards.
     */
    private Double scale;
    private BondDisplayProperties bondDisplayProperties;
    private AtomDisplayProperties atomDisplayProperties;
    private ReactionDisplayProperties reactionDisplayProperties;
    private MoleculeDisplayProperties moleculeDisplayProperties;
    private ZOrderDisplayProperties zOrderDisplayProperties;
    /**
     * The colors and the font below are null until set, and their setters reject null, so a set
     * value can be replaced but not removed.
     */
    private Color defaultLineColor;
    private Color defaultFillColor;
    private NoamFont propertyLabelFont;
    /**
     * Null until set; the setter refuses null and blank strings, so a stored value always has at
     * least one non-whitespace character.
     */
    private String journalStyle;

    /**
     * Each nested group gets its own default instance here; copy() depends on this, because it
     * writes z-order entries into the group this constructor creates.
     */
    DefaultDisplayProperties() {
        this.atomDisplayProperties = new DefaultAtomDisplayProperties();
        this.bondDisplayProperties = new DefaultBondDisplayProperties();
        this.moleculeDisplayProperties = new DefaultMoleculeDisplayProperties();
        this.reactionDisplayProperties = new DefaultReactionDisplayProperties();
        this.zOrderDisplayProperties = new DefaultZOrderDisplayProperties();
    }

    @Override
    public Optional<Boolean> getSaveProperties() {
        return Optional.ofNullable(this.saveProperties);
    }

    @Override
    public void setSaveProperties(final boolean saveProperties) {
        this.saveProperties = saveProperties;
    }

    @Override
    public Optional<Double> getScale() {
        return Optional.ofNullable(this.scale);
    }

    @Override
    public void setScale(final double scale) {
        this.scale = scale;
    }

    @Override
    public BondDisplayProperties getBondDisplayProperties() {
        return this.bondDisplayProperties;
    }

    @Override
    public AtomDisplayProperties getAtomDisplayProperties() {
        return this.atomDisplayProperties;
    }

    @Override
    public ReactionDisplayProperties getReactionDisplayProperties() {
        return this.reactionDisplayProperties;
    }

    @Override
    public MoleculeDisplayProperties getMoleculeDisplayProperties() {
        return this.moleculeDisplayProperties;
    }

    @Override
    public ZOrderDisplayProperties getZOrderDisplayProperties() {
        return this.zOrderDisplayProperties;
    }

    @Override
    public void setDefaultLineColor(final Color defaultLineColor) {
        this.defaultLineColor = Objects.requireNonNull(defaultLineColor, "Default line color cannot be null");
    }

    @Override
    public Optional<Color> getDefaultLineColor() {
        return Optional.ofNullable(this.defaultLineColor);
    }

    @Override
    public void setDefaultFillColor(final Color defaultFillColor) {
        this.defaultFillColor = Objects.requireNonNull(defaultFillColor, "Default fill color cannot be null");
    }

    @Override
    public Optional<Color> getDefaultFillColor() {
        return Optional.ofNullable(this.defaultFillColor);
    }

    @Override
    public void setPropertyLabelFont(final NoamFont noamFont) {
        this.propertyLabelFont = Objects.requireNonNull(noamFont, "Property label font cannot be null");
    }

    @Override
    public Optional<NoamFont> getPropertyLabelFont() {
        return Optional.ofNullable(this.propertyLabelFont);
    }

    /**
     * isBlank treats "" and whitespace-only input such as "  " alike; both throw, and the previous
     * value stays in place.
     */
    @Override
    public void setJournalStyle(final String journalStyle) {
        if (journalStyle == null || journalStyle.isBlank()) {
            throw new IllegalArgumentException("Journal style cannot be null or blank");
        }
        this.journalStyle = journalStyle;
    }

    @Override
    public Optional<String> getJournalStyle() {
        return Optional.ofNullable(this.journalStyle);
    }

    /**
     * Nested groups are copied through their own copy methods, so editing the copy leaves this
     * instance alone. Colors and the font are shared as references; the z-order values are set
     * into the copy's own z-order group. The casts assume the nested groups are the default
     * implementations, which holds for everything built here.
     */
    @Override
    public DisplayProperties copy() {
        final DefaultDisplayProperties copy = new DefaultDisplayProperties();
        copy.saveProperties = this.saveProperties;
        copy.scale = this.scale;
        copy.journalStyle = this.journalStyle;
        copy.defaultLineColor = this.defaultLineColor;
        copy.defaultFillColor = this.defaultFillColor;
        copy.propertyLabelFont = this.propertyLabelFont;
        // Each nested copy() result replaces the fresh group the constructor made for the copy, so
        // that default group is simply discarded.
        copy.atomDisplayProperties = ((DefaultAtomDisplayProperties)this.atomDisplayProperties).copy();
        copy.bondDisplayProperties = ((DefaultBondDisplayProperties)this.bondDisplayProperties).copy();
        copy.moleculeDisplayProperties = ((DefaultMoleculeDisplayProperties)this.moleculeDisplayProperties).copy();
        copy.reactionDisplayProperties = ((DefaultReactionDisplayProperties)this.reactionDisplayProperties).copy();
        // Reads each element from this instance's z-order group and writes its value into the
        // copy's group, keeping the element order given by getElementsInZOrder.
        this.zOrderDisplayProperties.getElementsInZOrder()
                .forEach(element -> copy.zOrderDisplayProperties.set(element, this.zOrderDisplayProperties.get(element)));
        return copy;
    }
}
