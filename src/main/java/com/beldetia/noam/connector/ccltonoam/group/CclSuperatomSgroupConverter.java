/*
 * Turns a superatom Sgroup into a Noam Abbreviation. It names the Abbreviation from the subscript
 * and uses the shared reference id, then hands all superatom data to the base class's
 * convertSuperatomSgroup.
 */
package com.beldetia.noam.connector.ccltonoam.group;

import beldetia.struc.sgroup.SuperatomSgroup;

import com.beldetia.noam.connector.ccltonoam.CclConverterMediator;
import com.beldetia.noam.model.Structure;
import com.beldetia.noam.model.groups.Abbreviation;
import com.beldetia.noam.model.internal.groups.DefaultGroupFactory;

class CclSuperatomSgroupConverter extends CclSuperatomSgroupConverterBase<SuperatomSgroup, Abbreviation> {

    CclSuperatomSgroupConverter(CclConverterMediator mediator, Structure parent, boolean contracted) {
        super(mediator, parent, contracted);
    }

    @Override
    public Abbreviation getGroup(SuperatomSgroup cclGroup) {
        String subscript = cclGroup.getSubscript();
        // A missing or whitespace-only subscript, for example " ", falls back to the name
        // "Abbreviation".
        if (subscript == null || subscript.isBlank()) {
            subscript = "Abbreviation";
        }
        return DefaultGroupFactory.INSTANCE.createAbbreviation(getReferenceId(cclGroup), parent, subscript);
    }

    @Override
    public void setTypeSpecificData(SuperatomSgroup cclGroup, Abbreviation noamGroup) {
        convertSuperatomSgroup(cclGroup, noamGroup);
    }
}
