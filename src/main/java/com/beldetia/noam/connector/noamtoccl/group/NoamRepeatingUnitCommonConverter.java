/*
 * Holds the conversion that all repeating groups share, which fills the head and tail crossing
 * bonds and the connectivity code of a RepeatingUnitSgroup. Subclasses create the group themselves
 * and can add more data after calling setTypeSpecificData here.
 */
package com.beldetia.noam.connector.noamtoccl.group;

import beldetia.struc.MolBond;
import beldetia.struc.sgroup.RepeatingUnitSgroup;

import com.beldetia.noam.model.Bond;
import com.beldetia.noam.model.RepetitionPattern;
import com.beldetia.noam.model.groups.RepeatingGroup;

import java.util.List;
import java.util.Optional;

abstract class NoamRepeatingUnitCommonConverter<T extends RepeatingGroup> extends NoamGroupConverterBase<T, RepeatingUnitSgroup> {

    NoamRepeatingUnitCommonConverter(NoamGroupConverterContext noamGroupConverterContext) {
        super(noamGroupConverterContext);
    }

    @Override
    public void setTypeSpecificData(T noamGroup, RepeatingUnitSgroup cclGroup) {
        convertProperties(noamGroup, cclGroup);
    }


    /**
     * Converts properties of the repeating unit.
     *
     * @param noamRU the Noam repeating unit
     * @param cclRU the CCL repeating unit
     */
    private void convertProperties(T noamRU, RepeatingUnitSgroup cclRU) {
        // head, tail
        convertHeadAndTail(noamRU, cclRU);
        // pattern : head to head, head to tail (head to tail by default)
        int connectivity = noamRU.getRepetitionPattern()
                .map(this::convertRepetitionPattern)
                .orElse(2);
        // Connectivity is set on every call and falls back to 2 when the unit has no repetition
        // pattern.
        cclRU.setConnectivity(connectivity);
    }

    private void convertHeadAndTail(RepeatingGroup noamRU, RepeatingUnitSgroup cclRU) {
        // An empty head or tail list leaves those crossing bonds unset instead of storing an empty
        // array.
        toMolBondArray(noamRU.getHead())
                .ifPresent(cclRU::setHeadCrossingBonds);
        toMolBondArray(noamRU.getTail())
                .ifPresent(cclRU::setTailCrossingBonds);
    }

    private Optional<MolBond[]> toMolBondArray(List<Bond> noamBondList) {
        if(noamBondList.isEmpty()) {
            return Optional.empty();
        }
        // Bonds are mapped through the mediator in list order, so array index i matches list index
        // i, and a two-bond list gives a two-element array.
        MolBond[] molBondArray = new MolBond[noamBondList.size()];
        for(int i = 0; i < noamBondList.size(); i++) {
            molBondArray[i] = mediator.map(noamBondList.get(i));
        }
        return Optional.of(molBondArray);
    }

    private int convertRepetitionPattern(RepetitionPattern pattern) {
        int i;
        // The codes are 2 for head to tail, 1 for head to head and 0 for unknown.
        switch (pattern) {
            case HEAD_TO_TAIL: i = 2; break;
            case HEAD_TO_HEAD: i = 1; break;
            case UNKNOWN:      i = 0; break;
            // Any other constant throws, so a new pattern value needs its own case here.
            default: throw new IncompatibleClassChangeError();
        }
        return i;
    }

}
