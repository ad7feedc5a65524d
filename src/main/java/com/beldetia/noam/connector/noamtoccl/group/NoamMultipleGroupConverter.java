/*
 * Converts multiple groups into MultipleSgroups whose multiplier is the group's float multiplicity
 * rounded to an int.
 */
package com.beldetia.noam.connector.noamtoccl.group;

import beldetia.struc.SgroupFactory;
import beldetia.struc.SgroupType;
import beldetia.struc.sgroup.MultipleSgroup;

import com.beldetia.noam.model.groups.MultipleGroup;

class NoamMultipleGroupConverter extends NoamGroupConverterBase<MultipleGroup, MultipleSgroup> {

    NoamMultipleGroupConverter(NoamGroupConverterContext noamGroupConverterContext) {
        super(noamGroupConverterContext);
    }

    @Override
    public MultipleSgroup getGroup(MultipleGroup source) {
        return (MultipleSgroup) SgroupFactory.createSgroup(noamGroupConverterContext.getParent(), SgroupType.MULTIPLE);
    }

    @Override
    public void setTypeSpecificData(MultipleGroup noamGroup, MultipleSgroup cclGroup) {
        float multiplicity = noamGroup.getMultiplicity();
        // Math.round on a float rounds half up: 2.5 gives 3, 2.4 gives 2 and -2.5 gives -2.
        cclGroup.setMultiplier(Math.round(multiplicity));
    }

}
