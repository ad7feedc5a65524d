/*
 * Resolves the two end atoms from shared storage and has the component factory create the bond. It
 * then applies configurators, followed by customizers that receive the context's custom display
 * properties. Finally it stores the finished bond back in that storage.
 */
package com.beldetia.noam.tools.model.builders;

import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.Bond;
import com.beldetia.noam.model.display.CustomDisplayProperties;

public class BondBuilder extends BondLikeBuilder<Bond> {

    public BondBuilder(BuilderContext builderContext) {
        super(builderContext);
    }

    @Override
    protected Bond doBuild() {
        // The cast throws ClassCastException if an id maps to a non-Atom element.
        Atom startAtom = (Atom) builderContext.getStorage().getElement(startAtomReferenceId);
        Atom endAtom = (Atom) builderContext.getStorage().getElement(endAtomReferenceId);
        
        Bond bond = builderContext.getComponentFactory().createBond(refId, startAtom, endAtom, type);
        
        configurators.forEach(x -> x.configure(bond));
        
        CustomDisplayProperties cdp = builderContext.getCustomDisplayProperties();
        customizers.forEach(x -> x.customize(bond, cdp));
        
        appendExtraProperties(bond);

        result = bond;
        
        builderContext.getStorage().storeElement(bond);
        return bond;
    }

}
