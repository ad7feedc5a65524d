/*
 * Writes one MRV bond element: id, atomRefs2, order or convention, query type, hashed and bold
 * flags, topology, reacting center and color sequence, in that fixed order. Child elements are
 * first rendered by BondLikeChildrenExporter into a separate, more indented writer. If that writer
 * stays empty, the bond self-closes; otherwise the children are appended between the open and
 * close tags.
 */
package com.beldetia.noam.exporters.beldetia.mrv;

import com.beldetia.noam.exporters.writers.DocumentWriter;
import com.beldetia.noam.model.BondLike;
import com.beldetia.noam.model.bondquery.Topology;
import com.beldetia.noam.model.display.BondStyle;
import com.beldetia.noam.model.display.CustomBondDisplayProperties;

import java.util.Optional;

class BondLikeExporter<T extends BondLike> extends MrvExporterSupport {
    private final T bond;
    private final BondLikeExporterContext<T> context;

    BondLikeExporter(BondLikeExporterContext<T> context) {
        super(context.getWriter());
        this.bond = context.getBond();
        this.context = context;
    }

    @Override
    public void export() {
        beginElement("bond");
        appendAttributeWithSpace("id", context.getBondIndex(bond.getReferenceId()));
        appendAtomRefs2();
        appendBondType();
        appendBondQuery();
        appendHashed();
        appendBold();
        appendTopology();
        appendReactingCenter();
        appendColorSequence();

        // The children must be rendered before the open tag is ended, because the choice between
        // self-closing and a full element depends on them.
        DocumentWriter childrenWriter = getExportedBondLikeChildrenWriter();
        if (childrenWriter.isEmpty()) {
            selfCloseElement();
        } else {
            endElement();
            context.getWriter().append(childrenWriter);
            closeElement();
        }
    }

    private void appendBondQuery() {
        getQueryTypeValue().ifPresent(
                queryTypeValue -> appendAttributeWithSpace("queryType", queryTypeValue));
    }

    private Optional<String> getQueryTypeValue() {
        Optional optional;
        // Only four bond types map to a query type; every other type yields an empty Optional and
        // no queryType attribute is written.
        switch (bond.getType()) {
            case ANY:
                optional = Optional.of("Any");
                break;
            case DOUBLE_OR_AROMATIC:
                optional = Optional.of("DA");
                break;
            case SINGLE_OR_AROMATIC:
                optional = Optional.of("SA");
                break;
            case SINGLE_OR_DOUBLE:
                optional = Optional.of("SD");
                break;
            default:
                optional = Optional.empty();
        }
        return optional;
    }

    private void appendBondType() {
        // Uses the representing type, not getType. COORDINATE writes a convention instead of an
        // order, and types not listed write neither.
        switch (bond.getRepresentingType()) {
            case COORDINATE:
                appendAttributeWithSpace("convention", "cxn:coord");
                break;
            case AROMATIC:
                appendAttributeWithSpace("order", "A");
                break;
            case SINGLE:
                appendAttributeWithSpace("order", "1");
                break;
            case DOUBLE:
                appendAttributeWithSpace("order", "2");
                break;
            case TRIPLE:
                appendAttributeWithSpace("order", "3");
                break;
            default:
                break;
        }
    }

    private DocumentWriter getExportedBondLikeChildrenWriter() {
        // A fresh writer one indent level deeper, with a context copy bound to it, keeps the child
        // output out of the main stream until it is appended.
        DocumentWriter childrenWriter = context.getWriter().newInstance();
        childrenWriter.increaseIndentLevel();
        BondLikeExporterContext<T> bodyBaseExporterContext = context.newInstance(childrenWriter);
        new BondLikeChildrenExporter<T>(bodyBaseExporterContext).export();
        return childrenWriter;
    }

    private void appendColorSequence() {
        // The attribute is written only when the context maps the bond's color to a sequence
        // number.
        context.getSequenceNumber(bond).ifPresent(seq ->
                appendAttributeWithSpace("mrvSetSeq", String.valueOf(seq))
        );
    }

    private void appendBold() {
        // Reads the same single style value as appendHashed, so a bond gets at most one of mrvBold
        // and mrvHashed.
        getCustomBondStyle().ifPresent(
                style -> {
                    if (style == BondStyle.BOLD) {
                        appendAttributeWithSpace("mrvBold", "true");
                    }
                });
    }

    private Optional<BondStyle> getCustomBondStyle() {
        return context.customDisplayProperties.getDisplayProperties(bond)
                .flatMap(CustomBondDisplayProperties::getBondStyle);
    }

    private void appendTopology() {
        bond.getQueries().getTopology().ifPresent(topology -> {
            // Any topology other than IN_CHAIN is written as "ring".
            String topologyString = (topology == Topology.IN_CHAIN) ? "chain" : "ring";
            appendAttributeWithSpace("topology", topologyString);
        });
    }

    private void appendReactingCenter() {
        bond.getQueries().getReactingCenterType().ifPresent(
                center -> appendAttributeWithSpace("mrvReactingCenter",
                        new ReactingCenterTypeConverter().convert(center))
        );
    }

    private void appendHashed() {
        getCustomBondStyle().ifPresent(style -> {
            if (style == BondStyle.HASHED) {
                appendAttributeWithSpace("mrvHashed", "true");
            }
        });
    }

    private void appendAtomRefs2() {
        // The ends come from the context's getStart and getEnd, so for a plain Bond these are the
        // replacer atoms.
        String startRef = context.getAtomIndex(context.getStart().getReferenceId());
        String endRef = context.getAtomIndex(context.getEnd().getReferenceId());
        appendAttributeWithSpace("atomRefs2", startRef + " " + endRef);
    }
}
