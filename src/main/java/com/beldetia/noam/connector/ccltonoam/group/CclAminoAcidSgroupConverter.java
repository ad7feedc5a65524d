/*
 * Builds a NOAM amino acid from a CCL amino acid Sgroup, naming it after the Sgroup subscript, and
 * fills in the rest through the superatom conversion of its base class, passing along the parent
 * structure and the contracted flag.
 */
package com.beldetia.noam.connector.ccltonoam.group;

import beldetia.struc.sgroup.AminoAcidSgroup;

import com.beldetia.noam.connector.ccltonoam.CclConverterMediator;
import com.beldetia.noam.model.Structure;
import com.beldetia.noam.model.groups.AminoAcid;
import com.beldetia.noam.model.internal.groups.DefaultGroupFactory;

class CclAminoAcidSgroupConverter extends CclSuperatomSgroupConverterBase<AminoAcidSgroup, AminoAcid> {

    CclAminoAcidSgroupConverter(CclConverterMediator mediator, Structure parent, boolean contracted) {
        super(mediator, parent, contracted);
    }

    @Override
    public AminoAcid getGroup(AminoAcidSgroup cclGroup) {
        String name = cclGroup.getSubscript();
        return DefaultGroupFactory.INSTANCE.createAminoAcid(getReferenceId(cclGroup), parent, name);
    }

    @Override
    public void setTypeSpecificData(AminoAcidSgroup cclGroup, AminoAcid noamGroup) {
        // Amino acids reuse the abbreviation handling, so labels and contents follow the superatom
        // path.
        convertSuperatomSgroup(cclGroup, noamGroup);
    }
}
