/*
 * Implements a molecule on top of the atom-and-bond graph held by DefaultStructure. To that graph
 * it adds a reference id, an optional name, a Markush role and a reaction component, a nature and
 * a chirality interpretation that both have defaults, a dimension, and a per-atom ligand order.
 * Neighbour and bond lookups delegate to the inherited graph. The ligand order is stored
 * separately, and when an atom has none, getNeighboursInLigandOrderOf falls back to the graph's
 * neighbour list. Setters for the name and the enumerated attributes reject null, so once set
 * these values can be replaced but not cleared.
 */
package com.beldetia.noam.model.internal;

import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.Bond;
import com.beldetia.noam.model.ChiralityInterpretation;
import com.beldetia.noam.model.MarkushRole;
import com.beldetia.noam.model.ModelElementVisitor;
import com.beldetia.noam.model.Molecule;
import com.beldetia.noam.model.MoleculeNature;
import com.beldetia.noam.model.ReactionComponent;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

class DefaultMolecule extends DefaultStructure implements Molecule {

    /**
     * Left protected and non-final so that overrideReferenceId can swap it after construction.
     */
    protected String referenceId;
    private String name;

    private MoleculeNature nature = MoleculeNature.PLAIN;
    private MarkushRole markushRole;
    private ReactionComponent reactionComponent;

    /**
     * Starts at 0 and is stored as given; setDimension applies no range check.
     */
    private int dimension = 0;

    /**
     * Maps an atom to an explicit ordering of its neighbours; atoms with no entry use the graph's
     * neighbour order instead.
     */
    private final Map<Atom, List<Atom>> ligandOrderMap = new HashMap<>();
    private ChiralityInterpretation chiralityInterpretation = ChiralityInterpretation.UNKNOWN;

    /**
     * Uses a fresh BasicGraph as the backing atom-and-bond store.
     */
    DefaultMolecule(final String referenceId) {
        this(referenceId, new BasicGraph());
    }

    DefaultMolecule(final String referenceId,
            final GraphImplementationConnector<Atom, Bond> graph) {
        super(graph);
        this.referenceId = referenceId;
    }

    @Override
    public String overrideReferenceId(String refId) {
        final String oldRefId = referenceId;
        referenceId = refId;
        return oldRefId;
    }

    @Override
    public String getReferenceId() {
        return referenceId;
    }

    @Override
    public Optional<String> getName() {
        return Optional.ofNullable(name);
    }

    @Override
    public void setName(String name) {
        if (name == null) {
            throw new IllegalArgumentException("Name cannot be set to null.");
        }
        this.name = name;
    }

    @Override
    public MoleculeNature getNature() {
        return nature;
    }

    @Override
    public void setNature(final MoleculeNature nature) {
        if (null == nature) {
            throw new IllegalArgumentException("Molecule nature cannot be set to null.");
        }
        this.nature = nature;
    }

    @Override
    public Optional<MarkushRole> getMarkushRole() {
        return Optional.ofNullable(markushRole);
    }

    @Override
    public void setMarkushRole(MarkushRole role) {
        if (null == role) {
            throw new IllegalArgumentException("Molecule markush role cannot be set to null.");
        }
        this.markushRole = role;
    }

    @Override
    public Optional<ReactionComponent> getReactionComponent() {
        return Optional.ofNullable(reactionComponent);
    }

    @Override
    public void setReactionComponent(ReactionComponent reactionComponent) {
        if (null == reactionComponent) {
            throw new IllegalArgumentException("Molecule reaction-component value cannot be set to null.");
        }
        this.reactionComponent = reactionComponent;
    }

    @Override
    public int getDimension() {
        return dimension;
    }

    @Override
    public void setDimension(int dimension) {
        this.dimension = dimension;
    }

    @Override
    public List<Atom> getNeighboursOf(final Atom atom) {
        return graph.getNeighbours(atom);
    }

    @Override
    public List<Atom> getLigandOrder(Atom rAtom) {
        return ligandOrderMap.getOrDefault(rAtom, Collections.emptyList());
    }

    @Override
    public List<Atom> getNeighboursInLigandOrderOf(final Atom rAtom) {
        return ligandOrderMap.getOrDefault(rAtom, getNeighboursOf(rAtom));
    }

    @Override
    public void setLigandOrder(Atom rAtom, List<Atom> neighbors) {
        ligandOrderMap.put(rAtom, neighbors);
    }

    @Override
    public Optional<Bond> getBondOf(final Atom atomA, final Atom atomB) {
        return Optional.ofNullable(graph.getUndirectedEdgeFor(atomA, atomB));
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append(this.getNature());
        sb.append(" Molecule(");
        sb.append(this.getReferenceId());
        sb.append(") of ");
        sb.append(this.atomCount());
        sb.append(" atoms and ");
        sb.append(this.getBonds().size());
        sb.append(" bonds.");
        sb.append(System.lineSeparator());

        sb.append("Atoms:");
        sb.append(System.lineSeparator());
        this.getAtoms().forEach(atom -> {
            sb.append("\t").append(atom.toString());
            sb.append(System.lineSeparator());
        });
        sb.append("Bonds:");
        sb.append(System.lineSeparator());
        for (final Bond bond : this.getBonds()) {
            sb.append("\tBond(");
            sb.append(bond.getReferenceId());
            sb.append(") type: ");
            sb.append(bond);
            sb.append(System.lineSeparator());
        }
        sb.append("Groups:");
        sb.append(System.lineSeparator());
        this.getAllGroups().forEach(group -> {
            sb.append("\tGroup(");
            sb.append(group.getReferenceId());
            sb.append(")");
            sb.append(System.lineSeparator());
            sb.append(group);
            sb.append(System.lineSeparator());
        });
        sb.append("Extra properties:");
        sb.append(System.lineSeparator());

        return sb.toString();
    }

    @Override
    public void setChiralityInterpretation(ChiralityInterpretation chiralityInterpretation) {
        if (null == chiralityInterpretation) {
            throw new IllegalArgumentException(
                    "Chirality interpretation cannot be null");
        }
        this.chiralityInterpretation = chiralityInterpretation;
    }

    @Override
    public ChiralityInterpretation getChiralityInterpretation() {
        return this.chiralityInterpretation;
    }

    @Override
    public void accept(ModelElementVisitor visitor) {
        visitor.visit(this);
    }
}
