/*
 * Collects the results of one CIP stereo calculation in three lists, one per stereo kind, filled
 * through the add methods while descriptors are scanned. The lists start empty and only grow. With
 * NON_EMPTY inclusion, a kind that has no entries is left out of the JSON.
 */
package com.beldetia.marvin.service.cipstereo;

import beldetia.struc.CIPStereoDescriptorIface;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

@Getter
@Schema(description = "Object that represents a CIP stereo calculation result.")
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class CipStereoResponse {

    @Schema(description = "Information about the CIP stereo of double bonds in the molecule.")
    private final List<DoubleBondStereoInfo> doubleBond = new ArrayList<>();

    @Schema(description = "Information about the CIP stereo of the atoms of the molecule.")
    private final List<AtomStereoIdInfo> tetraHedral = new ArrayList<>();

    @Schema(description = "Information about the CIP stereo of the bonds of the molecule.")
    private final List<AtropStereoInfo> atrop = new ArrayList<>();

    /**
     * Entries keep the order of the descriptor collection they came from.
     */
    public void addTetraHedralElement(CIPStereoDescriptorIface.CIPValue stereoValue, String atomId) {
        tetraHedral.add(new AtomStereoIdInfo(stereoValue, atomId));
    }

    /**
     * The argument order differs from DoubleBondStereoInfo's constructor, which takes the ids
     * first and the label last.
     */
    public void addDoubleBond(DoubleBondStereoEnum doubleBondStereoEnum, String atom1Id, String atom2Id, String bondId) {
        doubleBond.add(new DoubleBondStereoInfo(atom1Id, atom2Id, bondId, doubleBondStereoEnum));
    }

    public void addAtropElement(AtropStereoEnum atropStereoEnum, String atom1Id, String atom2Id, String bondId) {
        atrop.add(new AtropStereoInfo(atom1Id, atom2Id, bondId, atropStereoEnum));
    }

}
