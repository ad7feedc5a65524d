/*
 * Gathers builders for a molecule's atoms, bonds, complex coordinate bonds, position variation
 * bonds and groups, and lets callers remove atom and bond builders before building. doBuild builds
 * the parts in that order, with groups last so they receive the molecule as parent after its atoms
 * and bonds exist. It then applies configurators, customizers and extra properties and stores the
 * molecule. The getters hand out unmodifiable copies of the builder lists.
 */
package com.beldetia.noam.tools.model.builders;

import com.beldetia.noam.model.Bond;
import com.beldetia.noam.model.ComplexCoordinateBond;
import com.beldetia.noam.model.Molecule;
import com.beldetia.noam.model.PositionVariationBond;
import com.beldetia.noam.tools.model.builders.storage.BuilderStorage;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class MoleculeBuilder extends AbstractCustomizableBuilder<Molecule> {
    private final List<AtomBuilder> atomBuilders = new ArrayList<>();
    private final List<BondBuilder> bondBuilders = new ArrayList<>();
    private final List<ComplexCoordinateBondBuilder> complexCoordinateBondBuilders = new ArrayList<>();
    private final List<PositionVariationBondBuilder> positionVariationBondBuilders = new ArrayList<>();
    private final List<GroupBuilder> groupBuilders = new ArrayList<>();

    public MoleculeBuilder(BuilderContext builderContext) {
        super(builderContext);
    }

    public void add(AtomBuilder atomBuilder) {
        this.atomBuilders.add(atomBuilder);
    }

    public void add(BondBuilder bondBuilder) {
        this.bondBuilders.add(bondBuilder);
    }

    public void add(ComplexCoordinateBondBuilder bondBuilder) {
        this.complexCoordinateBondBuilders.add(bondBuilder);
    }

    public void add(PositionVariationBondBuilder bondBuilder) {
        this.positionVariationBondBuilders.add(bondBuilder);
    }

    public void add(GroupBuilder groupBuilder) {
        this.groupBuilders.add(groupBuilder);
    }

    /**
     * Matching builders are collected first, then removed; the predicate runs twice per builder,
     * so it must give the same answer both times.
     */
    public List<AtomBuilder> removeAtomBuilderIf(Predicate<AtomBuilder> predicate) {
        final List<AtomBuilder> result = this.atomBuilders.stream().filter(predicate).toList();
        this.atomBuilders.removeIf(predicate);
        return result;
    }

    public List<BondBuilder> removeBondBuilderFor(AtomBuilder atomBuilder) {
        // A bond builder matches when either of its ends refers to the atom's reference id.
        final var result = this.bondBuilders.stream()
            .filter(x -> x.getStartAtomReferenceId().equals(atomBuilder.getReferenceId()) ||
                     x.getEndAtomReferenceId().equals(atomBuilder.getReferenceId()))
            .toList();
        this.bondBuilders.removeIf(result::contains);
        return result;
    }

    /**
     * Removes the atom builder with this id and every plain bond and position variation bond
     * builder touching it, and returns them in that order. Example: for "a1" it removes atom a1,
     * bond a1–a2, and a position variation bond whose start atoms include a1.
     */
    public List<ReferenceableBuilder<?>> removeAtomAndBondBuilders(String atomId) {
        List<ReferenceableBuilder<?>> removed = new ArrayList<>();
        removed.addAll(
                atomBuilders.stream()
                        .filter(x -> x.getReferenceId().equals(atomId))
                        .toList()
        );
        removed.addAll(
                bondBuilders.stream()
                        .filter(x -> x.getStartAtomReferenceId().equals(atomId) ||
                                     x.getEndAtomReferenceId().equals(atomId))
                        .toList()
        );
        removed.addAll(
                positionVariationBondBuilders.stream()
                        .filter(x -> x.getStartAtomReferenceIds().contains(atomId) ||
                                     x.getEndAtomReferenceIds().contains(atomId))
                        .toList()
        );
        // Removal by contains uses equals on the builders, checked against the combined list.
        atomBuilders.removeIf(removed::contains);
        bondBuilders.removeIf(removed::contains);
        positionVariationBondBuilders.removeIf(removed::contains);
        return removed;
    }

    @Override
    Molecule doBuild() {
        final var molecule = super.builderContext.getComponentFactory().createEmptyMolecule(this.getReferenceId());
        this.atomBuilders.forEach(builder -> molecule.addAtom(builder.build()));
        this.bondBuilders.forEach(builder -> molecule.addBond((Bond) builder.build()));
        this.complexCoordinateBondBuilders.forEach(x -> molecule.addComplexCoordinateBond((ComplexCoordinateBond) x.build()));
        this.positionVariationBondBuilders.forEach(x -> molecule.addPositionVariationBond((PositionVariationBond) x.build()));
        // A group builder whose type resolves to no supported group yields null, which is skipped
        // here.
        this.groupBuilders.forEach(x -> {
            x.setParent(molecule);
            final var group = x.build();
            if (group != null) {
                molecule.addGroup(group);
            }
        });
        // Configurators and customizers see the fully assembled molecule, including its groups.
        this.configurators.forEach(x -> x.configure(molecule));
        this.customizers.forEach(x -> x.customize(molecule, builderContext.getCustomDisplayProperties()));
        this.appendExtraProperties(molecule);

        // Kept in result before storing, and storage receives the molecule only once it is
        // complete.
        this.result = molecule;
        final BuilderStorage storage = super.builderContext.getStorage();
        storage.storeElement(molecule);
        return molecule;
    }

    public List<AtomBuilder> getAtomBuilders() {
        // List.copyOf gives an unmodifiable snapshot and throws if the list holds null.
        return List.copyOf(this.atomBuilders);
    }

    List<BondBuilder> getBondBuilders() {
        return List.copyOf(this.bondBuilders);
    }

    List<GroupBuilder> getGroupBuilders() {
        return List.copyOf(this.groupBuilders);
    }

    List<PositionVariationBondBuilder> getPosVarBuilders() {
        return List.copyOf(this.positionVariationBondBuilders);
    }

    List<ComplexCoordinateBondBuilder> getComplexCoordinateBondBuilders() {
        return List.copyOf(this.complexCoordinateBondBuilders);
    }
}
