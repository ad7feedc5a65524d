/*
 * Writes a plus sign as a self-closed graphic of type Symbol, whose only extra attribute is
 * SymbolType Plus.
 */
package com.beldetia.noam.exporters.cambridgesoft.cdxml;

import com.beldetia.noam.model.graphical.PlusSign;

class PlusSignExporter extends PlainGraphicalElementExporter<PlusSign> {

    PlusSignExporter(PlusSign plusSign, CdxmlExporterContext context) {
        super(plusSign, context, "Symbol");
    }

    @Override
    protected void appendTypeSpecificAttributes() {
        appendAttributeWithSpace("SymbolType", "Plus");
    }
}
