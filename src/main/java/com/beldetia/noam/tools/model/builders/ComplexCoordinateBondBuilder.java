/*
 * Builds a coordinate bond from several start atoms to one end atom, either from scratch or from a
 * plain BondBuilder's state. validate demands the start list and the end id. doBuild resolves them
 * from storage, creates the bond, then applies configurators and customizers and stores the
 * result.
 */
package com.beldetia.noam.tools.model.builders;

import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.ComplexCoordinateBond;
import com.beldetia.noam.model.display.CustomDisplayProperties;
import com.beldetia.noam.model.geom.Point;
import com.beldetia.noam.tools.model.builders.customizers.bond.BondStartLocationCustomizer;

import java.util.List;

@SuppressWarnings("unchecked")
public class ComplexCoordinateBondBuilder extends BondLikeBuilder<ComplexCoordinateBond> {

    private List<String> startAtomReferenceIds;
    
    public ComplexCoordinateBondBuilder(BuilderContext builderContext) {
        super(builderContext);
    }
    
    /**
     * Copies the reference id, the end atom id and the same extraProperties object. The plain
     * builder's start id, type, configurators and customizers are not carried over. A non-null
     * atomLocation adds a start-location customizer given that point.
     */
    public ComplexCoordinateBondBuilder(BondBuilder builder, List<String> startAtomIds, Point atomLocation) {
        super(builder.builderContext);
        this.refId = builder.refId;
        this.endAtomReferenceId = builder.endAtomReferenceId;
        this.extraProperties = builder.extraProperties;
        this.startAtomReferenceIds = startAtomIds;
        if (atomLocation != null) {
            addCustomizer(new BondStartLocationCustomizer(atomLocation));
        }
    }
    
    public void setStartAtomReferenceIds(List<String> startAtomReferenceIds) {
        this.startAtomReferenceIds = startAtomReferenceIds;
    }
    
    @Override
    protected void validate() {
        super.validate();
        // A null list or fewer than two start ids stop the build, as does a null or blank end id.
        if (startAtomReferenceIds ==  null || startAtomReferenceIds.size() < 2) {
            throw new IllegalStateException("Invalid start atoms.");
        }
        if (getEndAtomReferenceId() == null || getEndAtomReferenceId().isBlank()) {
            throw new IllegalStateException("Invalid end atom.");
        }
    }

    @Override
    ComplexCoordinateBond doBuild() {
        // Each id must map to an Atom; any other element fails the cast.
        List<Atom> startAtoms = startAtomReferenceIds.stream()
                .map(x -> (Atom) builderContext.getStorage().getElement(x)).toList();
        Atom endAtom = (Atom) builderContext.getStorage().getElement(endAtomReferenceId);
        
        ComplexCoordinateBond bond = builderContext.getComponentFactory().createComplexCoordinateBond(refId, startAtoms, endAtom);
        
        configurators.forEach(x -> x.configure(bond));
        CustomDisplayProperties cbdp = builderContext.getCustomDisplayProperties();
        customizers.forEach(x -> x.customize(bond, cbdp));
        
        appendExtraProperties(bond);
        
        result = bond;
        
        builderContext.getStorage().storeElement(bond);
        
        return bond;
    }

}
