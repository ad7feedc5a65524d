/*
 * Writes a self-closing molecule element with role MulticenterSgroup that lists the member atoms
 * and names the multi center's own atom as center.
 */
package com.beldetia.noam.exporters.beldetia.mrv;

import com.beldetia.noam.model.Referenceable;

import java.util.stream.Collectors;

class MultiCenterExporter extends MrvExporterSupport {

    private final MultiCenterExporterContext context;

    MultiCenterExporter(MultiCenterExporterContext context) {
        super(context.getWriter());
        this.context = context;
    }

    @Override
    public void export() {
        // Only exported when the multi center spans more than one atom
        if (1 < context.getAtoms().size()) {
            final String multicenterId = context.getMultiCenterId().getId();
            // Member reference ids are mapped to their indexes from the context, then sorted as
            // text rather than numerically and joined with single spaces.
            final String atomRefs = context.getAtoms().stream()
                .map(Referenceable::getReferenceId)
                .map(context::getAtomIndex)
                .sorted()
                .collect(Collectors.joining(" "));

            this.beginElement("molecule");
            this.appendAttributeWithSpace("id", multicenterId);
            this.appendAttributeWithSpace("role", "MulticenterSgroup");
            this.appendAttributeWithSpace("molID", multicenterId);
            this.appendAttributeWithSpace("atomRefs", atomRefs);
            // The center index is looked up by the multi center id, the same id MultiCenterAtom
            // reports as its reference id.
            this.appendAttributeWithSpace("center", context.getAtomIndex(multicenterId));
            this.selfCloseElement();
        }
    }

}
