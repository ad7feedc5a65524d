/*
 * Maps a group to the string written under "type" in group JSON, testing instanceof in a fixed
 * order and returning on the first match. AminoAcid is tested before Abbreviation, so a group that
 * is both yields "AMINO_ACID". Anything unmatched, including null, yields "GENERAL".
 */
package com.beldetia.noam.exporters.beldetia.cxon;

import com.beldetia.noam.model.Group;
import com.beldetia.noam.model.groups.Abbreviation;
import com.beldetia.noam.model.groups.AminoAcid;
import com.beldetia.noam.model.groups.Copolymer;
import com.beldetia.noam.model.groups.MultipleGroup;
import com.beldetia.noam.model.groups.RepeatingUnit;

class GroupTypeConverter {
    String convert(final Group group) {
        if (group instanceof AminoAcid) {
            return "AMINO_ACID";
        }
        if (group instanceof Abbreviation) {
            return "ABBREVIATION";
        }
        if (group instanceof RepeatingUnit) {
            return "REPEATING_UNIT";
        }
        if (group instanceof MultipleGroup) {
            return "MULTIPLE";
        }
        if (group instanceof Copolymer) {
            return "COPOLYMER";
        }

        return "GENERAL";
    }
}
