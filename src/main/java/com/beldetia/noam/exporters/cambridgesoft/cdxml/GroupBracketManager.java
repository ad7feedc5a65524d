/*
 * Supplies the brackets for each group. Brackets given in the group's custom display properties
 * are used where they apply. Otherwise square brackets are built around the group's atom locations
 * and cached per group. Repeating units get two single brackets, one on the left edge and one on
 * the right edge of the padded atom bounds, and other groups get one double bracket around them.
 * Because of the cache, generated brackets keep their reference ids across calls.
 */
package com.beldetia.noam.exporters.cambridgesoft.cdxml;

import com.beldetia.noam.model.Group;
import com.beldetia.noam.model.display.CustomDisplayProperties;
import com.beldetia.noam.model.display.CustomGroupDisplayProperties;
import com.beldetia.noam.model.geom.Bounds;
import com.beldetia.noam.model.geom.Point;
import com.beldetia.noam.model.graphical.Bracket;
import com.beldetia.noam.model.graphical.GraphicalElementFactory;
import com.beldetia.noam.model.groups.RepeatingUnit;
import com.beldetia.noam.model.internal.graphical.DefaultGraphicalElementFactory;
import com.beldetia.noam.model.utility.IdGenerator;

import java.util.DoubleSummaryStatistics;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Keeps track of brackets set up for the given groups in Noam model. If no brackets are given then it generates the
 * necessary ones.
 */
class GroupBracketManager {
    private static final GraphicalElementFactory GF = DefaultGraphicalElementFactory.INSTANCE;
    /**
     * ChemDraw does not handle Infinite/infinity values. Thus if negative or positive infinite values are given we
     * replace them with a zero.
     */
    private static final double FINITE_COORDINATE = 0.0;

    /**
     * In order to slightly increase the bounds of the brackets this offset is used basically in any direction.
     */
    private static final double BOUNDS_OFFSET = 0.5;

    private final CustomDisplayProperties customDisplayProperties;
    /**
     * Holds only generated brackets. Brackets from display properties are never stored here.
     */
    private final Map<Group, List<Bracket>> brackets = new HashMap<>();
    /**
     * The ids of generated brackets come from this generator, so they differ from each other
     * within one manager.
     */
    private final IdGenerator idGenerator = new IdGenerator("cdxml_group_bracket_manager_");

    GroupBracketManager(CustomDisplayProperties customDisplayProperties) {
        this.customDisplayProperties = customDisplayProperties;
    }

    /**
     * Generation runs when the group has no display properties, or when extractBrackets declines
     * them.
     */
    List<Bracket> getBrackets(Group group) {
        return customDisplayProperties.getDisplayProperties(group)
                .flatMap(this::extractBrackets)
                .orElseGet(() -> getGeneratedBrackets(group));
    }

    private Optional<List<Bracket>> extractBrackets(CustomGroupDisplayProperties customGroupDisplayProperties) {
        List<Bracket> brackets = customGroupDisplayProperties.getBrackets();
        // There are three cases. Non-empty brackets are used as given. Empty brackets with label
        // placements present lead to generation. Empty brackets without label placements return
        // the empty list, so the group gets no brackets.
        boolean generateBrackets = brackets.isEmpty();
        generateBrackets &= (customGroupDisplayProperties.getLabelPlacements().isPresent());
        return generateBrackets ? Optional.empty() : Optional.of(brackets);
    }

    private List<Bracket> getGeneratedBrackets(Group group) {
        // The cache check means later calls for the same group return the same bracket objects and
        // ids.
        if (!brackets.containsKey(group)) {
            // The left bracket runs from top-left down to bottom-left, and the right bracket from
            // bottom-right up to top-right.
            if (group instanceof RepeatingUnit) {
                Bounds bounds = getBounds(group);
                Bracket bracketLeft = GF.createBracket(
                        idGenerator.generateNextId(),
                        new Bounds(bounds.getTopLeft(), bounds.getBottomLeft()),
                        Bracket.BracketType.SQUARE,
                        Bracket.BracketOrientation.SINGLE);
                Bracket bracketRight = GF.createBracket(
                        idGenerator.generateNextId(),
                        new Bounds(bounds.getBottomRight(), bounds.getTopRight()),
                        Bracket.BracketType.SQUARE,
                        Bracket.BracketOrientation.SINGLE);
                // The list holds the right bracket first, so a caller that treats the final
                // element specially gets the left bracket there.
                brackets.put(group, List.of(bracketRight, bracketLeft));
            } else {
                Bracket bracket = GF.createBracket(
                        idGenerator.generateNextId(),
                        getBounds(group),
                        Bracket.BracketType.SQUARE,
                        Bracket.BracketOrientation.DOUBLE);
                brackets.put(group, List.of(bracket));
            }
        }
        return brackets.get(group);
    }

    private Bounds getBounds(Group group) {
        // Atoms without a location count as the origin, which pulls the bounds toward (0, 0).
        DoubleSummaryStatistics xSummary = group.getAtoms()
                .map(atom -> atom.getLocation().orElse(Point.ORIGO))
                .collect(Collectors.summarizingDouble(Point::getX));

        DoubleSummaryStatistics ySummary = group.getAtoms()
                .map(atom -> atom.getLocation().orElse(Point.ORIGO))
                .collect(Collectors.summarizingDouble(Point::getY));

        // With no atoms, the min is +Infinity and the max is -Infinity, so both become 0 and the
        // padded bounds are (-0.5, -0.5) to (0.5, 0.5).
        Point topLeft = getTopLeft(xSummary, ySummary);
        Point bottomRight = getBottomRight(xSummary, ySummary);

        // Example: atoms at (1, 2) and (3, 5) give the corners (0.5, 1.5) and (3.5, 5.5) after
        // padding.
        topLeft = new Point(topLeft.getX()-BOUNDS_OFFSET, topLeft.getY()-BOUNDS_OFFSET);
        bottomRight = new Point(bottomRight.getX()+BOUNDS_OFFSET, bottomRight.getY()+BOUNDS_OFFSET);

        return new Bounds(topLeft, bottomRight);
    }

    private Point getTopLeft(DoubleSummaryStatistics xSummary, DoubleSummaryStatistics ySummary) {
        double minX = Double.isFinite(xSummary.getMin()) ? xSummary.getMin() : FINITE_COORDINATE;
        double minY = Double.isFinite(ySummary.getMin()) ? ySummary.getMin() : FINITE_COORDINATE;
        return new Point(minX, minY);
    }

    private Point getBottomRight(DoubleSummaryStatistics xSummary, DoubleSummaryStatistics ySummary) {
        double maxX = Double.isFinite(xSummary.getMax()) ? xSummary.getMax() : FINITE_COORDINATE;
        double maxY = Double.isFinite(ySummary.getMax()) ? ySummary.getMax() : FINITE_COORDINATE;
        return new Point(maxX, maxY);
    }
}
