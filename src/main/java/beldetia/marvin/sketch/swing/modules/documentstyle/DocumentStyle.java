/*
 * Holds one named rendering style as string properties and converts its numeric values between
 * their stored units and the units of a chosen UnitConverter. The properties are the atom font and
 * size, line widths, bond length and spacings, and the margin. getDoubleProperty reads a stored
 * string, sorts the key into one of three unit groups and runs it through that group's
 * conversions, then through the current converter. setDoubleProperty runs the reverse chain before
 * storing. Switching to a bond-length-relative converter captures the current bond length as its
 * base, and styles can also be compared with tolerance, turned into a font, or exported as an
 * image-export parameter string.
 */
package beldetia.marvin.sketch.swing.modules.documentstyle;

import beldetia.marvin.io.image.ImageExportBaseUtil;
import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.marvin.paint.internal.converters.CCUnitToAngstromConverter;
import beldetia.marvin.paint.internal.converters.CCUnitToBLPConverter;
import beldetia.marvin.paint.internal.converters.CCUnitToPtConverter;
import beldetia.marvin.paint.internal.converters.UnitConverter;
import beldetia.marvin.paint.internal.fontsettings.SystemFonts;

import java.awt.Font;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/**
 * Stores a document style for rendering.
 *
 */
public class DocumentStyle {
    public static final String CUSTOM_STYLE_NAME = "Custom...";

    public static final String ATOM_FONT_PROPERTY_NAME = "atomFont";
    public static final String ATOM_FONT_SIZE_PROPERTY_NAME = "atomsize";
	public static final String WIRE_THICKNESS_PROPERTY_NAME = "wireThickness";
    public static final String BOND_LENGTH_PROPERTY_NAME = "bondLength";
    public static final String BOLD_BOND_WIDTH_PROPERTY_NAME = "boldBondWidth";
    public static final String BOND_SPACING_PROPERTY_NAME = "bondSpacing";
    public static final String BOND_HASH_SPACING_PROPERTY_NAME = "bondHashSpacing";
    public static final String MARGIN_SIZE_PROPERTY_NAME = "marginSize";
    
    private static final String ERROR_UNCATEGORIZED_PROPERTY_FOUND =
            "DocumentStyle ran into an uncategorized double property key: ";
    /**
     * Tolerance for size-like values in containsSimilarSettings. For example, stored bond lengths
     * 10.004 and 10.0 differ by 0.004, which is below 0.01, so they count as equal.
     */
    private static final double PT_SIZE_PRECISION = 0.01;
    /**
     * A tighter tolerance, used for the wire thickness and the two bond spacings.
     */
    private static final double ATOMIC_SIZE_PRECISION = 0.000001;

    /**
     * These three lists decide the unit chain in getDoubleProperty and setDoubleProperty. A key in
     * none of them, such as the atom font or atom size key, makes both methods throw
     * IllegalArgumentException.
     */
    private final List<String> angstromBasedProperties =
	    Arrays.asList(new String[] { BOND_SPACING_PROPERTY_NAME });
    private final List<String> ccUnitBasedProperties =
	    Arrays.asList(new String[] { WIRE_THICKNESS_PROPERTY_NAME, BOND_HASH_SPACING_PROPERTY_NAME });
    private final List<String> ptBasedProperties =
    	    Arrays.asList(new String[] { BOND_LENGTH_PROPERTY_NAME, BOLD_BOND_WIDTH_PROPERTY_NAME, MARGIN_SIZE_PROPERTY_NAME });

    private String name;
    private final Properties settings;
    /**
     * The output unit for double properties. applyConverter skips its extra conversion step when
     * this is the point converter.
     */
    private UnitConverter converter;
    private boolean isBuiltInStyle = false;

    public DocumentStyle(String name, Properties settings) {
        // Defaults to the point converter, under which getDoubleProperty returns point values with
        // no further conversion.
        this(name, settings, CCUnitToPtConverter.getInstance());
    }

    /**
     * Stores the settings in the style property object.
     *
     * @param name
     *            name of document style
     * @param settings
     *            which should have the following property keys:
     * <ul>
     * <li> {@value #ATOM_FONT_PROPERTY_NAME}
     * <li> {@value #ATOM_FONT_SIZE_PROPERTY_NAME}
     * <li> {@value #BOLD_BOND_WIDTH_PROPERTY_NAME}
     * <li> {@value #BOND_HASH_SPACING_PROPERTY_NAME}
     * <li> {@value #BOND_LENGTH_PROPERTY_NAME}
     * <li> {@value #BOND_SPACING_PROPERTY_NAME}
     * <li> {@value #WIRE_THICKNESS_PROPERTY_NAME}
     * <li> {@value #MARGIN_SIZE_PROPERTY_NAME}
     * </ul>
     */
    public DocumentStyle(String name, Properties settings, UnitConverter converter) {
        this.name = name;
	// Only the eight known keys are copied into a fresh Properties. Other keys in the source are
	// dropped, and later changes to this style leave the caller's object untouched.
	// Properties.setProperty rejects a null value, so each of the eight keys must be present in
	// the source or a NullPointerException is thrown.
	this.settings = new Properties();
	this.settings.setProperty(ATOM_FONT_PROPERTY_NAME, settings.getProperty(ATOM_FONT_PROPERTY_NAME));
	this.settings.setProperty(ATOM_FONT_SIZE_PROPERTY_NAME, settings.getProperty(ATOM_FONT_SIZE_PROPERTY_NAME));
	this.settings.setProperty(WIRE_THICKNESS_PROPERTY_NAME, settings.getProperty(WIRE_THICKNESS_PROPERTY_NAME));
	this.settings.setProperty(BOND_LENGTH_PROPERTY_NAME, settings.getProperty(BOND_LENGTH_PROPERTY_NAME));
	this.settings.setProperty(BOLD_BOND_WIDTH_PROPERTY_NAME, settings.getProperty(BOLD_BOND_WIDTH_PROPERTY_NAME));
	this.settings.setProperty(BOND_SPACING_PROPERTY_NAME, settings.getProperty(BOND_SPACING_PROPERTY_NAME));
	this.settings.setProperty(BOND_HASH_SPACING_PROPERTY_NAME, settings.getProperty(BOND_HASH_SPACING_PROPERTY_NAME));
	this.settings.setProperty(MARGIN_SIZE_PROPERTY_NAME, settings.getProperty(MARGIN_SIZE_PROPERTY_NAME));
	this.converter = converter;
    }

    public DocumentStyle(DocumentStyle style) {
        this.name = style.name;
        this.settings = new Properties();
        // Copies every string key, not only the eight known ones. The converter reference is
        // shared with the source style rather than duplicated.
        for (String key : style.settings.stringPropertyNames()) {
            this.settings.setProperty(key, style.settings.getProperty(key));
        }
        this.converter = style.converter;
        this.isBuiltInStyle = style.isBuiltInStyle;
    }


    /////////////////////////////////////////////////////////////////
    // Attributes
    /////////////////////////////////////////////////////////////////

    public void setBuiltInStyle(boolean isBuiltInStyle) {
        this.isBuiltInStyle = isBuiltInStyle;
    }

    public boolean isBuiltInStyle() {
        return isBuiltInStyle;
    }

    public void setUnitConverter(UnitConverter converter) {
        if (converter instanceof CCUnitToBLPConverter) {
            // This must run before the field is replaced, because it needs the old converter. The
            // bond length is read through the old converter, inverted by that same converter, and
            // the result becomes the new converter's base. Only CCUnitToBLPConverter instances get
            // a base; other converters are installed as given.
            converter.setBase(this.converter.invert(getDoubleProperty(BOND_LENGTH_PROPERTY_NAME)));
        }
        this.converter = converter;
    }

    public UnitConverter getUnitConverter() {
        return converter;
    }

    /**
     * Returns the document style name.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the document style name.
     */
    @Override
    public String toString() {
        return name;
    }

    /////////////////////////////////////////////////////////////////
    // Property access
    /////////////////////////////////////////////////////////////////

    /**
     * Returns the font with the given atomFont and atomSize property key.
     *
     * @param fontProperty
     *            from which style font is created.
     * @param sizeProperty
     *            from which style font size is created
     */
    public Font getFontByProperties(String fontProperty, String sizeProperty) {
	String fontName = settings.getProperty(fontProperty);
	// The stored size is parsed as a double. A missing key makes parseDouble throw.
	double atomSize = Double.parseDouble(settings.getProperty(sizeProperty));
	// The atom size is mapped to a font size, rounded to the nearest whole number and narrowed to
	// int, because Font takes an int size.
	long fontSize = Math.round(MolPainterCommon.convertAtomSizeToFontSize(atomSize));

	return new Font(fontName, Font.PLAIN, (int) fontSize);
    }

    /**
     * Stores the given font into the style property object using the given
     * atomFont and atomSize property key.
     *
     * @param fontProperty
     *            key of property which save the style font
     * @param sizeProperty
     *            key of property which save the style font size
     * @param font
     */
    public void setFontByProperties(String fontProperty, String sizeProperty, Font font) {
	String fontValue = font.getFontName();
	// The inverse mapping of getFontByProperties. The size is stored as its Double.toString form,
	// and the name comes from getFontName.
	double sizeValue = MolPainterCommon.convertFontSizeToAtomSize(font.getSize());

	settings.setProperty(fontProperty, fontValue);
        settings.setProperty(sizeProperty, Double.toString(sizeValue));
    }

    /**
     * Returns the given property value of property key from the style property
     * object.
     */
    public String getProperty(String propertyKey) {
	return settings.getProperty(propertyKey);
    }

    /**
     * @return keys for which property exists.
     */
    public Set<Object> getPropertyKeys() {
	// Returns the key view of the live settings, so removing keys through it changes this style.
	return settings.keySet();
    }

    /**
     * Returns the given double property value of property key from the style
     * property object.
     */
    public double getDoubleProperty(String propertyKey) {
        // The stored string is in storage units and is converted by group. Angstrom-based keys go
        // through CCUnitToAngstromConverter and then the CC-unit-to-point mapping. CC-unit keys
        // take only the point mapping, and point keys are used as they are. Each result then
        // passes through applyConverter.
        double storedValue = Double.parseDouble(settings.getProperty(propertyKey));
        if (angstromBasedProperties.contains(propertyKey)) {
            return applyConverter(MolPainterCommon.convertCCUnitToPtSize(CCUnitToAngstromConverter.getInstance()
                    .convert(storedValue)));
        } else if (ccUnitBasedProperties.contains(propertyKey)) {
            return applyConverter(MolPainterCommon.convertCCUnitToPtSize(storedValue));
        } else if (ptBasedProperties.contains(propertyKey)) {
            return applyConverter(storedValue);
        } else {
            throw new IllegalArgumentException(ERROR_UNCATEGORIZED_PROPERTY_FOUND + propertyKey);
        }
    }

    public void setDoubleProperty(String propertyKey, double value) {
        // Runs conversions in the reverse direction, so the stored string stays in storage units
        // whatever converter is active. Angstrom-based values are inverted by the active converter
        // and then by CCUnitToAngstromConverter.
        if (angstromBasedProperties.contains(propertyKey)) {
            settings.setProperty(propertyKey,
                    Double.toString(
                            CCUnitToAngstromConverter.getInstance()
                                    .invert(
                                            this.converter
                                                    .invert(value))));
        } else if (ccUnitBasedProperties.contains(propertyKey)) {
            // CC-unit values need only the active converter's inverse.
            settings.setProperty(propertyKey, Double.toString(this.converter.invert(value)));
        } else if (ptBasedProperties.contains(propertyKey)) {
            // Point-based values are inverted by the active converter and then passed through the
            // point converter's convert before they are stored.
            settings.setProperty(propertyKey,
                    Double.toString(
                            CCUnitToPtConverter.getInstance()
                                    .convert(
                                            this.converter
                                                    .invert(value))));
        } else {
            throw new IllegalArgumentException(ERROR_UNCATEGORIZED_PROPERTY_FOUND + propertyKey);
        }
    }

    private double applyConverter(double to) {
	// With the point converter the input is already in the wanted unit and is returned unchanged.
	// Otherwise it is mapped back with the point converter's inverse, then forward with the active
	// converter.
	if (converter instanceof CCUnitToPtConverter) {
	    return to;
	}
	return converter.convert(CCUnitToPtConverter.getInstance().invert(to));
    }

    /////////////////////////////////////////////////////////////////
    // Utils
    /////////////////////////////////////////////////////////////////

    /**
     * @return true if this two style contains same settings otherwise false.
     */
    public boolean containsSimilarSettings(DocumentStyle style) {
	// Font names are compared first, then the seven numeric keys, each with its own tolerance. The
	// numbers come straight from the stored strings, so neither style's active converter plays any
	// part.
	return hasSameFontNameProperty(ATOM_FONT_PROPERTY_NAME, style) &&

	hasSameDoubleProperty(ATOM_FONT_SIZE_PROPERTY_NAME, style, PT_SIZE_PRECISION)
		&& hasSameDoubleProperty(WIRE_THICKNESS_PROPERTY_NAME, style, ATOMIC_SIZE_PRECISION)
		&& hasSameDoubleProperty(BOND_LENGTH_PROPERTY_NAME, style, PT_SIZE_PRECISION)
		&& hasSameDoubleProperty(BOLD_BOND_WIDTH_PROPERTY_NAME, style, PT_SIZE_PRECISION)
		&& hasSameDoubleProperty(BOND_SPACING_PROPERTY_NAME, style, ATOMIC_SIZE_PRECISION)
		&& hasSameDoubleProperty(BOND_HASH_SPACING_PROPERTY_NAME, style, ATOMIC_SIZE_PRECISION)
		&& hasSameDoubleProperty(MARGIN_SIZE_PROPERTY_NAME, style, PT_SIZE_PRECISION);
    }

    private boolean hasSameFontNameProperty(String propertyKey, DocumentStyle style) {
	String myValue = settings.getProperty(propertyKey);
	String otherValue = style.settings.getProperty(propertyKey);
	// A font name that is not among the system fonts on one side matches the fallback font's
	// family name on the other side. Both directions are checked, so the rule is symmetric.
	if (!SystemFonts.getSystemFonts().contains(myValue)
		&& SystemFonts.DEFAULT_FALLBACK_FONT.getFamily().equalsIgnoreCase(otherValue)) {
	    return true;
	}
	if (!SystemFonts.getSystemFonts().contains(otherValue)
		&& SystemFonts.DEFAULT_FALLBACK_FONT.getFamily().equalsIgnoreCase(myValue)) {
	    return true;
	}
	// Otherwise the names must match, ignoring case.
	return myValue.equalsIgnoreCase(otherValue);
    }

    private boolean hasSameDoubleProperty(String propertyKey, DocumentStyle style, double precision) {
	double d1 = Double.parseDouble(settings.getProperty(propertyKey));
	double d2 = Double.parseDouble(style.settings.getProperty(propertyKey));
	
	// Magnitudes are compared, so signs are ignored: -2.0 and 2.0 differ by 0 and match. Parsing
	// throws if either style lacks the key.
	return ((Math.abs(Math.abs(d1) - Math.abs(d2))) < precision);
    }
    
    /**
     * Package-private, and returns the live object. The repository writes it to the style file.
     */
    Properties getSettings() {
        return settings;
    }

    public String getImageExportParameterString() {
        // Passes the stored values unchanged, regardless of the active unit converter.
        return ImageExportBaseUtil.createImageExporterParameter(settings, "", null);
    }
}
