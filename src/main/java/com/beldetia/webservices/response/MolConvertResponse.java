package com.beldetia.webservices.response;

import com.fasterxml.jackson.annotation.JsonInclude;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * Result of a molecule conversion: text formats fill structure, binary formats fill
 * binaryStructure with Base64; unset fields are left out of the JSON.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class MolConvertResponse {

    @Schema(description = "The converted structure in a text format.")
    private String structure;

    @Schema(description = "The converted structure in a binary format, Base64 encoded.")
    private String binaryStructure;

    @Schema(description = "The target format with options.", example = "smiles")
    private String format;

    public String getStructure() {
        return structure;
    }

    public void setStructure(String structure) {
        this.structure = structure;
    }

    public String getBinaryStructure() {
        return binaryStructure;
    }

    public void setBinaryStructure(String binaryStructure) {
        this.binaryStructure = binaryStructure;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }
}
