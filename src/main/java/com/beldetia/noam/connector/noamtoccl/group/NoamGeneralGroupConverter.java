/*
 * Converts general groups into Sgroups typed by their MDL convention and sets the optional label
 * as the subscript.
 */
package com.beldetia.noam.connector.noamtoccl.group;

import beldetia.struc.Sgroup;
import beldetia.struc.SgroupFactory;
import beldetia.struc.SgroupType;

import com.beldetia.noam.model.groups.GeneralGroup;
import com.beldetia.noam.model.groups.MdlConventionGeneral;

class NoamGeneralGroupConverter extends NoamGroupConverterBase<GeneralGroup, Sgroup> {

    NoamGeneralGroupConverter(NoamGroupConverterContext noamGroupConverterContext) {
        super(noamGroupConverterContext);
    }

    @Override
    public Sgroup getGroup(GeneralGroup source) {
        // No convention gives GENERIC, and convertMdlConvention also falls back to GENERIC for any
        // convention besides MER and MONOMER, so only these three types are ever requested.
        SgroupType type = source.getMdlConvention().map(this::convertMdlConvention).orElse(SgroupType.GENERIC);
        return SgroupFactory.createSgroup(noamGroupConverterContext.getParent(), type);
    }

    @Override
    public void setTypeSpecificData(GeneralGroup noamGroup, Sgroup cclGroup) {
        // A group without a label leaves the subscript unset.
        noamGroup.getLabel().ifPresent(cclGroup::setSubscript);
    }

    private SgroupType convertMdlConvention(MdlConventionGeneral convention) {
        switch (convention) {
            case MER:
                return SgroupType.MER;
            case MONOMER:
                return SgroupType.MONOMER;
            default:
                return SgroupType.GENERIC;
        }
    }
}
