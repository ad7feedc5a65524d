/*
 * Writes an MHead element wrapping a MarvinGUI element, and fills it with one self-closing mprop
 * element for each display property that is present in the given DisplayProperties. Every getter
 * returns an Optional, so an absent value produces no element at all. Present values go through
 * typed helpers that add a dataType attribute, or through converters and encoders that turn enums
 * and fonts into strings. Some lengths are divided by DEFAULT_SCALE, sometimes multiplied by
 * CC_LENGTH, and rounded to ten decimals before they are written.
 */
package com.beldetia.noam.exporters.beldetia.mrv;

import com.beldetia.noam.exporters.writers.DocumentWriter;
import com.beldetia.noam.model.display.AtomDisplayProperties;
import com.beldetia.noam.model.display.BondDisplayProperties;
import com.beldetia.noam.model.display.DisplayCharge;
import com.beldetia.noam.model.display.DisplayProperties;
import com.beldetia.noam.model.display.MoleculeDisplayProperties;
import com.beldetia.noam.model.internal.DefaultComponentFactory;

import java.math.BigDecimal;
import java.math.RoundingMode;

class MHeadExporter extends MrvExporterSupport {
	
	/**
	 * Factors used to convert bond spacing, hash spacing and thickness values; for example, a bond
	 * spacing of 14 is written as 14 / 28 = 0.5.
	 */
	static final Double CC_LENGTH = 1.54;
	static final Double DEFAULT_SCALE = 28d;
	
	/**
	 * The strings written into the dataType attribute; appendMprop relies on toString returning
	 * them.
	 */
	private enum DataType {
		
		DOUBLE("xsd:double"),
		INTEGER("xsd:integer"),
		BOOLEAN("xsd:boolean"),
		FONT("xsd:mfont");
		
		private final String value;
		
		private DataType(String value) {
			this.value = value;
		}
		
		@Override
		public String toString() {
			return value;
		}
		
	}
	
	private static final DisplayProperties DEFAULTS = DefaultComponentFactory.INSTANCE.createChemicalDocument().getDisplayProperties();
	private static final AtomDisplayProperties ATOM_DEFAULTS = DEFAULTS.getAtomDisplayProperties();
	private static final BondDisplayProperties BOND_DEFAULTS = DEFAULTS.getBondDisplayProperties();
	private static final MoleculeDisplayProperties MOLECULE_DEFAULTS = DEFAULTS.getMoleculeDisplayProperties();
	
	private final DisplayProperties displayProperties;
	
	MHeadExporter(DisplayProperties displayProperties, DocumentWriter writer) {
		super(writer);
		this.displayProperties = displayProperties;
	}
	
	@Override
	public void export() {
		// endElement finishes the start tag so children can follow, and closeElement writes the
		// matching end tag; the indent calls must stay paired around the nested content.
		beginElement("MHead");
		endElement();
		increaseIndentLevel();
		appendMarvinGUIProperties();
		decreaseIndentLevel();
		closeElement();
	}
	
	private void appendMarvinGUIProperties() {
		beginElement("MarvinGUI");
		endElement();
		increaseIndentLevel();
		// The output order of the mprop elements is the order of these calls: general, atom, bond,
		// then molecule properties.
		appendDisplayProperties();
		appendAtomDisplayProperties();
		appendBondDisplayProperties();
		appendMoleculeDisplayProperties();
		decreaseIndentLevel();
		closeElement();
	}
	
	private void appendDisplayProperties() {
		displayProperties.getSaveProperties().ifPresent(v -> appendBooleanMprop("saveproperties", v));
		displayProperties.getScale().ifPresent(v -> appendDoubleMprop("scale", v));
	}
	
	private void appendMoleculeDisplayProperties() {
		MoleculeDisplayProperties mdb = displayProperties.getMoleculeDisplayProperties();
		mdb.getRsVisible().ifPresent(rsVisibility -> appendIntMprop(
			"chiralitySupport",
			new RsVisibilityConverter().convert(rsVisibility)
		));
	}
	
	private void appendAtomDisplayProperties() {
		AtomDisplayProperties adp = displayProperties.getAtomDisplayProperties();
		MoleculeDisplayProperties moleculeDisplayProperties = displayProperties.getMoleculeDisplayProperties();
		adp.getAtomNumbering().ifPresent(atomNumbering -> appendIntMprop(
			"atomNumberingType",
			new AtomNumberingAlgorithmConverter().convert(atomNumbering)
		));
		adp.getLabelFont().ifPresent(documentFont -> {
			documentFont.getSize().ifPresent(size -> {
				// The size is truncated to an int and then divided without rounding, so 14 gives
				// 0.5 and 10 gives 0.35714285714285715.
				double documentFontSize = size.intValue() / DEFAULT_SCALE;
				appendDoubleMprop("atomsize", documentFontSize);
			});
			// The font is written whenever it is present, even if it has no size and no atomsize
			// was written.
			appendMprop("atomFont", DataType.FONT, new FontEncoder().encode(documentFont));
		});
		adp.getAtomPropertiesVisible().ifPresent(v -> appendBooleanMprop("atomPropertiesVisible", v));
		adp.getAtomMappingVisible().ifPresent(v -> appendBooleanMprop("atomMappingVisible", v));
		adp.getLonePairsVisible().ifPresent(v -> appendBooleanMprop("lonePairsVisible", v));
		adp.getCalculateLonePairs().ifPresent(v -> appendBooleanMprop("lonePairsAutoCalc", v));
		adp.getLonePairsAsLine().ifPresent(v -> appendBooleanMprop("lonePairsAsLine", v));
		// True only for CIRCLED; any other charge display writes false.
		adp.getCharge().ifPresent(v -> appendBooleanMprop("chargeWithCircle", v.equals(DisplayCharge.CIRCLED)));
		// Read from the molecule properties but written among the atom properties, without a
		// dataType attribute.
		moleculeDisplayProperties.getStructureDisplay().ifPresent(v -> appendMprop(
			"sketchCarbonVisibility",
			new StructureDisplayConverter().convert(v)
		));
		adp.getPeptide().ifPresent(v -> appendMprop(
			"peptideDisplayType",
			new DisplayPeptideConverter().convert(v)
		));
	}
	
	private void appendBondDisplayProperties() {
		BondDisplayProperties bdp = displayProperties.getBondDisplayProperties();
		bdp.getAminoAcidBondColoringEnabled().ifPresent(value -> appendBooleanMprop(
			"aminoAcidBondColoringEnabled",
			value
		));
		bdp.getBondLengthVisible().ifPresent(value -> appendBooleanMprop("bondLengthVisible", value));
		// Enum names are lowercased and written untyped.
		bdp.getCoordinateBondStyle().ifPresent(value -> appendMprop("coordinateBondStyle", value.toString().toLowerCase()));
		bdp.getCoordinateBondStyleAtMulticenter().ifPresent(value -> appendMprop(
			"coordinateBondStyleAtMulticenter",
			value.toString().toLowerCase()
		));
		bdp.getDownWedge().ifPresent(value -> appendMprop("downWedge", value.toString().toLowerCase()));
		bdp.getAnyBond().ifPresent(value -> appendMprop("anybond", value.toString().toLowerCase()));
		bdp.getBondLength().ifPresent(value -> appendDoubleMprop("bondLength", value));
		bdp.getBoldBondWidth().ifPresent(value -> appendDoubleMprop("boldBondWidth", value));
		// Rounding removes floating-point noise: 5.6 / 28 is 0.19999999999999998 and is written as
		// 0.2.
		bdp.getBondSpacing().ifPresent(value -> appendDoubleMprop("bondSpacing",roundToTenDecimals(value / DEFAULT_SCALE)));
		bdp.getBondHashSpacing().ifPresent(value -> appendDoubleMprop(
			"bondHashSpacing",
			roundToTenDecimals(value / DEFAULT_SCALE * CC_LENGTH)
		));
		bdp.getWireThickness().ifPresent(value -> appendDoubleMprop(
			"wireThickness",
			roundToTenDecimals(value / DEFAULT_SCALE * CC_LENGTH)
		));
		bdp.getStickThickness().ifPresent(value -> appendDoubleMprop(
			"stickThickness",
			roundToTenDecimals(value / DEFAULT_SCALE * CC_LENGTH)
		));
	}
	
	/**
	 * BigDecimal.valueOf starts from the shortest decimal form of the double, then HALF_UP
	 * rounding at the tenth decimal place is applied.
	 */
	private double roundToTenDecimals(double value) {
		return BigDecimal.valueOf(value).setScale(10, RoundingMode.HALF_UP).doubleValue();
	}
	
	private void appendIntMprop(String name, Integer value) {
		appendMprop(name, DataType.INTEGER, value.toString());
	}
	
	private void appendDoubleMprop(String name, Double value) {
		appendMprop(name, DataType.DOUBLE, value.toString());
	}
	
	private void appendBooleanMprop(String name, Boolean value) {
		appendMprop(name, DataType.BOOLEAN, value.toString());
	}
	
	/**
	 * Passes a null dataType, so the element gets no dataType attribute.
	 */
	private void appendMprop(String name, String value) {
		appendMprop(name, null, value);
	}
	
	/**
	 * Emits a self-closing mprop element with its attributes in the order name, dataType (only
	 * when non-null), value.
	 */
	private void appendMprop(String name, DataType dataType, String value) {
		beginElement("mprop");
		appendAttributeWithSpace("name", name);
		if (dataType != null) {
			appendAttributeWithSpace("dataType", dataType.toString());
		}
		appendAttributeWithSpace("value", value);
		selfCloseElement();
	}
	
}
