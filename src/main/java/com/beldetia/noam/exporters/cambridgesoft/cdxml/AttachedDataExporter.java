/*
 * Writes one attached data item as two sibling elements: a text element holding the displayed
 * value, and a chemicalproperty element that points to it. export writes the text first because
 * its id is needed for ChemicalPropertyDisplayID. When a query operator is present, it appears
 * both as a prefix inside the text and as a numeric objecttag.
 */
package com.beldetia.noam.exporters.cambridgesoft.cdxml;

import com.beldetia.noam.exporters.Exporter;
import com.beldetia.noam.model.Referenceable;
import com.beldetia.noam.model.attacheddata.AttachedData;
import com.beldetia.noam.model.attacheddata.DataQueryOperator;

import java.util.Optional;
import java.util.stream.Collectors;

class AttachedDataExporter extends CdxmlExporterSupport implements Exporter {

    private final AttachedData data;

    AttachedDataExporter(AttachedData data, CdxmlExporterContext context) {
        super(context);
        this.data = data;
    }

    @Override
    public void export() {
        // The text's id is drawn from getNextId before the property's own id, so the text always
        // gets the earlier id.
        String idOfT = exportT();
        exportChemicalproperty(idOfT);
    }

    private void exportChemicalproperty(String idOfT) {
        beginElement("chemicalproperty");
        appendAttributeWithSpace("id", getContext().getNextId());
        appendAttributeWithSpace("ChemicalPropertyDisplayID", idOfT);
        appendAttributeWithSpace("Name", data.getName());
        appendAttributeWithSpace("ChemicalPropertyType", 23);
        // With assertions disabled, an empty target list produces an empty BasisObjects value.
        assert !data.getTarget().isEmpty();
        // Each target's reference id is mapped to its exported id, and the results are joined by
        // spaces; for example, two atoms exported as 4 and 9 give "4 9".
        String targetIds = data.getTarget().stream()
            .map(Referenceable::getReferenceId)
            .map(getContext()::getIdFor)
            .collect(Collectors.joining(" "));
        appendAttributeWithSpace("BasisObjects", targetIds);
        selfCloseElement();
    }

    private String exportT() {
        String id = getContext().getNextId();
        beginElement("t");
        appendAttributeWithSpace("id", id);
        endElement();
        increaseIndentLevel();
        exportS();
        exportObjectTag();
        decreaseIndentLevel();
        closeElement();
        return id;
    }

    private void exportObjectTag() {
        Optional<DataQueryOperator> queryOperator = data.getQueryOperator();
        QueryOpConverter converter = new QueryOpConverter();
        // Written only when the converter maps the operator to a number.
        queryOperator
            .flatMap(converter::convert)
            .ifPresent(objectTagValue -> {
                beginElement("objecttag");
                appendAttributeWithSpace("TagType", "Long");
                appendAttributeWithSpace("Name", "attachedDataSearchOperator");
                appendAttributeWithSpace("Value", objectTagValue.intValue());
                selfCloseElement();
            });
    }

    private void exportS() {
        beginElement("s");
        // No line break follows the start tag, so the operator prefix and the value are appended
        // inline, one straight after the other.
        endElementNoLineBreak();
        Optional<DataQueryOperator> queryOperator = data.getQueryOperator();
        QueryOpPrefixConverter converter = new QueryOpPrefixConverter();
        queryOperator
            .map(converter::convert)
            .ifPresent(this::append);
        append(data.getValue());
        closeElement();
    }
}
