/*
 * Keeps a template of display settings and copies it onto other display settings objects. The
 * constructor builds the template through the component factory and then calls initialize, which
 * subclasses override to fill in values. setDefaults copies every template value that is present
 * onto a document's settings, overwriting what is there. setDefaultsOptionally fills only the
 * values the target lacks, through the generic set helper. Both walk the top-level values first
 * and then the atom, bond, molecule and reaction groups, each group read from the matching group
 * of the template.
 */
package com.beldetia.noam.io;

import com.beldetia.noam.model.ChemicalDocument;
import com.beldetia.noam.model.ComponentFactory;
import com.beldetia.noam.model.display.AtomDisplayProperties;
import com.beldetia.noam.model.display.BondDisplayProperties;
import com.beldetia.noam.model.display.DisplayProperties;
import com.beldetia.noam.model.display.MoleculeDisplayProperties;
import com.beldetia.noam.model.display.ReactionDisplayProperties;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Stores default display properties (at the level of ChemicalDocument).
 * The defaults can be set to a document via the setDefaults method, or
 * fetched with get and refined property by property.
 * <p/>
 * Subclasses can override initialize to fill in format specific defaults.
 */

public class DisplayDefaults {
    /**
     * default display properties
     */
    protected final DisplayProperties defaults;

    /**
     * Constructs a new instance and initializes default display properties.
     *
     * @param factory component factory
     */
    public DisplayDefaults(ComponentFactory factory) {
        // The template must be assigned before initialize runs, because overriding implementations
        // write into it. initialize is called from the constructor, so an override runs before the
        // subclass's own field initializers and cannot rely on those fields.
        defaults = factory.createDisplayProperties();
        initialize();
    }

    /**
     * Initializes defaults, does nothing in base class, override in subclasses.
     */
    protected void initialize() {
        // no operation
    }

    /**
     * Returns default settings
     *
     * @return default display properties
     */
    public final DisplayProperties get() {
        // Returns the field itself rather than a copy, so a caller can refine the template value
        // by value, and those edits affect every later setDefaults or setDefaultsOptionally call.
        return defaults;
    }

    /**
     * Sets defaults to a document
     *
     * @param doc document
     */
    public final void setDefaults(ChemicalDocument doc) {
        // Values are written into the object returned here, so the document sees them only through
        // that object.
        DisplayProperties actual = doc.getDisplayProperties();
        // Only present template values are copied, and they replace whatever the target holds. For
        // example, a template scale of 1.5 turns a target scale of 2.0 into 1.5, while an empty
        // template scale leaves 2.0 untouched.
        defaults.getDefaultFillColor().ifPresent(actual::setDefaultFillColor);
        defaults.getDefaultLineColor().ifPresent(actual::setDefaultLineColor);
        defaults.getJournalStyle().ifPresent(actual::setJournalStyle);
        defaults.getPropertyLabelFont().ifPresent(actual::setPropertyLabelFont);
        defaults.getSaveProperties().ifPresent(actual::setSaveProperties);
        defaults.getScale().ifPresent(actual::setScale);

        // The four groups are applied after the top-level values, each through its own helper that
        // reads the matching template group.
        setAtomDefaults(actual.getAtomDisplayProperties());
        setBondDefaults(actual.getBondDisplayProperties());
        setMoleculeDefaults(actual.getMoleculeDisplayProperties());
        setReactionDefaults(actual.getReactionDisplayProperties());
    }

    /**
     * Copies each present atom-level template value onto the target, overwriting existing values,
     * with the same rule as the top-level values.
     */
    private void setAtomDefaults(AtomDisplayProperties actual) {
        AtomDisplayProperties adp = defaults.getAtomDisplayProperties();
        adp.getAtomMappingVisible().ifPresent(actual::setAtomMappingVisible);
        adp.getAtomNumbering().ifPresent(actual::setAtomNumbering);
        adp.getAtomPropertiesVisible().ifPresent(actual::setAtomPropertiesVisible);
        adp.getCalculateLonePairs().ifPresent(actual::setCalculateLonePairs);
        adp.getLonePairsAsLine().ifPresent(actual::setLonePairsAsLine);
        adp.getLonePairsVisible().ifPresent(actual::setLonePairsVisible);
        adp.getCharge().ifPresent(actual::setCharge);
        adp.getChargeColor().ifPresent(actual::setChargeColor);
        adp.getLabelFont().ifPresent(actual::setLabelFont);
        adp.getStereoLabelColor().ifPresent(actual::setStereoLabelColor);
        adp.getMapColor().ifPresent(actual::setMapColor);
        adp.getPeptide().ifPresent(actual::setPeptide);
    }

    /**
     * Copies each present bond-level template value onto the target; bond values with no template
     * value keep their current setting.
     */
    private void setBondDefaults(BondDisplayProperties actual) {
        BondDisplayProperties bdp = defaults.getBondDisplayProperties();
        bdp.getAnyBond().ifPresent(actual::setAnyBond);
        bdp.getBondLength().ifPresent(actual::setBondLength);
        bdp.getBondLengthVisible().ifPresent(actual::setBondLengthVisible);
        bdp.getBondSpacing().ifPresent(actual::setBondSpacing);
        bdp.getBondHashSpacing().ifPresent(actual::setBondHashSpacing);
        bdp.getBoldBondWidth().ifPresent(actual::setBoldBondWidth);
        bdp.getAminoAcidBondColoringEnabled().ifPresent(actual::setAminoAcidBondColoringEnabled);
        bdp.getCoordinateBondStyle().ifPresent(actual::setCoordinateBondStyle);
        bdp.getCoordinateBondStyleAtMulticenter().ifPresent(actual::setCoordinateBondStyleAtMulticenter);
        bdp.getDownWedge().ifPresent(actual::setDownWedge);
        bdp.getMargin().ifPresent(actual::setMargin);
        bdp.getPositionVariationHighlight().ifPresent(actual::setPositionVariationHighlight);
        bdp.getSketchAnyBond().ifPresent(actual::setSketchAnyBond);
        bdp.getViewAnyBond().ifPresent(actual::setViewAnyBond);
        bdp.getWireThickness().ifPresent(actual::setWireThickness);
        bdp.getStickThickness().ifPresent(actual::setStickThickness);
    }

    /**
     * Copies present molecule-level template values onto the target, overwriting them, except the
     * two label texts, which are handled separately below.
     */
    private void setMoleculeDefaults(MoleculeDisplayProperties actual) {
        MoleculeDisplayProperties mdp = defaults.getMoleculeDisplayProperties();
        mdp.getEzVisible().ifPresent(actual::setEzVisible);
        mdp.getMpVisible().ifPresent(actual::setMpVisible);
        mdp.getRsVisible().ifPresent(actual::setRsVisible);
        mdp.getEnhancedStereoVisible().ifPresent(actual::setEnhancedStereoVisible);
        mdp.getValenceErrorVisible().ifPresent(actual::setValenceErrorVisible);
        mdp.getChiralLabelVisible().ifPresent(actual::setChiralLabelVisible);
        mdp.getNonChiralLabelVisible().ifPresent(actual::setNonChiralLabelVisible);
        // The label texts are plain strings rather than Optional values, so an empty string counts
        // as unset and only non-empty template text replaces the target's text.
        if (!mdp.getChiralLabelText().isEmpty()) {
            actual.setChiralLabelText(mdp.getChiralLabelText());
        }
        // Same rule as the chiral text: an empty template text leaves the target's non-chiral text
        // as it is.
        if (!mdp.getNonChiralLabelText().isEmpty()) {
            actual.setNonChiralLabelText(mdp.getNonChiralLabelText());
        }
        mdp.getColorScheme().ifPresent(actual::setColorScheme);
        mdp.getStructureDisplay().ifPresent(actual::setStructureDisplay);
    }

    /**
     * Copies present reaction-level template values, such as arrow head and tail sizes, onto the
     * target, overwriting existing ones.
     */
    private void setReactionDefaults(ReactionDisplayProperties actual) {
        ReactionDisplayProperties rdp = defaults.getReactionDisplayProperties();
        rdp.getAutomaticReactionDetection().ifPresent(actual::setAutomaticReactionDetection);
        rdp.getSketchArrowHeadLength().ifPresent(actual::setSketchArrowHeadLength);
        rdp.getSketchArrowHeadWidth().ifPresent(actual::setSketchArrowHeadWidth);
        rdp.getSketchArrowTailLength().ifPresent(actual::setSketchArrowTailLength);
        rdp.getSketchArrowTailWidth().ifPresent(actual::setSketchArrowTailWidth);
    }

    /**
     * Sets default properties only for unset properties in actual.
     *
     * @param actual target display properties to set
     */
    public final void setDefaultsOptionally(DisplayProperties actual) {
        set(actual::getDefaultFillColor, actual::setDefaultFillColor, defaults::getDefaultFillColor);
        set(actual::getDefaultLineColor, actual::setDefaultLineColor, defaults::getDefaultLineColor);
        set(actual::getJournalStyle, actual::setJournalStyle, defaults::getJournalStyle);
        set(actual::getPropertyLabelFont, actual::setPropertyLabelFont, defaults::getPropertyLabelFont);
        set(actual::getSaveProperties, actual::setSaveProperties, defaults::getSaveProperties);
        set(actual::getScale, actual::setScale, defaults::getScale);

        // The groups are filled in the same order as in setDefaults, each by a helper that leaves
        // any value already present in the target untouched.
        setAtomDefaultsOptionally(actual.getAtomDisplayProperties());
        setBondDefaultsOptionally(actual.getBondDisplayProperties());
        setMoleculeDefaultsOptionally(actual.getMoleculeDisplayProperties());
        setReactionDefaultsOptionally(actual.getReactionDisplayProperties());
    }

    /**
     * Fills each atom-level value the target lacks from the template; a value present in the
     * target is kept even if the template differs.
     */
    private void setAtomDefaultsOptionally(AtomDisplayProperties actual) {
        AtomDisplayProperties adp = defaults.getAtomDisplayProperties();
        set(actual::getAtomMappingVisible, actual::setAtomMappingVisible, adp::getAtomMappingVisible);
        set(actual::getAtomNumbering, actual::setAtomNumbering, adp::getAtomNumbering);
        set(actual::getAtomPropertiesVisible, actual::setAtomPropertiesVisible, adp::getAtomPropertiesVisible);
        set(actual::getCalculateLonePairs, actual::setCalculateLonePairs, adp::getCalculateLonePairs);
        set(actual::getLonePairsAsLine, actual::setLonePairsAsLine, adp::getLonePairsAsLine);
        set(actual::getLonePairsVisible, actual::setLonePairsVisible, adp::getLonePairsVisible);
        set(actual::getCharge, actual::setCharge, adp::getCharge);
        set(actual::getChargeColor, actual::setChargeColor, adp::getChargeColor);
        set(actual::getLabelFont, actual::setLabelFont, adp::getLabelFont);
        set(actual::getStereoLabelColor, actual::setStereoLabelColor, adp::getStereoLabelColor);
        set(actual::getMapColor, actual::setMapColor, adp::getMapColor);
        set(actual::getPeptide, actual::setPeptide, adp::getPeptide);
    }

    /**
     * Fills only the absent bond-level values. For example, a target with bond length set and
     * margin empty keeps its bond length and takes the template margin, if the template has one.
     */
    private void setBondDefaultsOptionally(BondDisplayProperties actual) {
        BondDisplayProperties bdp = defaults.getBondDisplayProperties();
        set(actual::getAnyBond, actual::setAnyBond, bdp::getAnyBond);
        set(actual::getBondLength, actual::setBondLength, bdp::getBondLength);
        set(actual::getBondLengthVisible, actual::setBondLengthVisible, bdp::getBondLengthVisible);
        set(actual::getBondSpacing, actual::setBondSpacing, bdp::getBondSpacing);
        set(actual::getBondHashSpacing, actual::setBondHashSpacing, bdp::getBondHashSpacing);
        set(actual::getBoldBondWidth, actual::setBoldBondWidth, bdp::getBoldBondWidth);
        set(actual::getAminoAcidBondColoringEnabled, actual::setAminoAcidBondColoringEnabled, bdp::getAminoAcidBondColoringEnabled);
        set(actual::getCoordinateBondStyle, actual::setCoordinateBondStyle, bdp::getCoordinateBondStyle);
        set(actual::getCoordinateBondStyleAtMulticenter, actual::setCoordinateBondStyleAtMulticenter, bdp::getCoordinateBondStyleAtMulticenter);
        set(actual::getDownWedge, actual::setDownWedge, bdp::getDownWedge);
        set(actual::getMargin, actual::setMargin, bdp::getMargin);
        set(actual::getPositionVariationHighlight, actual::setPositionVariationHighlight, bdp::getPositionVariationHighlight);
        set(actual::getSketchAnyBond, actual::setSketchAnyBond, bdp::getSketchAnyBond);
        set(actual::getViewAnyBond, actual::setViewAnyBond, bdp::getViewAnyBond);
        set(actual::getWireThickness, actual::setWireThickness, bdp::getWireThickness);
        set(actual::getStickThickness, actual::setStickThickness, bdp::getStickThickness);
    }

    /**
     * Fills absent molecule-level values from the template, treating the label texts by emptiness
     * rather than as Optional values.
     */
    private void setMoleculeDefaultsOptionally(MoleculeDisplayProperties actual) {
        MoleculeDisplayProperties mdp = defaults.getMoleculeDisplayProperties();
        set(actual::getEzVisible, actual::setEzVisible, mdp::getEzVisible);
        set(actual::getMpVisible, actual::setMpVisible, mdp::getMpVisible);
        set(actual::getRsVisible, actual::setRsVisible, mdp::getRsVisible);
        set(actual::getEnhancedStereoVisible, actual::setEnhancedStereoVisible, mdp::getEnhancedStereoVisible);
        set(actual::getValenceErrorVisible, actual::setValenceErrorVisible, mdp::getValenceErrorVisible);
        set(actual::getChiralLabelVisible, actual::setChiralLabelVisible, mdp::getChiralLabelVisible);
        set(actual::getNonChiralLabelVisible, actual::setNonChiralLabelVisible, mdp::getNonChiralLabelVisible);
        // The target text is replaced only when it is empty. The template text is copied even if
        // it is empty too, in which case the target stays empty.
        if (actual.getChiralLabelText().isEmpty()) {
            actual.setChiralLabelText(mdp.getChiralLabelText());
        }
        // Same rule for the non-chiral label text: a non-empty target text is always kept.
        if (actual.getNonChiralLabelText().isEmpty()) {
            actual.setNonChiralLabelText(mdp.getNonChiralLabelText());
        }
        set(actual::getColorScheme, actual::setColorScheme, mdp::getColorScheme);
        set(actual::getStructureDisplay, actual::setStructureDisplay, mdp::getStructureDisplay);
    }

    /**
     * Fills each absent reaction-level value from the template, with the same keep-if-present rule
     * as the other groups.
     */
    private void setReactionDefaultsOptionally(ReactionDisplayProperties actual) {
        ReactionDisplayProperties rdp = defaults.getReactionDisplayProperties();
        set(actual::getAutomaticReactionDetection, actual::setAutomaticReactionDetection, rdp::getAutomaticReactionDetection);
        set(actual::getSketchArrowHeadLength, actual::setSketchArrowHeadLength, rdp::getSketchArrowHeadLength);
        set(actual::getSketchArrowHeadWidth, actual::setSketchArrowHeadWidth, rdp::getSketchArrowHeadWidth);
        set(actual::getSketchArrowTailLength, actual::setSketchArrowTailLength, rdp::getSketchArrowTailLength);
        set(actual::getSketchArrowTailWidth, actual::setSketchArrowTailWidth, rdp::getSketchArrowTailWidth);
    }

    /**
     * Applies the default value through the consumer only when the actual value is absent.
     */
    private <T> void set(Supplier<Optional<T>> actualSupplier,
                         Consumer<T> actualConsumer,
                         Supplier<Optional<T>> defaultSupplier) {
        // The present branch does nothing, so an existing target value is kept. The default
        // supplier is read only when the target value is empty, and the consumer runs only if the
        // default is present; when both are empty, nothing is written. Because the arguments are
        // method references, every value is read at call time rather than when the helper is
        // built.
        actualSupplier.get().ifPresentOrElse(p -> {
        }, () -> defaultSupplier.get().ifPresent(actualConsumer));
    }
}
