/*
 * Parses the text of ANTLR terminal nodes from CDXML attributes into strings, string and int
 * lists, ints, doubles and 2D or 3D points. Every typed parser first goes through parseString,
 * which unescapes the text; it then splits on single spaces and converts the pieces, creating
 * points through the injected PointFactory. Malformed values are not thrown: they are logged as
 * warnings and turned into an empty Optional or an empty list. A null node raises
 * NullPointerException.
 */
package com.beldetia.noam.importers.cambridgesoft.cdxml;

import com.beldetia.noam.importers.ValueParser;
import com.beldetia.noam.model.geom.Point;
import com.beldetia.noam.tools.geom.PointFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.antlr.v4.runtime.tree.TerminalNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class CdxmlValueParser implements ValueParser<TerminalNode> {
    private static final Logger LOGGER = LoggerFactory.getLogger(CdxmlValueParser.class);
    private final PointFactory pointFactory;

    public CdxmlValueParser(PointFactory pointFactory) {
        this.pointFactory = pointFactory;
    }

    @Override
    public String parseString(TerminalNode valueHolder) {
        // A null node fails immediately. A node whose text is null yields the empty string, which
        // every typed parser here treats as a missing value.
        java.util.Objects.requireNonNull(valueHolder, "Missing input");
        String text = valueHolder.getText();
        return null != text ? new Unescaper().unescape(text) : "";
    }

    public List<String> parseStringList(TerminalNode valueHolder) {
        String content = parseString(valueHolder);
        if (content.isEmpty()) {
            LOGGER.warn("Parsing null as an string-list. (returned an empty list)");
            return java.util.List.of();
        }
        // Splitting on single spaces leaves empty pieces where spaces repeat, so "a  b" gives [a,
        // "", b]; the filter drops those pieces.
        String[] contents = content.split(" ");
        return Arrays.stream(contents)
                .filter(c -> !c.isEmpty())
                .toList();
    }

    /**
     * Returns a 2D point from "x y" or "x y 0". A non-zero third coordinate keeps three parts, and
     * the value is then rejected.
     */
    public Optional<Point> parseLocation(TerminalNode valueHolder) {
        String content = parseString(valueHolder);
        if (content.isEmpty()) {
            LOGGER.warn("Cannot parse null as location. Ignoring value.");
            return Optional.empty();
        }
        String[] coordinateString = content.split(" ");
        // TODO include 3D values if existing?
        if (3 == coordinateString.length) {
            coordinateString = drop3rdZeroCoord(coordinateString);
        }
        // Empty pieces are not filtered here, unlike in the list parsers. So "1  2" splits into
        // three parts, the third part "2" is not zero, and the value is rejected.
        if (2 != coordinateString.length) {
            LOGGER.warn("Cannot parse \"{}\" as location. Not 2-dimensional. Ignoring value.", content);
            return Optional.empty();
        }
        return getCoordinates(coordinateString[0], coordinateString[1]);
    }

    /**
     * Drops the third coordinate only when it parses to exactly zero. For example, ["4","5","0.0"]
     * becomes ["4","5"], while ["4","5","1"] or an unparsable third value is returned unchanged.
     */
    private String[] drop3rdZeroCoord(String[] coords) {
        assert 2 < coords.length;
        double z;
        try {
            z = Double.parseDouble(coords[2]);
        } catch (NumberFormatException e) {
            return coords;
        }
        if (0. == z) {
            return new String[]{coords[0], coords[1]};
        } else {
            return coords;
        }
    }

    /**
     * Requires exactly three space-separated parts; no third coordinate is added or dropped here.
     */
    public Optional<Point> parseLocation3D(TerminalNode valueHolder) {
        String content = parseString(valueHolder);
        if (content.isEmpty()) {
            LOGGER.warn("Cannot parse null as location. Ignoring value.");
            return Optional.empty();
        }
        String[] coordinateString = content.split(" ");
        if (3 != coordinateString.length) {
            LOGGER.warn("Cannot parse \"{}\" as location. Not 3-dimensional. Ignoring value.", content);
            return Optional.empty();
        }
        return getCoordinates(coordinateString[0], coordinateString[1], coordinateString[2]);
    }

    /**
     * If either coordinate is not a number, the whole point is discarded, and both values appear
     * in the log.
     */
    private Optional<Point> getCoordinates(String coordX, String coordY) {
        try {
            double x = Double.parseDouble(coordX);
            double y = Double.parseDouble(coordY);
            return Optional.of(pointFactory.create(x, y));
        } catch (NumberFormatException e) {
            LOGGER.warn("Cannot parse \"{}\" as location. One of the coordinates is not a number. Ignoring value.", coordX + " " + coordY);
            return Optional.empty();
        }
    }

    private Optional<Point> getCoordinates(String coordX, String coordY, String coordZ) {
        try {
            double x = Double.parseDouble(coordX);
            double y = Double.parseDouble(coordY);
            double z = Double.parseDouble(coordZ);
            return Optional.of(pointFactory.create(x, y, z));
        } catch (NumberFormatException e) {
            LOGGER.warn("Cannot parse \"{}\" as location. One of the coordinates is not a number. Ignoring value.", coordX + " " + coordY + " " + coordZ);
            return Optional.empty();
        }
    }

    /**
     * Reads a flat list of alternating x and y values into points. For example, "1 2 3 4" gives
     * (1,2) and (3,4).
     */
    public List<Point> parsePoints(TerminalNode valueHolder) {
        String content = parseString(valueHolder);
        if (content.isEmpty()) {
            LOGGER.warn("Cannot parse null as points. Ignoring value.");
            return java.util.List.of();
        }
        String[] coordinates = content.split(" ");
        List<String> notEmptyCoords = Arrays.stream(coordinates).filter(coord -> !coord.isEmpty()).toList();
        // An odd count, such as "1 2 3", cannot be paired up and yields an empty list.
        if (0 != notEmptyCoords.size() % 2) {
            LOGGER.warn("Cannot parse \"{}\" as list of locations. Odd list length. Ignoring value.", content);
            return java.util.List.of();
        }

        List<Point> points = new ArrayList<>();
        for (int i = 0; i < notEmptyCoords.size(); i += 2) {
            getCoordinates(notEmptyCoords.get(i), notEmptyCoords.get(i + 1))
                    .ifPresent(points::add);
        }
        // All or nothing: if any pair failed to parse, the partial result is discarded rather than
        // returned with gaps.
        if (points.size() != notEmptyCoords.size() / 2) {
            LOGGER.warn("Not all of the coordinates is parsed. Ignoring result.");
            return java.util.List.of();
        }
        return points;
    }

    public Optional<Integer> parseInt(TerminalNode valueHolder) {
        String content = parseString(valueHolder);
        if (content.isEmpty()) {
            LOGGER.warn("Cannot parse null as an int. Ignoring value.");
            return Optional.empty();
        }
        return getIntValue(content);
    }

    /**
     * Unlike parsePoints, invalid entries are dropped one by one, so "1 x 3" gives [1, 3].
     */
    public List<Integer> parseIntList(TerminalNode valueHolder) {
        String content = parseString(valueHolder);
        if (content.isEmpty()) {
            LOGGER.warn("Parsing null as an int-list. (returned an empty list)");
            return java.util.List.of();
        }
        String[] contents = content.split(" ");
        return Arrays.stream(contents)
                .filter(c -> !c.isEmpty())
                .map(this::getIntValue)
                .filter(Optional::isPresent)
                .map(Optional::get)
                .toList();
    }

    /**
     * Integer.parseInt rejects decimals and values out of int range, such as "2.5" or
     * "3000000000", and both become empty.
     */
    private Optional<Integer> getIntValue(String content) {
        try {
            return Optional.of(Integer.parseInt(content));
        } catch (NumberFormatException e) {
            LOGGER.warn("Cannot parse \"{}\" as an int. Ignoring value.", content);
            return Optional.empty();
        }
    }

    /**
     * Delegates to Double.parseDouble, so forms such as "1e3" and "-0.5" are accepted.
     */
    public Optional<Double> parseDouble(TerminalNode valueHolder) {
        String content = parseString(valueHolder);
        if (content.isEmpty()) {
            LOGGER.warn("Cannot parse null as an int. Ignoring value.");
            return Optional.empty();
        }

        if (content.isEmpty()) {
            LOGGER.warn("Cannot parse empty string as an int. Ignoring value.");
            return Optional.empty();
        }
        try {
            return Optional.of(Double.parseDouble(content));
        } catch (NumberFormatException e) {
            LOGGER.warn("Cannot parse \"{}\" as an double. Ignoring value.", content);
            return Optional.empty();
        }
    }
}
