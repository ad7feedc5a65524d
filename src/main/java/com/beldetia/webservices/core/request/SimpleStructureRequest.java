/*
 * Base request for the structure services: holds the raw structure text and an optional input
 * format, and subclasses add their own parameters. getMolecule hands both strings to
 * MoleculeImporterServiceChain.importMolWithFirstErrorPreserved and returns the molecule it
 * builds; @JsonIgnore keeps that method out of JSON.
 */
package com.beldetia.webservices.core.request;

import beldetia.struc.Molecule;

import com.beldetia.webservices.utils.MoleculeImporterServiceChain;
import com.fasterxml.jackson.annotation.JsonIgnore;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(description = "Simple request containing an input structure.", title = "SimpleStructureRequest")
public class SimpleStructureRequest {

	/**
	 * Starts as an empty string, so a missing JSON field leaves "" rather than null.
	 */
	@Schema(description = "The input structure (in any molecule format).", example = "c1ccccc1", required = true, nullable = false)
    private String structure = "";

	/**
	 * Also an empty string by default; the schema says a value here skips format autorecognition.
	 */
	@Schema(description = "Optional format parameter to skip autorecognition", example = "smiles", required = false, nullable = true)
    private String inputFormat = "";

    public SimpleStructureRequest() {
    }

    /**
     * Sets only the structure; inputFormat keeps its default.
     */
    public SimpleStructureRequest(String structure) {
        this.structure = structure;
    }

    public String getStructure() {
        return structure;
    }

    public void setStructure(String structure) {
        this.structure = structure;
    }

    public String getInputFormat() {
        return inputFormat;
    }

    public void setInputFormat(String inputFormat) {
        this.inputFormat = inputFormat;
    }

	@JsonIgnore
    public Molecule getMolecule(MoleculeImporterServiceChain chain) throws Exception {
        // Reads through the getters, so any subclass override of them is used.
        String tmpStructure = getStructure();
        String tmpInputFormat = getInputFormat();
        // Exceptions from the importer chain pass through unchanged to the caller.
        return chain.importMolWithFirstErrorPreserved(tmpStructure, tmpInputFormat);
    }

}
