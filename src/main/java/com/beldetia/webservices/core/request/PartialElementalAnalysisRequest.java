package com.beldetia.webservices.core.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Set;

@JsonIgnoreProperties(ignoreUnknown = true)
@Schema
public class PartialElementalAnalysisRequest extends SimpleStructureRequest {

    @Schema(description = "Indexes of the atoms to analyze.", required = false, example = "[0,1]")
    private Set<Integer> indexes;

    public Set<Integer> getIndexes() {
        return indexes;
    }

    public void setIndexes(Set<Integer> indexes) {
        this.indexes = indexes;
    }
}
