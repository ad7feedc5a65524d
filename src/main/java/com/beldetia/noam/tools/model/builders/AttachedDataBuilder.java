/*
 * Collects a name, value, target reference ids, an optional query operator and an optional unit,
 * then turns them into an AttachedData in build. Target ids are resolved through the context's
 * storage only when build runs, so the list can still be edited through removeTarget or the live
 * list from getTargets. Two toggles either widen the resolved targets with the bonds between the
 * targeted atoms or replace the targets with those bonds.
 */
package com.beldetia.noam.tools.model.builders;

import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.BondLike;
import com.beldetia.noam.model.ModelElement;
import com.beldetia.noam.model.attacheddata.AttachedData;
import com.beldetia.noam.model.attacheddata.DataQueryOperator;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class AttachedDataBuilder implements Builder<AttachedData> {

    private final BuilderContext context;
    
    private String name, value;
    /**
     * Reference ids in insertion order; duplicates are kept and each one is resolved separately in
     * build.
     */
    private final List<String> targets = new ArrayList<>();
    private String queryOp;
    private String unit;
    
    /**
     * addBondsOnly starts false as an unset field; both flags flip on each toggle call, so an even
     * number of calls leaves a flag off.
     */
    private boolean addAllBonds = false, addBondsOnly;
    
    public AttachedDataBuilder(BuilderContext context) {
        this.context = context;
    }
    
    public void addTarget(String targetReferenceId) {
        targets.add(targetReferenceId);
    }
    
    /**
     * Removes every occurrence of the ids in the set and returns them in list order, repeats
     * included; for targets [a, b, a] and set {a} it returns [a, a] and leaves [b].
     */
    public List<String> removeTarget(Set<String> toRemove) {
        List<String> found = targets.stream().filter(toRemove::contains).toList();
        targets.removeAll(found);
        return found;
    }

    /**
     * Returns the backing list itself, so adding or removing through it changes what build
     * resolves.
     */
    public List<String> getTargets() {
        return this.targets;
    }

    public void setName(String name) {
        this.name = name;
    }
    
    public void setValue(String value) {
        this.value = value;
    }

    public void setQueryOp(String queryOp) {
        this.queryOp = queryOp;
    }
    
    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void toggleAddAllBonds() {
        this.addAllBonds = !this.addAllBonds;
    }

    public void toggleAddBondsOnly() {
        this.addBondsOnly = !this.addBondsOnly;
    }
    
    /**
     * Ids that resolve to something other than a ModelElement, including null, are dropped by the
     * instanceof filter.
     */
    AttachedData build() {
        List<ModelElement> target = targets.stream()
                .map(context.getStorage()::getElement)
                .filter(ModelElement.class::isInstance)
                .map(ModelElement.class::cast)
                .toList();
        
        if(addAllBonds) {
            List<BondLike> newTargets = context.getStorage()
                    .getAllBondsBetweenAtoms(target.stream()
                            .filter(x -> x instanceof Atom)
                            .map(x -> (Atom) x).toList());
            // The copy is needed because Stream.toList gives an unmodifiable list that addAll
            // would reject.
            target = new ArrayList<>(target);
            target.addAll(newTargets);
        }
        // Runs after the addAllBonds step and keeps only the bonds found between the Atom entries
        // of the current list, so with both flags on the result holds bonds only.
        if (addBondsOnly) {
            List<BondLike> newTargets = context.getStorage()
                    .getAllBondsBetweenAtoms(target.stream()
                            .filter(x -> x instanceof Atom)
                            .map(x -> (Atom) x).toList());
            target = new ArrayList<>(newTargets);
        }
        
        AttachedData data = 
                context.getAttachedDataFactory().create(name, value, target);
        
        if(queryOp != null) {
            DataQueryOperator opValue = 
                    context.getConverterFactory().getQueryOperatorConverter().convert(queryOp);
            // A null converter result leaves the operator unset instead of failing.
            if(opValue != null) {
                data.setQueryOperator(opValue);
            }
        }
        
        if(unit != null) {
            data.setUnit(unit);
        }
        
        return data;
    }
}
