/*
 * Routes a CCL Sgroup to the specialised converter for its type. Each call creates a fresh
 * converter with the shared mediator and parent structure. Any non-null NOAM result is then
 * registered in the mediator, so later lookups from CCL to NOAM can find it. The contracted flag
 * is only passed to the amino acid and superatom converters.
 */
package com.beldetia.noam.connector.ccltonoam.group;

import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.AminoAcidSgroup;
import beldetia.struc.sgroup.DataSgroup;
import beldetia.struc.sgroup.MultipleSgroup;
import beldetia.struc.sgroup.RepeatingUnitSgroup;
import beldetia.struc.sgroup.SuperatomSgroup;

import com.beldetia.noam.connector.Converter;
import com.beldetia.noam.connector.ccltonoam.CclConverterMediator;
import com.beldetia.noam.model.Group;
import com.beldetia.noam.model.Structure;
import com.beldetia.noam.model.groups.Abbreviation;
import com.beldetia.noam.model.groups.AminoAcid;
import com.beldetia.noam.model.groups.Copolymer;
import com.beldetia.noam.model.groups.GeneralGroup;
import com.beldetia.noam.model.groups.RepeatingUnit;

public class CclGroupConverter implements Converter<Sgroup, Group> {

    private final CclConverterMediator mediator;
    private final Structure parent;
    private final boolean contracted;

    public CclGroupConverter(CclConverterMediator mediator, Structure parent, boolean contracted) {
        this.mediator = mediator;
        this.parent = parent;
        this.contracted = contracted;
    }

    @Override
    public Group convert(Sgroup cclGroup) {
        // Each branch casts to the subclass matching the type. SRU, crosslink, graft and
        // modification all share the repeating unit converter, and the four copolymer types share
        // one converter.
        Group noamGroup = switch (cclGroup.getSgroupType()) {
            case MULTIPLE -> convertMultipleSgroup((MultipleSgroup) cclGroup);
            case SRU, CROSSLINK, GRAFT, MODIFICATION -> convertRepeatingUnitSgroup((RepeatingUnitSgroup) cclGroup);
            case SUPERATOM -> convertSuperatomSgroup((SuperatomSgroup) cclGroup);
            case AMINOACID -> convertAminoAcidSgroup((AminoAcidSgroup) cclGroup);
            case DATA -> convertDataSgroup((DataSgroup) cclGroup);
            case MER, MONOMER, ANY, GENERIC -> convertSgroup(cclGroup);
            case COPOLYMER, COPOLYMER_ALT, COPOLYMER_RAN, COPOLYMER_BLK -> convertCopolymer(cclGroup);
            // Types with no case here yield null, so nothing is created or registered.
            default -> null;
        };
        // The data converter always returns null, so data Sgroups are never registered here. Their
        // results live only as attached data in the document.
        if (noamGroup != null) mediator.add(cclGroup, noamGroup);
        return noamGroup;
    }

    private AminoAcid convertAminoAcidSgroup(AminoAcidSgroup cclGroup) {
        return new CclAminoAcidSgroupConverter(mediator, parent, contracted).convert(cclGroup);
    }

    private Abbreviation convertSuperatomSgroup(SuperatomSgroup cclGroup) {
        return new CclSuperatomSgroupConverter(mediator, parent, contracted).convert(cclGroup);
    }

    private RepeatingUnit convertRepeatingUnitSgroup(RepeatingUnitSgroup cclGroup) {
        return new CclRepeatingUnitSgroupConverter(mediator, parent).convert(cclGroup);
    }

    private Group convertMultipleSgroup(MultipleSgroup cclGroup) {
        return new CclMultipleSgroupConverter(mediator, parent).convert(cclGroup);
    }

    private Group convertDataSgroup(DataSgroup cclGroup) {
        return new CclDataSgroupConverter(mediator, parent).convert(cclGroup);
    }

    private GeneralGroup convertSgroup(Sgroup cclGroup) {
        return new CclSgroupConverter(mediator, parent).convert(cclGroup);
    }

    private Copolymer convertCopolymer(Sgroup cclGroup) {
        return new CclCopolymerConverter(mediator, parent).convert(cclGroup);
    }
}
