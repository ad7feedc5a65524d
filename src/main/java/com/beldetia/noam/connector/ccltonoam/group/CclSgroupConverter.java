/*
 * Converts the MER, MONOMER, ANY and GENERIC Sgroup types into a NOAM general group. It copies the
 * subscript as the label and maps the type to a general convention where one exists.
 */
package com.beldetia.noam.connector.ccltonoam.group;

import beldetia.struc.Sgroup;

import com.beldetia.noam.connector.ccltonoam.CclConverterMediator;
import com.beldetia.noam.model.Structure;
import com.beldetia.noam.model.groups.GeneralGroup;
import com.beldetia.noam.model.groups.MdlConventionGeneral;
import com.beldetia.noam.model.internal.groups.DefaultGroupFactory;

import java.util.Optional;

class CclSgroupConverter extends CclSgroupConverterBase<Sgroup, GeneralGroup> {

    CclSgroupConverter(CclConverterMediator mediator, Structure parent) {
        super(mediator, parent);
    }

    @Override
    public GeneralGroup getGroup(Sgroup source) {
        return DefaultGroupFactory.INSTANCE.createGeneralGroup(getReferenceId(source), parent);
    }

    @Override
    public void setTypeSpecificData(Sgroup cclGroup, GeneralGroup noamGroup) {
        // Sgroup subscript maps to general group label
        String subScript = cclGroup.getSubscript();
        // Only null or empty subscripts are skipped. A whitespace-only subscript such as " " is
        // still copied as the label.
        if (null != subScript && !subScript.isEmpty()) noamGroup.setLabel(subScript);
        convertMdlConvention(cclGroup).ifPresent(noamGroup::setMdlConvention);
    }

    /**
     * Only MER and MONOMER have a convention. ANY and GENERIC groups leave it unset.
     */
    private Optional<MdlConventionGeneral> convertMdlConvention(Sgroup sgroup) {
        MdlConventionGeneral mdlConv = switch (sgroup.getSgroupType()) {
            case MER -> MdlConventionGeneral.MER;
            case MONOMER -> MdlConventionGeneral.MONOMER;
            default -> null;
        };
        return Optional.ofNullable(mdlConv);
    }
}
