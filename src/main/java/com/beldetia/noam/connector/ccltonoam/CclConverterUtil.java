/*
 * Converts values from the source structure library into the model: fonts, four-point bounds,
 * colours, chemical elements and circular-arc parameters. The singleton is stateless apart from
 * one element-symbol provider, so its methods can be called in any order. toElement tries a fixed
 * chain of rules, and the order of that chain decides which rule applies when several could match.
 * Pseudo atoms go through a separate alias-based chain. calculateCircularArcParams is static and
 * derives an arc's radius and flags from its two end points and a signed angle.
 */
package com.beldetia.noam.connector.ccltonoam;

import beldetia.enumeration.homology.HomologyUtil;
import beldetia.struc.MPoint;
import beldetia.struc.MolAtom;
import beldetia.struc.graphics.MFont;

import com.beldetia.noam.model.display.NoamFont;
import com.beldetia.noam.model.elements.Element;
import com.beldetia.noam.model.elements.ElementEnum;
import com.beldetia.noam.model.elements.ElementEnumValueProvider;
import com.beldetia.noam.model.geom.ArcParams;
import com.beldetia.noam.model.geom.Bounds;
import com.beldetia.noam.model.geom.Point;
import com.beldetia.noam.model.graphical.Color;

import java.util.List;
import java.util.Optional;

public enum CclConverterUtil {

    /**
     * Sole instance through which the non-static converters are reached.
     */
    INSTANCE;

    private final ElementEnumValueProvider elementEnumValueProvider = new ElementEnumValueProvider();


    /**
     * An atom property holding an ElementEnum constant name; when present, it overrides the
     * number-based element mapping in toElement.
     */
    static final String NOAM_ELEMENT_ENUM_VALUE_PROPERTY_KEY = "NOAM::elementEnumValue";



    /**
     * Uses sub level 0, so the font gets neither superscript nor subscript.
     */
    public NoamFont toNoamFont(MFont mFont) {
        return toNoamFont(mFont, (byte) 0);
    }


    public NoamFont toNoamFont(MFont mFont, byte subLevel) {
        if (mFont == null) {
            return null;
        }
        final NoamFont noamFont = new NoamFont();
        noamFont.setFontFamily(mFont.getFamily());
        // Only true values are copied, so NoamFont keeps its own defaults otherwise.
        if (mFont.isBold()) {
            noamFont.setBold(true);
        }
        if (mFont.isItalic()) {
            noamFont.setItalic(true);
        }
        // The cast truncates a fractional size, so 10.8 becomes 10.
        noamFont.setSize((int) mFont.getSizeDouble());
        getSuperScript(subLevel).ifPresent(noamFont::setSuperScript);
        return noamFont;
    }

    /**
     * Only the sign counts: 3 and 1 both give SUPERSCRIPT, -1 gives SUBSCRIPT and 0 gives empty,
     * leaving the font unchanged.
     */
    private Optional<NoamFont.Superscript> getSuperScript(byte subLevel) {
        if (0 < subLevel) {
            return Optional.of(NoamFont.Superscript.SUPERSCRIPT);
        } else if (subLevel < 0) {
            return Optional.of(NoamFont.Superscript.SUBSCRIPT);
        }
        return Optional.empty();
    }


    /**
     * Expects the point converter to yield at least four points; the first four, in order, become
     * the four Bounds constructor arguments.
     */
    public Bounds toBounds(MPoint[] points) {
        List<Point> noamPoints = CclPointConverter.INSTANCE.convert(points);
        return new Bounds(noamPoints.get(0), noamPoints.get(1), noamPoints.get(2), noamPoints.get(3));
    }


    /**
     * Null yields empty. Red, green and blue build a colour without alpha, then alpha is applied
     * on top; for example java.awt (255, 0, 0, 128) gives red with alpha 128.
     */
    public Optional<Color> toColor(java.awt.Color awtColor) {
        if (awtColor == null) {
            return Optional.empty();
        }
        final Color withoutAlpha = new Color(awtColor.getRed(), awtColor.getGreen(), awtColor.getBlue());
        return Optional.of(new Color(withoutAlpha, awtColor.getAlpha()));
    }


    /**
     * Rules are tried in order and the first match wins. For example, atomic number 137 with the
     * property set to PSEUDO_ATOM gives PSEUDO_ATOM, because the property is checked before 137.
     * An atom numbered 6 with no property passes every earlier step and is resolved by its symbol.
     */
    public Element toElement(MolAtom atom) {
        int atNo = atom.getAtno();
        // 136 is tested before the property, so such atoms always take the pseudo path, where only
        // the HOMOLOGY_GROUP and PSEUDO_ATOM property values are honoured.
        if (atNo == 136) {
            return pseudoMolAtomToElement(atom);
        }
        if (atom.getProperty(NOAM_ELEMENT_ENUM_VALUE_PROPERTY_KEY) != null) {
            // Enum.valueOf throws IllegalArgumentException if the stored text is not exactly a
            // constant name.
            return ElementEnum.valueOf(atom.getProperty(NOAM_ELEMENT_ENUM_VALUE_PROPERTY_KEY).toString());
        }
        if (atNo == 137) {
            return ElementEnum.STAR_ATOM;
        }
        ElementEnum element = atNoToElementEnum(atNo);
        if (null != element) {
            return element;
        }
        // Numbers above 118 that the table did not map end here, with a message listing the atom,
        // its symbol and its query label and string; numbers up to 118 fall through to symbol
        // lookup.
        if (atNo > 118) {
            String atomInfo = atom + ":" +atom.getAtomSymbol(0, 0, null, null) + " | " + atom.getQueryLabel() + ":" +atom.getQueryString();
            throw new IllegalStateException("Can not determine nature for atom: " + atomInfo);
        }
        return elementEnumValueProvider.getElementForSymbol(atom.getSymbol());
    }


    /**
     * Both 128 and 129 give LIST; any unlisted number gives null, which toElement treats as "keep
     * looking".
     */
    private ElementEnum atNoToElementEnum(int atNo) {
        ElementEnum ee;
        switch (atNo) {
            case 128:
                ee = ElementEnum.LIST;
                break;
            case 129:
                ee = ElementEnum.LIST;
                break;
            case 131:
                ee = ElementEnum.ANY_ATOM;
                break;
            case 132:
                ee = ElementEnum.HETERO_ATOM;
                break;
            case 133:
                ee = ElementEnum.STAR_ATOM;
                break;
            case 134:
                ee = ElementEnum.RGROUP_ATOM;
                break;
            case 138:
                ee = ElementEnum.RGROUP_ATTACHMENTPOINT;
                break;
            default:
                ee = null;
                break;
        }
        return ee;
    }


    /**
     * The first match wins: a homology alias, then the two property values, then exact
     * case-sensitive alias names, then the G pattern, Pol and Mod. Anything else, such as an alias
     * "ah" in lower case, becomes PSEUDO_ATOM.
     */
    private Element pseudoMolAtomToElement(final MolAtom atom) {
        if (HomologyUtil.isHomology(atom.getAliasstr())) {
            return ElementEnum.HOMOLOGY_GROUP;
        }
        if (atom.getProperty(NOAM_ELEMENT_ENUM_VALUE_PROPERTY_KEY) != null
                && atom.getProperty(NOAM_ELEMENT_ENUM_VALUE_PROPERTY_KEY).equals(ElementEnum.HOMOLOGY_GROUP.name())
        ) {
            return ElementEnum.HOMOLOGY_GROUP;
        }
        if (atom.getProperty(NOAM_ELEMENT_ENUM_VALUE_PROPERTY_KEY) != null
                && atom.getProperty(NOAM_ELEMENT_ENUM_VALUE_PROPERTY_KEY).equals(ElementEnum.PSEUDO_ATOM.name())) {
            return ElementEnum.PSEUDO_ATOM;
        }
        if (atom.getAliasstr().equals("AH")) {
            return ElementEnum.ANY_ATOM_WITH_H;
        }
        if (atom.getAliasstr().equals("X")) {
            return ElementEnum.ANY_HALOGEN;
        }
        if (atom.getAliasstr().equals("XH")) {
            return ElementEnum.ANY_HALOGEN_WITH_H;
        }
        if (atom.getAliasstr().equals("Q")) {
            return ElementEnum.HETERO_ATOM;
        }
        if (atom.getAliasstr().equals("QH")) {
            return ElementEnum.HETERO_ATOM_WITH_H;
        }
        if (atom.getAliasstr().equals("M")) {
            return ElementEnum.ANY_METAL;
        }
        if (atom.getAliasstr().equals("MH")) {
            return ElementEnum.ANY_METAL_WITH_H;
        }
        // The pattern accepts G1 to G99 but getGroupEnum handles only G1 to G18, so G19 ends in
        // IllegalStateException; G0 does not match and falls through to PSEUDO_ATOM.
        if (atom.getAliasstr().matches("G[1-9][0-9]?")) {
            return getGroupEnum(atom.getAliasstr());
        }
        if (atom.getAliasstr().equals("Pol")) {
            return ElementEnum.POLYMER_ATOM;
        }
        if (atom.getAliasstr().equals("Mod")) {
            return ElementEnum.MODIFICATION_ATOM;
        }

        return ElementEnum.PSEUDO_ATOM;
    }

    /**
     * Only called after the pattern check above, so any string reaching the default branch is a G
     * number above 18.
     */
    private ElementEnum getGroupEnum(String groupString) {
        ElementEnum ee;
        switch (groupString) {
            case "G1":
                ee = ElementEnum.GROUP_1;
                break;
            case "G2":
                ee = ElementEnum.GROUP_2;
                break;
            case "G3":
                ee = ElementEnum.GROUP_3;
                break;
            case "G4":
                ee = ElementEnum.GROUP_4;
                break;
            case "G5":
                ee = ElementEnum.GROUP_5;
                break;
            case "G6":
                ee = ElementEnum.GROUP_6;
                break;
            case "G7":
                ee = ElementEnum.GROUP_7;
                break;
            case "G8":
                ee = ElementEnum.GROUP_8;
                break;
            case "G9":
                ee = ElementEnum.GROUP_9;
                break;
            case "G10":
                ee = ElementEnum.GROUP_10;
                break;
            case "G11":
                ee = ElementEnum.GROUP_11;
                break;
            case "G12":
                ee = ElementEnum.GROUP_12;
                break;
            case "G13":
                ee = ElementEnum.GROUP_13;
                break;
            case "G14":
                ee = ElementEnum.GROUP_14;
                break;
            case "G15":
                ee = ElementEnum.GROUP_15;
                break;
            case "G16":
                ee = ElementEnum.GROUP_16;
                break;
            case "G17":
                ee = ElementEnum.GROUP_17;
                break;
            case "G18":
                ee = ElementEnum.GROUP_18;
                break;
            default:
                throw new IllegalStateException(String.format("Group-element cannot be created from \"%s\"", groupString));
        }
        return ee;
    }


    /**
     * Calculates circular arc parameters,
     * or returns Optional.empty() if circularArcAngle is (almost) 0
     * @param circularArcAngle degree; can be negative
     */
    public static Optional<ArcParams> calculateCircularArcParams(Point from, Point to, double circularArcAngle) {
        // Angles within 0.00001 degrees of zero return empty, which also keeps the sine in the
        // radius formula away from zero.
        if (Math.abs(circularArcAngle) < 0.00001) {
            return Optional.empty();
        }
        // The chord is half the distance over the sine of half the angle. For end points (0,0) and
        // (2,0) at 90 degrees, 1 / sin 45° gives a radius of about 1.414; at 180 degrees the
        // radius is 1.
        final double r = Math.abs(from.distance(to) / 2.0 / Math.sin(Math.toRadians(circularArcAngle / 2.0)));
        // A positive angle sweeps one way and a negative angle the other; the radius itself is the
        // same for -90 and 90.
        final ArcParams.SweepFlag sweepFlag = circularArcAngle > 0 ? ArcParams.SweepFlag.POSITIVE : ArcParams.SweepFlag.NEGATIVE;
        // An angle of exactly 180 or more in size picks the larger arc.
        final ArcParams.LargeArcFlag largeArcFlag = Math.abs(circularArcAngle) < 180 ? ArcParams.LargeArcFlag.SMALLER : ArcParams.LargeArcFlag.LARGER;
        return Optional.of(new ArcParams(r, r, largeArcFlag, sweepFlag, 0));
    }
}
