package beldetia.marvin.io.formats.cdx;

import beldetia.formats.MolFormatException;
import beldetia.formats.MolInputStream;

import java.awt.Color;
import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Parses binary CDX into the {@link CDXObject} tree that CDXML gives: each object keeps its tag
 * as type and its id, and the properties it knows are stored under their CDXML names with their
 * CDXML text values. Lengths stay in CDX units (1/65536 point), font sizes in 1/20 point.
 * <p>
 * The root also holds {@code "FromCDX"}, the font table ({@code "fonttable"}, a CDXObject
 * whose font children are also its properties by id) and the colors ({@code "colors"}, a
 * {@code Color[]} with black and white at 0 and 1, the color table from 2 on). A text object
 * holds its plain text as {@code "Text"} and its style runs as style children ({@code "charstart"},
 * {@code "font"}, {@code "face"}, {@code "size"}, {@code "color"}).
 * <p>
 * Layout: a 28-byte header starting with {@code VjCD0100}, then the document object. Tags are
 * 2-byte little-endian; an object (tag &gt;= 0x8000) has a 4-byte id, its properties and
 * objects, and ends with tag 0; a property has a 2-byte length (0xFFFF: a 4-byte length follows)
 * and its data.
 */
public final class CDXParser implements CDXConstants {

    private static final String HEADER = "VjCD0100";
    private static final int HEADER_LENGTH = 28;

    private enum Kind {
        STRING, TEXT, INT, UINT, POINT2D, POINT3D, RECT, ID, IDS, COUNTED_IDS, BOOL, ENUM, FLAGS,
        BOND_ORDER, ELEMENT_LIST, DOUBLE, FONT_TABLE, COLOR_TABLE, LABEL_STYLE, REPRESENT
    }

    /** A known property: its CDXML name, how its data is read and, for enumerations, the names. */
    private record Prop(String name, Kind kind, int first, String... values) {
    }

    private static final Map<Integer, Prop> PROPS = new HashMap<>();

    private static void prop(int tag, String name, Kind kind, String... values) {
        PROPS.put(tag, new Prop(name, kind, 0, values));
    }

    /** An enumeration whose first name stands for the value {@code first}. */
    private static void enumFrom(int tag, String name, int first, String... values) {
        PROPS.put(tag, new Prop(name, Kind.ENUM, first, values));
    }

    static {
        String[] display = {"Solid", "Dash", "Hash", "WedgedHashBegin", "WedgedHashEnd", "Bold",
                "WedgeBegin", "WedgeEnd", "Wavy", "HollowWedgeBegin", "HollowWedgeEnd",
                "WavyWedgeBegin", "WavyWedgeEnd", "Dot", "DashDot"};
        prop(0x0003, "CreationProgram", Kind.STRING);
        prop(0x0008, PROPERTY_NAME, Kind.STRING);
        prop(0x0009, "Comment", Kind.STRING);
        prop(0x000E, "represent", Kind.REPRESENT);
        prop(0x0010, "Warning", Kind.STRING);
        prop(0x0011, "Visible", Kind.BOOL);
        prop(0x0100, "fonttable", Kind.FONT_TABLE);
        prop(0x0200, PROPERTY_P, Kind.POINT2D);
        prop(0x0201, "xyz", Kind.POINT3D);
        prop(0x0204, PROPERTY_BOUNDING_BOX, Kind.RECT);
        prop(0x0205, "RotationAngle", Kind.INT);
        prop(0x0206, "BoundsInParent", Kind.RECT);
        prop(0x0209, "TopLeft", Kind.POINT2D);
        prop(0x020A, "TopRight", Kind.POINT2D);
        prop(0x020B, "BottomRight", Kind.POINT2D);
        prop(0x020C, "BottomLeft", Kind.POINT2D);
        prop(0x020D, PROPERTY_CENTER_3D, Kind.POINT3D);
        prop(0x020E, PROPERTY_MAJOR_AXIS_END_3D, Kind.POINT3D);
        prop(0x020F, PROPERTY_MINOR_AXIS_END_3D, Kind.POINT3D);
        prop(0x0300, "colors", Kind.COLOR_TABLE);
        prop(0x0301, PROPERTY_COLOR, Kind.UINT);
        prop(0x0302, "bgcolor", Kind.UINT);
        prop(0x0400, PROPERTY_NODE_TYPE, Kind.ENUM, "Unspecified", "Element", "ElementList",
                "ElementListNickname", "Nickname", "Fragment", "Formula", "GenericNickname",
                "AnonymousAlternativeGroup", "NamedAlternativeGroup", "MultiAttachment",
                "VariableAttachment", "ExternalConnectionPoint", "LinkNode");
        prop(0x0402, "Element", Kind.INT);
        prop(0x0403, PROPERTY_ELEMENT_LIST, Kind.ELEMENT_LIST);
        prop(0x0420, "Isotope", Kind.INT);
        prop(0x0421, "Charge", Kind.INT);
        prop(0x0422, "Radical", Kind.ENUM, "None", "Singlet", "Doublet", "Triplet");
        prop(0x0423, "FreeSites", Kind.UINT);
        prop(0x0424, "ImplicitHydrogens", Kind.BOOL);
        enumFrom(0x0425, "RingBondCount", -1, "Unspecified", "NoRingBonds", "AsDrawn",
                "SimpleRing", "Fusion", "SpiroOrHigher");
        prop(0x0426, "UnsaturatedBonds", Kind.ENUM, "Unspecified", "MustBeAbsent", "MustBePresent");
        prop(0x0428, "RxnStereo", Kind.ENUM, "Unspecified", "Inversion", "Retention");
        prop(0x042B, "NumHydrogens", Kind.UINT);
        prop(0x042E, PROPERTY_H_DOT, Kind.BOOL);
        prop(0x042F, PROPERTY_H_DASH, Kind.BOOL);
        prop(0x0431, PROPERTY_BOND_ORDERING, Kind.IDS);
        prop(0x0432, "Attachments", Kind.COUNTED_IDS);
        prop(0x0433, "GenericNickname", Kind.STRING);
        prop(0x0435, "SubstituentsUpTo", Kind.UINT);
        prop(0x0436, "SubstituentsExactly", Kind.UINT);
        prop(0x0437, "AS", Kind.ENUM, "U", "N", "R", "S", "r", "s", "u");
        prop(0x0439, PROPERTY_ATOM_NUMBER, Kind.STRING);
        prop(0x043D, PROPERTY_LINK_COUNT_LOW, Kind.INT);
        prop(0x043E, PROPERTY_LINK_COUNT_HIGH, Kind.INT);
        prop(0x0440, PROPERTY_EXTERNAL_CONNECTION_TYPE, Kind.ENUM, "Unspecified", "Diamond", "Star",
                "PolymerBead", "Wavy");
        prop(0x0446, "EnhancedStereoType", Kind.ENUM, "Unspecified", "None", "Absolute", "Or", "And");
        prop(0x0447, "EnhancedStereoGroupNum", Kind.UINT);
        prop(0x0505, "ConnectionOrder", Kind.IDS);
        prop(0x0600, PROPERTY_ORDER, Kind.BOND_ORDER);
        prop(0x0601, PROPERTY_DISPLAY, Kind.ENUM, display);
        prop(0x0602, PROPERTY_DISPLAY_2, Kind.ENUM, display);
        prop(0x0604, PROPERTY_B, Kind.ID);
        prop(0x0605, PROPERTY_E, Kind.ID);
        prop(0x0606, PROPERTY_TOPOLOGY, Kind.ENUM, "Unspecified", "Ring", "Chain", "RingOrChain");
        prop(0x0607, PROPERTY_RXN_PARTICIPATION, Kind.ENUM, "Unspecified", "ReactionCenter",
                "MakeOrBreak", "ChangeType", "MakeAndChange", "NotReactionCenter", "NoChange",
                "Unmapped");
        prop(0x060A, PROPERTY_BS, Kind.ENUM, "U", "N", "E", "Z");
        prop(0x0700, PROPERTY_TEXT, Kind.TEXT);
        enumFrom(0x0701, "Justification", -1, "Right", "Left", "Center", "Full", "Above", "Below",
                "Auto", "Best");
        prop(0x0804, "BondSpacing", Kind.INT);
        prop(0x0805, "BondLength", Kind.INT);
        prop(0x0806, "BoldWidth", Kind.INT);
        prop(0x0807, "LineWidth", Kind.INT);
        prop(0x0808, "MarginWidth", Kind.INT);
        prop(0x0809, "HashSpacing", Kind.INT);
        prop(0x080A, "LabelStyle", Kind.LABEL_STYLE);
        prop(0x0812, "Width", Kind.INT);
        prop(0x0813, "Height", Kind.INT);
        prop(0x0A00, PROPERTY_GRAPHIC_TYPE, Kind.ENUM, "Undefined", "Line", "Arc", "Rectangle",
                "Oval", "Orbital", "Bracket", "Symbol");
        prop(0x0A02, PROPERTY_ARROW_TYPE, Kind.FLAGS, "HalfHead", "FullHead", "Resonance",
                "Equilibrium", "Hollow", "RetroSynthetic");
        prop(0x0A03, PROPERTY_RECTANGLE_TYPE, Kind.FLAGS, "RoundEdge", "Shadow", "Shaded", "Filled",
                "Dashed", "Bold");
        prop(0x0A04, "OvalType", Kind.FLAGS, "Circle", "Shaded", "Filled", "Dashed", "Bold",
                "Shadowed");
        prop(0x0A05, "OrbitalType", Kind.ENUM, "s", "oval", "lobe", "p", "hybridPlus",
                "hybridMinus", "dz2Plus", "dz2Minus", "dxy");
        prop(0x0A06, PROPERTY_BRACKET_TYPE, Kind.ENUM, "RoundPair", "SquarePair", "CurlyPair",
                "Square", "Curly", "Round");
        prop(0x0A07, "SymbolType", Kind.ENUM, "LonePair", "Electron", "RadicalCation",
                "RadicalAnion", "CirclePlus", "CircleMinus", "Dagger", "DoubleDagger", "Plus",
                "Minus", "Racemic", "Absolute", "Relative");
        prop(0x0A08, "CurveType", Kind.INT);
        prop(0x0A20, PROPERTY_HEAD_SIZE, Kind.INT);
        prop(0x0A21, "AngularSize", Kind.INT);
        prop(0x0A24, "BracketUsage", Kind.ENUM, "Unspecified", "Unused1", "Unused2", "SRU",
                "Monomer", "Mer", "Copolymer", "CopolymerAlternating", "CopolymerRandom",
                "CopolymerBlock", "Crosslink", "Graft", "Modification", "Component",
                "MixtureUnordered", "MixtureOrdered", "MultipleGroup", "Generic", "Anypolymer");
        prop(0x0A25, "PolymerRepeatPattern", Kind.ENUM, "HeadToTail", "HeadToHead", "EitherUnknown");
        prop(0x0A26, "PolymerFlipType", Kind.ENUM, "Unspecified", "NoFlip", "Flip");
        prop(0x0A27, "BracketedObjectIDs", Kind.IDS);
        prop(0x0A28, "RepeatCount", Kind.DOUBLE);
        prop(0x0A29, "ComponentOrder", Kind.INT);
        prop(0x0A2A, "SRULabel", Kind.STRING);
        prop(0x0A2B, "GraphicID", Kind.ID);
        prop(0x0A2C, "BondID", Kind.ID);
        String[] step = {"Reactants", "Products", "Plusses", "Arrows", "ObjectsAboveArrow",
                "ObjectsBelowArrow", "AtomMap"};
        for (int i = 0; i < step.length; i++) {
            prop(0x0C00 + i, "ReactionStep" + step[i], Kind.IDS);
        }
    }

    private final ByteBuffer buf;
    private CDXObject root;

    private CDXParser(byte[] data) {
        buf = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * Parses the rest of the stream.
     *
     * @throws MolFormatException if it is not CDX
     */
    public static CDXObject parseCDX(MolInputStream mis) throws IOException {
        return parseCDX(mis.readAllBytes());
    }

    /**
     * Parses CDX bytes.
     *
     * @return the document object
     * @throws MolFormatException if the bytes are not CDX or are truncated
     */
    public static CDXObject parseCDX(byte[] data) throws MolFormatException {
        if (data.length < HEADER_LENGTH + 6
                || !new String(data, 0, HEADER.length(), StandardCharsets.ISO_8859_1).equals(HEADER)) {
            throw new MolFormatException("Not a CDX file.");
        }
        CDXParser p = new CDXParser(data);
        p.buf.position(HEADER_LENGTH);
        try {
            int tag = p.buf.getShort() & 0xffff;
            if (tag != CDXML) {
                throw new MolFormatException("CDX document object expected.");
            }
            p.root = new CDXObject(CDXML);
            p.root.setProperty("FromCDX", "true");
            p.readObject(p.root);
        } catch (BufferUnderflowException | IndexOutOfBoundsException | NegativeArraySizeException e) {
            throw new MolFormatException("Unexpected end of CDX data.", e);
        }
        return p.root;
    }

    /**
     * Reads the id, the properties and the child objects of an object whose tag was read.
     */
    private void readObject(CDXObject obj) {
        obj.ID(buf.getInt());
        int tag;
        while ((tag = buf.getShort() & 0xffff) != 0) {
            if ((tag & 0x8000) != 0) {
                CDXObject child = new CDXObject(tag);
                addChild(obj, child);
                readObject(child);
            } else {
                int len = buf.getShort() & 0xffff;
                if (len == 0xffff) {
                    len = buf.getInt();
                }
                if (len > buf.remaining()) {
                    throw new BufferUnderflowException();
                }
                byte[] data = new byte[len];
                buf.get(data);
                Prop p = PROPS.get(tag);
                if (p != null) {
                    setProperty(obj, p, ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN));
                }
            }
        }
    }

    private static void addChild(CDXObject parent, CDXObject child) {
        child.setParent(parent);
        CDXObject last = parent.firstChild();
        if (last == null) {
            parent.setFirstChild(child);
            return;
        }
        while (last.Next() != null) {
            last = last.Next();
        }
        last.setNext(child);
        child.setPrev(last);
    }

    private void setProperty(CDXObject obj, Prop p, ByteBuffer d) {
        switch (p.kind()) {
            case STRING -> obj.setProperty(p.name(), readString(d, null));
            case TEXT -> obj.setProperty(p.name(), readString(d, obj));
            case INT -> obj.setProperty(p.name(), Integer.toString(readInt(d)));
            case UINT -> obj.setProperty(p.name(), Long.toString(readUInt(d)));
            case POINT2D -> {
                int y = d.getInt();
                obj.setProperty(p.name(), d.getInt() + " " + y);
            }
            case POINT3D -> {
                int z = d.getInt();
                int y = d.getInt();
                obj.setProperty(p.name(), d.getInt() + " " + y + " " + z);
            }
            case RECT -> {
                int top = d.getInt();
                int left = d.getInt();
                int bottom = d.getInt();
                obj.setProperty(p.name(), left + " " + top + " " + d.getInt() + " " + bottom);
            }
            case ID -> obj.setProperty(p.name(), Integer.toString(d.getInt()));
            case IDS, COUNTED_IDS -> {
                if (p.kind() == Kind.COUNTED_IDS) {
                    d.getShort();
                }
                StringBuilder sb = new StringBuilder();
                while (d.remaining() >= 4) {
                    sb.append(sb.isEmpty() ? "" : " ").append(d.getInt());
                }
                obj.setProperty(p.name(), sb.toString());
            }
            case BOOL -> obj.setProperty(p.name(), Boolean.toString(!d.hasRemaining() || d.get() != 0));
            case ENUM -> {
                int i = readInt(d) - p.first();
                obj.setProperty(p.name(), i >= 0 && i < p.values().length ? p.values()[i]
                        : Integer.toString(i + p.first()));
            }
            case FLAGS -> {
                int v = readInt(d);
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < p.values().length; i++) {
                    if ((v & (1 << i)) != 0) {
                        sb.append(sb.isEmpty() ? "" : " ").append(p.values()[i]);
                    }
                }
                if (sb.isEmpty()) {
                    sb.append(p.name().equals(PROPERTY_ARROW_TYPE) ? PROPERTY_NO_HEAD : PROPERTY_PLAIN);
                }
                obj.setProperty(p.name(), sb.toString());
            }
            case BOND_ORDER -> obj.setProperty(p.name(), bondOrder(readInt(d) & 0xffff));
            case ELEMENT_LIST -> {
                int n = d.getShort();
                StringBuilder sb = new StringBuilder(n < 0 ? "NOT" : "");
                for (int i = 0; i < Math.abs(n); i++) {
                    sb.append(sb.isEmpty() ? "" : " ").append(d.getShort());
                }
                obj.setProperty(p.name(), sb.toString());
            }
            case DOUBLE -> obj.setProperty(p.name(), Double.toString(d.getDouble()));
            case FONT_TABLE -> readFontTable(d);
            case COLOR_TABLE -> {
                int n = d.getShort() & 0xffff;
                Color[] colors = new Color[n + 2];
                colors[0] = Color.black;
                colors[1] = Color.white;
                for (int i = 0; i < n; i++) {
                    colors[i + 2] = new Color((d.getShort() & 0xffff) >> 8,
                            (d.getShort() & 0xffff) >> 8, (d.getShort() & 0xffff) >> 8);
                }
                root.setProperty(p.name(), colors);
            }
            case LABEL_STYLE -> {
                obj.setProperty("defaultAtomFontStyleId", Integer.toString(d.getShort() & 0xffff));
                d.getShort();
                obj.setProperty("defaultAtomFontStyleSize", Integer.toString(d.getShort() & 0xffff));
            }
            case REPRESENT -> {
                CDXObject r = new CDXObject(represent);
                r.setProperty("object", Integer.toString(d.getInt()));
                Prop rp = PROPS.get(d.getShort() & 0xffff);
                r.setProperty("attribute", rp == null ? "" : rp.name());
                obj.setProperty(p.name(), r);
            }
        }
    }

    /**
     * A signed little-endian integer of the data's length (1, 2 or 4 bytes).
     */
    private static int readInt(ByteBuffer d) {
        return switch (d.remaining()) {
            case 1 -> d.get();
            case 2 -> d.getShort();
            case 0 -> 0;
            default -> d.getInt();
        };
    }

    /**
     * An unsigned little-endian integer of the data's length (1, 2 or 4 bytes).
     */
    private static long readUInt(ByteBuffer d) {
        return switch (d.remaining()) {
            case 1 -> d.get() & 0xff;
            case 2 -> d.getShort() & 0xffff;
            case 0 -> 0;
            default -> d.getInt() & 0xffffffffL;
        };
    }

    /**
     * Bond order flags to the CDXML names, several separated by spaces.
     */
    private static String bondOrder(int v) {
        String[] names = {"1", "2", "3", "4", "5", "6", "0.5", "1.5", "2.5", "3.5", "4.5", "5.5",
                PROPERTY_DATIVE, PROPERTY_IONIC, PROPERTY_HYDROGEN, PROPERTY_THREECENTRE};
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < names.length; i++) {
            if ((v & (1 << i)) != 0) {
                sb.append(sb.isEmpty() ? "" : " ").append(names[i]);
            }
        }
        return sb.isEmpty() ? "1" : sb.toString();
    }

    /**
     * Reads a CDX string: the style run count, the runs (start, font, face, size, color) and the
     * text. The runs become style children of {@code styled} when it is given.
     */
    private static String readString(ByteBuffer d, CDXObject styled) {
        int runs = d.getShort() & 0xffff;
        for (int i = 0; i < runs; i++) {
            CDXObject s = new CDXObject(style);
            for (String key : new String[] {"charstart", "font", "face", "size", "color"}) {
                s.setProperty(key, Integer.toString(d.getShort() & 0xffff));
            }
            if (styled != null) {
                addChild(styled, s);
            }
        }
        byte[] text = new byte[d.remaining()];
        d.get(text);
        return new String(text, StandardCharsets.ISO_8859_1);
    }

    /**
     * Reads the font table (platform, count, then id, charset and name of each font) into the
     * root's {@code "fonttable"}.
     */
    private void readFontTable(ByteBuffer d) {
        CDXObject table = new CDXObject(fonttable);
        d.getShort();
        int n = d.getShort() & 0xffff;
        for (int i = 0; i < n; i++) {
            CDXObject f = new CDXObject(font);
            f.ID(d.getShort() & 0xffff);
            int charset = d.getShort() & 0xffff;
            byte[] name = new byte[d.getShort() & 0xffff];
            d.get(name);
            for (int j = 0; j < charsetCodes.length; j++) {
                if (charsetCodes[j] == charset) {
                    f.setProperty("charset", charsetNames[j]);
                }
            }
            f.setProperty("name", new String(name, StandardCharsets.ISO_8859_1));
            addChild(table, f);
            table.setProperty(f.ID(), f);
        }
        root.setProperty("fonttable", table);
    }
}
