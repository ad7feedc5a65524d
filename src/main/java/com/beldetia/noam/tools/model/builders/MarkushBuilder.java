/*
 * Builds a Markush structure: an empty structure from the component factory gets a scaffold, then
 * the built R-definitions and R-logic entries. The scaffold comes from the reaction builder if one
 * was added, else from the stored molecule named by scaffoldId, else a new empty molecule.
 */
package com.beldetia.noam.tools.model.builders;

import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.MarkushRole;
import com.beldetia.noam.model.MarkushStructure;
import com.beldetia.noam.model.Molecule;
import com.beldetia.noam.model.Reaction;
import com.beldetia.noam.model.elements.ElementEnum;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MarkushBuilder extends AbstractReferenceableBuilder<MarkushStructure> {

    private static final Logger LOGGER = LoggerFactory.getLogger(MarkushBuilder.class);
    private final List<RLogicBuilder> rlogicBuilders = new ArrayList<>();
    private final List<RDefinitionBuilder> rdBuilders = new ArrayList<>();
    private ReactionBuilder scaffoldReactionBuilder;
    private String scaffoldId;

    public MarkushBuilder(BuilderContext builderContext) {
        super(builderContext);
    }

    public void setScaffoldId(String id) {
        this.scaffoldId = id;
    }

    /**
     * A later call replaces the earlier reaction builder.
     */
    public void add(ReactionBuilder scaffoldBuilder) {
        this.scaffoldReactionBuilder = scaffoldBuilder;
    }

    public void add(RLogicBuilder rlogicBuilder) {
        this.rlogicBuilders.add(rlogicBuilder);
    }

    public void add(RDefinitionBuilder rdBuilder) {
        this.rdBuilders.add(rdBuilder);
    }

    boolean isMarkushAtom(Atom atom) {
        return atom.getElement().equals(ElementEnum.RGROUP_ATOM);
    }

    /**
     * A molecule counts as Markush when any of its atoms has the R-group element.
     */
    boolean isMarkush(Molecule mol) {
        return mol.getAtoms().anyMatch(this::isMarkushAtom);
    }

    @Override
    MarkushStructure doBuild() {
        MarkushStructure markush =
            this.builderContext.getComponentFactory().createEmptyMarkushStructure(this.refId);
        if (this.scaffoldReactionBuilder != null) {
            final Reaction reaction = this.scaffoldReactionBuilder.build();
            // Only reaction molecules holding an R-group atom are marked as R-group roots; the
            // others keep their role.
            reaction.getReactants().stream().filter(this::isMarkush).forEach(x -> x.setMarkushRole(MarkushRole.RGROUP_ROOT));
            reaction.getAgents().stream().filter(this::isMarkush).forEach(x -> x.setMarkushRole(MarkushRole.RGROUP_ROOT));
            reaction.getProducts().stream().filter(this::isMarkush).forEach(x -> x.setMarkushRole(MarkushRole.RGROUP_ROOT));
            markush.setScaffold(reaction);
        } else if (this.scaffoldId != null) {
            Molecule scaffold = this.builderContext
                    .getStorage()
                    .getElement(this.scaffoldId, Molecule.class);
            // The stored scaffold is marked without checking its atoms, then taken out of the
            // document so it appears only as this structure's scaffold.
            scaffold.setMarkushRole(MarkushRole.RGROUP_ROOT);
            markush.setScaffold(scaffold);
            this.builderContext
                    .getDocument()
                    .removeMolecule(scaffold);
        } else {
            // Named from the structure's id, so refId "m1" gives "m1_scaffold".
            markush.setScaffold(this.builderContext.getComponentFactory().createEmptyMolecule(this.refId + "_scaffold"));
        }
        // R-definitions are built and added before R-logic, each in the order added.
        this.rdBuilders.forEach(x -> markush.addRDefinition(x.build()));
        this.rlogicBuilders.forEach(x -> markush.addRLogic(x.build()));
        return markush;
    }
}
