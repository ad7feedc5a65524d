/*
 * Dispatches a model group to the converter for its subtype, creating a new converter per call
 * with the shared context. NoamGroupConverterBase calls back into this class for nested groups, so
 * conversion recurses down the group tree. A null result means the group was taken as a link node
 * or the chosen converter returned null, and callers skip it.
 */
package com.beldetia.noam.connector.noamtoccl.group;

import beldetia.struc.Sgroup;

import com.beldetia.noam.connector.Converter;
import com.beldetia.noam.model.Group;
import com.beldetia.noam.model.groups.Abbreviation;
import com.beldetia.noam.model.groups.AminoAcid;
import com.beldetia.noam.model.groups.Copolymer;
import com.beldetia.noam.model.groups.GeneralGroup;
import com.beldetia.noam.model.groups.MultipleGroup;
import com.beldetia.noam.model.groups.RepeatingUnit;

public final class NoamGroupConverter implements Converter<Group, Sgroup> {
	private final NoamGroupConverterContext context;

    public NoamGroupConverter(NoamGroupConverterContext context) {
		this.context = context;
	}

	@Override
    public Sgroup convert(Group noamGroup) {
        Sgroup cclGroup;
        // AminoAcid must be tested before Abbreviation, since it satisfies Abbreviation's type
        // bound; swapping the order would send amino acids to the plain superatom converter.
        if (noamGroup instanceof AminoAcid) {
            cclGroup = new NoamAminoAcidConverter(context).convert((AminoAcid) noamGroup);
        } else if (noamGroup instanceof Abbreviation) {
            cclGroup = new NoamAbbreviationConverter(context).convert((Abbreviation) noamGroup);
        } else if (noamGroup instanceof RepeatingUnit) {
            RepeatingUnit repeatingUnit = (RepeatingUnit) noamGroup;
            // A registered link node gets no Sgroup, so null is returned before any converter
            // runs.
            if (new LinkNodeHandler().handle(repeatingUnit, context.getMediator())) {
                return null;
            }
            // The multiple-group converter is tried first; when it returns null, the plain
            // repeating-unit converter handles the unit.
            cclGroup = new NoamMultipleGroupFromRUConverter(context).convert(repeatingUnit);
            if (cclGroup == null) {
                cclGroup = new NoamRepeatingUnitConverter(context).convert(repeatingUnit); // used as default option
            }
        } else if (noamGroup instanceof MultipleGroup) {
            cclGroup = new NoamMultipleGroupConverter(context).convert((MultipleGroup) noamGroup);
        } else if (noamGroup instanceof GeneralGroup) {
            cclGroup = new NoamGeneralGroupConverter(context).convert((GeneralGroup) noamGroup);
        } else if (noamGroup instanceof Copolymer) {
            cclGroup = new NoamCopolymerConverter(context).convert((Copolymer) noamGroup);
        } else {
            // Any other Group subtype is rejected, naming its reference id.
            throw new IllegalArgumentException("Unknown (noam)Group sub type. (group refId="
                    + noamGroup.getReferenceId() + ")");
        }
        return cclGroup;
    }

}
