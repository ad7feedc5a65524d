/*
 * Converts amino acid groups into AminoAcidSgroups, reusing all abbreviation handling and then
 * storing the name as a one- or three-letter code.
 */
package com.beldetia.noam.connector.noamtoccl.group;

import beldetia.struc.SgroupFactory;
import beldetia.struc.SgroupType;
import beldetia.struc.sgroup.AminoAcidSgroup;

import com.beldetia.noam.model.groups.AminoAcid;

class NoamAminoAcidConverter extends NoamAbbreviationConverterBase<AminoAcid, AminoAcidSgroup> {

    NoamAminoAcidConverter(NoamGroupConverterContext noamGroupConverterContext) {
        super(noamGroupConverterContext);
    }

    @Override
    public AminoAcidSgroup getGroup(AminoAcid source) {
        return (AminoAcidSgroup) SgroupFactory.createSgroup(noamGroupConverterContext.getParent(), SgroupType.AMINOACID);
    }

    @Override
    public void setTypeSpecificData(AminoAcid noamGroup, AminoAcidSgroup cclGroup) {
        // The shared abbreviation handling runs first, so the name is also set as the subscript.
        super.setTypeSpecificData(noamGroup, cclGroup);
        String name = noamGroup.getName();
        // Name length picks the field: "G" sets the one-letter name, "Gly" the three-letter name,
        // and any other length, such as 2 or 4, sets neither.
        if (1 == name.length()) {
            cclGroup.setOneLetterName(name);
        } else if (3 == name.length()) {
            cclGroup.setThreeLetterName(name);
        }
    }
}
