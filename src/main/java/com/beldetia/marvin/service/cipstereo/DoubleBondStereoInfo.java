/*
 * Immutable record of one double bond's id, its two atom ids and its stereo label; unknown JSON
 * fields are ignored when read.
 */
package com.beldetia.marvin.service.cipstereo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Value;

@Value
@JsonIgnoreProperties(ignoreUnknown = true)
public class DoubleBondStereoInfo {

    String atom1Id;

    String atom2Id;

    String bondId;

    DoubleBondStereoEnum cistrans;
}
