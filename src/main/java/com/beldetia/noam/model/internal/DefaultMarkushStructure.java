/*
 * Models a Markush structure: a scaffold, R-definitions looked up by unique name, and R-logic
 * rules kept in insertion order. R-logic rules can refer only to definitions already added, so
 * definitions must be added before the rules that use them. The scaffold stays null until set.
 */
package com.beldetia.noam.model.internal;

import com.beldetia.noam.model.MarkushScaffold;
import com.beldetia.noam.model.MarkushStructure;
import com.beldetia.noam.model.ModelElementVisitor;
import com.beldetia.noam.model.markush.RDefinition;
import com.beldetia.noam.model.markush.RLogic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class DefaultMarkushStructure implements MarkushStructure {
    private final String referenceId;
    private MarkushScaffold scaffold;
    private final Map<String, RDefinition> rDefinitionsByName;
    /**
     * Logic definitions for the markush structure, in the order they were added.
     */
    private final List<RLogic> rLogics;


    DefaultMarkushStructure(String referenceId) {
        this.referenceId = referenceId;
        this.rDefinitionsByName = new HashMap<>();
        this.rLogics = new ArrayList<>();
    }

    @Override
    public void setScaffold(MarkushScaffold scaffold) {
        this.scaffold = scaffold;
    }
    @Override
    public void addRDefinition(RDefinition rDefinition) {
        // The duplicate-name check runs first, then validateNotEmpty; if either fails, nothing is
        // stored.
        if (rDefinitionsByName.containsKey(rDefinition.getName())) {
            throw new IllegalArgumentException(String.format("There is already an RDefinition with name %s in the markush structure.", rDefinition.getName()));
        }
        rDefinition.validateNotEmpty();
        this.rDefinitionsByName.put(rDefinition.getName(), rDefinition);
    }

    @Override
    public void addRLogic(RLogic rLogic) {
        // containsValue scans every stored definition with equals; the optional then-definition
        // gets the same check below only when it is present.
        if (!this.rDefinitionsByName.containsValue(rLogic.getTargetRDefinition())) {
            throw new IllegalArgumentException(String.format("RLogic target RDefinition %s is not in the markush structure.", rLogic.getTargetRDefinition().getName()));
        }
        Optional<RDefinition> thenR = rLogic.getThenRDefinition();
        if (thenR.isPresent() && !this.rDefinitionsByName.containsValue(thenR.get())) {
            throw new IllegalArgumentException(String.format("RLogic then-RDefinition %s is not in the markush structure.", thenR.get().getName()));
        }
        this.rLogics.add(rLogic);
    }

    @Override
    public MarkushScaffold getScaffold() {
        return scaffold;
    }

    @Override
    public Set<String> getRDefinitionNames() {
        // This is the map's live key view, in hash order rather than insertion order, and it
        // reflects later additions.
        return rDefinitionsByName.keySet();
    }

    @Override
    public RDefinition getRDefinition(String rDefinitionName) {
        // Returns null, not an exception, for a name that was never added.
        return rDefinitionsByName.get(rDefinitionName);
    }

    @Override
    public List<RLogic> getRLogics() {
        return Collections.unmodifiableList(rLogics);
    }

    @Override
    public String getReferenceId() {
        return referenceId;
    }

    @Override
    public void accept(ModelElementVisitor visitor) {
        // Double dispatch: the visitor's overload for this type handles the structure.
        visitor.visit(this);
    }
}
