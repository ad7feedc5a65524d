/*
 * Immutable pair of a tetrahedral CIP stereo value and an atom's id; the Lombok constructor takes
 * chirality first, then atomId.
 */
package com.beldetia.marvin.service.cipstereo;

import beldetia.struc.CIPStereoDescriptorIface;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Value;

@JsonIgnoreProperties(ignoreUnknown = true)
@Value
public class AtomStereoIdInfo {
    CIPStereoDescriptorIface.CIPValue chirality;
    String atomId;
}
