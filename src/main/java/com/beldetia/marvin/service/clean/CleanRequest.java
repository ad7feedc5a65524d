/*
 * Carries the input of a single clean call, bound from JSON with unknown properties ignored and
 * given getters, setters, a builder and constructors by Lombok. CleanService.clean(CleanRequest)
 * checks dim against 0, 2 and 3 and throws IllegalArgumentException for any other value. It then
 * imports structure using inputFormat and cleans it with opts. Which atoms stay fixed comes from
 * fixedUids first, then from fixed, and if both are null or empty the whole molecule is cleaned.
 * The result is exported in outputFormat.
 */
package com.beldetia.marvin.service.clean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * <p>Request to clean a molecule.</p>
 */
@NoArgsConstructor
@Builder
@Data
@AllArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class CleanRequest {

    /**
     * Target dimension passed to the cleaner. Being a primitive int, a request that leaves it out
     * holds 0, which passes the 0/2/3 check and is not rejected.
     */
    @Schema(
            allowableValues = {"0", "2", "3"},
            description = "which dimension should we clean into",
            example = "2", required = true
    )
    private int dim;

    /**
     * Molecule source text handed unchanged, with inputFormat, to MolIOService.importMol. An
     * import failure surfaces as MolFormatException before any cleaning starts.
     */
    @Schema(
            description = "a plain text molecule.",
            example = "\"{\\\"$schema\\\":\\\"https:\\/\\/beldetia.com\\/schema\\/cxon\\/1.40.0\\/schema.json\\\",\\\"$version\\\":\\\"1.40.0\\\",\\\"title\\\":\\\"\\\",\\\"molecules\\\":[{\\\"id\\\":\\\"mol1\\\",\\\"nature\\\":\\\"PLAIN\\\",\\\"atoms\\\":[{\\\"id\\\":\\\"a1\\\",\\\"symbol\\\":\\\"C\\\",\\\"charge\\\":0,\\\"location\\\":{\\\"x\\\":7.849172963847147,\\\"y\\\":-2.098532419237535,\\\"z\\\":0},\\\"properties\\\":{\\\"uid\\\":\\\"a1\\\"}},{\\\"id\\\":\\\"a2\\\",\\\"symbol\\\":\\\"C\\\",\\\"charge\\\":0,\\\"location\\\":{\\\"x\\\":7.849172963847147,\\\"y\\\":-3.6385324192375355,\\\"z\\\":0},\\\"properties\\\":{\\\"uid\\\":\\\"a2\\\"}},{\\\"id\\\":\\\"a3\\\",\\\"symbol\\\":\\\"O\\\",\\\"charge\\\":0,\\\"location\\\":{\\\"x\\\":9.182852085675183,\\\"y\\\":-4.408532419237535,\\\"z\\\":0},\\\"properties\\\":{\\\"uid\\\":\\\"a3\\\"}},{\\\"id\\\":\\\"a4\\\",\\\"symbol\\\":\\\"O\\\",\\\"charge\\\":0,\\\"location\\\":{\\\"x\\\":6.515493842019111,\\\"y\\\":-4.408532419237534,\\\"z\\\":0},\\\"properties\\\":{\\\"uid\\\":\\\"a4\\\"}},{\\\"id\\\":\\\"a5\\\",\\\"symbol\\\":\\\"C\\\",\\\"charge\\\":0,\\\"location\\\":{\\\"x\\\":6.515493842019111,\\\"y\\\":-5.948532419237534,\\\"z\\\":0},\\\"properties\\\":{\\\"uid\\\":\\\"a5\\\"}},{\\\"id\\\":\\\"a6\\\",\\\"symbol\\\":\\\"C\\\",\\\"charge\\\":0,\\\"location\\\":{\\\"x\\\":7.849172963847147,\\\"y\\\":-6.718532419237537,\\\"z\\\":0},\\\"properties\\\":{\\\"uid\\\":\\\"a6\\\"}},{\\\"id\\\":\\\"a7\\\",\\\"symbol\\\":\\\"C\\\",\\\"charge\\\":0,\\\"location\\\":{\\\"x\\\":7.849172963847146,\\\"y\\\":-8.258532419237536,\\\"z\\\":0},\\\"properties\\\":{\\\"uid\\\":\\\"a7\\\"}},{\\\"id\\\":\\\"a8\\\",\\\"symbol\\\":\\\"C\\\",\\\"charge\\\":0,\\\"location\\\":{\\\"x\\\":6.515493842019109,\\\"y\\\":-9.028532419237534,\\\"z\\\":0},\\\"properties\\\":{\\\"uid\\\":\\\"a8\\\"}},{\\\"id\\\":\\\"a9\\\",\\\"symbol\\\":\\\"C\\\",\\\"charge\\\":0,\\\"location\\\":{\\\"x\\\":5.181814720191073,\\\"y\\\":-8.258532419237532,\\\"z\\\":0},\\\"properties\\\":{\\\"uid\\\":\\\"a9\\\"}},{\\\"id\\\":\\\"a10\\\",\\\"symbol\\\":\\\"C\\\",\\\"charge\\\":0,\\\"location\\\":{\\\"x\\\":5.181814720191075,\\\"y\\\":-6.718532419237534,\\\"z\\\":0},\\\"properties\\\":{\\\"uid\\\":\\\"a10\\\"}},{\\\"id\\\":\\\"a11\\\",\\\"symbol\\\":\\\"C\\\",\\\"charge\\\":0,\\\"location\\\":{\\\"x\\\":3.8481355983630396,\\\"y\\\":-5.948532419237534,\\\"z\\\":0},\\\"properties\\\":{\\\"uid\\\":\\\"a11\\\"}},{\\\"id\\\":\\\"a12\\\",\\\"symbol\\\":\\\"O\\\",\\\"charge\\\":0,\\\"location\\\":{\\\"x\\\":3.8481355983630405,\\\"y\\\":-4.408532419237534,\\\"z\\\":0},\\\"properties\\\":{\\\"uid\\\":\\\"a12\\\"}},{\\\"id\\\":\\\"a13\\\",\\\"symbol\\\":\\\"O\\\",\\\"charge\\\":0,\\\"location\\\":{\\\"x\\\":2.514456476535004,\\\"y\\\":-6.718532419237533,\\\"z\\\":0},\\\"properties\\\":{\\\"uid\\\":\\\"a13\\\"}}],\\\"bonds\\\":[{\\\"id\\\":\\\"b1-2\\\",\\\"type\\\":\\\"SINGLE\\\",\\\"startAtom\\\":\\\"a1\\\",\\\"endAtom\\\":\\\"a2\\\",\\\"properties\\\":{\\\"uid\\\":\\\"b1-2\\\"}},{\\\"id\\\":\\\"b2-3\\\",\\\"type\\\":\\\"DOUBLE\\\",\\\"startAtom\\\":\\\"a2\\\",\\\"endAtom\\\":\\\"a3\\\",\\\"properties\\\":{\\\"uid\\\":\\\"b2-3\\\"}},{\\\"id\\\":\\\"b2-4\\\",\\\"type\\\":\\\"SINGLE\\\",\\\"startAtom\\\":\\\"a2\\\",\\\"endAtom\\\":\\\"a4\\\",\\\"properties\\\":{\\\"uid\\\":\\\"b2-4\\\"}},{\\\"id\\\":\\\"b4-5\\\",\\\"type\\\":\\\"SINGLE\\\",\\\"startAtom\\\":\\\"a4\\\",\\\"endAtom\\\":\\\"a5\\\",\\\"properties\\\":{\\\"uid\\\":\\\"b4-5\\\"}},{\\\"id\\\":\\\"b5-6\\\",\\\"type\\\":\\\"DOUBLE\\\",\\\"startAtom\\\":\\\"a5\\\",\\\"endAtom\\\":\\\"a6\\\",\\\"properties\\\":{\\\"uid\\\":\\\"b5-6\\\"}},{\\\"id\\\":\\\"b6-7\\\",\\\"type\\\":\\\"SINGLE\\\",\\\"startAtom\\\":\\\"a6\\\",\\\"endAtom\\\":\\\"a7\\\",\\\"properties\\\":{\\\"uid\\\":\\\"b6-7\\\"}},{\\\"id\\\":\\\"b7-8\\\",\\\"type\\\":\\\"DOUBLE\\\",\\\"startAtom\\\":\\\"a7\\\",\\\"endAtom\\\":\\\"a8\\\",\\\"properties\\\":{\\\"uid\\\":\\\"b7-8\\\"}},{\\\"id\\\":\\\"b8-9\\\",\\\"type\\\":\\\"SINGLE\\\",\\\"startAtom\\\":\\\"a8\\\",\\\"endAtom\\\":\\\"a9\\\",\\\"properties\\\":{\\\"uid\\\":\\\"b8-9\\\"}},{\\\"id\\\":\\\"b9-10\\\",\\\"type\\\":\\\"DOUBLE\\\",\\\"startAtom\\\":\\\"a9\\\",\\\"endAtom\\\":\\\"a10\\\",\\\"properties\\\":{\\\"uid\\\":\\\"b9-10\\\"}},{\\\"id\\\":\\\"b5-10\\\",\\\"type\\\":\\\"SINGLE\\\",\\\"startAtom\\\":\\\"a5\\\",\\\"endAtom\\\":\\\"a10\\\",\\\"properties\\\":{\\\"uid\\\":\\\"b5-10\\\"}},{\\\"id\\\":\\\"b10-11\\\",\\\"type\\\":\\\"SINGLE\\\",\\\"startAtom\\\":\\\"a10\\\",\\\"endAtom\\\":\\\"a11\\\",\\\"properties\\\":{\\\"uid\\\":\\\"b10-11\\\"}},{\\\"id\\\":\\\"b11-12\\\",\\\"type\\\":\\\"SINGLE\\\",\\\"startAtom\\\":\\\"a11\\\",\\\"endAtom\\\":\\\"a12\\\",\\\"properties\\\":{\\\"uid\\\":\\\"b11-12\\\"}},{\\\"id\\\":\\\"b11-13\\\",\\\"type\\\":\\\"DOUBLE\\\",\\\"startAtom\\\":\\\"a11\\\",\\\"endAtom\\\":\\\"a13\\\",\\\"properties\\\":{\\\"uid\\\":\\\"b11-13\\\"}}],\\\"groups\\\":[]}],\\\"reactions\\\":[],\\\"markushStructures\\\":[]}\""
    )
    private String structure;

    /**
     * Option string passed as is to Cleaner.clean for a full clean or to
     * Cleaner.partialCleanWithStereo for a partial clean. This class does not check or parse it.
     */
    @Schema(
            example = "H",
            description = "Clean options, described here: " +
                    "https://docs.beldetia.com/display/docs/Cleaning+options"
    )
    private String opts;

    /**
     * Format hint for importing structure. It is forwarded to MolIOService.importMol without being
     * checked here.
     */
    @Schema(
            example = "cxon",
            description = "the input format and options"
    )
    private String inputFormat;

    /**
     * Format used by MolIOService.exportMol for the returned string. With the builder, a request
     * that never sets this field gets "cxon" because of the Builder.Default marker.
     */
    @Schema(
            defaultValue = "cxon",
            example = "cxon",
            description = "the output format and/or options"
    )
    @lombok.Builder.Default
    private String outputFormat = "cxon";

    /**
     * Atom indices handed unchanged to Cleaner.partialCleanWithStereo. They are used only when
     * fixedUids is null or empty. If this is also null or empty, a full clean without fixed atoms
     * runs instead. For example, fixed [0, 2] with no fixedUids gives a partial clean that keeps
     * the first and third atoms in place.
     */
    @Schema(
            example = "[]",
            description = "Indexes of fixed atoms (the coordinates of these atoms won’t change)."
    )
    private int[] fixed;

    /**
     * Takes precedence over fixed whenever it holds at least one entry, in which case fixed is
     * ignored entirely. Each identifier is turned into an atom index by AtomUIdToIndexMapper
     * against the imported molecule's atoms, and those indices drive the partial clean.
     */
    @Schema(
            example = "[\"a1\",\"a2\"]",
            description = "Unique identifiers of fixed atoms (the coordinates of these atoms won’t change)."
    )
    private String[] fixedUids;

}
