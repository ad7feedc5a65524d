package com.beldetia.webservices.request;

import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;

import com.beldetia.mapper.AutoMapper;
import com.beldetia.webservices.exception.BadRequestException;
import com.beldetia.webservices.request.util.AutomMapperStyleDeserializer;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * Request of automapping a reaction, or of numbering the atoms of a plain molecule.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AutoMapperRequest {

    @Schema(description = "The input structure.", example = "CC>>CO", required = true)
    private String structure = "";

    @Schema(description = "The input format; empty means autorecognition.", example = "smiles", required = false)
    private String format = "";

    @JsonDeserialize(using = AutomMapperStyleDeserializer.class)
    private AutoMapperStyle mappingStyle = AutoMapperStyle.COMPLETE;

    @Schema(description = "Keeps the valid atom maps of the input.", example = "false", required = false)
    private boolean keepMapping = false;

    public String getStructure() {
        return structure;
    }

    public void setStructure(String structure) {
        this.structure = structure;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public AutoMapperStyle getMappingStyle() {
        return mappingStyle;
    }

    public void setMappingStyle(AutoMapperStyle mappingStyle) {
        this.mappingStyle = mappingStyle;
    }

    public boolean isKeepMapping() {
        return keepMapping;
    }

    public void setKeepMapping(boolean keepMapping) {
        this.keepMapping = keepMapping;
    }

    /**
     * Imports the structure in the given format; a structure that cannot be imported is a bad
     * request.
     */
    @JsonIgnore
    public Molecule getMolecule() {
        try {
            return MolImporter.importMol(structure, format);
        } catch (Exception e) {
            throw new BadRequestException("Could not import: " + e.getMessage(), e);
        }
    }

    @JsonIgnore
    public AutoMapper.Options getOptions() {
        return new AutoMapper.Options().setMappingStyle(mappingStyle.getStyle()).setKeepMapping(keepMapping);
    }
}
