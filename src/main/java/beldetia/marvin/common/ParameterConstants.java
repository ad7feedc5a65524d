/*
 * Holds the string keys of named parameters as constants in a class that cannot be instantiated.
 * The key text is each constant's value, not its Java name, and many values are shorter or cased
 * differently from the names, such as molbg for MOLECULE_BACKGROUND. Some keys carry Java
 * deprecation marks, and a few are also flagged for removal.
 */
package beldetia.marvin.common;

import com.beldetia.common.annotations.PublicApi;
import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;

@PublicApi
public class ParameterConstants {

    /**
     * The constructor is protected, so a subclass can be declared. Yet creating any instance, even
     * through a subclass, runs this constructor via super() and throws, so the class only holds
     * static fields.
     */
    protected ParameterConstants() {
        throw new AssertionError("Do not instantiate utility class.");
    }

    /**
     * Package-private, unlike every other key here, so only code in beldetia.marvin.common can
     * name it. Its value is still a plain string.
     */
    static final String USE_ADVANCED_SAVE = "useAdvancedSave";
    public static final String USE_WARNINGS = "useWarnings";

    public static final String ADD_REMOVE_H_ATOMS_ENABLED = "addRemoveHatomsEnabled";

    /**
     * Marked forRemoval, so the compiler issues removal warnings wherever it is referenced. These
     * are compile-time constants, so their text is copied into the classes that refer to them, and
     * deleting or renaming one only shows up when those classes are recompiled.
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public static final String DISPLAY_QUALITY = "dispQuality";
    /**
     * Text that names this parameter by its literal key must match molbg exactly, not the
     * constant's name.
     */
    public static final String MOLECULE_BACKGROUND = "molbg";
    public static final String TRANSFER_BUTTON_ICON = "transferButtonIcon";
    public static final String TRANSFER_BUTTON_TEXT = "transferButtonText";
    public static final String TRANSFER_BUTTON_VISIBLE = "transferButtonVisible";
    public static final String AMINOACID_BOND_COLORING_ENABLED = "aminoAcidBondColoringEnabled";

    /**
     * The literal anybond is all lower case, while SKETCH_ANY_BOND and VIEW_ANY_BOND use camel
     * case. Keep each value exactly as written, since changing a constant's text changes the key
     * it stands for.
     */
    public static final String ANY_BOND = "anybond";
    
    public static final String ATOM_FONT = "atomFont";
    public static final String ATOM_FONT_SIZE = "atomFontSize";
    public static final String ATOM_MAPPING_VISIBLE = "atomMappingVisible";
    /**
     * Deprecated without forRemoval, so references draw an ordinary deprecation warning rather
     * than a removal warning. ATOM_NUMBERING_TYPE follows under a separate key.
     */
    @Deprecated
    public static final String ATOM_NUMBERS_VISIBLE = "atomNumbersVisible";
    public static final String ATOM_NUMBERING_TYPE = "atomNumberingType";
    public static final String ATOM_PROPERTIES_VISIBLE = "atomPropertiesVisible";
    public static final String ATOM_SIZE = "atomsize";
    public static final String ATOM_SYMBOLS_VISIBLE = "atomSymbolsVisible";
    public static final String ATOM_SYMBOL_VISIBLE_3D = "atomSymbolVisible3D";

    public static final String AUTOMATIC_FOG_ENABLED = "automaticFogEnabled";
    public static final String AUTOMATIC_REACTION_ENABLED = "automaticReactionEnabled";

    public static final String BOLD_BOND_WIDTH = "boldBondWidth";
    public static final String BOND_LENGTH_VISIBLE = "bondLengthVisible";
    public static final String BOND_SPACING = "bondSpacing";
    public static final String BOND_HASH_SPACING = "bondHashSpacing";

    public static final String BOND_LENGTH = "bondLength";

    public static final String CHARGE_WITH_CIRCLE = "chargeWithCircle";
    public static final String CHIRALITY_SUPPORT = "chiralitySupport";
    public static final String COLOR_SCHEME = "colorScheme";
    public static final String COORDINATE_BOND_STYLE = "coordinateBondStyle";
    public static final String COORDINATE_BOND_STYLE_AT_MULTICENTER = "coordinateBondStyleAtMulticenter";

    public static final String DOWN_WEDGE = "downWedge";

    /**
     * Code that spells the literal explicitH instead of using this constant gets no deprecation
     * warning, since the mark is on the field, not on the text.
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public static final String EXPLICIT_H = "explicitH";

    public static final String EZ_VISIBLE = "EZVisible";
    public static final String MP_VISIBLE = "mpVisible";

    public static final String FOG_FACTOR = "fogFactor";

    public static final String IMPLICIT_H = "implicitH";
    public static final String INVISIBLE_SETS = "invisibleSets";

    public static final String LIGAND_ERROR_VISIBLE = "ligandErrorVisible";
    public static final String LONE_PAIRS_VISIBLE = "lonePairsVisible";
    public static final String LONE_PAIRS_AS_LINE = "lonePairsAsLine";

    public static final String MARGIN_SIZE = "marginSize";

    public static final String R_GROUPS_VISIBLE = "rgroupsVisible";
    public static final String SAVE_PROPERTIES = "saveproperties";
    public static final String SHOW_SETS = "showSets";
    public static final String SKETCH_ANY_BOND = "sketchAnyBond";
    public static final String VALENCE_PROPERTY_VISIBLE = "valencePropertyVisible";

    public static final String VIEW_ANY_BOND = "viewAnyBond";

    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public static final String VIEW_EXPLICIT_H = "viewExplicitH";

    public static final String VIEW_NAVIGATION_MODE_2D = "viewNavMode2d";
    public static final String VIEW_NAVIGATION_MODE_3D = "viewNavMode3d";

    public static final String ZERO_BASED_ATOM_INDEXING = "zeroBasedAtomIndexing";

    public static final String ATOM_SET_COLOR = "atomSetColor";

    public static final String BOND_SET_COLOR = "bondSetColor";

    /**
     * The four cleaning keys use shortened values (clean2dOpts, clean3dOpts, cleanDim, cleanOpts),
     * so a search for the constant names will not find places that use the raw strings.
     */
    public static final String CLEANING_2D_OPTIONS = "clean2dOpts";

    public static final String CLEANING_3D_OPTIONS = "clean3dOpts";

    public static final String CLEANING_DIMENSION = "cleanDim";

    public static final String CLEANING_OPTIONS = "cleanOpts";

    public static final String IMPORT_CONVERSION = "importConv";

    public static final String SET_COLORING_ENABLED = "setColoringEnabled";

    public static final String COPY_AS_FORMAT = "copyAsFormat";

    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public static final String COPY_OPTIONS = "copyOpts";

    public static final String DEBUG = "debug";

    public static final String DEFAULT_SAVE_FORMAT = "defaultSaveFormat";
    public static final String ESCAPE_CHAR = "escapeChar";
    public static final String MOLECULE_FORMAT = "molFormat";

    public static final String SKETCH_HELP = "sketchHelp";
    public static final String VIEW_HELP = "viewHelp";

    public static final String BALL_RADIUS = "ballRadius";
    public static final String RENDERING = "rendering";
    public static final String STICK_THICKNESS = "stickThickness";
    public static final String WIRE_THICKNESS = "wireThickness";

    public static final String CACHE_MOLECULES = "cacheMols";
    public static final String IMAGE_IMPORT_SERVICE_URL = "imageImportServiceURL";
    public static final String LICENSE = "license";
    public static final String LICENSE_FILE = "licenseFile";
    public static final String LISTEN_PROPERTY_CHANGE = "listenpropertychange";
    public static final String LOAD_MOLECULES = "loadMols";
    public static final String MOLECULE = "mol";
    public static final String NAME_IO_WEB_SERVICE = "namingWebServiceURL";
    public static final String PEPTIDE_DISPLAY_TYPE = "peptideDisplayType";

    public static final String SKIN = "skin";
    public static final String SPLASH_SCREEN_IMAGE = "splashScreenImage";
    
}
