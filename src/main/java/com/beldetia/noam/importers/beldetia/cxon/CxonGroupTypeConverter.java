/*
 * Chooses the Group subclass named by a CXON group-type keyword and returns its class object
 * rather than an instance.
 */
package com.beldetia.noam.importers.beldetia.cxon;

import com.beldetia.noam.model.Group;
import com.beldetia.noam.model.groups.Abbreviation;
import com.beldetia.noam.model.groups.AminoAcid;
import com.beldetia.noam.model.groups.Copolymer;
import com.beldetia.noam.model.groups.GeneralGroup;
import com.beldetia.noam.model.groups.MultipleGroup;
import com.beldetia.noam.model.groups.RepeatingUnit;
import com.beldetia.noam.tools.model.builders.converters.GroupTypeConverter;

class CxonGroupTypeConverter implements GroupTypeConverter {

    @Override
    public Class<? extends Group> convert(String referenceId, String type){
        Class groupType;
        // A String switch matches exactly and case-sensitively, so "abbreviation" falls to the
        // default branch; a null type throws NullPointerException before any case is tried.
        switch (type) {
            case "ABBREVIATION":
                groupType = Abbreviation.class;
                break;
            case "AMINO_ACID":
                groupType = AminoAcid.class;
                break;
            case "REPEATING_UNIT":
                groupType = RepeatingUnit.class;
                break;
            case "GENERAL":
                groupType = GeneralGroup.class;
                break;
            case "MULTIPLE":
                groupType = MultipleGroup.class;
                break;
            case "COPOLYMER":
                groupType = Copolymer.class;
                break;
            // An unknown keyword fails with the offending text in the message instead of
            // defaulting to some group class.
            default:
                throw new IllegalArgumentException("Invalid group type: "+type);
        }
        return groupType;
    }
}
