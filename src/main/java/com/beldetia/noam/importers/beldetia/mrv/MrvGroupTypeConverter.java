/*
 * Picks the model Group subclass to build for an MRV sgroup from its exact, case-sensitive type
 * name. The group's reference id is used only to tell amino acids from other superatom
 * abbreviations.
 */
package com.beldetia.noam.importers.beldetia.mrv;

import com.beldetia.noam.model.Group;
import com.beldetia.noam.model.groups.Abbreviation;
import com.beldetia.noam.model.groups.AminoAcid;
import com.beldetia.noam.model.groups.Copolymer;
import com.beldetia.noam.model.groups.GeneralGroup;
import com.beldetia.noam.model.groups.RepeatingUnit;
import com.beldetia.noam.tools.model.builders.converters.GroupTypeConverter;

import java.util.Objects;

final class MrvGroupTypeConverter implements GroupTypeConverter {

    @Override
    public Class<? extends Group> convert(String referenceId, String type) {
        // Both arguments are required even though only the SuperatomSgroup branch reads the id; a
        // null in either throws NullPointerException with the given message.
        String refId = Objects.requireNonNull(referenceId, "group id cannot be null");
        String value = Objects.requireNonNull(type, "group type cannot be null");

        Class groupClass;
        // No upper-casing here, so 'monomersgroup' hits the default and throws
        // IllegalArgumentException. Several MRV types share one model class: all four copolymer
        // types give Copolymer.
        switch (value) {
            case "MonomerSgroup":
                groupClass = GeneralGroup.class;
                break;
            case "SuperatomSgroup":
                groupClass = isAminoacidId(refId) ? AminoAcid.class : Abbreviation.class;
                break;
            case "AminoAcidSgroup":
                groupClass = AminoAcid.class;
                break;
            case "GenericSgroup":
                groupClass = GeneralGroup.class;
                break;
            case "SruSgroup":
            case "MultipleSgroup":
                groupClass = RepeatingUnit.class;
                break;
            case "MulticenterSgroup":
                groupClass = MulticenterSgroup.class;
                break;
            case "CopolymerSgroup":
            case "AlternatingCopolymerSgroup":
            case "BlockCopolymerSgroup":
            case "RandomCopolymerSgroup":
                groupClass = Copolymer.class;
                break;
            default:
                throw new IllegalArgumentException("Invalid group type: " + type);
        }

        return groupClass;
    }

    /**
     * Case-sensitive test on the id: 'aa12' and 'res_aa3' count as amino acids, while 'Aa1' and
     * 'res3' do not.
     */
    private boolean isAminoacidId(String referenceId) {
        return referenceId != null && (referenceId.startsWith("aa") || referenceId.contains("_aa"));
    }

}
