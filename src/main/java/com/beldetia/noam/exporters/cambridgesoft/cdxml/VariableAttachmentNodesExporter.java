/*
 * Writes the synthetic nodes for a variable attachment, one VariableAttachmentAtomExporter per end
 * flagged multi. Single-atom ends keep a plain atom id and get no node here.
 */
package com.beldetia.noam.exporters.cambridgesoft.cdxml;

import com.beldetia.noam.exporters.Exporter;

class VariableAttachmentNodesExporter extends CdxmlExporterSupport implements Exporter {

    private final VariableAttachment variableAttachment;

    VariableAttachmentNodesExporter(VariableAttachment variableAttachment, CdxmlExporterContext context) {

        super(context);
        this.variableAttachment = variableAttachment;
    }

    @Override
    public void export() {

        // The two ends are checked independently, so zero, one or two nodes are written, start
        // before end.
        if (variableAttachment.getStartAtom().multi()) {
            new VariableAttachmentAtomExporter(variableAttachment.getStartAtom(), context).export();
        }

        if (variableAttachment.getEndAtom().multi()) {
            new VariableAttachmentAtomExporter(variableAttachment.getEndAtom(), context).export();
        }
    }
}
