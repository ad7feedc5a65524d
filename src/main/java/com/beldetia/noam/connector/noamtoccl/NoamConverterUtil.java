package com.beldetia.noam.connector.noamtoccl;

import beldetia.struc.DPoint3;
import beldetia.struc.MPoint;
import beldetia.struc.MolAtom;
import beldetia.struc.sgroup.SuperatomSgroup;

import com.beldetia.noam.model.elements.Element;
import com.beldetia.noam.model.elements.ElementEnum;
import com.beldetia.noam.model.geom.ArcParams;
import com.beldetia.noam.model.geom.Bounds;
import com.beldetia.noam.model.geom.Point;

import java.awt.Color;
import java.util.NoSuchElementException;
import java.util.Objects;

/**
 * Utility methods for the Noam to CCL converter.
 */
public final class NoamConverterUtil {

  /**
   * Property key recording the NOAM element kind for CCL atoms whose own type cannot tell it
   * apart.
   */
  static final String NOAM_ELEMENT_ENUM_VALUE_PROPERTY_KEY = "NOAM::elementEnumValue";

  private NoamConverterUtil() {}

  /**
   * Creates the CCL {@link MolAtom} equivalent of the given Noam {@link Element}. Elements with atomic number
   * {@code 0} are special atoms, which are mapped according to their atom nature and name; query atoms without a
   * dedicated CCL type get an alias string or an element enum property. If an isotope is set, it is copied as mass
   * number.
   *
   * @param element the {@link Element} whose CCL atom has to be created
   * @return a new CCL {@link MolAtom}
   * @throws NoSuchElementException if the atom nature of a special {@link Element} is not supported
   */
  public static MolAtom elementToMolAtom(Element element) {
    MolAtom molAtom;
    // Atomic number 0 marks special atoms; any other value is used as-is for a regular atom.
    if (element.getAtomicNumber() == 0) {
      switch (element.getAtomNature()) {
        case QUERY:
          // Query atoms are told apart by display name, so renaming an element breaks this
          // mapping.
          switch (element.getName()) {
            case "Any Atom":
              molAtom = new MolAtom(131);
              break;
            case "Any Atom with H":
              molAtom = new MolAtom(136);
              molAtom.setAliasstr("AH");
              break;
            case "Hetero Atom":
              molAtom = new MolAtom(132);
              break;
            case "Hetero Atom with H":
              molAtom = new MolAtom(136);
              molAtom.setAliasstr("QH");
              break;
            case "List":
              molAtom = new MolAtom(128);
              break;
            case "Any Halogen":
              molAtom = new MolAtom(136);
              molAtom.setAliasstr("X");
              break;
            case "Any Halogen with H":
              molAtom = new MolAtom(136);
              molAtom.setAliasstr("XH");
              break;
            case "Any Metal":
              molAtom = new MolAtom(136);
              molAtom.setAliasstr("M");
              break;
            case "Any Metal with H":
              molAtom = new MolAtom(136);
              molAtom.setAliasstr("MH");
              break;
            case "Polymer Atom":
              molAtom = new MolAtom(136);
              molAtom.setAliasstr("Pol");
              break;
            case "Modification Atom":
              molAtom = new MolAtom(136);
              molAtom.setAliasstr("Mod");
              break;
            case "Homology Group":
              molAtom = new MolAtom(136);
              molAtom.putProperty(NOAM_ELEMENT_ENUM_VALUE_PROPERTY_KEY, ElementEnum.HOMOLOGY_GROUP.name());
              break;
            default:
              // Symbols G1 to G99 keep their symbol as alias; any other unknown query atom falls
              // back to carbon.
              if (element.getSymbol().matches("G[1-9][0-9]?")) {
                molAtom = new MolAtom(136);
                molAtom.setAliasstr(element.getSymbol());
              } else {
                molAtom = new MolAtom(6);
              }
              break;
          }
          break;
        case R_ATOM:
          molAtom = new MolAtom(134);
          break;
        case ATTACHMENT_POINT:
          molAtom = new MolAtom(138);
          break;
        case HOMOLOGY_GROUP:
          molAtom = new MolAtom(136);
          molAtom.putProperty(NOAM_ELEMENT_ENUM_VALUE_PROPERTY_KEY, ElementEnum.HOMOLOGY_GROUP.name());
          break;
        case PSEUDO:
          molAtom = new MolAtom(136);
          molAtom.putProperty(NOAM_ELEMENT_ENUM_VALUE_PROPERTY_KEY, ElementEnum.PSEUDO_ATOM.name());
          break;
        case LIST:
          molAtom = new MolAtom(128);
          molAtom.putProperty(NOAM_ELEMENT_ENUM_VALUE_PROPERTY_KEY, ElementEnum.LIST.name());
          break;
        case POLYMER:
          molAtom = new MolAtom(133);
          break;
        default:
          throw new NoSuchElementException("Unknown special atom: " + element.getName());
      }
    } else {
      molAtom = new MolAtom(element.getAtomicNumber());
    }
    // Isotope 0 means none, so no mass number is set.
    if (element.getIsotope() != 0) {
      // D and T keep their own symbol instead of being shown as hydrogen with a mass number.
      if (element.getSymbol().equals("D") || element.getSymbol().equals("T")) {
        molAtom.setSpecIsotopeSymbolPreferred(true);
      }
      molAtom.setMassno(element.getIsotope());
    }
    return molAtom;
  }

  /**
   * Returns the size of the central angle in degrees of an arc with the given {@code start} and {@code end} points,
   * and the given {@link ArcParams} parameters. Returns {@code 0} if the points are farther apart than the sum of the
   * radii.
   *
   * @param start the {@link Point} defining the start of the arc
   * @param end the {@link Point} defining the end of the arc
   * @param arcParams the {@link ArcParams} defining the rx/ry radii, the LargeArcFlag and the SweepFlag of the arc
   * @return the value of the central angle in degrees
   */
  public static double getCentralAngle(Point start, Point end, ArcParams arcParams) {
    double d = arcParams.getRx() + arcParams.getRy();
    // Also avoids an asin argument above 1, which would give NaN.
    if (start.distance(end) > d) {
      return 0d;
    }
    // Chord length c over rx + ry gives the half-angle's sine; e.g. c = 1, rx = ry = 1 gives
    // 2·asin(0.5) = 60 degrees.
    double angle = Math.toDegrees(2 * Math.asin(start.distance(end) / d));
    // The large arc takes the complement, 360 − 60 = 300 in the example; a negative sweep flips
    // the sign.
    angle = (arcParams.getLargeArc() == ArcParams.LargeArcFlag.SMALLER ? angle : 360.0 - angle);
    angle = (arcParams.getSweep() == ArcParams.SweepFlag.POSITIVE ? angle : -angle);
    return angle;
  }

  /**
   * Returns the equivalent AWT {@link Color} of the given Noam color.
   *
   * @param noamColor the Noam color to convert
   * @return the equivalent {@link Color} of {@code noamColor}
   */
  public static Color toAwtColor(com.beldetia.noam.model.graphical.Color noamColor) {
    return new Color(noamColor.getRed(), noamColor.getGreen(), noamColor.getBlue(), noamColor.getAlpha());
  }

  /**
   * Returns whether the given AWT {@link Color} and Noam color contain the same RGB and alpha values.
   *
   * @param awtColor the {@link Color} to compare
   * @param noamColor the Noam color to compare
   * @return {@code true} if both are {@code null}, or all values of {@code awtColor} are the same as the values of
   * {@code noamColor}
   */
  public static boolean equalColors(Color awtColor, com.beldetia.noam.model.graphical.Color noamColor) {
    // Two nulls count as equal; exactly one null does not.
    if (Objects.isNull(awtColor) && Objects.isNull(noamColor)) {
      return true;
    }
    if (Objects.isNull(awtColor) || Objects.isNull(noamColor)) {
      return false;
    }
    return awtColor.getRed() == noamColor.getRed() && awtColor.getGreen() == noamColor.getGreen()
        && awtColor.getBlue() == noamColor.getBlue() && awtColor.getAlpha() == noamColor.getAlpha();
  }

  /**
   * Returns whether the given Noam color and AWT {@link Color} contain the same RGB and alpha values.
   *
   * @param noamColor the Noam color to compare
   * @param awtColor the {@link Color} to compare
   * @return {@code true} if both are {@code null}, or all values of {@code noamColor} are the same as the values of
   * {@code awtColor}
   */
  public static boolean equalColors(com.beldetia.noam.model.graphical.Color noamColor, Color awtColor) {
    return equalColors(awtColor, noamColor);
  }

  /**
   * Returns the top-left and bottom-right corner {@link MPoint} points of the given {@link Bounds}.
   *
   * @param bounds the {@link Bounds} to convert
   * @return the corner {@link MPoint} objects of the given {@link Bounds}
   */
  public static MPoint[] toCornerPoints(Bounds bounds) {
    Objects.requireNonNull(bounds, "Null bounds");
    // Only the two opposite corners are returned, with z kept.
    return new MPoint[]{new MPoint(bounds.getTopLeft().getX(), bounds.getTopLeft().getY(), bounds.getTopLeft().getZ()),
        new MPoint(bounds.getBottomRight().getX(), bounds.getBottomRight().getY(),
            bounds.getBottomRight().getZ())};
  }

  /**
   * Returns the corner points of the given {@link Bounds} in the {@link MPoint} instances, in a
   * "top-left -> top-right -> bottom-right -> bottom-left" order.
   *
   * @param bounds the {@link Bounds} to convert
   * @return an array containing the corner {@link MPoint} objects of the given {@link Bounds}
   */
  public static MPoint[] toMPointsBounds(Bounds bounds) {
    NoamPointConverter noamPointConverter = new NoamPointConverter();
    return new MPoint[]{noamPointConverter.convert(bounds.getTopLeft()),
        noamPointConverter.convert(bounds.getTopRight()), noamPointConverter.convert(bounds.getBottomRight()),
        noamPointConverter.convert(bounds.getBottomLeft())};
  }

  /**
   * Contracts the given {@link SuperatomSgroup} using the CCL contraction option {@code 6}.
   *
   * @param sgroup the {@link SuperatomSgroup} to contract
   */
  public static void contract(SuperatomSgroup sgroup) {
    sgroup.contract(6);
  }

  /**
   * Converts the given Noam {@link Point} to a CCL {@link DPoint3}.
   *
   * @param position the {@link Point} to convert
   * @return the equivalent {@link DPoint3}
   */
  public static DPoint3 convertPoint(Point position) {
    return new DPoint3(position.getX(), position.getY(), position.getZ());
  }

}
