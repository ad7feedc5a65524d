/*
 * Stand-in for the renderer (beldetia.marvin.paint is a stand-in, see the README): the display
 * settings shared by the painters, kept as plain values. Several options are packed into the
 * display option word the way the callers read it (see DispOptConsts).
 */
package beldetia.marvin.paint.internal;

import beldetia.marvin.paint.DispOptConsts;
import beldetia.marvin.paint.constants.AnyBondStyle;
import beldetia.marvin.paint.constants.RenderingStyle;
import beldetia.marvin.paint.internal.fontsettings.FontSettings;
import beldetia.marvin.paint.internal.fontsettings.FontSettingsFactory;
import beldetia.marvin.paint.internal.fontsettings.SystemFonts;
import beldetia.struc.MDocument;

import java.awt.Color;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Graphics2D;
import java.awt.Toolkit;

/**
 * Display settings of the molecule painters.
 */
public class MolPainterCommon implements DispOptConsts {

    /** Default scale: pixels per molecule unit (Angstrom). */
    public static final double DEFAULT_PAINT_SCALE = 28.0;

    /** Points per CC unit; the CC unit is the unit of the document style lengths. */
    public static final double PT_PER_CC_UNIT = 1.0;

    /** Font size in points for one molecule unit of atom size. */
    private static final double FONT_SIZE_PER_ATOM_SIZE = 25.0;

    /** Resolution the scales are given for. */
    private static final double BASE_RESOLUTION = 72.0;

    private int dispopts = 0x400 | (1 << IMPLICITH_OFFSET) | (1 << COLOR_SCHEME_OFFSET);
    private int dispoptsExt;
    private double wireThickness = 0.064;
    private double stickThickness = 0.1;
    private double boldBondWidth = 0.2;
    private double bondHashSpacing = 0.1;
    private double bondSpacing = 0.18;
    private double ballRadius = 0.5;
    private double bondLength = 1.54;
    private double marginSize;
    private float stereoFontRatio = 0.75f;
    private int fogFactor;
    private FontSettings baseFontSettings = FontSettingsFactory.buildFromGraphicalFonts(SystemFonts.DEFAULT_FALLBACK_FONT, null);
    private FontSettings chargeFontSettings = baseFontSettings;
    private String anyBond = AnyBondStyle.AUTO.toString();
    private int atomNumberingType;
    private String coordinateBondStyle = "line";
    private String coordinateBondStyleAtMulticenter = "show";
    private String ligandOrderVisibility = "disabled";
    private String downWedge = "narrow";
    private String peptideDisplay = "off";
    private boolean absLabelVisible;
    private boolean aminoAcidBondColoringEnabled;
    private boolean aminoAcidMode;
    private boolean atomMappingVisible = true;
    private boolean atomPropertiesVisible = true;
    private boolean attachmentPointsVisible = true;
    private boolean bondLengthVisible;
    private boolean chargeWithCircle;
    private boolean errorVisible;
    private boolean grinvVisible;
    private boolean ligandErrorVisible;
    private boolean lonePairsAsLine;
    private boolean lonePairsAutoCalc;
    private boolean lonePairsVisible;
    private boolean mpVisible;
    private boolean rLogicVisible;
    private boolean rgDefinitionVisible = true;
    private boolean setColoringEnabled = true;
    private boolean sgroupDataFormatted;
    private boolean valenceErrorVisible;
    private boolean valencePropertyVisible = true;
    private boolean automaticReactionEnabled = true;
    private boolean atomSymbolsVisible3D;

    /**
     * Creates the default settings.
     */
    public MolPainterCommon() {
    }

    /**
     * Creates a copy of the given settings.
     */
    public MolPainterCommon(MolPainterCommon c) {
        dispopts = c.dispopts;
        dispoptsExt = c.dispoptsExt;
        wireThickness = c.wireThickness;
        stickThickness = c.stickThickness;
        boldBondWidth = c.boldBondWidth;
        bondHashSpacing = c.bondHashSpacing;
        bondSpacing = c.bondSpacing;
        ballRadius = c.ballRadius;
        bondLength = c.bondLength;
        marginSize = c.marginSize;
        stereoFontRatio = c.stereoFontRatio;
        fogFactor = c.fogFactor;
        baseFontSettings = c.baseFontSettings;
        chargeFontSettings = c.chargeFontSettings;
        anyBond = c.anyBond;
        atomNumberingType = c.atomNumberingType;
        coordinateBondStyle = c.coordinateBondStyle;
        coordinateBondStyleAtMulticenter = c.coordinateBondStyleAtMulticenter;
        ligandOrderVisibility = c.ligandOrderVisibility;
        downWedge = c.downWedge;
        peptideDisplay = c.peptideDisplay;
        absLabelVisible = c.absLabelVisible;
        aminoAcidBondColoringEnabled = c.aminoAcidBondColoringEnabled;
        aminoAcidMode = c.aminoAcidMode;
        atomMappingVisible = c.atomMappingVisible;
        atomPropertiesVisible = c.atomPropertiesVisible;
        attachmentPointsVisible = c.attachmentPointsVisible;
        bondLengthVisible = c.bondLengthVisible;
        chargeWithCircle = c.chargeWithCircle;
        errorVisible = c.errorVisible;
        grinvVisible = c.grinvVisible;
        ligandErrorVisible = c.ligandErrorVisible;
        lonePairsAsLine = c.lonePairsAsLine;
        lonePairsAutoCalc = c.lonePairsAutoCalc;
        lonePairsVisible = c.lonePairsVisible;
        mpVisible = c.mpVisible;
        rLogicVisible = c.rLogicVisible;
        rgDefinitionVisible = c.rgDefinitionVisible;
        setColoringEnabled = c.setColoringEnabled;
        sgroupDataFormatted = c.sgroupDataFormatted;
        valenceErrorVisible = c.valenceErrorVisible;
        valencePropertyVisible = c.valencePropertyVisible;
        automaticReactionEnabled = c.automaticReactionEnabled;
        atomSymbolsVisible3D = c.atomSymbolsVisible3D;
    }

    // ___ conversions ______________________________________________________

    /**
     * @return the font size (points) of the given atom size (molecule units)
     */
    public static double convertAtomSizeToFontSize(double atomSize) {
        return atomSize * FONT_SIZE_PER_ATOM_SIZE;
    }

    /**
     * @return the atom size (molecule units) of the given font size (points)
     */
    public static double convertFontSizeToAtomSize(double fontSize) {
        return fontSize / FONT_SIZE_PER_ATOM_SIZE;
    }

    /**
     * @return the size in points of a length in CC units
     */
    public static double convertCCUnitToPtSize(double ccSize) {
        return ccSize * PT_PER_CC_UNIT;
    }

    /**
     * @return the scale corrected by the screen resolution (the scales are given for 72 dpi)
     */
    public static double correctWithScreenResolution(double scale) {
        return scale * getScreenResolution() / BASE_RESOLUTION;
    }

    /**
     * Inverse of {@link #correctWithScreenResolution(double)}.
     */
    public static double removeResolutionCorrectionFromScale(double scale) {
        return scale * BASE_RESOLUTION / getScreenResolution();
    }

    private static double getScreenResolution() {
        if (GraphicsEnvironment.isHeadless()) {
            return BASE_RESOLUTION;
        }
        return Toolkit.getDefaultToolkit().getScreenResolution();
    }

    /**
     * @return the display option bits of an implicit hydrogen level name
     * @throws IllegalArgumentException if the name is not one of {@link #IMPLICITH_LEVELS}
     */
    public static int getImplicitHFlagsOf(String s) {
        return indexOf(IMPLICITH_LEVELS, s, "implicit H") << IMPLICITH_OFFSET;
    }

    /**
     * @return the display option bits of a rendering style name
     * @throws IllegalArgumentException if the name is not a rendering style
     */
    public static int getRenderingFlagsOf(String s) {
        return RenderingStyle.toRenderingStyle(s).ordinal() << RenderingStyle.getDispOptsOffset();
    }

    /**
     * @return the display option bits of a carbon visibility name
     * @throws IllegalArgumentException if the name is not one of {@link #CARBON_VIS_STYLES}
     */
    public static int getCarbonVisibilityFlagsOf(String s) {
        return indexOf(CARBON_VIS_STYLES, s, "carbon visibility") << CARBON_VIS_OFFSET;
    }

    private static int indexOf(String[] names, String s, String what) {
        for (int i = 0; i < names.length; i++) {
            if (names[i].equalsIgnoreCase(s)) {
                return i;
            }
        }
        throw new IllegalArgumentException("Unknown " + what + " option: " + s);
    }

    // ___ option word ______________________________________________________

    public int getDispopts() {
        return dispopts;
    }

    public void setDispopts(int dispopts) {
        this.dispopts = dispopts;
    }

    public int getDispoptsExt() {
        return dispoptsExt;
    }

    public void setDispoptsExt(int dispoptsExt) {
        this.dispoptsExt = dispoptsExt;
    }

    private int getField(int mask, int offset) {
        return (dispopts & mask) >>> offset;
    }

    private void setField(int mask, int offset, int value) {
        dispopts = (dispopts & ~mask) | ((value << offset) & mask);
    }

    public String getImplicitH() {
        return IMPLICITH_LEVELS[getField(IMPLICITH_MASK, IMPLICITH_OFFSET)];
    }

    public void setImplicitH(String s) {
        setField(IMPLICITH_MASK, 0, getImplicitHFlagsOf(s));
    }

    public String getColorScheme() {
        return COLOR_SCHEMES[getField(COLOR_SCHEME_MASK, COLOR_SCHEME_OFFSET)];
    }

    public void setColorScheme(String scheme) {
        setField(COLOR_SCHEME_MASK, COLOR_SCHEME_OFFSET, indexOf(COLOR_SCHEMES, scheme, "color scheme"));
    }

    public String getCarbonVisibility() {
        return CARBON_VIS_STYLES[getField(CARBON_VIS_MASK, CARBON_VIS_OFFSET)];
    }

    public void setCarbonVisibility(String s) {
        setField(CARBON_VIS_MASK, 0, getCarbonVisibilityFlagsOf(s));
    }

    public int getChiralitySupport() {
        return getField(CHIRALITY_MASK, CHIRALITY_OFFSET);
    }

    public void setChiralitySupport(int c) {
        setField(CHIRALITY_MASK, CHIRALITY_OFFSET, c);
    }

    public RenderingStyle getRenderingStyle() {
        return RenderingStyle.values()[getField(RenderingStyle.getDispOptsMask(), RenderingStyle.getDispOptsOffset())];
    }

    public void setRenderingStyle(RenderingStyle style) {
        setField(RenderingStyle.getDispOptsMask(), RenderingStyle.getDispOptsOffset(), style.ordinal());
    }

    /**
     * @return true if atom symbols are shown
     */
    public boolean isAtomSymbolsVisible() {
        return (dispopts & ATOM_SYMBOLS_VISIBLE) != 0;
    }

    public boolean isAtomSymbolsVisible3D() {
        return atomSymbolsVisible3D;
    }

    // ___ sizes ____________________________________________________________

    public double getWireThickness() {
        return wireThickness;
    }

    public void setWireThickness(double w) {
        wireThickness = w;
    }

    public double getStickThickness() {
        return stickThickness;
    }

    public void setStickThickness(double w) {
        stickThickness = w;
    }

    public double getBoldBondWidth() {
        return boldBondWidth;
    }

    public void setBoldBondWidth(double w) {
        boldBondWidth = w;
    }

    public double getBondHashSpacing() {
        return bondHashSpacing;
    }

    public void setBondHashSpacing(double w) {
        bondHashSpacing = w;
    }

    public double getBondSpacing() {
        return bondSpacing;
    }

    public void setBondSpacing(double w) {
        bondSpacing = w;
    }

    public double getBallRadius() {
        return ballRadius;
    }

    public void setBallRadius(double r) {
        ballRadius = r;
    }

    public double getBondLength() {
        return bondLength;
    }

    public void setBondLength(double l) {
        bondLength = l;
    }

    public double getMarginSize() {
        return marginSize;
    }

    public void setMarginSize(double m) {
        marginSize = m;
    }

    public float getStereoFontRatio() {
        return stereoFontRatio;
    }

    public void setStereoFontRatio(float r) {
        stereoFontRatio = r;
    }

    public int getFogFactor() {
        return fogFactor;
    }

    // ___ fonts ____________________________________________________________

    public FontSettings getBaseFontSettings() {
        return baseFontSettings;
    }

    /**
     * Sets the atom label font; the graphics is not needed by this painter.
     */
    public void setBaseFont(Font f, Graphics2D g) {
        baseFontSettings = FontSettingsFactory.buildFromGraphicalFonts(f, null);
    }

    /**
     * Sets the charge font; the graphics is not needed by this painter.
     */
    public void setChargeFont(Font f, Graphics2D g) {
        chargeFontSettings = FontSettingsFactory.buildFromGraphicalFonts(f, null);
    }

    public double getChargeFontSize() {
        return chargeFontSettings.getFont().getSize2D();
    }

    // ___ styles ___________________________________________________________

    public String getAnyBond() {
        return anyBond;
    }

    /**
     * @throws IllegalArgumentException if the name is not an any-bond style
     */
    public void setAnyBond(String s) {
        anyBond = AnyBondStyle.toAnyBondStyle(s).toString();
    }

    public int getAtomNumberingType() {
        return atomNumberingType;
    }

    public void setAtomNumberingType(int t) {
        atomNumberingType = t;
    }

    public String getCoordinateBondStyle() {
        return coordinateBondStyle;
    }

    public void setCoordinateBondStyle(String s) {
        coordinateBondStyle = s;
    }

    public String getCoordinateBondStyleAtMulticenter() {
        return coordinateBondStyleAtMulticenter;
    }

    public void setCoordinateBondStyleAtMulticenter(String s) {
        coordinateBondStyleAtMulticenter = s;
    }

    public String getLigandOrderVisibility() {
        return ligandOrderVisibility;
    }

    public void setLigandOrderVisibility(String s) {
        ligandOrderVisibility = s;
    }

    public String getDownWedge() {
        return downWedge;
    }

    public void setDownWedge(String s) {
        downWedge = s;
    }

    /**
     * @param s "1-letter", "3-letter" or "off"
     */
    public void setPeptideDisplaySettings(String s) {
        peptideDisplay = s;
    }

    public boolean isOneLetterPeptideDisplay() {
        return "1-letter".equalsIgnoreCase(peptideDisplay);
    }

    public boolean isThreeLetterPeptideDisplay() {
        return "3-letter".equalsIgnoreCase(peptideDisplay);
    }

    /**
     * @return the colour of an atom set: the document's set colour when set colouring is on and
     * the set has one, else the foreground colour
     */
    public Color getAtomSetColor(int i, MDocument doc, ColorCollection colors) {
        if (setColoringEnabled && doc != null && i < doc.getAtomSetSize() && doc.getAtomSetColorMode(i) != 0) {
            return doc.getAtomSetColor(i);
        }
        return colors.getForeground();
    }

    // ___ switches _________________________________________________________

    public boolean isAbsLabelVisible() {
        return absLabelVisible;
    }

    public void setAbsLabelVisible(boolean b) {
        absLabelVisible = b;
    }

    public boolean isAminoAcidBondColoringEnabled() {
        return aminoAcidBondColoringEnabled;
    }

    public void setAminoAcidBondColoringEnabled(boolean b) {
        aminoAcidBondColoringEnabled = b;
    }

    public void setAminoAcidMode(boolean b) {
        aminoAcidMode = b;
    }

    public boolean isAtomMappingVisible() {
        return atomMappingVisible;
    }

    public void setAtomMappingVisible(boolean b) {
        atomMappingVisible = b;
    }

    public boolean isAtomPropertiesVisible() {
        return atomPropertiesVisible;
    }

    public void setAtomPropertiesVisible(boolean b) {
        atomPropertiesVisible = b;
    }

    public boolean areAttachmentPointsVisible() {
        return attachmentPointsVisible;
    }

    public void setAttachmentPointsVisible(boolean b) {
        attachmentPointsVisible = b;
    }

    public boolean isBondLengthVisible() {
        return bondLengthVisible;
    }

    public void setBondLengthVisible(boolean b) {
        bondLengthVisible = b;
    }

    public boolean isChargeWithCircle() {
        return chargeWithCircle;
    }

    public void setChargeWithCircle(boolean b) {
        chargeWithCircle = b;
    }

    public void setErrorVisible(boolean b) {
        errorVisible = b;
    }

    public boolean isGrinvVisible() {
        return grinvVisible;
    }

    public void setGrinvVisible(boolean b) {
        grinvVisible = b;
    }

    public boolean isLigandErrorVisible() {
        return ligandErrorVisible;
    }

    public void setLigandErrorVisible(boolean b) {
        ligandErrorVisible = b;
    }

    public boolean isLonePairsAsLine() {
        return lonePairsAsLine;
    }

    public void setLonePairsAsLine(boolean b) {
        lonePairsAsLine = b;
    }

    public boolean areLonePairsAutoCalc() {
        return lonePairsAutoCalc;
    }

    public void setLonePairsAutoCalc(boolean b) {
        lonePairsAutoCalc = b;
    }

    public boolean areLonePairsVisible() {
        return lonePairsVisible;
    }

    public void setLonePairsVisible(boolean b) {
        lonePairsVisible = b;
    }

    public boolean isMPVisible() {
        return mpVisible;
    }

    public void setMPVisible(boolean b) {
        mpVisible = b;
    }

    public boolean isRLogicVisible() {
        return rLogicVisible;
    }

    public void setRLogicVisible(boolean b) {
        rLogicVisible = b;
    }

    public boolean isRgDefinitionVisible() {
        return rgDefinitionVisible;
    }

    public void setRgDefinitionVisible(boolean b) {
        rgDefinitionVisible = b;
    }

    public boolean isSetColoringEnabled() {
        return setColoringEnabled;
    }

    public void setSetColoringEnabled(boolean b) {
        setColoringEnabled = b;
    }

    public boolean isSgroupDataFormatted() {
        return sgroupDataFormatted;
    }

    public void setSgroupDataFormatted(boolean b) {
        sgroupDataFormatted = b;
    }

    public boolean isValenceErrorVisible() {
        return valenceErrorVisible;
    }

    public void setValenceErrorVisible(boolean b) {
        valenceErrorVisible = b;
    }

    public boolean isValencePropertyVisible() {
        return valencePropertyVisible;
    }

    public void setValencePropertyVisible(boolean b) {
        valencePropertyVisible = b;
    }

    public boolean isAutomaticReactionEnabled() {
        return automaticReactionEnabled;
    }
}
