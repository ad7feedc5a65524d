package com.beldetia.webservices.response;

/**
 * Describes one entry of a response: its name, its type (for example MOLECULE) and the source
 * that produced it (for example CALCULATOR).
 */
public class ResponseObjectHeaderInfo {

    private String name;
    private String type;
    private String source;

    public ResponseObjectHeaderInfo() {
        // For Jackson
    }

    public ResponseObjectHeaderInfo(String name, String type, String source) {
        this.name = name;
        this.type = type;
        this.source = source;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
