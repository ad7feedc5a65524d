/*
 * Converts a CCL multiple Sgroup into one of two NOAM group kinds, chosen by whether any bonds
 * cross the Sgroup boundary. All data is set while the group is created.
 */
package com.beldetia.noam.connector.ccltonoam.group;

import beldetia.struc.sgroup.MultipleSgroup;

import com.beldetia.noam.connector.ccltonoam.CclConverterMediator;
import com.beldetia.noam.model.Group;
import com.beldetia.noam.model.RepetitionPattern;
import com.beldetia.noam.model.Structure;
import com.beldetia.noam.model.groups.MdlConventionRU;
import com.beldetia.noam.model.groups.MultipleGroup;
import com.beldetia.noam.model.groups.RepeatingUnit;
import com.beldetia.noam.model.internal.groups.DefaultGroupFactory;

class CclMultipleSgroupConverter extends CclSgroupConverterBase<MultipleSgroup, Group> {

    CclMultipleSgroupConverter(CclConverterMediator mediator, Structure parent) {
        super(mediator, parent);
    }

    @Override
    public Group getGroup(MultipleSgroup cclGroup) {
        Group noamGroup;
        // With no crossing bonds the Sgroup is a self-contained multiple group, and the multiplier
        // becomes its multiplicity.
        if (cclGroup.findCrossingBonds().length == 0) {
            MultipleGroup multipleGroup = DefaultGroupFactory.INSTANCE.createMultipleGroup(getReferenceId(cclGroup), parent);
            multipleGroup.setMultiplicity(cclGroup.getMultiplier());
            noamGroup = multipleGroup;
        } else {
            // With crossing bonds it is treated as a head-to-tail repeating unit marked with the
            // multiple convention. A multiplier of 3, for example, gives the label "3".
            String multiplier = String.valueOf(cclGroup.getMultiplier()); // the multiplier becomes the repeating unit label
            RepeatingUnit repeatingUnit = DefaultGroupFactory.INSTANCE.createRepeatingUnit(getReferenceId(cclGroup), parent,multiplier);
            repeatingUnit.setRepetitionPattern(RepetitionPattern.HEAD_TO_TAIL);
            repeatingUnit.setMdlConvention(MdlConventionRU.MULTIPLE);
            noamGroup = repeatingUnit;
        }
        return noamGroup;
    }

    @Override
    public void setTypeSpecificData(MultipleSgroup cclGroup, Group noamGroup) {
        // all data is already set when the group is created
    }
}
