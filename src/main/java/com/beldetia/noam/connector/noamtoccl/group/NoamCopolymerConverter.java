/*
 * Converts copolymers into repeating-unit Sgroups whose type reflects the polymerization kind,
 * with the common repeating-unit handling inherited from NoamRepeatingUnitCommonConverter.
 */
package com.beldetia.noam.connector.noamtoccl.group;

import beldetia.struc.SgroupFactory;
import beldetia.struc.SgroupType;
import beldetia.struc.sgroup.RepeatingUnitSgroup;

import com.beldetia.noam.model.groups.Copolymer;
import com.beldetia.noam.model.groups.Polymerization;

class NoamCopolymerConverter extends NoamRepeatingUnitCommonConverter<Copolymer> {

    NoamCopolymerConverter(NoamGroupConverterContext noamGroupConverterContext) {
        super(noamGroupConverterContext);
    }

    @Override
    public RepeatingUnitSgroup getGroup(Copolymer copolymer) {
        // A copolymer with no polymerization gets the plain COPOLYMER type; otherwise convertType
        // picks the specific one.
        SgroupType sgroupType = copolymer.getPolymerization().map(this::convertType).orElse(SgroupType.COPOLYMER);
        return (RepeatingUnitSgroup) SgroupFactory.createSgroup(noamGroupConverterContext.getParent(), sgroupType);
    }

    private SgroupType convertType(Polymerization polymerization) {
        assert polymerization != null;
        switch (polymerization) {
            case ALTERNATING:
                return SgroupType.COPOLYMER_ALT;
            case BLOCK:
                return SgroupType.COPOLYMER_BLK;
            case RANDOM:
                return SgroupType.COPOLYMER_RAN;
            // A polymerization value without a case here throws IncompatibleClassChangeError
            // instead of yielding a type.
            default:
                throw new IncompatibleClassChangeError();
        }
    }
}
