/*
 * Writes a complex coordinate bond as a single dative bond from the multi-attachment node to the
 * bond's end atom. The bond itself keeps the original bond's reference id.
 */
package com.beldetia.noam.exporters.cambridgesoft.cdxml;

class MultiAttachmentBondExporter extends BondLikeExporter {

    private final MultiAttachment multiAttachment;

    MultiAttachmentBondExporter(MultiAttachment multiAttachment, CdxmlExporterContext context) {
        super(context);
        this.multiAttachment = multiAttachment;
    }

    @Override
    protected String getReferenceId() {
        return multiAttachment.getBond().getReferenceId();
    }

    @Override
    protected String getStartAtomId() {
        // The start is the wrapper's reference id rather than an atom's, so the bond attaches to
        // the node written by MultiAttachmentAtomExporter.
        return multiAttachment.getReferenceId();
    }

    @Override
    protected String getEndAtomId() {
        return multiAttachment.getBond().getEndAtom().getReferenceId();
    }

    @Override
    protected void appendAttributes() {
        appendAttributeWithSpace("Order", "dative");
    }
}
