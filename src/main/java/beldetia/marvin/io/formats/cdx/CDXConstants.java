/*
 * Shared names for reading CDX data: string constants used as property keys and values on
 * CDXObject nodes, int codes that identify object types (page, for example, is what
 * CDXObject.getPage compares child types against), and two parallel tables that map numeric
 * charset codes to charset names. Classes such as CDXImport implement this interface so they can
 * use the constants without qualification. CDXObject trims and lowercases every String key on both
 * set and lookup, so the case used for a key constant here does not affect matching.
 */
package beldetia.marvin.io.formats.cdx;

/**
 * Holds only constants, so implementing it adds no behaviour and only brings these names into
 * scope.
 */
public interface CDXConstants {
    // property keys and values
    public static final String PROPERTY_NAME = "Name";
    /**
     * CDXObject.setProperty stores key strings in lowercase, so "Value" is kept under "value". No
     * two keys in this list differ only in case, so each one still maps to its own entry.
     */
    public static final String PROPERTY_VALUE = "Value";
    public static final String PROPERTY_BOUNDING_BOX = "BoundingBox";
    public static final String PROPERTY_P = "p";
    /**
     * Trimming removes only leading and trailing blanks, so the inner space is kept and this key
     * is stored as "no structure".
     */
    public static final String PROPERTY_NO_STRUCTURE = "No Structure";
    /**
     * This string is used for property lookups and is a separate constant from the int object-type
     * code named fragment.
     */
    public static final String PROPERTY_FRAGMENT = "Fragment";
    public static final String PROPERTY_FALSE = "False";
    public static final String PROPERTY_NODE_TYPE = "NodeType";
    public static final String PROPERTY_UNSPECIFIED = "Unspecified";
    public static final String PROPERTY_ELEMENT_LIST = "ElementList";
    public static final String PROPERTY_TEXT = "Text";
    public static final String PROPERTY_NICKNAME = "Nickname";
    public static final String PROPERTY_GENERIC_LIST = "GenericList";
    public static final String PROPERTY_GRAPHIC_TYPE = "GraphicType";
    public static final String PROPERTY_LINE = "Line";
    public static final String PROPERTY_ARROW_TYPE = "ArrowType";
    public static final String PROPERTY_FULL_HEAD = "FullHead";
    public static final String PROPERTY_HALF_HEAD = "HalfHead";
    public static final String PROPERTY_RESONANCE = "Resonance";
    public static final String PROPERTY_HOLLOW = "Hollow";
    public static final String PROPERTY_EQUILIBRIUM = "Equilibrium";
    public static final String PROPERTY_RETRO_SYNTHETIC = "RetroSynthetic";
    public static final String PROPERTY_B = "B";
    public static final String PROPERTY_E = "E";
    /**
     * Already lowercase, so it is stored unchanged. It is a separate constant from the int
     * object-type code named color, and the two share only the word.
     */
    public static final String PROPERTY_COLOR = "color";
    public static final String PROPERTY_BOND_ORDERING = "BondOrdering";
    public static final String PROPERTY_BS = "BS";
    public static final String PROPERTY_Z = "Z";
    public static final String PROPERTY_N = "N";
    public static final String PROPERTY_RXN_PARTICIPATION = "RxnParticipation";
    public static final String PROPERTY_REACTION_CENTER = "ReactionCenter";
    public static final String PROPERTY_MAKE_OR_BREAK = "MakeOrBreak";
    public static final String PROPERTY_CHANGE_TYPE = "ChangeType";
    public static final String PROPERTY_MAKE_AND_CHANGE = "MakeAndChange";
    public static final String PROPERTY_NOT_REACTION_CENTER = "NotReactionCenter";
    public static final String PROPERTY_NO_CHANGE = "NoChange";
    public static final String PROPERTY_UNMAPPED = "Unmapped";
    public static final String PROPERTY_TOPOLOGY = "Topology";
    public static final String PROPERTY_CHAIN = "Chain";
    public static final String PROPERTY_RING = "Ring";
    public static final String PROPERTY_RING_OR_CHAIN = "RingOrChain";
    /**
     * After lowercasing this becomes "order". It stays distinct from the BondOrdering and
     * ConnectionPointOrder keys, because map lookups match whole keys, not prefixes or substrings.
     */
    public static final String PROPERTY_ORDER = "Order";
    public static final String PROPERTY_DISPLAY_2 = "Display2";
    public static final String PROPERTY_DASH = "Dash";
    public static final String PROPERTY_DISPLAY = "Display";
    /**
     * These four are already lowercase, so they are stored exactly as written.
     */
    public static final String PROPERTY_DATIVE = "dative";
    public static final String PROPERTY_IONIC = "ionic";
    public static final String PROPERTY_HYDROGEN = "hydrogen";
    public static final String PROPERTY_THREECENTRE = "threecentre";
    public static final String PROPERTY_WEDGE_BEGIN = "WedgeBegin";
    public static final String PROPERTY_WEDGE_END = "WedgeEnd";
    public static final String PROPERTY_BOLD = "Bold";
    public static final String PROPERTY_WEDGED_HASH_BEGIN = "WedgedHashBegin";
    public static final String PROPERTY_WEDGED_HASH_END = "WedgedHashEnd";
    public static final String PROPERTY_HASH = "Hash";
    public static final String PROPERTY_WAVY = "Wavy";
    public static final String PROPERTY_DOT = "Dot";
    public static final String PROPERTY_EXTERNAL_CONNECTION_POINT = "ExternalConnectionPoint";
    public static final String PROPERTY_CONNECTION_POINT_ORDER = "ConnectionPointOrder";
    public static final String PROPERTY_EXTERNAL_CONNECTION_TYPE = "ExternalConnectionType";
    public static final String PROPERTY_UNDEFINED = "Undefined";
    public static final String PROPERTY_NO_HEAD = "NoHead";
    public static final String PROPERTY_BRACKET = "Bracket";
    public static final String PROPERTY_BRACKET_TYPE = "BracketType";
    public static final String PROPERTY_RECTANGLE_TYPE = "RectangleType";
    public static final String PROPERTY_PLAIN = "Plain";
    public static final String PROPERTY_RECTANGLE = "Rectangle";
    public static final String PROPERTY_ROUND_EDGE = "RoundEdge";
    public static final String PROPERTY_HEAD_SIZE = "HeadSize";
    public static final String PROPERTY_H_DASH = "HDash";
    public static final String PROPERTY_H_DOT = "HDot";
    public static final String PROPERTY_LINK_COUNT_LOW = "LinkCountLow";
    public static final String PROPERTY_LINK_COUNT_HIGH = "LinkCountHigh";
    public static final String PROPERTY_NAMED_ALTERNATIVE_GROUP= "NamedAlternativeGroup";
    public static final String PROPERTY_ATOM_NUMBER = "AtomNumber";
    public static final String PROPERTY_CHEMICAL_PROPERTY_DISPLAY_ID = "ChemicalPropertyDisplayID";
    public static final String PROPERTY_CHEMICAL_PROPERTY_TYPE = "ChemicalPropertyType";
    public static final String PROPERTY_BASIS_OBJECTS = "BasisObjects";
	/**
	 * As with every String key, a stored "positioningtype" and a lookup with " POSITIONINGTYPE "
	 * match, because lookups trim and lowercase first.
	 */
	public static final String PROPERTY_POSITIONING_TYPE = "PositioningType";
	public static final String PROPERTY_POSITIONING_OFFSET = "PositioningOffset";
    // additional property keys for 3D support
	public static final String PROPERTY_CENTER_3D = "Center3D";
	public static final String PROPERTY_MAJOR_AXIS_END_3D = "MajorAxisEnd3D";
	public static final String PROPERTY_MINOR_AXIS_END_3D = "MinorAxisEnd3D";

    // object types
    public static final int 
            CDXML = 0x8000, page = 0x8001, group = 0x8002, fragment = 0x8003, n = 0x8004, b = 0x8005, t = 0x8006, graphic = 0x8007, 
            scheme = 0x800D, step = 0x800E, arrow = 0x8027, 
            bracketedgroup = 0x8017, bracketattachment = 0x8018, crossingbond = 0x8019, curve = 0x8008,
            embeddedobject = 0x8009, table = 0x8016, altgroup = 0x800A, templategrid = 0x800B, spectrum = 0x8010, objecttag = 0x8011,
            sequence = 0x8013, crossreference = 0x8014, border = 0x8020, geometry = 0x8021, constraint = 0x8022, 
            tlcplate = 0x801D, tlclane = 0x801E, tlcspot = 0x801F, splitter = 0x8015, 
            chemicalproperty = 0x8026,
            represent = 0x000E,
            colortable = 0x0300, fonttable = 0x0100, color = 0x0301, font = 0x0101, style = 0x0102,
            rlogic = 0x8029, rlogicitem = 0x802A;
    
    // charset codes
    public static final int charsetCodes[] = { 0, 37, 437, 500, 708, 709, 710, 720, 737, 775, 850, 852, 855, 857, 860, 861, 862,
            863, 864, 865, 866, 869, 874, 875, 932, 936, 949, 950, 1200, 1250, 1251, 1252, 1253, 1254, 1255, 1256, 1257,
            1258, 1361, 10000, 10001, 10002, 10003, 10004, 10005, 10006, 10007, 10008, 10009, 10010, 10011, 10012, 10013,
            10014, 10015, 10016, 10017, 10018, 10019, 10020, 10021, 10022, 10023, 10024, 10025, 10026, 10027, 10028,
            10029, 10030, 10031, 10032, 10079, 10081 };

    /**
     * Paired with charsetCodes by index, so entry i here names the code at index i there, and both
     * arrays hold 74 entries. For example, code 0 at index 0 maps to "Unknown", and code 1252 at
     * index 31 maps to "iso-8859-1". A new charset must be inserted into both arrays at the same
     * position, or every later pair shifts out of step.
     */
    public static final String charsetNames[] = { "Unknown", "EBCDICOEM", "MSDOSUS", "EBCDIC500V1", "ASMO-708",
            "ArabicASMO449P", "ArabicTransparent", "DOS-720", "Greek437G", "cp775", "windows-850", "ibm852", "cp855",
            "cp857", "cp860", "cp861", "DOS-862", "cp863", "cp864", "cp865", "cp866", "cp869", "windows-874", "EBCDIC",
            "shift_jis", "gb2312", "ks_c_5601-1987", "big5", "iso-10646", "windows-1250", "windows-1251", "iso-8859-1",
            "iso-8859-7", "iso-8859-9", "windows-1255", "windows-1256", "windows-1257", "windows-1258", "windows-1361",
            "x-mac-roman", "x-mac-japanese", "x-mac-tradchinese", "x-mac-korean", "x-mac-arabic", "x-mac-hebrew",
            "x-mac-greek", "x-mac-cyrillic", "x-mac-reserved", "x-mac-devanagari", "x-mac-gurmukhi", "x-mac-gujarati",
            "x-mac-oriya", "x-mac-nengali", "x-mac-tamil", "x-mac-telugu", "x-mac-kannada", "x-mac-Malayalam",
            "x-mac-sinhalese", "x-mac-burmese", "x-mac-khmer", "x-mac-thai", "x-mac-lao", "x-mac-georgian",
            "x-mac-armenian", "x-mac-simpChinese", "x-mac-tibetan", "x-mac-mongolian", "x-mac-ethiopic", "x-mac-ce",
            "x-mac-vietnamese", "x-mac-extArabic", "x-mac-uninterpreted", "x-mac-icelandic", "x-mac-turkish" };

}
