package com.beldetia.noam.cxon;

/**
 * Names the CXON schema version that the exporters write and the URL of its schema.
 */
public class CxonSchemaProvider {

    private static final String VERSION = "1.40.0";

    public String getVersionAsString() {
        return VERSION;
    }

    public String getSchemaUrl() {
        return "https://beldetia.com/schema/cxon/" + VERSION + "/schema.json";
    }
}
