/*
 * Converts an Sgroup from the CclSgroup side into a Noam Group. convert always runs the same steps
 * in order: the subclass builds the group with getGroup, the group is added to the parent
 * structure, the group's mapped atoms and bonds are added, the subclass fills in its own fields
 * with setTypeSpecificData, and finally brackets and the charge display flavor are copied. The
 * shared mediator supplies already converted atoms and bonds, fresh group ids and the document's
 * display-property stores.
 */
package com.beldetia.noam.connector.ccltonoam.group;

import beldetia.struc.Sgroup;
import beldetia.struc.graphics.MBracket;

import com.beldetia.noam.connector.Converter;
import com.beldetia.noam.connector.ccltonoam.CclConverterMediator;
import com.beldetia.noam.connector.ccltonoam.graphical.CclBracketConverter;
import com.beldetia.noam.model.Group;
import com.beldetia.noam.model.Structure;
import com.beldetia.noam.model.display.ChargeDisplayFlavor;
import com.beldetia.noam.model.graphical.Bracket;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

abstract class CclSgroupConverterBase<T extends Sgroup, U extends Group> implements Converter<T, U> {

    protected final CclConverterMediator mediator;
    protected final Structure parent;

    CclSgroupConverterBase(CclConverterMediator mediator, Structure parent) {
        this.mediator = mediator;
        this.parent = parent;
    }

    /**
     * Creates the Noam group. The correct Group subinterface must be
     * instantiated. For this {@link DefaultGroupFactory} can be used.
     */
    public abstract U getGroup(T cclGroup);

    /**
     * Sets the group properties which depend on the type of the group.
     */
    public abstract void setTypeSpecificData(T cclGroup, U noamGroup);

    @Override
    public U convert(T cclGroup) {
        U noamGroup = getGroup(cclGroup);
        // The group joins the parent before any later step runs, so those steps already see it
        // inside the structure.
        parent.addGroup(noamGroup);
        convertAtomsAndBonds(cclGroup, noamGroup);
        setTypeSpecificData(cclGroup, noamGroup);
        convertDisplayProperties(cclGroup, noamGroup);
        return noamGroup;
    }

    /**
     * Keeps the Sgroup's own id when it has one; a null id is replaced by the next id from the
     * mediator, so the reference id does not depend on the source supplying one.
     */
    String getReferenceId(Sgroup cclGroup) {
        String referenceId = cclGroup.getId();
        if (referenceId == null) {
            referenceId = mediator.getNextGroupId();
        }
        return referenceId;
    }

    /**
     * Adds the converted atoms and bonds of the Sgroup to the group.
     */
    void convertAtomsAndBonds(Sgroup cclGroup, Group noamGroup) {
        // Each source atom and bond is swapped for its Noam counterpart through mediator.get and
        // added in array order. The counterparts are looked up, not created here.
        Arrays.stream(cclGroup.getAtomArray()).map(mediator::get).forEach(noamGroup::addAtom);
        Arrays.stream(cclGroup.getBondArray()).map(mediator::get).forEach(noamGroup::addBond);
    }

    void convertDisplayProperties(Sgroup cclGroup, Group noamGroup) {
        convertBrackets(cclGroup, noamGroup);
        convertChargeLocation(cclGroup, noamGroup);
    }

    private void convertBrackets(Sgroup cclGroup, Group noamGroup) {
        List<MBracket> cclBrackets = cclGroup.getBrackets();
        // A null bracket list means the group has no brackets, and nothing is added.
        if (cclBrackets != null) {
            cclBrackets.forEach(cclBracket -> {
                // A new bracket converter is made for each bracket. A null result is skipped, so
                // only converted brackets are registered with the mediator against the group.
                Bracket noamBracket = new CclBracketConverter(mediator).convert(cclBracket);
                if (null != noamBracket) {
                    mediator.add(cclBracket, noamBracket, noamGroup);
                }
            });
        }
    }

    private void convertChargeLocation(Sgroup cclGroup, Group noamGroup) {
        Optional<ChargeDisplayFlavor> optionalCharge = getChargeDisplayFlavor(cclGroup);
        optionalCharge.ifPresent(chargeDisplayFlavor -> mediator.getCustomDisplayProperties().setChargeDisplayFlavor(noamGroup, chargeDisplayFlavor));
    }

    private Optional<ChargeDisplayFlavor> getChargeDisplayFlavor(Sgroup cclGroup) {
        Optional<ChargeDisplayFlavor> optional;
        // 1: charge shown on the atoms, 2: charge shown on the bracket
        switch (cclGroup.getChargeLocation()) {
            case 1:
                optional = Optional.of(ChargeDisplayFlavor.ON_ATOMS);
                break;
            case 2:
                optional = Optional.of(ChargeDisplayFlavor.ON_BRACKET);
                break;
            // Any other location, for example 0, gives an empty Optional, so convertChargeLocation
            // stores no flavor for the group.
            default:
                optional = Optional.empty();
                break;
        }
        return optional;
    }
}
