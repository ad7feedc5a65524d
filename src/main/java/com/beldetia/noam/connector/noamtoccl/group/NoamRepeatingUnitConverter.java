/*
 * Converts a repeating unit into a RepeatingUnitSgroup whose type comes from its MDL convention
 * and falls back to SRU. It adds to the shared head, tail and connectivity data by copying the
 * flipped flag when one is present and, for SRU groups only, the trimmed repetition label as the
 * subscript.
 */
package com.beldetia.noam.connector.noamtoccl.group;

import beldetia.struc.Sgroup;
import beldetia.struc.SgroupFactory;
import beldetia.struc.SgroupType;
import beldetia.struc.sgroup.RepeatingUnitSgroup;

import com.beldetia.noam.model.groups.MdlConventionRU;
import com.beldetia.noam.model.groups.RepeatingUnit;

import java.util.Optional;

/**
 * RU and SRU converter.
 */
class NoamRepeatingUnitConverter extends NoamRepeatingUnitCommonConverter<RepeatingUnit> {

    NoamRepeatingUnitConverter(NoamGroupConverterContext noamGroupConverterContext) {
        super(noamGroupConverterContext);
    }

    @Override
    public RepeatingUnitSgroup getGroup(RepeatingUnit noamRU) {
        Optional<MdlConventionRU> mdlConvention = noamRU.getMdlConvention();
        NoamMdlConventionConverter converter = new NoamMdlConventionConverter();
        // A missing convention and a convention that the converter cannot map both give SRU.
        SgroupType sGroupType = mdlConvention.flatMap(convention -> converter.convertMdlConvention(convention))
                .orElse(SgroupType.SRU);
        // The factory result is cast, so whatever type is chosen must produce a
        // RepeatingUnitSgroup.
        return (RepeatingUnitSgroup) SgroupFactory.createSgroup(noamGroupConverterContext.getParent(), sGroupType);
    }

    @Override
    public void setTypeSpecificData(RepeatingUnit noamGroup, RepeatingUnitSgroup cclGroup) {
        super.setTypeSpecificData(noamGroup, cclGroup);
        // The flipped flag is changed only when the unit specifies one.
        noamGroup.isFlipped().ifPresent(cclGroup::setFlipped);
        setRepetitionLabel(cclGroup, noamGroup.getRepetitionLabel());
    }

    private void setRepetitionLabel(Sgroup cclRU, String repetitionLabel) {
        // Groups of any type other than SRU get no label, even when the unit has one.
        if(repetitionLabel != null && SgroupType.SRU == cclRU.getSgroupType()) {
            cclRU.setSubscript(repetitionLabel.trim());
        }
    }

}
