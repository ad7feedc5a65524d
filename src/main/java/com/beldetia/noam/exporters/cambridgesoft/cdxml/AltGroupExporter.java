package com.beldetia.noam.exporters.cambridgesoft.cdxml;

import com.beldetia.noam.exporters.Exporter;
import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.Molecule;
import com.beldetia.noam.model.geom.Point;
import com.beldetia.noam.model.markush.RDefinition;
import com.beldetia.noam.model.text.FormattedText;
import com.beldetia.noam.tools.geom.FormatSpecifics;

import java.util.ArrayList;
import java.util.DoubleSummaryStatistics;
import java.util.List;
import java.util.Optional;

/**
 * Writes one R-definition as an "altgroup" element: its name as a text, then one fragment for each
 * alternative. The alternatives are placed side by side below the top left corner of the group's
 * box, since a fragment belongs to the alternative group whose box holds it.
 */
class AltGroupExporter extends CdxmlExporterSupport implements Exporter {

    /** The margin of the box and the gap between the alternatives: one C-C bond. */
    private static final double GAP = FormatSpecifics.CC_BOND_LENGTH_IN_ANGSTROM;

    private final RDefinition rDefinition;
    private final Point topLeft;
    private double bottom;

    /**
     * @param topLeft the top left corner of the group's box, in model coordinates
     */
    AltGroupExporter(RDefinition rDefinition, Point topLeft, CdxmlExporterContext context) {
        super(context);
        this.rDefinition = rDefinition;
        this.topLeft = topLeft;
    }

    @Override
    public void export() {
        // The name takes the first row of the box, the alternatives the next one.
        double top = topLeft.getY() - GAP;
        double right = topLeft.getX() + GAP;
        double height = 0;
        List<Point> shifts = new ArrayList<>();
        for (Molecule alternative : rDefinition.getAlternatives()) {
            DoubleSummaryStatistics xs = new DoubleSummaryStatistics();
            DoubleSummaryStatistics ys = new DoubleSummaryStatistics();
            alternative.getAtoms().map(Atom::getLocation).flatMap(Optional::stream).forEach(p -> {
                xs.accept(p.getX());
                ys.accept(p.getY());
            });
            double minX = xs.getCount() == 0 ? 0 : xs.getMin();
            double maxX = xs.getCount() == 0 ? 0 : xs.getMax();
            double minY = ys.getCount() == 0 ? 0 : ys.getMin();
            double maxY = ys.getCount() == 0 ? 0 : ys.getMax();
            shifts.add(new Point(right - minX, top - maxY));
            right += maxX - minX + GAP;
            height = Math.max(height, maxY - minY);
        }
        bottom = top - height - GAP;

        beginElement("altgroup");
        appendAttributeWithSpace("id", getContext().getNextId());
        appendBoundingBox(List.of(topLeft, new Point(right, bottom)));
        endElement();
        increaseIndentLevel();
        FormattedLabelExporter name = new FormattedLabelExporter(
                List.of(new FormattedText(rDefinition.getName())), null, getContext());
        name.setLocation(new Point(topLeft.getX() + GAP / 2, topLeft.getY() - GAP / 2));
        name.export();
        List<Molecule> alternatives = rDefinition.getAlternatives();
        for (int i = 0; i < alternatives.size(); i++) {
            getContext().setLocationShift(shifts.get(i));
            new MoleculeExporter(alternatives.get(i), getContext()).export();
        }
        getContext().setLocationShift(Point.ORIGO);
        decreaseIndentLevel();
        closeElement();
    }

    /**
     * The bottom of the group's box after export, in model coordinates.
     */
    double getBottom() {
        return bottom;
    }
}
