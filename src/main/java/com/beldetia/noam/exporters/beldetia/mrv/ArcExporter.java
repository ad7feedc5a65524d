/*
 * Writes an arc as an MPolyline element, with its id, shared graphical properties and computed
 * arcAngle as attributes, then its start and end points as nested MPoint children one indent level
 * deeper.
 */
package com.beldetia.noam.exporters.beldetia.mrv;

import com.beldetia.noam.exporters.writers.DocumentWriter;
import com.beldetia.noam.model.graphical.Arc;
import com.beldetia.noam.model.utility.IdGenerator;
import com.beldetia.noam.tools.geom.ArcParamsTool;

class ArcExporter extends WithLineExporter {

    private final Arc arc;

    ArcExporter(Arc arc, DocumentWriter writer, IdGenerator idGenerator) {
        super(writer, idGenerator);
        this.arc = arc;
    }

    @Override
    public void export() {
        beginElement("MPolyline");
        appendgeneratedId();
        appendCommonGraphicalProperties(arc);
        // The angle is computed from the arc params together with the start and end points, the
        // same two points later written as children.
        appendArcAngle();
        endElement();
        increaseIndentLevel();
        new MPointExporter(arc.getStart(), writer).export();
        new MPointExporter(arc.getEnd(), writer).export();
        decreaseIndentLevel();
        closeElement();
    }

    private void appendArcAngle() {
        appendAttributeWithSpace("arcAngle",
                ArcParamsTool.INSTANCE.calculateArcAngle(arc.getArcParams(), arc.getStart(), arc.getEnd()));
    }
}
