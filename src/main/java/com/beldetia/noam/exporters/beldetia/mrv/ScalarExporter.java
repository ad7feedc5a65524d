/*
 * Writes one MRV scalar element with an optional id, a title, a convention and a dataType
 * attribute, followed by the value as element text on the same line. The data type is either set
 * explicitly through forceDataType before export is called, or inferred from the value.
 */
package com.beldetia.noam.exporters.beldetia.mrv;

import com.beldetia.noam.exporters.writers.DocumentWriter;

class ScalarExporter extends MrvExporterSupport {

    static final String DATA_TYPE_ATTRIBUTE = "dataType";
    private final String id;
    private final String title;
    /**
     * Exporter does not support object types other then {@link String}. Every value is converted to {@link String} when exported.
     */
    private final String value;
    private final String convention;
    private String forcedDataType;

    ScalarExporter(String id, String title, String value, String convention, DocumentWriter writer) {
        super(writer);
        this.id = id;
        this.title = title;
        this.value = value;
        this.convention = convention;
    }

    void forceDataType(String forcedDataType) {
        this.forcedDataType = forcedDataType;
    }

    @Override
    public void export() {
        beginElement("scalar");
        // Only the id is optional here; title and convention are written whatever their values.
        if (null != id) {
            appendAttributeWithSpace("id", id);
        }

        appendAttributeWithSpace("title", title);
        appendAttributeWithSpace("convention", convention);
        appendDataType();
        endElementNoLineBreak();
        append(value);
        closeElement();
    }

    private void appendDataType() {
        // A forced type skips inference entirely, even when it disagrees with the value.
        if (null != forcedDataType) {
            appendAttributeWithSpace(DATA_TYPE_ATTRIBUTE, forcedDataType);
            return;
        }
        // Inference works in a fixed order: case-insensitive true or false becomes xsd:boolean,
        // anything Double.parseDouble accepts (for example 3.5 or 1e3) becomes xsd:double, and
        // everything else becomes xsd:string. A null value throws here.
        if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false")) {
            appendAttributeWithSpace(DATA_TYPE_ATTRIBUTE, "xsd:boolean");
        } else {
            try {
                Double.parseDouble(value);
                appendAttributeWithSpace(DATA_TYPE_ATTRIBUTE, "xsd:double");
            } catch (NumberFormatException e) {
                appendAttributeWithSpace(DATA_TYPE_ATTRIBUTE, "xsd:string");
            }
        }
    }
}
