/*
 * Converts a MolBond into a NOAM Bond. Its end atoms come from the mediator and its type from
 * BondTypeConverter, while the shared steps come from the base class.
 */
package com.beldetia.noam.connector.ccltonoam.bond;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;

import com.beldetia.noam.connector.ccltonoam.CclConverterMediator;
import com.beldetia.noam.model.Bond;

/**
 * Converter for molecular Bond.
 */
public class CclBondConverter extends CclBondLikeConverter<Bond> {

    public CclBondConverter(CclConverterMediator mediator) {
        super(mediator);
    }

    @Override
    protected Bond convertBond(MolBond source, String referenceId) {
        return COMPONENT_FACTORY.createBond(
                referenceId,
                mediator.get(source.getAtom1()),
                mediator.get(source.getAtom2()),
                new BondTypeConverter().convert(source)
        );
    }

    @Override
    protected void validateBondType(MolBond cclBond) {
        MolAtom atom1 = cclBond.getAtom1();
        MolAtom atom2 = cclBond.getAtom2();
        // If either end atom has atomic number 137, the bond is rejected with
        // IllegalStateException. Because validation runs before creation in convert, nothing is
        // created for a rejected bond.
        if (atom1.getAtno() != 137 && atom2.getAtno() != 137) {
            return;
        }
        throw new IllegalStateException("bond, that is connected to a multicenter, cannot converted to a regular Bond");
    }
}
