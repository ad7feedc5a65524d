/*
 * Holds the parameters of one NMR prediction call, bound from a JSON request body by Jackson and
 * documented for OpenAPI through the Swagger annotations. Lombok generates getters, setters,
 * equals/hashCode, a no-argument constructor, an all-argument constructor and a builder. Jackson
 * can therefore fill the object through the no-argument constructor and setters, while code can
 * build it with the builder. Only the structure is marked required, and each other field declares
 * a default. Unknown JSON properties are skipped instead of failing deserialization, so requests
 * carrying extra keys are still accepted.
 */
package com.beldetia.marvin.service.nmrpredictor;

import beldetia.calculations.nmr.NMRSpectrum;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * This class represents the JSON request of the NMRPredictor service.
 */
@Builder
@Data
@NoArgsConstructor
@AllArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
@Schema
public class NMRPredictorRequest {
    /**
     * The molecule arrives as one string rather than a nested JSON object, so its own JSON content
     * is escaped inside the request; the schema example shows that double escaping, with a
     * molecule document listing atoms with 2D coordinates and bonds that reference atom ids. The
     * required flag only documents the field, since nothing in this class rejects a missing or
     * null value.
     */
    @Schema(required = true, example = "\"{\\\"$schema\\\":\\\"https:\\/\\/schemas.example\\/schema\\/cxon\\/1.40.0\\/schema.json\\\",\\\"$version\\\":\\\"1.40.0\\\",\\\"title\\\":\\\"\\\"," +
            "\\\"molecules\\\":[{\\\"id\\\":\\\"mol1\\\",\\\"nature\\\":\\\"PLAIN\\\",\\\"atoms\\\":[" +
            "{\\\"id\\\":\\\"a1\\\",\\\"symbol\\\":\\\"C\\\",\\\"charge\\\":0,\\\"location\\\":{\\\"x\\\":7.849172963847147,\\\"y\\\":-2.098532419237535,\\\"z\\\":0},\\\"properties\\\":{\\\"uid\\\":\\\"a1\\\"}}," +
            "{\\\"id\\\":\\\"a2\\\",\\\"symbol\\\":\\\"C\\\",\\\"charge\\\":0,\\\"location\\\":{\\\"x\\\":7.849172963847147,\\\"y\\\":-3.6385324192375355,\\\"z\\\":0},\\\"properties\\\":{\\\"uid\\\":\\\"a2\\\"}}," +
            "{\\\"id\\\":\\\"a3\\\",\\\"symbol\\\":\\\"O\\\",\\\"charge\\\":0,\\\"location\\\":{\\\"x\\\":9.182852085675183,\\\"y\\\":-4.408532419237535,\\\"z\\\":0},\\\"properties\\\":{\\\"uid\\\":\\\"a3\\\"}}," +
            "{\\\"id\\\":\\\"a4\\\",\\\"symbol\\\":\\\"O\\\",\\\"charge\\\":0,\\\"location\\\":{\\\"x\\\":6.515493842019111,\\\"y\\\":-4.408532419237534,\\\"z\\\":0},\\\"properties\\\":{\\\"uid\\\":\\\"a4\\\"}}," +
            "{\\\"id\\\":\\\"a5\\\",\\\"symbol\\\":\\\"C\\\",\\\"charge\\\":0,\\\"location\\\":{\\\"x\\\":6.515493842019111,\\\"y\\\":-5.948532419237534,\\\"z\\\":0},\\\"properties\\\":{\\\"uid\\\":\\\"a5\\\"}}," +
            "{\\\"id\\\":\\\"a6\\\",\\\"symbol\\\":\\\"C\\\",\\\"charge\\\":0,\\\"location\\\":{\\\"x\\\":7.849172963847147,\\\"y\\\":-6.718532419237537,\\\"z\\\":0},\\\"properties\\\":{\\\"uid\\\":\\\"a6\\\"}}," +
            "{\\\"id\\\":\\\"a7\\\",\\\"symbol\\\":\\\"C\\\",\\\"charge\\\":0,\\\"location\\\":{\\\"x\\\":7.849172963847146,\\\"y\\\":-8.258532419237536,\\\"z\\\":0},\\\"properties\\\":{\\\"uid\\\":\\\"a7\\\"}}," +
            "{\\\"id\\\":\\\"a8\\\",\\\"symbol\\\":\\\"C\\\",\\\"charge\\\":0,\\\"location\\\":{\\\"x\\\":6.515493842019109,\\\"y\\\":-9.028532419237534,\\\"z\\\":0},\\\"properties\\\":{\\\"uid\\\":\\\"a8\\\"}}," +
            "{\\\"id\\\":\\\"a9\\\",\\\"symbol\\\":\\\"C\\\",\\\"charge\\\":0,\\\"location\\\":{\\\"x\\\":5.181814720191073,\\\"y\\\":-8.258532419237532,\\\"z\\\":0},\\\"properties\\\":{\\\"uid\\\":\\\"a9\\\"}}," +
            "{\\\"id\\\":\\\"a10\\\",\\\"symbol\\\":\\\"C\\\",\\\"charge\\\":0,\\\"location\\\":{\\\"x\\\":5.181814720191075,\\\"y\\\":-6.718532419237534,\\\"z\\\":0},\\\"properties\\\":{\\\"uid\\\":\\\"a10\\\"}}," +
            "{\\\"id\\\":\\\"a11\\\",\\\"symbol\\\":\\\"C\\\",\\\"charge\\\":0,\\\"location\\\":{\\\"x\\\":3.8481355983630396,\\\"y\\\":-5.948532419237534,\\\"z\\\":0},\\\"properties\\\":{\\\"uid\\\":\\\"a11\\\"}}," +
            "{\\\"id\\\":\\\"a12\\\",\\\"symbol\\\":\\\"O\\\",\\\"charge\\\":0,\\\"location\\\":{\\\"x\\\":3.8481355983630405,\\\"y\\\":-4.408532419237534,\\\"z\\\":0},\\\"properties\\\":{\\\"uid\\\":\\\"a12\\\"}}," +
            "{\\\"id\\\":\\\"a13\\\",\\\"symbol\\\":\\\"O\\\",\\\"charge\\\":0,\\\"location\\\":{\\\"x\\\":2.514456476535004,\\\"y\\\":-6.718532419237533,\\\"z\\\":0},\\\"properties\\\":{\\\"uid\\\":\\\"a13\\\"}}" +
            "],\\\"bonds\\\":[" +
            "{\\\"id\\\":\\\"b1-2\\\",\\\"type\\\":\\\"SINGLE\\\",\\\"startAtom\\\":\\\"a1\\\",\\\"endAtom\\\":\\\"a2\\\",\\\"properties\\\":{\\\"uid\\\":\\\"b1-2\\\"}}," +
            "{\\\"id\\\":\\\"b2-3\\\",\\\"type\\\":\\\"DOUBLE\\\",\\\"startAtom\\\":\\\"a2\\\",\\\"endAtom\\\":\\\"a3\\\",\\\"properties\\\":{\\\"uid\\\":\\\"b2-3\\\"}}," +
            "{\\\"id\\\":\\\"b2-4\\\",\\\"type\\\":\\\"SINGLE\\\",\\\"startAtom\\\":\\\"a2\\\",\\\"endAtom\\\":\\\"a4\\\",\\\"properties\\\":{\\\"uid\\\":\\\"b2-4\\\"}}," +
            "{\\\"id\\\":\\\"b4-5\\\",\\\"type\\\":\\\"SINGLE\\\",\\\"startAtom\\\":\\\"a4\\\",\\\"endAtom\\\":\\\"a5\\\",\\\"properties\\\":{\\\"uid\\\":\\\"b4-5\\\"}}," +
            "{\\\"id\\\":\\\"b5-6\\\",\\\"type\\\":\\\"DOUBLE\\\",\\\"startAtom\\\":\\\"a5\\\",\\\"endAtom\\\":\\\"a6\\\",\\\"properties\\\":{\\\"uid\\\":\\\"b5-6\\\"}}," +
            "{\\\"id\\\":\\\"b6-7\\\",\\\"type\\\":\\\"SINGLE\\\",\\\"startAtom\\\":\\\"a6\\\",\\\"endAtom\\\":\\\"a7\\\",\\\"properties\\\":{\\\"uid\\\":\\\"b6-7\\\"}}," +
            "{\\\"id\\\":\\\"b7-8\\\",\\\"type\\\":\\\"DOUBLE\\\",\\\"startAtom\\\":\\\"a7\\\",\\\"endAtom\\\":\\\"a8\\\",\\\"properties\\\":{\\\"uid\\\":\\\"b7-8\\\"}}," +
            "{\\\"id\\\":\\\"b8-9\\\",\\\"type\\\":\\\"SINGLE\\\",\\\"startAtom\\\":\\\"a8\\\",\\\"endAtom\\\":\\\"a9\\\",\\\"properties\\\":{\\\"uid\\\":\\\"b8-9\\\"}}," +
            "{\\\"id\\\":\\\"b9-10\\\",\\\"type\\\":\\\"DOUBLE\\\",\\\"startAtom\\\":\\\"a9\\\",\\\"endAtom\\\":\\\"a10\\\",\\\"properties\\\":{\\\"uid\\\":\\\"b9-10\\\"}}," +
            "{\\\"id\\\":\\\"b5-10\\\",\\\"type\\\":\\\"SINGLE\\\",\\\"startAtom\\\":\\\"a5\\\",\\\"endAtom\\\":\\\"a10\\\",\\\"properties\\\":{\\\"uid\\\":\\\"b5-10\\\"}}," +
            "{\\\"id\\\":\\\"b10-11\\\",\\\"type\\\":\\\"SINGLE\\\",\\\"startAtom\\\":\\\"a10\\\",\\\"endAtom\\\":\\\"a11\\\",\\\"properties\\\":{\\\"uid\\\":\\\"b10-11\\\"}}," +
            "{\\\"id\\\":\\\"b11-12\\\",\\\"type\\\":\\\"SINGLE\\\",\\\"startAtom\\\":\\\"a11\\\",\\\"endAtom\\\":\\\"a12\\\",\\\"properties\\\":{\\\"uid\\\":\\\"b11-12\\\"}}," +
            "{\\\"id\\\":\\\"b11-13\\\",\\\"type\\\":\\\"DOUBLE\\\",\\\"startAtom\\\":\\\"a11\\\",\\\"endAtom\\\":\\\"a13\\\",\\\"properties\\\":{\\\"uid\\\":\\\"b11-13\\\"}}" +
            "],\\\"groups\\\":[]}],\\\"reactions\\\":[],\\\"markushStructures\\\":[]}\"", description = "the input structure")
    private String structure;
    @Builder.Default
    @Schema(required = false, example = "H1", description = "the NMR active nucleus (H1/13C). Default value is NMRSpectrum.Nucleus.H1.")
    private NMRSpectrum.Nucleus nucleus = NMRSpectrum.Nucleus.H1;
    /**
     * Chooses between relative (ppm) and absolute (Hz) shift values; the two are linked through
     * the frequency below, since a shift in Hz equals the shift in ppm times the spectrometer
     * frequency in MHz.
     */
    @Builder.Default
    @Schema(required = false, example = "ppm", description = "the NMR spectrum unit (ppm/Hz). Default value is NMRSpectrum.Unit.ppm.")
    private NMRSpectrum.Unit unit = NMRSpectrum.Unit.ppm;
    /**
     * A primitive, so it can never be null; a builder call that does not set it keeps true.
     */
    @Builder.Default
    @Schema(required = false, example = "true", description = "coupled/decoupled spectrum. Default value is true.")
    private boolean coupled = true;
    /**
     * Frequency in MHz; with the default 500.0, a shift of 2.0 ppm corresponds to 2.0 × 500 = 1000
     * Hz, which is why this value matters whenever Hz values are involved.
     */
    @Builder.Default
    @Schema(required = false, example = "500.0", description = "the NMR measurement frequency. Default value is 500 MHz.")
    private double frequency = 500.0;
    /**
     * The example structure contains only carbon and oxygen atoms and no explicit hydrogen atoms,
     * the kind of input this flag, true by default, applies to.
     */
    @Builder.Default
    @Schema(required = false, example = "true", description = "the NMR implicit hydrogen mode. Default value is true.")
    private boolean implicitHydrogenMode = true;
    /**
     * Step between exported x-y points, so a smaller value yields more points over the same range:
     * a 10 ppm range gives 100 steps at 0.1 and 1000 steps at 0.01. Zero or negative values are
     * not rejected by this class.
     */
    @Builder.Default
    @Schema(required = false, example = "0.1", description = "the sampling resolution for exporting x-y point pairs of the NMR spectrum. Default value is 0.1.")
    private double resolution = 0.1;
}
