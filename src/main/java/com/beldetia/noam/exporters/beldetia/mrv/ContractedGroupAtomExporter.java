package com.beldetia.noam.exporters.beldetia.mrv;

import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.Group;

/**
 * Used for exporting attachment atoms when the original group is to be exported.
 * A visible atom with a custom label (Dummy) cannot have attachment numbers since they specified in the Dummy label.
 */
public class ContractedGroupAtomExporter extends AtomExporter {

    /**
     * Creates a new exporter with the bypass context.
     *
     * @param group    Group of the atom.
     * @param atom     Atom to export.
     * @param context  Context of the exporter.
     */
    ContractedGroupAtomExporter(Group group, Atom atom, MrvExporterContext context) {
        super(group, atom, context);
    }

    /**
     * Delegates to the exporter of unbypassed atom.  No custom label is exported.
     */
    @Override
    public void export() {
        exportAtom();
    }

    @Override
    protected void appendSgroupAttributes(int attachmentPointId) {
        if (0 != attachmentPointId) {
            appendAttributeWithSpace("attachmentPoint", attachmentPointId);
            appendAttributeWithSpace("sgroupAttachmentPoint", attachmentPointId);
        }
    }

}
