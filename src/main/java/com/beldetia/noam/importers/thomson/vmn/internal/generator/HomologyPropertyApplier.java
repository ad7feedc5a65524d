package com.beldetia.noam.importers.thomson.vmn.internal.generator;

import com.beldetia.noam.importers.thomson.vmn.internal.vmndocumentmodel.VmnAttribute;
import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.extra.ExtraPropertiesContainer;
import com.beldetia.noam.model.homology.HomologyName;

import java.util.BitSet;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service class to fill Homology Properties (that is Attributes and ExtraValues in Vmn Terms)
 *
 * @see com.beldetia.noam.importers.thomson.vmn.internal.vmndocumentmodel.VmnAttribute
 * @see ExtraPropertiesContainer
 */
class HomologyPropertyApplier {

    private static final Logger LOGGER = LoggerFactory.getLogger(HomologyPropertyApplier.class);

    private final MoleculeGenerator moleculeGenerator;
    private final MarkushGenerator markushGenerator;
    private final ExtraPropertiesContainer extraPropertiesContainer;

    /**
     * Constructor
     * @param extraPropertiesContainer the target to add extra properties to
     * @param moleculeGenerator the generator containing the molecule to apply homology properties on
     * @param markushGenerator the generator object containing the markush to apply homology properties on
     */
    HomologyPropertyApplier(ExtraPropertiesContainer extraPropertiesContainer,
                            MoleculeGenerator moleculeGenerator, MarkushGenerator markushGenerator) {
        this.extraPropertiesContainer = extraPropertiesContainer;
        this.moleculeGenerator = moleculeGenerator;
        this.markushGenerator = markushGenerator;
    }

    /**
     * Applies Attributes and ExtraValues  props on MoleculeGenerator
     * @param attributes Attribute list to read homology properties from
     */
    void applyOnMolecule(List<VmnAttribute> attributes) {
        for (VmnAttribute attribute : attributes) {
            // VMN atom numbers are 1-based while generator indexes are 0-based, so atom 1 maps to
            // index 0.
            applyProperty(moleculeGenerator.getAtom(attribute.getAtomNumber() - 1), attribute);
        }
    }

    /**
     * Applies Attributes and ExtraValues on MarkushGenerator
     * @param attributes Attribute list to read homology properties from
     */
    void applyOnMarkush(List<VmnAttribute> attributes) {
        for (VmnAttribute attribute : attributes) {
            // The group number is used as-is (group 0 is the scaffold), only the atom number is
            // shifted to 0-based.
            applyProperty(markushGenerator.getAtom(attribute.getGroupNumber(), attribute.getAtomNumber() - 1), attribute);
        }
    }

    /**
     * Applies on a single property on an atom
     * @param atom the Atom to apply on
     * @param attribute description of the real property
     */
    private void applyProperty(Atom atom, VmnAttribute attribute) {
        // A null atom means the reference pointed past the atoms that were created; the attribute
        // is dropped with a warning rather than failing the whole import.
        if (null == atom) {
            LOGGER.warn("Invalid atom reference (group {}, atom {}). Applying homology property is skipped.", attribute.getGroupNumber(), attribute.getAtomNumber());
            return;
        }

        // Type matching is case-insensitive; "am" and "av" set atom fields directly, every other
        // type becomes extra properties.
        switch (attribute.getAttributeType().toLowerCase()) {
            case "am":
                int isotopeValue = attribute.getAttributeValue();
                // Zero or negative mass values leave the isotope untouched, so only a positive
                // value overrides the default.
                if (0 < isotopeValue) {
                    atom.setIsotope(isotopeValue);
                }
                break;
            case "av":
                atom.setValence(attribute.getAttributeValue());
                break;
            default:
                appendExtraValues(atom, attribute);
        }
    }

    /**
     * Each resolved property is validated separately, so one rejected title does not stop the
     * others from the same attribute.
     */
    private void appendExtraValues(Atom atom, VmnAttribute attribute) {
        List<ExtraProperty> extraValues = getExtraValuesToAdd(attribute);

        // Empty means the type is unknown or one of the unsupported kinds; those already logged
        // their own warning too.
        if (extraValues.isEmpty()) {
            LOGGER.warn("Couldn't resolve extra value (type \"{}\", value {}). Appending extra value is skipped.", attribute.getAttributeType(), attribute.getAttributeValue());
            return;
        }

        for (ExtraProperty property : extraValues) {
            if (!validate(atom, attribute, property)) {
                LOGGER.warn("Invalid extra value (atomlabel={}, title={}, value={}). Appending extra value is skipped.", atom.getSymbol(), property.name, property.value);
                continue;
            }

            String key = property.name;
            // Merging must happen before add, because it reads the value currently stored under
            // the same key.
            String value = mergeValuesOfSameKeyIfNeeded(atom, key, property.value);

            extraPropertiesContainer.getExtraProperties(atom).add(key, value);
        }
    }

    /**
     * Merges extra values with the same title into a single value using the following convention, they are separated by ","
     * @param atom the atom which might already have values to same key and to add to
     * @param key the name of the value
     * @param value the value itself
     * @return the merged property value
     */
    private String mergeValuesOfSameKeyIfNeeded(Atom atom, String key, String value) {
        // Only "NU" values accumulate; for every other key the new value is passed through
        // unchanged.
        if (!"NU".equalsIgnoreCase(key)) {
            return value;
        }

        // With an existing "NU" value of "3", adding 5 yields "3,5"; with none stored, just "5".
        return extraPropertiesContainer
                .getExtraProperties(atom)
                .get(key)
                .map(s -> s + "," + value)
                .orElse(value);
    }

    /**
     * Validates if a VmnAttribute describe a valid homology property
     * @param atom atom describing in VmnAtom to add ExtraProperty to
     * @param attribute the part of which the content is interested
     * @param property the property that is about to add
     * @return true if this property is valid
     */
    private static boolean validate(Atom atom, VmnAttribute attribute, ExtraProperty property) {

        // Non-"cr" attributes always pass; a "cr" property is accepted only when the atom has a
        // homology name that allows its title.
        if (!attribute.getAttributeType().equalsIgnoreCase("cr")) {
            // only the "cr" attribute has constraints atm
            return true;
        }

        // An atom without homology name rejects every "cr" property.
        return atom.getHomology().map(homologyName -> validateCrAttribute(homologyName, property.name)).orElse(false);
    }


    /**
     * Validates a title value pair
     * @param homologyName hypothetical owner of such property
     * @param title the title of extra property
     * @return true if this pair is valid
     */
    private static boolean validateCrAttribute(HomologyName homologyName, String title) {
        // Titles are compared case-insensitively, so the upper-case keys such as "RINGTYPE" built
        // below still match.
        boolean valid;
        switch (homologyName) {
            case CARBO_ALICYCLYL:
                valid = title.equalsIgnoreCase("ringtype") || title.equalsIgnoreCase("saturation");
                break;
            case ALKYL:
            case ALKENYL:
                valid = title.equalsIgnoreCase("branching") || title.equalsIgnoreCase("size");
                break;
            case HETERO_MONO_ALICYCLYL:
                valid = title.equalsIgnoreCase("saturation");
                break;
            case CARBO_ARYL:
                valid = title.equalsIgnoreCase("ringtype");
                break;
            default:
                valid = false;
                break;
        }
        return valid;
    }

    /**
     * The type is lower-cased here as well, so "CR" and "cr" resolve alike; unknown types yield an
     * empty list.
     */
    private static List<ExtraProperty> getExtraValuesToAdd(VmnAttribute attribute) {
        List<ExtraProperty> result;

        switch (attribute.getAttributeType().toLowerCase()) {
            case "cr":
                result = getExtraValuesOfCarbonChainRingAttribute(attribute.getAttributeValue());
                break;
            case "dl":
                result = getExtraValuesOfPeptideAttribute();
                break;
            case "dt":
                result = getExtraValuesOfDeuteriumAndTritiumCount(attribute.getAttributeValue());
                break;
            case "sp":
                result = getExtraValuesOfPositionIndicator();
                break;
            case "mu":
                result = getExtraValuesOfMultiplierAttribute();
                break;
            case "pa":
                result = getExtraValuesOfPolymerIndicator();
                break;
            case "nu":
                result = getExtraValuesOfNumerotationAttribute(attribute.getAttributeValue());
                break;
            default:
                result = Collections.emptyList();
        }

        return result;
    }

    private static List<ExtraProperty> getExtraValuesOfNumerotationAttribute(int attributeValue) {
        return Collections.singletonList(new ExtraProperty("NU", attributeValue));
    }

    private static List<ExtraProperty> getExtraValuesOfPositionIndicator() {
        LOGGER.warn("Position Indicator is not yet supported. Appending extra value is skipped.");
        return Collections.emptyList();
    }

    private static List<ExtraProperty> getExtraValuesOfPolymerIndicator() {
        LOGGER.warn("Polymer Indicator is not yet supported. Appending extra value is skipped.");
        return Collections.emptyList();
    }

    private static List<ExtraProperty> getExtraValuesOfMultiplierAttribute() {
        LOGGER.warn("Multiplier Attribute is not yet supported. Appending extra value is skipped.");
        return Collections.emptyList();
    }

    /**
     * The value packs two counts: the high part counts D and the low byte counts T, e.g. 0x0203
     * gives "D2T3".
     */
    private static List<ExtraProperty> getExtraValuesOfDeuteriumAndTritiumCount(int attributeValue) {
        int d = attributeValue / 0x100;
        int t = attributeValue % 0x100;

        return Collections.singletonList(new ExtraProperty("DTCOUNT", String.format("D%dT%d",d, t)));
    }

    private static List<ExtraProperty> getExtraValuesOfPeptideAttribute() {
        LOGGER.warn("Peptide Attribute is not yet supported. Appending extra value is skipped.");
        return Collections.emptyList();
    }

    /**
     * Several properties can be returned, one per set bit, so a single "cr" value may add both
     * "SAT" and "UNS".
     */
    private static List<ExtraProperty> getExtraValuesOfCarbonChainRingAttribute(int attributeValue) {
        List<ExtraProperty> result = new LinkedList<>();
        /*
        CR attribute bits layout: branching (0-1), saturation (4-5), size (8-10), ring type (12-13)
         */
        BitSet bits = BitSet.valueOf(new long[]{attributeValue});

        /* Branching */
        addBranching(result, bits.get(0), bits.get(1));
        /* Saturation */
        addSaturation(result, bits.get(4), bits.get(5));
        /* Size */
        addSize(result, bits.get(8), bits.get(9), bits.get(10));
        /* Ring typee */
        addRingType(result, bits.get(12), bits.get(13));

        return result;
    }

    private static void addRingType(List<ExtraProperty> result, boolean addFu, boolean addMon) {
        String key = "RINGTYPE";
        if (addFu) {
            result.add(new ExtraProperty(key, "FU"));
        }

        if (addMon) {
            result.add(new ExtraProperty(key, "MON"));
        }
    }

    /**
     * Bit 8 is high, 9 mid and 10 low, but the text is built from low to high, e.g. bits 8 and 10
     * give "LO HI".
     */
    private static void addSize(List<ExtraProperty> result, boolean addHi, boolean addMid, boolean addLow) {
        if (addHi || addMid || addLow) {
            // Spaces are inserted only between present parts, so no leading or trailing space
            // appears.
            String concatenated = (addLow ? "LO" : "") + (addLow && addMid ? " " : "") + (addMid ? "MID" : "") +
                    ((addLow || addMid) && addHi ? " " : "") + (addHi ? "HI" : "");
            result.add(new ExtraProperty("SIZE", concatenated));
        }
    }

    private static void addSaturation(List<ExtraProperty> result, boolean addSat, boolean addUns) {
        String key = "SATURATION";
        if (addSat) {
            result.add(new ExtraProperty(key, "SAT"));
        }

        if (addUns) {
            result.add(new ExtraProperty(key, "UNS"));
        }
    }

    private static void addBranching(List<ExtraProperty> result, boolean addStr, boolean addBra) {
        String key = "BRANCHING";
        if (addStr) {
            result.add(new ExtraProperty(key, "STR"));
        }
        if (addBra) {
            result.add(new ExtraProperty(key, "BRA"));
        }
    }

    /**
     * Little helper class to describe extra homology properties
     */
    private static class ExtraProperty {
        final String name;
        final String value;

        ExtraProperty(String name, String value) {
            this.name = name;
            this.value = value;
        }

        /**
         * Numeric values are stored as their decimal text.
         */
        ExtraProperty(String name, int value) {
            this(name, String.valueOf(value));
        }
    }
}
