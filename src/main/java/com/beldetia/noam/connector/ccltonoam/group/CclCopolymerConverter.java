/*
 * Turns any of the four CCL copolymer Sgroup types into a NOAM copolymer. It maps the Sgroup type
 * to a polymerization kind and the connectivity number to a repetition pattern.
 */
package com.beldetia.noam.connector.ccltonoam.group;

import beldetia.struc.Sgroup;
import beldetia.struc.SgroupType;

import com.beldetia.noam.connector.ccltonoam.CclConverterMediator;
import com.beldetia.noam.model.RepetitionPattern;
import com.beldetia.noam.model.Structure;
import com.beldetia.noam.model.groups.Copolymer;
import com.beldetia.noam.model.groups.Polymerization;
import com.beldetia.noam.model.internal.groups.DefaultGroupFactory;

import java.util.Optional;

class CclCopolymerConverter extends CclSgroupConverterBase<Sgroup, Copolymer> {

    CclCopolymerConverter(CclConverterMediator mediator, Structure parent) {
        super(mediator, parent);
    }

    @Override
    public Copolymer getGroup(Sgroup source) {
        return DefaultGroupFactory.INSTANCE.createCopolymer(getReferenceId(source), parent);
    }

    @Override
    public void setTypeSpecificData(Sgroup cclGroup, Copolymer copolymer) {
        // A plain COPOLYMER maps to null, so the polymerization is left unset rather than given a
        // default; only the alternating, block and random variants set it.
        convertType(cclGroup.getSgroupType()).ifPresent(copolymer::setPolymerization);
        copolymer.setRepetitionPattern(convertPattern(cclGroup.getConnectivity()));
    }

    private Optional<Polymerization> convertType(SgroupType cclType) {
        Polymerization noamType = switch (cclType) {
            case COPOLYMER_ALT -> Polymerization.ALTERNATING;
            case COPOLYMER_BLK -> Polymerization.BLOCK;
            case COPOLYMER_RAN -> Polymerization.RANDOM;
            case COPOLYMER -> null;
            // Any non-copolymer type fails here. The group dispatcher only routes the four
            // copolymer types to this class.
            default -> throw new IllegalArgumentException("Sgroup type " + cclType + " could not be converted to copolymer type");
        };
        return Optional.ofNullable(noamType);
    }

    /**
     * Unlike the repeating unit converter, which ignores unknown connectivity, a value outside 0
     * to 2 aborts the conversion with an exception.
     */
    private RepetitionPattern convertPattern(int connectivity) {
        return switch (connectivity) {
            case 0 -> RepetitionPattern.UNKNOWN;
            case 1 -> RepetitionPattern.HEAD_TO_HEAD;
            case 2 -> RepetitionPattern.HEAD_TO_TAIL;
            default -> throw new IllegalArgumentException("Unknown connectivity value: " + connectivity);
        };
    }
}
