/*
 * Carries one batch entry: a molecule structure sent as a string, plus the atoms to keep fixed,
 * given by index, by uid, or both. Lombok supplies getters, setters, equals, a builder and both
 * constructors, and JSON fields beyond these three are skipped when read. The Schema annotations
 * only shape the published API description and its examples. Nothing in this class checks the
 * fields or relates them to one another.
 */
package com.beldetia.marvin.service.clean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@JsonIgnoreProperties(ignoreUnknown = true)
@NoArgsConstructor
@AllArgsConstructor
public class CleanBatchEntry {
    /**
     * The structure travels as a JSON string whose content is itself an escaped JSON document, not
     * as a nested object. The example holds one molecule of 13 carbon and oxygen atoms joined by
     * 13 bonds, with 2D coordinates whose z is 0. Each atom and bond carries a uid property equal
     * to its id, the same ids the fixedUids example uses.
     */
    @Schema(description = "a plain text molecules",
            example = "\"{\\\"$schema\\\":\\\"https:\\/\\/beldetia.com\\/schema\\/cxon\\/1.40.0\\/schema.json\\\",\\\"$version\\\":\\\"1.40.0\\\",\\\"title\\\":\\\"\\\",\\\"molecules\\\":[{\\\"id\\\":\\\"mol1\\\",\\\"nature\\\":\\\"PLAIN\\\",\\\"atoms\\\":[{\\\"id\\\":\\\"a1\\\",\\\"symbol\\\":\\\"C\\\",\\\"charge\\\":0,\\\"location\\\":{\\\"x\\\":7.849172963847147,\\\"y\\\":-2.098532419237535,\\\"z\\\":0},\\\"properties\\\":{\\\"uid\\\":\\\"a1\\\"}},{\\\"id\\\":\\\"a2\\\",\\\"symbol\\\":\\\"C\\\",\\\"charge\\\":0,\\\"location\\\":{\\\"x\\\":7.849172963847147,\\\"y\\\":-3.6385324192375355,\\\"z\\\":0},\\\"properties\\\":{\\\"uid\\\":\\\"a2\\\"}},{\\\"id\\\":\\\"a3\\\",\\\"symbol\\\":\\\"O\\\",\\\"charge\\\":0,\\\"location\\\":{\\\"x\\\":9.182852085675183,\\\"y\\\":-4.408532419237535,\\\"z\\\":0},\\\"properties\\\":{\\\"uid\\\":\\\"a3\\\"}},{\\\"id\\\":\\\"a4\\\",\\\"symbol\\\":\\\"O\\\",\\\"charge\\\":0,\\\"location\\\":{\\\"x\\\":6.515493842019111,\\\"y\\\":-4.408532419237534,\\\"z\\\":0},\\\"properties\\\":{\\\"uid\\\":\\\"a4\\\"}},{\\\"id\\\":\\\"a5\\\",\\\"symbol\\\":\\\"C\\\",\\\"charge\\\":0,\\\"location\\\":{\\\"x\\\":6.515493842019111,\\\"y\\\":-5.948532419237534,\\\"z\\\":0},\\\"properties\\\":{\\\"uid\\\":\\\"a5\\\"}},{\\\"id\\\":\\\"a6\\\",\\\"symbol\\\":\\\"C\\\",\\\"charge\\\":0,\\\"location\\\":{\\\"x\\\":7.849172963847147,\\\"y\\\":-6.718532419237537,\\\"z\\\":0},\\\"properties\\\":{\\\"uid\\\":\\\"a6\\\"}},{\\\"id\\\":\\\"a7\\\",\\\"symbol\\\":\\\"C\\\",\\\"charge\\\":0,\\\"location\\\":{\\\"x\\\":7.849172963847146,\\\"y\\\":-8.258532419237536,\\\"z\\\":0},\\\"properties\\\":{\\\"uid\\\":\\\"a7\\\"}},{\\\"id\\\":\\\"a8\\\",\\\"symbol\\\":\\\"C\\\",\\\"charge\\\":0,\\\"location\\\":{\\\"x\\\":6.515493842019109,\\\"y\\\":-9.028532419237534,\\\"z\\\":0},\\\"properties\\\":{\\\"uid\\\":\\\"a8\\\"}},{\\\"id\\\":\\\"a9\\\",\\\"symbol\\\":\\\"C\\\",\\\"charge\\\":0,\\\"location\\\":{\\\"x\\\":5.181814720191073,\\\"y\\\":-8.258532419237532,\\\"z\\\":0},\\\"properties\\\":{\\\"uid\\\":\\\"a9\\\"}},{\\\"id\\\":\\\"a10\\\",\\\"symbol\\\":\\\"C\\\",\\\"charge\\\":0,\\\"location\\\":{\\\"x\\\":5.181814720191075,\\\"y\\\":-6.718532419237534,\\\"z\\\":0},\\\"properties\\\":{\\\"uid\\\":\\\"a10\\\"}},{\\\"id\\\":\\\"a11\\\",\\\"symbol\\\":\\\"C\\\",\\\"charge\\\":0,\\\"location\\\":{\\\"x\\\":3.8481355983630396,\\\"y\\\":-5.948532419237534,\\\"z\\\":0},\\\"properties\\\":{\\\"uid\\\":\\\"a11\\\"}},{\\\"id\\\":\\\"a12\\\",\\\"symbol\\\":\\\"O\\\",\\\"charge\\\":0,\\\"location\\\":{\\\"x\\\":3.8481355983630405,\\\"y\\\":-4.408532419237534,\\\"z\\\":0},\\\"properties\\\":{\\\"uid\\\":\\\"a12\\\"}},{\\\"id\\\":\\\"a13\\\",\\\"symbol\\\":\\\"O\\\",\\\"charge\\\":0,\\\"location\\\":{\\\"x\\\":2.514456476535004,\\\"y\\\":-6.718532419237533,\\\"z\\\":0},\\\"properties\\\":{\\\"uid\\\":\\\"a13\\\"}}],\\\"bonds\\\":[{\\\"id\\\":\\\"b1-2\\\",\\\"type\\\":\\\"SINGLE\\\",\\\"startAtom\\\":\\\"a1\\\",\\\"endAtom\\\":\\\"a2\\\",\\\"properties\\\":{\\\"uid\\\":\\\"b1-2\\\"}},{\\\"id\\\":\\\"b2-3\\\",\\\"type\\\":\\\"DOUBLE\\\",\\\"startAtom\\\":\\\"a2\\\",\\\"endAtom\\\":\\\"a3\\\",\\\"properties\\\":{\\\"uid\\\":\\\"b2-3\\\"}},{\\\"id\\\":\\\"b2-4\\\",\\\"type\\\":\\\"SINGLE\\\",\\\"startAtom\\\":\\\"a2\\\",\\\"endAtom\\\":\\\"a4\\\",\\\"properties\\\":{\\\"uid\\\":\\\"b2-4\\\"}},{\\\"id\\\":\\\"b4-5\\\",\\\"type\\\":\\\"SINGLE\\\",\\\"startAtom\\\":\\\"a4\\\",\\\"endAtom\\\":\\\"a5\\\",\\\"properties\\\":{\\\"uid\\\":\\\"b4-5\\\"}},{\\\"id\\\":\\\"b5-6\\\",\\\"type\\\":\\\"DOUBLE\\\",\\\"startAtom\\\":\\\"a5\\\",\\\"endAtom\\\":\\\"a6\\\",\\\"properties\\\":{\\\"uid\\\":\\\"b5-6\\\"}},{\\\"id\\\":\\\"b6-7\\\",\\\"type\\\":\\\"SINGLE\\\",\\\"startAtom\\\":\\\"a6\\\",\\\"endAtom\\\":\\\"a7\\\",\\\"properties\\\":{\\\"uid\\\":\\\"b6-7\\\"}},{\\\"id\\\":\\\"b7-8\\\",\\\"type\\\":\\\"DOUBLE\\\",\\\"startAtom\\\":\\\"a7\\\",\\\"endAtom\\\":\\\"a8\\\",\\\"properties\\\":{\\\"uid\\\":\\\"b7-8\\\"}},{\\\"id\\\":\\\"b8-9\\\",\\\"type\\\":\\\"SINGLE\\\",\\\"startAtom\\\":\\\"a8\\\",\\\"endAtom\\\":\\\"a9\\\",\\\"properties\\\":{\\\"uid\\\":\\\"b8-9\\\"}},{\\\"id\\\":\\\"b9-10\\\",\\\"type\\\":\\\"DOUBLE\\\",\\\"startAtom\\\":\\\"a9\\\",\\\"endAtom\\\":\\\"a10\\\",\\\"properties\\\":{\\\"uid\\\":\\\"b9-10\\\"}},{\\\"id\\\":\\\"b5-10\\\",\\\"type\\\":\\\"SINGLE\\\",\\\"startAtom\\\":\\\"a5\\\",\\\"endAtom\\\":\\\"a10\\\",\\\"properties\\\":{\\\"uid\\\":\\\"b5-10\\\"}},{\\\"id\\\":\\\"b10-11\\\",\\\"type\\\":\\\"SINGLE\\\",\\\"startAtom\\\":\\\"a10\\\",\\\"endAtom\\\":\\\"a11\\\",\\\"properties\\\":{\\\"uid\\\":\\\"b10-11\\\"}},{\\\"id\\\":\\\"b11-12\\\",\\\"type\\\":\\\"SINGLE\\\",\\\"startAtom\\\":\\\"a11\\\",\\\"endAtom\\\":\\\"a12\\\",\\\"properties\\\":{\\\"uid\\\":\\\"b11-12\\\"}},{\\\"id\\\":\\\"b11-13\\\",\\\"type\\\":\\\"DOUBLE\\\",\\\"startAtom\\\":\\\"a11\\\",\\\"endAtom\\\":\\\"a13\\\",\\\"properties\\\":{\\\"uid\\\":\\\"b11-13\\\"}}],\\\"groups\\\":[]}],\\\"reactions\\\":[],\\\"markushStructures\\\":[]}\"")
    private String structure;

    /**
     * The example sends an empty array. The class stores any int values as given, negatives or
     * repeats included, and a missing field stays null rather than empty.
     */
    @Schema(example = "[]",
            description = "Indexes of fixed atoms (the coordinates of these atoms won’t change).")
    private int[] fixed;

    /**
     * The example values a1 and a2 match the uid (and id) values of the first two carbon atoms in
     * the structure example. As with fixed, a missing field stays null, and the class does not
     * compare these entries against the indexes in fixed.
     */
    @Schema(example = "[\"a1\",\"a2\"]",
            description = "Unique identifiers of fixed atoms (the coordinates of these atoms won’t change).")
    private String[] fixedUids;
}
