/*
 * Template for writing a bond-like link as a b element. export writes the id, the start (B) and
 * the end (E), each as an id from the context, then calls the attribute hook. If hasChildren is
 * true, the element is opened, its children are written one indent level deeper, and it is closed;
 * otherwise it is self-closed.
 */
package com.beldetia.noam.exporters.cambridgesoft.cdxml;

import com.beldetia.noam.exporters.Exporter;

abstract class BondLikeExporter extends CdxmlExporterSupport implements Exporter {

    BondLikeExporter(CdxmlExporterContext context) {
        super(context);
    }

    @Override
    public void export() {
        exportBond();
    }

    protected void exportBond() {
        beginElement("b");
        appendAttributeWithSpace("id", getContext().getIdFor(getReferenceId()));
        appendAttributeWithSpace("B", getContext().getIdFor(getStartAtomId()));
        appendAttributeWithSpace("E", getContext().getIdFor(getEndAtomId()));
        appendAttributes();
        if (hasChildren()) {
            endElement();
            increaseIndentLevel();
            exportChildren();
            decreaseIndentLevel();
            closeElement();
        } else {
            selfCloseElement();
        }
    }

    protected abstract String getReferenceId();

    protected abstract String getStartAtomId();

    protected abstract String getEndAtomId();

    protected void appendAttributes() {
    }

    protected boolean hasChildren() {
        return false;
    }

    protected void exportChildren() {
    }

}
