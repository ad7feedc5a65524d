/*
 * Writes a bond that crosses a group boundary. It keeps the bond's own reference ID but uses the
 * given outer atom ID as its start and the group ID as its end, instead of the bond's atoms. Only
 * the Order attribute is added.
 */
package com.beldetia.noam.exporters.cambridgesoft.cdxml;

import com.beldetia.noam.model.Bond;
import com.beldetia.noam.model.BondType;

class CrossingBondExporter extends BondLikeExporter {

    private final Bond crossingBond;
    private final String outerId;
    private final String groupId;

    CrossingBondExporter(Bond crossingBond, String outerId, String groupId, CdxmlExporterContext context) {
        super(context);
        this.crossingBond = crossingBond;
        this.outerId = outerId;
        this.groupId = groupId;
    }

    @Override
    protected String getReferenceId() {
        return crossingBond.getReferenceId();
    }

    @Override
    protected String getStartAtomId() {
        return outerId;
    }

    @Override
    protected String getEndAtomId() {
        return groupId;
    }

    @Override
    protected void appendAttributes() {
        appendBondOrder();
    }

    private void appendBondOrder() {
        BondType bondType = crossingBond.getRepresentingType();
        // Order is written only when the converter yields a value for the bond's representing
        // type; otherwise the bond has no Order attribute.
        new BondRepresentingTypeConverter()
                .convert(bondType)
                .ifPresent(order -> appendAttributeWithSpace("Order", order));
    }
}
