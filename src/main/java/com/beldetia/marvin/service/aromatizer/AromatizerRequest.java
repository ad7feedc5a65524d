/*
 * Carries one aromatization job from the JSON request body to AromatizerService.execute: the
 * structure strings to process, the formats to read and write them in, the aromaticity type, and
 * whether to aromatize or dearomatize. Jackson fills it through the no-argument constructor and
 * setters. The two enum fields go through AromaticityDeserializer and AromatizerDeserializer
 * rather than Jackson's default enum handling. Properties it does not know are dropped instead of
 * failing the request, so a client may send extra fields. The service only reads it.
 */
package com.beldetia.marvin.service.aromatizer;

import static com.beldetia.marvin.service.aromatizer.AromaticityType.GENERAL;
import static com.beldetia.marvin.service.aromatizer.AromatizerMethod.AROMATIZE;
import static lombok.AccessLevel.PRIVATE;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.FieldDefaults;

@FieldDefaults(level = PRIVATE)
@AllArgsConstructor
@Builder
@Data
@NoArgsConstructor
@Schema
@JsonIgnoreProperties(ignoreUnknown = true)
public class AromatizerRequest {

  /**
   * Its typeId is what Molecule.aromatize receives, so GENERAL passes 2. A request that omits it
   * gets GENERAL. If it is null when processed, executeOnMolecule throws IllegalArgumentException
   * and execute returns nothing.
   */
  @Schema(
      required = false,
      example = "GENERAL",
      description = "Aromaticity type to use for aromatization. Default type is general.")
  @Builder.Default
  @JsonDeserialize(using = AromaticityDeserializer.class)
  AromaticityType aromaticityType = GENERAL;

  /**
   * Chooses the branch in executeOnMolecule: AROMATIZE uses aromaticityType and DEAROMATIZE
   * ignores it, though it must still be non-null because that check runs first. Defaults to
   * AROMATIZE when omitted.
   */
  @Schema(
      required = false,
      example = "aromatize",
      description = "Specifies if aromatization or dearomatization is required.")
  @Builder.Default
  @JsonDeserialize(using = AromatizerDeserializer.class)
  AromatizerMethod method = AROMATIZE;

  /**
   * Each element is one complete structure in the input format, imported separately, and yields
   * exactly one string in the response at the same position. An empty list gives an empty
   * response, and a missing list makes the loop in execute throw NullPointerException. The example
   * is a JSON array holding one structure whose own JSON is escaped once more as a string, then
   * again for Java.
   */
  @Schema(
      required = true,
      example = "[\"{\\\"$schema\\\":\\\"https://beldetia.com/schema/cxon/1.40.0/schema.json\\\",\\\"$version\\\":\\\"1.40.0\\\",\\\"title\\\":\\\"\\\",\\\"molecules\\\":[{\\\"id\\\":\\\"mol1\\\",\\\"nature\\\":\\\"PLAIN\\\",\\\"atoms\\\":[{\\\"id\\\":\\\"a1\\\",\\\"symbol\\\":\\\"C\\\",\\\"charge\\\":0,\\\"location\\\":{\\\"x\\\":7.836057047717659,\\\"y\\\":-2.085416604516409,\\\"z\\\":0},\\\"properties\\\":{\\\"uid\\\":\\\"a1\\\"}},{\\\"id\\\":\\\"a2\\\",\\\"symbol\\\":\\\"C\\\",\\\"charge\\\":0,\\\"location\\\":{\\\"x\\\":7.836057047717659,\\\"y\\\":-3.6254166045164085,\\\"z\\\":0},\\\"properties\\\":{\\\"uid\\\":\\\"a2\\\"}},{\\\"id\\\":\\\"a3\\\",\\\"symbol\\\":\\\"O\\\",\\\"charge\\\":0,\\\"location\\\":{\\\"x\\\":9.169736169545693,\\\"y\\\":-4.3954166045164085,\\\"z\\\":0},\\\"properties\\\":{\\\"uid\\\":\\\"a3\\\"}},{\\\"id\\\":\\\"a4\\\",\\\"symbol\\\":\\\"O\\\",\\\"charge\\\":0,\\\"location\\\":{\\\"x\\\":6.502377925889623,\\\"y\\\":-4.395416604516407,\\\"z\\\":0},\\\"properties\\\":{\\\"uid\\\":\\\"a4\\\"}},{\\\"id\\\":\\\"a5\\\",\\\"symbol\\\":\\\"C\\\",\\\"charge\\\":0,\\\"location\\\":{\\\"x\\\":6.502377925889623,\\\"y\\\":-5.935416604516408,\\\"z\\\":0},\\\"properties\\\":{\\\"uid\\\":\\\"a5\\\"}},{\\\"id\\\":\\\"a6\\\",\\\"symbol\\\":\\\"C\\\",\\\"charge\\\":0,\\\"location\\\":{\\\"x\\\":7.836057047717659,\\\"y\\\":-6.705416604516409,\\\"z\\\":0},\\\"properties\\\":{\\\"uid\\\":\\\"a6\\\"}},{\\\"id\\\":\\\"a7\\\",\\\"symbol\\\":\\\"C\\\",\\\"charge\\\":0,\\\"location\\\":{\\\"x\\\":7.836057047717657,\\\"y\\\":-8.24541660451641,\\\"z\\\":0},\\\"properties\\\":{\\\"uid\\\":\\\"a7\\\"}},{\\\"id\\\":\\\"a8\\\",\\\"symbol\\\":\\\"C\\\",\\\"charge\\\":0,\\\"location\\\":{\\\"x\\\":6.50237792588962,\\\"y\\\":-9.015416604516409,\\\"z\\\":0},\\\"properties\\\":{\\\"uid\\\":\\\"a8\\\"}},{\\\"id\\\":\\\"a9\\\",\\\"symbol\\\":\\\"C\\\",\\\"charge\\\":0,\\\"location\\\":{\\\"x\\\":5.168698804061586,\\\"y\\\":-8.245416604516407,\\\"z\\\":0},\\\"properties\\\":{\\\"uid\\\":\\\"a9\\\"}},{\\\"id\\\":\\\"a10\\\",\\\"symbol\\\":\\\"C\\\",\\\"charge\\\":0,\\\"location\\\":{\\\"x\\\":5.168698804061587,\\\"y\\\":-6.705416604516408,\\\"z\\\":0},\\\"properties\\\":{\\\"uid\\\":\\\"a10\\\"}},{\\\"id\\\":\\\"a11\\\",\\\"symbol\\\":\\\"C\\\",\\\"charge\\\":0,\\\"location\\\":{\\\"x\\\":3.835019682233552,\\\"y\\\":-5.935416604516408,\\\"z\\\":0},\\\"properties\\\":{\\\"uid\\\":\\\"a11\\\"}},{\\\"id\\\":\\\"a12\\\",\\\"symbol\\\":\\\"O\\\",\\\"charge\\\":0,\\\"location\\\":{\\\"x\\\":3.8350196822335527,\\\"y\\\":-4.395416604516407,\\\"z\\\":0},\\\"properties\\\":{\\\"uid\\\":\\\"a12\\\"}},{\\\"id\\\":\\\"a13\\\",\\\"symbol\\\":\\\"O\\\",\\\"charge\\\":0,\\\"location\\\":{\\\"x\\\":2.501340560405516,\\\"y\\\":-6.705416604516406,\\\"z\\\":0},\\\"properties\\\":{\\\"uid\\\":\\\"a13\\\"}}],\\\"bonds\\\":[{\\\"id\\\":\\\"b1-2\\\",\\\"type\\\":\\\"SINGLE\\\",\\\"startAtom\\\":\\\"a1\\\",\\\"endAtom\\\":\\\"a2\\\",\\\"properties\\\":{\\\"uid\\\":\\\"b1-2\\\"}},{\\\"id\\\":\\\"b2-3\\\",\\\"type\\\":\\\"DOUBLE\\\",\\\"startAtom\\\":\\\"a2\\\",\\\"endAtom\\\":\\\"a3\\\",\\\"properties\\\":{\\\"uid\\\":\\\"b2-3\\\"}},{\\\"id\\\":\\\"b2-4\\\",\\\"type\\\":\\\"SINGLE\\\",\\\"startAtom\\\":\\\"a2\\\",\\\"endAtom\\\":\\\"a4\\\",\\\"properties\\\":{\\\"uid\\\":\\\"b2-4\\\"}},{\\\"id\\\":\\\"b4-5\\\",\\\"type\\\":\\\"SINGLE\\\",\\\"startAtom\\\":\\\"a4\\\",\\\"endAtom\\\":\\\"a5\\\",\\\"properties\\\":{\\\"uid\\\":\\\"b4-5\\\"}},{\\\"id\\\":\\\"b5-6\\\",\\\"type\\\":\\\"DOUBLE\\\",\\\"startAtom\\\":\\\"a5\\\",\\\"endAtom\\\":\\\"a6\\\",\\\"properties\\\":{\\\"uid\\\":\\\"b5-6\\\"}},{\\\"id\\\":\\\"b6-7\\\",\\\"type\\\":\\\"SINGLE\\\",\\\"startAtom\\\":\\\"a6\\\",\\\"endAtom\\\":\\\"a7\\\",\\\"properties\\\":{\\\"uid\\\":\\\"b6-7\\\"}},{\\\"id\\\":\\\"b7-8\\\",\\\"type\\\":\\\"DOUBLE\\\",\\\"startAtom\\\":\\\"a7\\\",\\\"endAtom\\\":\\\"a8\\\",\\\"properties\\\":{\\\"uid\\\":\\\"b7-8\\\"}},{\\\"id\\\":\\\"b8-9\\\",\\\"type\\\":\\\"SINGLE\\\",\\\"startAtom\\\":\\\"a8\\\",\\\"endAtom\\\":\\\"a9\\\",\\\"properties\\\":{\\\"uid\\\":\\\"b8-9\\\"}},{\\\"id\\\":\\\"b9-10\\\",\\\"type\\\":\\\"DOUBLE\\\",\\\"startAtom\\\":\\\"a9\\\",\\\"endAtom\\\":\\\"a10\\\",\\\"properties\\\":{\\\"uid\\\":\\\"b9-10\\\"}},{\\\"id\\\":\\\"b5-10\\\",\\\"type\\\":\\\"SINGLE\\\",\\\"startAtom\\\":\\\"a5\\\",\\\"endAtom\\\":\\\"a10\\\",\\\"properties\\\":{\\\"uid\\\":\\\"b5-10\\\"}},{\\\"id\\\":\\\"b10-11\\\",\\\"type\\\":\\\"SINGLE\\\",\\\"startAtom\\\":\\\"a10\\\",\\\"endAtom\\\":\\\"a11\\\",\\\"properties\\\":{\\\"uid\\\":\\\"b10-11\\\"}},{\\\"id\\\":\\\"b11-12\\\",\\\"type\\\":\\\"SINGLE\\\",\\\"startAtom\\\":\\\"a11\\\",\\\"endAtom\\\":\\\"a12\\\",\\\"properties\\\":{\\\"uid\\\":\\\"b11-12\\\"}},{\\\"id\\\":\\\"b11-13\\\",\\\"type\\\":\\\"DOUBLE\\\",\\\"startAtom\\\":\\\"a11\\\",\\\"endAtom\\\":\\\"a13\\\",\\\"properties\\\":{\\\"uid\\\":\\\"b11-13\\\"}}],\\\"groups\\\":[]}],\\\"reactions\\\":[],\\\"markushStructures\\\":[]}\"]",
      description = "The list of molecule strings.")
  List<String> structures;

  /**
   * Has no default and is handed to MolIOService.importMol unchanged for every structure, so one
   * request can only use one input format.
   */
  @Schema(required = false, example = "cxon", description = "the input format and options")
  String inputFormat;

  /**
   * Defaults to "cxon"; nullable = false only documents the schema and enforces nothing. If the
   * value still arrives blank, AromatizerService substitutes "mrv", so an explicit "" produces mrv
   * output rather than cxon.
   */
  @Schema(
          required = false,
          example = "cxon",
          nullable = false,
          description = "the output format and options")
  @Builder.Default
  String outputFormat = "cxon";
}
