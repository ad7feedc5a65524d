/*
 * Writes one attached-data item as a self-closed MRV "molecule" element with role DataSgroup.
 * export() first builds a DataContext from the item's targets, which supplies the atomRefs and
 * context attributes, and only then writes anything. The attributes go out in a fixed order: ids,
 * atom refs, field name, optional units and query operator, x/y position, context and field value.
 * If building the context throws IllegalStateException, two warnings are logged and nothing is
 * written for the item.
 */
package com.beldetia.noam.exporters.beldetia.mrv;

import com.beldetia.noam.exporters.writers.DocumentWriter;
import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.Bond;
import com.beldetia.noam.model.ModelElement;
import com.beldetia.noam.model.Referenceable;
import com.beldetia.noam.model.attacheddata.AttachedData;
import com.beldetia.noam.model.display.CustomAttachedDataDisplayProperties;
import com.beldetia.noam.model.geom.Point;
import com.beldetia.noam.model.groups.Abbreviation;
import com.beldetia.noam.tools.model.finder.ModelElementFinder;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AttachedDataExporter extends MrvExporterSupport {
    private static final Logger LOGGER = LoggerFactory.getLogger(AttachedDataExporter.class);
    private final AttachedData attachedData;
    private final MrvExporterContext exporterContext;
    /**
     * Used only to check that every target of a multi-target item resolves to an atom in the
     * document.
     */
    private final ModelElementFinder finder = new ModelElementFinder();

    AttachedDataExporter(AttachedData attachedData,
                         MrvExporterContext exporterContext,
                         DocumentWriter writer) {
        super(writer);
        this.attachedData = attachedData;
        this.exporterContext = exporterContext;
    }

    @Override
    public void export() {
        try {
            // generateDataContext runs before export writes anything, so a rejected item leaves no
            // partial element in the output.
            export(generateDataContext());
        } catch (IllegalStateException exception) {
            LOGGER.warn(exception.getMessage());
            LOGGER.warn("Attached Data export is skipped for attached data " + toString(attachedData));
        }
    }

    private void export(DataContext dataContext) {
        // The same index is used for both the id and the molID attributes.
        String refId = generateRefId();
        beginElement("molecule");
        appendAttributeWithSpace("id", refId);
        appendAttributeWithSpace("role", "DataSgroup");
        appendAttributeWithSpace("molID", refId);
        appendAttributeWithSpace("atomRefs", dataContext.atomRefs);
        appendAttributeWithSpace("fieldName", attachedData.getName());
        // The units attribute is written only when a unit is present.
        attachedData.getUnit().ifPresent(u -> appendAttributeWithSpace("units", u));
        // A query operator adds two attributes: a fixed queryType "mQ" and the converted operator
        // as queryOp.
        attachedData.getQueryOperator().ifPresent(q -> {
                    appendAttributeWithSpace("queryType", "mQ");
                    appendAttributeWithSpace("queryOp", new QueryOperatorConverter().convert(q));
                }
        );

        appendPosition();

        appendAttributeWithSpace("context", dataContext.context);
        appendAttributeWithSpace("fieldData", attachedData.getValue());
        selfCloseElement();

    }

    private void appendPosition() {
        // Looks up the custom display properties for this item in the exporter context.
        Optional<CustomAttachedDataDisplayProperties> caddpOpt = exporterContext.getCustomDisplayProperties().getDisplayProperties(attachedData);
        // Falls back to Point.ORIGO when the item has no display properties or they hold no
        // position for it.
        Point point = caddpOpt.flatMap(caddp -> caddp.getAttachedDataPosition(attachedData))
                .map(CustomAttachedDataDisplayProperties.AttachedDataPosition::position)
                .orElse(Point.ORIGO);
        appendAttributeWithSpace("x", point.getX());
        appendAttributeWithSpace("y", point.getY());
    }

    private DataContext generateDataContext() {
        List<ModelElement> targetList = attachedData.getTarget();
        // More than one target is treated as an atom set; exactly one target is handled by its
        // type. With an empty list, get(0) throws IndexOutOfBoundsException, which export does not
        // catch.
        if (targetList.size() > 1) {
            return createDataContextForAtomSet(targetList.stream().map(Referenceable::getReferenceId).toList());
        } else {
            return createDataContextForModelElement(targetList.get(0));
        }
    }

    private DataContext createDataContextForModelElement(ModelElement target) {
        // For a bond, atomRefs is the start and end atom indexes joined by one space, and the
        // context is "Bond".
        if (target instanceof Bond bond) {
            String start = exporterContext.getAtomIndex(bond.getStart().getReferenceId());
            String end = exporterContext.getAtomIndex(bond.getEnd().getReferenceId());
            String atomRefs = start + " " + end;
            return new DataContext("Bond", atomRefs);
        } else if (target instanceof Atom atom) {
            return new DataContext("Atom", exporterContext.getAtomIndex(atom.getReferenceId()));
        } else if (target instanceof Abbreviation group) {
            boolean isContracted = exporterContext
                    .getCustomDisplayProperties()
                    .getDisplayProperties(group)
                    .map(props -> props.getContracted().orElse(false))
                    .orElseThrow();

            if (!isContracted) {
                throw new IllegalStateException("Only for contracted Abbreviation Group can be exported attached data");
            }
            return new DataContext("Atom", exporterContext.getAtomIndex(group.getReferenceId()));
        }
        // Reached for any single target that is not an Atom, Bond or Abbreviation.
        throw new IllegalStateException("Data attachment can be exported only for Atom, Bond or Abbreviation Group as target");
    }

    private DataContext createDataContextForAtomSet(List<String> refIds) {
        // Counts the refs that do not resolve to an atom; a single such ref rejects the whole set.
        int nonMatchingAtomRefCount = (int) refIds.stream().map(refId -> finder.findAtom(exporterContext.getDocument(), refId))
                .filter(Optional::isEmpty)
                .count();
        if (nonMatchingAtomRefCount > 0) {
            throw new IllegalStateException("When target element ref size is greater than 1, only atom refs are allowed");
        }
        // Indexes are joined by spaces in target order, and the context is "Atom".
        String atomRefs = refIds.stream().map(exporterContext::getAtomIndex).collect(Collectors.joining(" "));
        return new DataContext("Atom", atomRefs);
    }

    private String generateRefId() {
        // The key is the target ref ids joined by "_", then "_" and the value. For targets r1 and
        // r2 with value 5 it is "r1_r2_5", so the same targets and value give the same key before
        // the context maps it to an index.
        String refIds = attachedData.getTarget().stream()
                .map(Referenceable::getReferenceId)
                .collect(Collectors.joining("_"));
        String generated = refIds + "_" + attachedData.getValue();
        return exporterContext.getAttachedDataIndex(generated);
    }

    /**
     * Holds the MRV context attribute and the space-separated atom index list; the constructor
     * takes context first, then atomRefs.
     */
    private static class DataContext {
        String atomRefs;
        String context;

        public DataContext(String context, String atomRefs) {
            this.atomRefs = atomRefs;
            this.context = context;
        }
    }

    /**
     * Builds the text for the skip warning; the unit is printed as the Optional itself, and the
     * operator as its enum name or NONE.
     */
    private String toString(AttachedData attachedData) {
        return "DefaultAttachedData{" +
                "name='" + attachedData.getName() +
                "', value='" + attachedData.getValue() +
                "', target=" + attachedData.getTarget() +
                ", unit='" + attachedData.getUnit() +
                "', operator=" + attachedData.getQueryOperator().map(Enum::name).orElse("NONE") +
                '}';
    }
}
