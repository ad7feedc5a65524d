/*
 * Writes one self-closed attachmentPoint element holding the atom's index, the given order and,
 * when the point has a crossing bond, that bond's index. Both indexes come from the shared
 * context, whose writer this exporter also uses.
 */
package com.beldetia.noam.exporters.beldetia.mrv;

import com.beldetia.noam.model.AttachmentPoint;

public class AttachmentPointExporter extends MrvExporterSupport {
    private final AttachmentPoint attachmentPoint;
    /**
     * Written as given, with no range check here.
     */
    private final int order;
    private final MrvExporterContext context;

    AttachmentPointExporter(AttachmentPoint attachmentPoint, int order, MrvExporterContext context) {
        super(context.getWriter());
        this.attachmentPoint = attachmentPoint;
        this.order = order;
        this.context = context;
    }

    @Override
    public void export() {
        beginElement("attachmentPoint");
        appendAttributeWithSpace("atom", context.getAtomIndex(attachmentPoint.getAtom().getReferenceId()));
        appendAttributeWithSpace("order", order);
        // The bond attribute is left out entirely when there is no crossing bond.
        attachmentPoint.getCrossingBond().ifPresent(b ->
                appendAttributeWithSpace("bond", context.getBondIndex(b.getReferenceId()))
        );
        selfCloseElement();
    }
}
