/*
 * Chooses the model group class for a CDXML group type, ignoring letter case and the reference id.
 * A missing type and any unknown type both give GeneralGroup, Abbreviation gives Abbreviation, and
 * five other types all become RepeatingUnit.
 */
package com.beldetia.noam.importers.cambridgesoft.cdxml;

import com.beldetia.noam.model.Group;
import com.beldetia.noam.model.groups.Abbreviation;
import com.beldetia.noam.model.groups.GeneralGroup;
import com.beldetia.noam.model.groups.RepeatingUnit;
import com.beldetia.noam.tools.model.builders.converters.GroupTypeConverter;

public class CdxmlGroupTypeConverter implements GroupTypeConverter {

    @Override
    public Class<? extends Group> convert(String referenceId, String type) {
        // Checked before toUpperCase, which would throw on null.
        if (type == null) {
            return GeneralGroup.class;
        }

        Class<? extends Group> c;
        switch (type.toUpperCase()) {
            // SRU, MultipleGroup, Crosslink, Modification, Graft are handled as RUs
            case "SRU":
            case "GRAFT":
            case "MULTIPLEGROUP":
            case "CROSSLINK":
            case "MODIFICATION":
                c = RepeatingUnit.class;
                break;
            case "ABBREVIATION":
                c = Abbreviation.class;
                break;
            // Unknown types fall back to the general class instead of failing.
            default:
                c = GeneralGroup.class;
        }
        return c;
    }
    
}
