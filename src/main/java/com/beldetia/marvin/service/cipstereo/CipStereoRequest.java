/*
 * Request body for the CIP stereo calculation: a structure as text plus an optional format string,
 * both handed unchanged to the molecule importer. Lombok supplies getters, setters, a builder and
 * both constructors, and unknown JSON fields are ignored.
 */
package com.beldetia.marvin.service.cipstereo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@JsonIgnoreProperties(ignoreUnknown=true)
public class CipStereoRequest {

    /**
     * The structure is a plain string, not a nested JSON object. The OpenAPI example is a whole
     * document serialized into one escaped string literal, with atoms carrying ids like a1 and
     * bonds carrying ids like b2-1, and it is paired with the inputParams example "cxon".
     */
    @Schema(description = "the input structure", required = true, example = "\"{\\\"$schema\\\":\\\"https://beldetia.com/schema/cxon/1.40.0/schema.json\\\",\\\"$version\\\":\\\"1.40.0\\\",\\\"title\\\":\\\"\\\",\\\"molecules\\\":[{\\\"id\\\":\\\"mol1\\\",\\\"nature\\\":\\\"PLAIN\\\",\\\"atoms\\\":[{\\\"id\\\":\\\"a1\\\",\\\"symbol\\\":\\\"C\\\",\\\"charge\\\":0,\\\"location\\\":{\\\"x\\\":1.3336791218280366,\\\"y\\\":6.160000000000001,\\\"z\\\":0}},{\\\"id\\\":\\\"a2\\\",\\\"symbol\\\":\\\"C\\\",\\\"charge\\\":0,\\\"location\\\":{\\\"x\\\":1.3336791218280362,\\\"y\\\":4.62,\\\"z\\\":0}},{\\\"id\\\":\\\"a3\\\",\\\"symbol\\\":\\\"C\\\",\\\"charge\\\":0,\\\"location\\\":{\\\"x\\\":2.6673582436560723,\\\"y\\\":3.8499999999999988,\\\"z\\\":0}},{\\\"id\\\":\\\"a4\\\",\\\"symbol\\\":\\\"C\\\",\\\"charge\\\":0,\\\"location\\\":{\\\"x\\\":2.667358243656071,\\\"y\\\":2.309999999999998,\\\"z\\\":0}},{\\\"id\\\":\\\"a5\\\",\\\"symbol\\\":\\\"C\\\",\\\"charge\\\":0,\\\"location\\\":{\\\"x\\\":1.3336791218280348,\\\"y\\\":1.5399999999999998,\\\"z\\\":0}},{\\\"id\\\":\\\"a6\\\",\\\"symbol\\\":\\\"C\\\",\\\"charge\\\":0,\\\"location\\\":{\\\"x\\\":1.3336791218280333,\\\"y\\\":0,\\\"z\\\":0}},{\\\"id\\\":\\\"a7\\\",\\\"symbol\\\":\\\"N\\\",\\\"charge\\\":0,\\\"location\\\":{\\\"x\\\":0,\\\"y\\\":2.31,\\\"z\\\":0}},{\\\"id\\\":\\\"a8\\\",\\\"symbol\\\":\\\"C\\\",\\\"charge\\\":0,\\\"location\\\":{\\\"x\\\":1.1398289379789445e-15,\\\"y\\\":3.85,\\\"z\\\":0}}],\\\"bonds\\\":[{\\\"id\\\":\\\"b2-1\\\",\\\"type\\\":\\\"UP\\\",\\\"startAtom\\\":\\\"a2\\\",\\\"endAtom\\\":\\\"a1\\\"},{\\\"id\\\":\\\"b2-3\\\",\\\"type\\\":\\\"SINGLE\\\",\\\"startAtom\\\":\\\"a2\\\",\\\"endAtom\\\":\\\"a3\\\"},{\\\"id\\\":\\\"b3-4\\\",\\\"type\\\":\\\"SINGLE\\\",\\\"startAtom\\\":\\\"a3\\\",\\\"endAtom\\\":\\\"a4\\\"},{\\\"id\\\":\\\"b5-4\\\",\\\"type\\\":\\\"SINGLE\\\",\\\"startAtom\\\":\\\"a5\\\",\\\"endAtom\\\":\\\"a4\\\"},{\\\"id\\\":\\\"b5-6\\\",\\\"type\\\":\\\"UP\\\",\\\"startAtom\\\":\\\"a5\\\",\\\"endAtom\\\":\\\"a6\\\"},{\\\"id\\\":\\\"b5-7\\\",\\\"type\\\":\\\"SINGLE\\\",\\\"startAtom\\\":\\\"a5\\\",\\\"endAtom\\\":\\\"a7\\\"},{\\\"id\\\":\\\"b7-8\\\",\\\"type\\\":\\\"SINGLE\\\",\\\"startAtom\\\":\\\"a7\\\",\\\"endAtom\\\":\\\"a8\\\"},{\\\"id\\\":\\\"b2-8\\\",\\\"type\\\":\\\"SINGLE\\\",\\\"startAtom\\\":\\\"a2\\\",\\\"endAtom\\\":\\\"a8\\\"}],\\\"groups\\\":[],\\\"chiralityInterpretation\\\":\\\"ABSOLUTE\\\"}],\\\"reactions\\\":[],\\\"markushStructures\\\":[]}\"")
    private String structure;

    /**
     * May be null. It is passed as the second argument to MolIOService.importMol, which decides
     * how the structure text is read.
     */
    @Schema(description = "the input format and options", example = "cxon", nullable = true)
    private String inputParams;
}
