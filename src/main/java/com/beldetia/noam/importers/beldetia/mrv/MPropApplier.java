/*
 * Turns named display settings, each a name plus a text value, into changes on a chemical
 * document's display properties. The constructor caches the atom, bond and molecule sections of
 * those properties. apply dispatches on the name and parses the text as a boolean, a number, a
 * unit-scaled number or an enum from the builder context's converter factory. It then hands the
 * result to a setter that writes one property. Most calls are independent, but label font and
 * carbon visibility entries interact, as noted on those setters.
 */
package com.beldetia.noam.importers.beldetia.mrv;

import com.beldetia.noam.importers.exceptions.UnparsableInputException;
import com.beldetia.noam.model.ChemicalDocument;
import com.beldetia.noam.model.display.AtomDisplayProperties;
import com.beldetia.noam.model.display.AtomNumberingAlgorithm;
import com.beldetia.noam.model.display.AtomNumberingVisibility;
import com.beldetia.noam.model.display.BondDisplayProperties;
import com.beldetia.noam.model.display.BondStyle;
import com.beldetia.noam.model.display.DisplayCharge;
import com.beldetia.noam.model.display.DisplayPeptide;
import com.beldetia.noam.model.display.DisplayProperties;
import com.beldetia.noam.model.display.MoleculeDisplayProperties;
import com.beldetia.noam.model.display.NoamFont;
import com.beldetia.noam.model.display.RsVisibility;
import com.beldetia.noam.model.display.StructureDisplay;
import com.beldetia.noam.model.internal.DefaultAtomNumbering;
import com.beldetia.noam.tools.model.builders.BuilderContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Applies mprops to the display properties of the document.
 *
 */
class MPropApplier {

    private static final Logger LOG = LoggerFactory.getLogger(MPropApplier.class);
    /**
     * Both the unknown-name path and the failed-parse path in apply use this format, so both log
     * the mprop name with its raw value in the same form.
     */
    private static final String IGNORE_LOG_FORMAT = "Mprop {} ignored. (value={})";

    /**
     * These two constants are used only by the unit helpers at the bottom: an Angstrom value is
     * multiplied by DEFAULT_SCALE, and a CC-length value is also divided by CC_LENGTH.
     */
    private static final Double CC_LENGTH = 1.54;
    private static final Double DEFAULT_SCALE = 28.0;

    private final DisplayProperties displayProperties;
    private final BuilderContext builderContext;

    /**
     * Read once in the constructor; every setter writes into one of these three sections or into
     * displayProperties itself.
     */
    private final AtomDisplayProperties atomDisplayProperties;
    private final BondDisplayProperties bondDisplayProperties;
    private final MoleculeDisplayProperties moleculeDisplayProperties;

    MPropApplier(ChemicalDocument document, BuilderContext builderContext) {
        this.displayProperties = document.getDisplayProperties();
        this.builderContext = builderContext;

        this.atomDisplayProperties = displayProperties.getAtomDisplayProperties();
        this.bondDisplayProperties = displayProperties.getBondDisplayProperties();
        this.moleculeDisplayProperties = displayProperties.getMoleculeDisplayProperties();
    }

    /**
     * name is matched case-sensitively, so "atomsize" is applied but "atomSize" falls to the
     * default branch and is only logged. name must not be null, because a switch on a null String
     * throws NullPointerException.
     */
    void apply(String name, String valueText) {
        try {
            switch (name) {
                case "chiralitySupport":
                    setChiralitySupport(valueText);
                    break;
                case "scale":
                    setScale(toDouble(valueText));
                    break;
                case "boldBondWidth":
                    setBoldBondWidth(toDouble(valueText));
                    break;
                case "saveproperties":
                    setSaveproperties(toBoolean(valueText));
                    break;
                case "atomsize":
                    setAtomSize(toDoubleFromAngstrom(valueText));
                    break;
                case "atomFont":
                    setAtomFont(valueText);
                    break;
                // bondSpacing and atomsize are read in Angstrom units, while bondHashSpacing,
                // stickThickness and wireThickness are read relative to CC_LENGTH.
                case "bondSpacing":
                    setBondSpacing(toDoubleFromAngstrom(valueText));
                    break;
                case "bondHashSpacing":
                    setBondHashSpacing(toDoubleFromCCLength(valueText));
                    break;
                case "stickThickness":
                    setStickThickness(toDoubleFromCCLength(valueText));
                    break;
                case "wireThickness":
                    setWireThickness(toDoubleFromCCLength(valueText));
                    break;
                case "atomMappingVisible":
                    setAtomMappingVisible(toBoolean(valueText));
                    break;
                case "atomNumberingType":
                    setAtomNumberingType(valueText);
                    break;
                case "atomPropertiesVisible":
                    setAtomPropertiesVisible(toBoolean(valueText));
                    break;
                case "lonePairsAutoCalc":
                    setLonePairsAutoCalc(toBoolean(valueText));
                    break;
                case "sketchCarbonVisibility":
                    // Only the sketch variant passes true, which lets it overwrite a structure
                    // display that is already set.
                    setStructureDisplay(valueText, true);
                    break;
                case "viewCarbonVisibility":
                    setStructureDisplay(valueText, false);
                    break;
                case "chargeWithCircle":
                    setChargeWithCircle(toBoolean(valueText));
                    break;
                case "lonePairsVisible":
                    setLonePairsVisible(toBoolean(valueText));
                    break;
                case "lonePairsAsLine":
                    setLonePairsAsLine(toBoolean(valueText));
                    break;
                case "peptideDisplayType":
                    setPeptideDisplayType(valueText);
                    break;
                case "aminoAcidBondColoringEnabled":
                    setAminoAcidBondColoringEnabled(toBoolean(valueText));
                    break;
                case "anybond":
                    setAnybond(toBondStyle(valueText));
                    break;
                case "bondLengthVisible":
                    setBondLengthVisible(toBoolean(valueText));
                    break;
                case "bondLength":
                    setBondLength(toDouble(valueText));
                    break;
                case "coordinateBondStyle":
                    setCoordinateBondStyle(toBondStyle(valueText));
                    break;
                case "coordinateBondStyleAtMulticenter":
                    setCoordinateBondStyleAtMulticenter(toBondStyle(valueText));
                    break;
                case "sketchAnyBond":
                    setSketchAnyBond(toBondStyle(valueText));
                    break;
                case "viewAnyBond":
                    setViewAnyBond(toBondStyle(valueText));
                    break;
                case "downWedge":
                    setDownWedge(valueText);
                    break;
                default:
                    LOG.warn(IGNORE_LOG_FORMAT, name, valueText);
                    break;
            }
        } catch (UnparsableInputException e) {
            // An UnparsableInputException from any branch is logged with the name and value and
            // swallowed, so apply returns normally.
            LOG.warn(IGNORE_LOG_FORMAT, name, valueText, e);
        }
    }

    private BondStyle toBondStyle(String valueText) {
        return builderContext.getConverterFactory().getBondStyleConverter().convert(valueText);
    }

    /**
     * If the converter throws IllegalArgumentException, the warning is logged before setRsVisible
     * is reached, so rsVisible keeps its earlier value.
     */
    private void setChiralitySupport(String valueText) {
        final String invalidValueMessage = "'{}' must be an integer with value between 0 and 3 (inclusive)";

        try {
            final RsVisibility rsVisibility = builderContext.getConverterFactory().getRsVisibilityConverter().convert(valueText);
            moleculeDisplayProperties.setRsVisible(rsVisibility);
        } catch(IllegalArgumentException e) {
            LOG.warn(invalidValueMessage, valueText);
        }
    }

    private void setBoldBondWidth(double value) {
        bondDisplayProperties.setBoldBondWidth(value);
    }

    private void setSaveproperties(boolean value) {
        displayProperties.setSaveProperties(value);
    }

    private void setScale(double value) {
        displayProperties.setScale(value);
    }

    /**
     * Replaces the whole label font with a new NoamFont that holds only the rounded size, so
     * whichever of atomsize and atomFont comes last decides the font. Example: atomsize 0.4
     * becomes 0.4 * 28.0 = 11.2 in apply, which rounds to size 11.
     */
    private void setAtomSize(double value) {
        final NoamFont font = new NoamFont();
        font.setSize((int) Math.round(value));
        atomDisplayProperties.setLabelFont(font);
    }

    private void setAtomFont(String valueText) {
        atomDisplayProperties.setLabelFont(new NoamFont(valueText));
    }

    private void setBondSpacing(double value) {
        bondDisplayProperties.setBondSpacing(value);
    }

    private void setBondHashSpacing(double value) {
        bondDisplayProperties.setBondHashSpacing(value);
    }

    private void setStickThickness(double value) {
        bondDisplayProperties.setStickThickness(value);
    }

    private void setWireThickness(double value) {
        bondDisplayProperties.setWireThickness(value);
    }

    private void setAtomMappingVisible(boolean value) {
        atomDisplayProperties.setAtomMappingVisible(value);
    }

    /**
     * Each call builds a fresh DefaultAtomNumbering that replaces any earlier one. An OFF
     * algorithm is also marked HIDDEN; other algorithms keep the visibility DefaultAtomNumbering
     * starts with. A value rejected with IllegalArgumentException is logged and the existing
     * numbering is kept.
     */
    private void setAtomNumberingType(String value) {
        try {
            final AtomNumberingAlgorithm algorithm =
                    builderContext.getConverterFactory().getAtomNumberingAlgorithmConverter().convert(value);

            final DefaultAtomNumbering atomNumbering = new DefaultAtomNumbering();
            atomNumbering.setAlgorithm(algorithm);
            if (algorithm.equals(AtomNumberingAlgorithm.OFF)) {
                atomNumbering.setVisibility(AtomNumberingVisibility.HIDDEN);
            }
            atomDisplayProperties.setAtomNumbering(atomNumbering);
        } catch (IllegalArgumentException ex) {
            LOG.warn("Unparsable input: {}", value, ex);
        }
    }

    private void setAtomPropertiesVisible(boolean value) {
        atomDisplayProperties.setAtomPropertiesVisible(value);
    }

    private void setLonePairsAutoCalc(boolean value) {
        atomDisplayProperties.setCalculateLonePairs(value);
    }

    /**
     * With overload true the converted value is always stored; with false it is stored only while
     * no structure display is set. So the sketch value wins in either order: view then sketch lets
     * sketch overwrite, and sketch then view skips the view value.
     */
    private void setStructureDisplay(String carbonVisibility, boolean overload) {
        final StructureDisplay value = builderContext.getConverterFactory()
                .getStructureDisplayConverter().convert(carbonVisibility);
        if (moleculeDisplayProperties.getStructureDisplay().isEmpty() || overload) {
            moleculeDisplayProperties.setStructureDisplay(value);
        }
    }

    private void setChargeWithCircle(boolean value) {
        // Always sets one of the two styles: true gives CIRCLED, false gives PLAIN.
        atomDisplayProperties.setCharge(value ? DisplayCharge.CIRCLED : DisplayCharge.PLAIN);
    }

    private void setLonePairsVisible(boolean value) {
        atomDisplayProperties.setLonePairsVisible(value);
    }

    private void setLonePairsAsLine(boolean value) {
        atomDisplayProperties.setLonePairsAsLine(value);
    }

    private void setPeptideDisplayType(String displayPeptide) {
        final DisplayPeptide value = builderContext.getConverterFactory()
                .getDisplayPeptideConverter().convert(displayPeptide);
        atomDisplayProperties.setPeptide(value);
    }

    private void setAminoAcidBondColoringEnabled(boolean value) {
        bondDisplayProperties.setAminoAcidBondColoringEnabled(value);
    }

    private void setAnybond(BondStyle bondStyle) {
        bondDisplayProperties.setAnyBond(bondStyle);
    }

    private void setBondLength(double value) {
        bondDisplayProperties.setBondLength(value);
    }

    private void setBondLengthVisible(boolean value) {
        bondDisplayProperties.setBondLengthVisible(value);
    }

    private void setCoordinateBondStyle(BondStyle bondStyle) {
        bondDisplayProperties.setCoordinateBondStyle(bondStyle);
    }

    private void setCoordinateBondStyleAtMulticenter(BondStyle bondStyle) {
        bondDisplayProperties.setCoordinateBondStyleAtMulticenter(bondStyle);
    }

    private void setSketchAnyBond(BondStyle bondStyle) {
        bondDisplayProperties.setSketchAnyBond(bondStyle);
    }

    private void setViewAnyBond(BondStyle bondStyle) {
        bondDisplayProperties.setViewAnyBond(bondStyle);
    }

    private void setDownWedge(String valueText) {
        bondDisplayProperties.setDownWedge(builderContext.getConverterFactory()
                .getDownWedgeConverter().convert(valueText));
    }

    /**
     * Case-insensitive "true" gives true; every other text, including null, "1" or "yes", gives
     * false.
     */
    private static boolean toBoolean(final String valueText) {
        return Boolean.parseBoolean(valueText);
    }

    @SuppressWarnings("unused")
    private static int toInt(final String valueText) {
        return Integer.parseInt(valueText);
    }

    private static double toDouble(final String valueText) {
        // Double.parseDouble trims surrounding whitespace and accepts forms such as "1e-1". It
        // throws NumberFormatException for non-numeric text and NullPointerException for null.
        return Double.parseDouble(valueText);
    }

    private static double toDoubleFromCCLength(String valueText) {
        // Example: 0.1 becomes 0.1 * 28.0 / 1.54, about 1.818, and 1.54 becomes about 28.0.
        return (toDouble(valueText) * DEFAULT_SCALE / CC_LENGTH);
    }

    private static double toDoubleFromAngstrom(String valueText) {
        // Example: 0.5 becomes 0.5 * 28.0 = 14.0.
        return (toDouble(valueText) * DEFAULT_SCALE);
    }
}
