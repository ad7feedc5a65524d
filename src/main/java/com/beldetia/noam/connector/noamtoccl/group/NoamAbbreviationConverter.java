/*
 * Creates an empty superatom Sgroup in the context's parent molecule for a plain abbreviation;
 * everything else is filled by the base converters.
 */
package com.beldetia.noam.connector.noamtoccl.group;

import beldetia.struc.SgroupFactory;
import beldetia.struc.SgroupType;
import beldetia.struc.sgroup.SuperatomSgroup;

import com.beldetia.noam.model.groups.Abbreviation;

class NoamAbbreviationConverter extends NoamAbbreviationConverterBase<Abbreviation, SuperatomSgroup> {

    NoamAbbreviationConverter(NoamGroupConverterContext noamGroupConverterContext) {
        super(noamGroupConverterContext);
    }

    @Override
    public SuperatomSgroup getGroup(Abbreviation source) {
        // The cast depends on SgroupFactory returning a SuperatomSgroup for the SUPERATOM type.
        return (SuperatomSgroup) SgroupFactory.createSgroup(noamGroupConverterContext.getParent(), SgroupType.SUPERATOM);
    }
}
