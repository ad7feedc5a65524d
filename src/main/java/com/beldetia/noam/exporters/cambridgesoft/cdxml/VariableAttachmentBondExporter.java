/*
 * Exports a position-variation bond as a bond whose endpoints are the variable-attachment endpoint
 * ids. Each endpoint is a real atom id when its end has a single atom, or the synthetic node id
 * that VariableAttachmentNodesExporter writes when it has several.
 */
package com.beldetia.noam.exporters.cambridgesoft.cdxml;

class VariableAttachmentBondExporter extends BondLikeExporter {

    private final VariableAttachment variableAttachment;

    VariableAttachmentBondExporter(VariableAttachment variableAttachment, CdxmlExporterContext context) {

        super(context);
        this.variableAttachment = variableAttachment;
    }

    @Override
    protected String getReferenceId() {
        return variableAttachment.getBond().getReferenceId();
    }

    @Override
    protected String getStartAtomId() {
        return variableAttachment.getStartAtom().id();
    }

    @Override
    protected String getEndAtomId() {
        return variableAttachment.getEndAtom().id();
    }
}
