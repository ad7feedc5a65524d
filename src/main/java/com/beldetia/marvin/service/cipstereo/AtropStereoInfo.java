/*
 * Immutable record of one atropisomeric bond: the ids of its two atoms, the id of the bond, and
 * its label.
 */
package com.beldetia.marvin.service.cipstereo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Value;

@JsonIgnoreProperties(ignoreUnknown = true)
@Value
public class AtropStereoInfo {

    String atom1Id;
    String atom2Id;
    String bondId;
    AtropStereoEnum atrop;

}
