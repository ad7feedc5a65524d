/*
 * Carries one clean-to-core call as a JSON body: the structure strings to import, their input and
 * output formats, and which aligner and reference rule to use. Jackson fills it through the
 * no-argument constructor and the Lombok setters, skipping any property it does not know. Code can
 * build it with the builder, which keeps the field defaults. The service reads every field through
 * the generated getters and never changes them, so one instance describes one whole batch.
 */
package com.beldetia.marvin.service.cleantocore;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
@Schema
public class CleanToCoreRequest {

    /**
     * Each entry is one whole molecule document, imported on its own with inputFormat, and the
     * result list holds one exported string per entry in the same order. The example is a JSON
     * array holding a single escaped cxon document. A null list fails as soon as the import loop
     * starts. An empty list fails when the reference is chosen: FIRST throws
     * IndexOutOfBoundsException from get(0), while SMALLEST and LARGEST throw
     * IllegalArgumentException.
     */
    @Schema(required = true,
            example = "[\"{\\\"$schema\\\":\\\"https://beldetia.com/schema/cxon/1.40.0/schema.json\\\",\\\"$version\\\":\\\"1.40.0\\\",\\\"title\\\":\\\"\\\",\\\"molecules\\\":[{\\\"id\\\":\\\"mol1\\\",\\\"nature\\\":\\\"PLAIN\\\",\\\"atoms\\\":[{\\\"id\\\":\\\"a1\\\",\\\"symbol\\\":\\\"C\\\",\\\"charge\\\":0,\\\"location\\\":{\\\"x\\\":7.836057047717659,\\\"y\\\":-2.085416604516409,\\\"z\\\":0},\\\"properties\\\":{\\\"uid\\\":\\\"a1\\\"}},{\\\"id\\\":\\\"a2\\\",\\\"symbol\\\":\\\"C\\\",\\\"charge\\\":0,\\\"location\\\":{\\\"x\\\":7.836057047717659,\\\"y\\\":-3.6254166045164085,\\\"z\\\":0},\\\"properties\\\":{\\\"uid\\\":\\\"a2\\\"}},{\\\"id\\\":\\\"a3\\\",\\\"symbol\\\":\\\"O\\\",\\\"charge\\\":0,\\\"location\\\":{\\\"x\\\":9.169736169545693,\\\"y\\\":-4.3954166045164085,\\\"z\\\":0},\\\"properties\\\":{\\\"uid\\\":\\\"a3\\\"}},{\\\"id\\\":\\\"a4\\\",\\\"symbol\\\":\\\"O\\\",\\\"charge\\\":0,\\\"location\\\":{\\\"x\\\":6.502377925889623,\\\"y\\\":-4.395416604516407,\\\"z\\\":0},\\\"properties\\\":{\\\"uid\\\":\\\"a4\\\"}},{\\\"id\\\":\\\"a5\\\",\\\"symbol\\\":\\\"C\\\",\\\"charge\\\":0,\\\"location\\\":{\\\"x\\\":6.502377925889623,\\\"y\\\":-5.935416604516408,\\\"z\\\":0},\\\"properties\\\":{\\\"uid\\\":\\\"a5\\\"}},{\\\"id\\\":\\\"a6\\\",\\\"symbol\\\":\\\"C\\\",\\\"charge\\\":0,\\\"location\\\":{\\\"x\\\":7.836057047717659,\\\"y\\\":-6.705416604516409,\\\"z\\\":0},\\\"properties\\\":{\\\"uid\\\":\\\"a6\\\"}},{\\\"id\\\":\\\"a7\\\",\\\"symbol\\\":\\\"C\\\",\\\"charge\\\":0,\\\"location\\\":{\\\"x\\\":7.836057047717657,\\\"y\\\":-8.24541660451641,\\\"z\\\":0},\\\"properties\\\":{\\\"uid\\\":\\\"a7\\\"}},{\\\"id\\\":\\\"a8\\\",\\\"symbol\\\":\\\"C\\\",\\\"charge\\\":0,\\\"location\\\":{\\\"x\\\":6.50237792588962,\\\"y\\\":-9.015416604516409,\\\"z\\\":0},\\\"properties\\\":{\\\"uid\\\":\\\"a8\\\"}},{\\\"id\\\":\\\"a9\\\",\\\"symbol\\\":\\\"C\\\",\\\"charge\\\":0,\\\"location\\\":{\\\"x\\\":5.168698804061586,\\\"y\\\":-8.245416604516407,\\\"z\\\":0},\\\"properties\\\":{\\\"uid\\\":\\\"a9\\\"}},{\\\"id\\\":\\\"a10\\\",\\\"symbol\\\":\\\"C\\\",\\\"charge\\\":0,\\\"location\\\":{\\\"x\\\":5.168698804061587,\\\"y\\\":-6.705416604516408,\\\"z\\\":0},\\\"properties\\\":{\\\"uid\\\":\\\"a10\\\"}},{\\\"id\\\":\\\"a11\\\",\\\"symbol\\\":\\\"C\\\",\\\"charge\\\":0,\\\"location\\\":{\\\"x\\\":3.835019682233552,\\\"y\\\":-5.935416604516408,\\\"z\\\":0},\\\"properties\\\":{\\\"uid\\\":\\\"a11\\\"}},{\\\"id\\\":\\\"a12\\\",\\\"symbol\\\":\\\"O\\\",\\\"charge\\\":0,\\\"location\\\":{\\\"x\\\":3.8350196822335527,\\\"y\\\":-4.395416604516407,\\\"z\\\":0},\\\"properties\\\":{\\\"uid\\\":\\\"a12\\\"}},{\\\"id\\\":\\\"a13\\\",\\\"symbol\\\":\\\"O\\\",\\\"charge\\\":0,\\\"location\\\":{\\\"x\\\":2.501340560405516,\\\"y\\\":-6.705416604516406,\\\"z\\\":0},\\\"properties\\\":{\\\"uid\\\":\\\"a13\\\"}}],\\\"bonds\\\":[{\\\"id\\\":\\\"b1-2\\\",\\\"type\\\":\\\"SINGLE\\\",\\\"startAtom\\\":\\\"a1\\\",\\\"endAtom\\\":\\\"a2\\\",\\\"properties\\\":{\\\"uid\\\":\\\"b1-2\\\"}},{\\\"id\\\":\\\"b2-3\\\",\\\"type\\\":\\\"DOUBLE\\\",\\\"startAtom\\\":\\\"a2\\\",\\\"endAtom\\\":\\\"a3\\\",\\\"properties\\\":{\\\"uid\\\":\\\"b2-3\\\"}},{\\\"id\\\":\\\"b2-4\\\",\\\"type\\\":\\\"SINGLE\\\",\\\"startAtom\\\":\\\"a2\\\",\\\"endAtom\\\":\\\"a4\\\",\\\"properties\\\":{\\\"uid\\\":\\\"b2-4\\\"}},{\\\"id\\\":\\\"b4-5\\\",\\\"type\\\":\\\"SINGLE\\\",\\\"startAtom\\\":\\\"a4\\\",\\\"endAtom\\\":\\\"a5\\\",\\\"properties\\\":{\\\"uid\\\":\\\"b4-5\\\"}},{\\\"id\\\":\\\"b5-6\\\",\\\"type\\\":\\\"DOUBLE\\\",\\\"startAtom\\\":\\\"a5\\\",\\\"endAtom\\\":\\\"a6\\\",\\\"properties\\\":{\\\"uid\\\":\\\"b5-6\\\"}},{\\\"id\\\":\\\"b6-7\\\",\\\"type\\\":\\\"SINGLE\\\",\\\"startAtom\\\":\\\"a6\\\",\\\"endAtom\\\":\\\"a7\\\",\\\"properties\\\":{\\\"uid\\\":\\\"b6-7\\\"}},{\\\"id\\\":\\\"b7-8\\\",\\\"type\\\":\\\"DOUBLE\\\",\\\"startAtom\\\":\\\"a7\\\",\\\"endAtom\\\":\\\"a8\\\",\\\"properties\\\":{\\\"uid\\\":\\\"b7-8\\\"}},{\\\"id\\\":\\\"b8-9\\\",\\\"type\\\":\\\"SINGLE\\\",\\\"startAtom\\\":\\\"a8\\\",\\\"endAtom\\\":\\\"a9\\\",\\\"properties\\\":{\\\"uid\\\":\\\"b8-9\\\"}},{\\\"id\\\":\\\"b9-10\\\",\\\"type\\\":\\\"DOUBLE\\\",\\\"startAtom\\\":\\\"a9\\\",\\\"endAtom\\\":\\\"a10\\\",\\\"properties\\\":{\\\"uid\\\":\\\"b9-10\\\"}},{\\\"id\\\":\\\"b5-10\\\",\\\"type\\\":\\\"SINGLE\\\",\\\"startAtom\\\":\\\"a5\\\",\\\"endAtom\\\":\\\"a10\\\",\\\"properties\\\":{\\\"uid\\\":\\\"b5-10\\\"}},{\\\"id\\\":\\\"b10-11\\\",\\\"type\\\":\\\"SINGLE\\\",\\\"startAtom\\\":\\\"a10\\\",\\\"endAtom\\\":\\\"a11\\\",\\\"properties\\\":{\\\"uid\\\":\\\"b10-11\\\"}},{\\\"id\\\":\\\"b11-12\\\",\\\"type\\\":\\\"SINGLE\\\",\\\"startAtom\\\":\\\"a11\\\",\\\"endAtom\\\":\\\"a12\\\",\\\"properties\\\":{\\\"uid\\\":\\\"b11-12\\\"}},{\\\"id\\\":\\\"b11-13\\\",\\\"type\\\":\\\"DOUBLE\\\",\\\"startAtom\\\":\\\"a11\\\",\\\"endAtom\\\":\\\"a13\\\",\\\"properties\\\":{\\\"uid\\\":\\\"b11-13\\\"}}],\\\"groups\\\":[]}],\\\"reactions\\\":[],\\\"markushStructures\\\":[]}\"]",
            description = "The list of molecule strings.")
    private List<String> structures;

    /**
     * Has no default, so a request that leaves it out passes null straight to
     * MolIOService.importMol. The same format string is used for every entry of structures, so a
     * batch cannot mix formats.
     */
    @Schema(required = false,
            example = "cxon",
            description = "the input format and options")
    private String inputFormat;

    @Builder.Default
    @Schema(required = false,
            example = "cxon",
            nullable = false,
            description = "the output format and options")
    private String outputFormat = "cxon";

    /**
     * Chooses the aligner that runs on every molecule of the batch. A builder that does not set it
     * gets ROTATING_BONDS, which makes the service call BondRotatingAligner.
     */
    @Builder.Default
    @Schema(required = false,
            example = "ROTATING_BONDS",
            nullable = false,
            description = "The method / algorithm used for the alignment")
    private AlignmentMethod method = AlignmentMethod.ROTATING_BONDS;

    /**
     * FIRST, the builder default, makes the molecule from the first entry of structures the
     * reference. LARGEST and SMALLEST compare atom counts instead, so with those rules the input
     * order does not decide which molecule is chosen.
     */
    @Builder.Default
    @Schema(required = false,
            example = "FIRST",
            nullable = false,
            description = "The reference for the alignment")
    private AlignmentReference reference = AlignmentReference.FIRST;

}
