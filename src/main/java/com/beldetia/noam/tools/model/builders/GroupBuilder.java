/*
 * Collects the settings of one group (atom and bond reference ids, a type string, a label, a
 * repetition label, child group builders and per-type configurators) and turns them into a Group.
 * doBuild resolves the type string to a Group class and picks the matching strategy to create the
 * bare group. setupGroup then fills it from storage and builds the children with this group as
 * their parent, after which that type's configurators run. The parent structure must be set
 * through setParent before building, because bond collection and every strategy receive it. A
 * built group is stored in the context storage, while an unmatched type yields null and nothing is
 * stored.
 */
package com.beldetia.noam.tools.model.builders;

import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.Bond;
import com.beldetia.noam.model.Group;
import com.beldetia.noam.model.Referenceable;
import com.beldetia.noam.model.Structure;
import com.beldetia.noam.model.groups.Abbreviation;
import com.beldetia.noam.model.groups.AminoAcid;
import com.beldetia.noam.model.groups.Copolymer;
import com.beldetia.noam.model.groups.GeneralGroup;
import com.beldetia.noam.model.groups.MultipleGroup;
import com.beldetia.noam.model.groups.RepeatingUnit;
import com.beldetia.noam.tools.model.builders.configurators.group.abbreviation.AbbreviationConfigurator;
import com.beldetia.noam.tools.model.builders.configurators.group.abbreviation.AttachmentPointConfigurator;
import com.beldetia.noam.tools.model.builders.configurators.group.general.GeneralGroupConfigurator;
import com.beldetia.noam.tools.model.builders.configurators.group.multiple.MultipleGroupConfigurator;
import com.beldetia.noam.tools.model.builders.configurators.group.repeatingunit.CopolymerConfigurator;
import com.beldetia.noam.tools.model.builders.configurators.group.repeatingunit.RepeatingGroupConfigurator;
import com.beldetia.noam.tools.model.builders.configurators.group.repeatingunit.RepeatingUnitConfigurator;
import com.beldetia.noam.tools.model.builders.groups.AbbreviationBuilderStrategy;
import com.beldetia.noam.tools.model.builders.groups.AminoAcidBuilderStrategy;
import com.beldetia.noam.tools.model.builders.groups.CopolymerBuilderStrategy;
import com.beldetia.noam.tools.model.builders.groups.GeneralGroupBuilderStrategy;
import com.beldetia.noam.tools.model.builders.groups.MultipleGroupBuilderStrategy;
import com.beldetia.noam.tools.model.builders.groups.RepeatingUnitBuilderStrategy;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

public class GroupBuilder extends AbstractCustomizableBuilder<Group> {

    /**
     * Holds the group made by the current build; setupGroup and the configurator calls read it, so
     * each build method assigns it before calling them.
     */
    protected Group result = null;
    /**
     * Flipped by toggleAddAllBondsBetweenAtoms; when true, doBuild adds every parent bond whose
     * two ends are both group atoms.
     */
    private boolean addAllBonds = false;
    private final List<String> atomReferenceIds = new ArrayList<>();
    private final List<String> bondReferenceIds = new ArrayList<>();
    private String type;
    private String repetitionLabel;
    private String name;
    private Structure parent;

    /* Configurator lists */
    private final List<GeneralGroupConfigurator> generalGroupConfigurators = new ArrayList<>();
    private final List<MultipleGroupConfigurator> multipleGroupConfigurators = new ArrayList<>();
    private final List<AbbreviationConfigurator> abbreviationConfigurators = new ArrayList<>();
    private final List<RepeatingUnitConfigurator> repeatingUnitConfigurators = new ArrayList<>();
    private final List<CopolymerConfigurator> copolymerConfigurators = new ArrayList<>();
    private final List<RepeatingGroupConfigurator> repeatingGroupConfigurators = new ArrayList<>();
    /**
     * Nested groups, each built inside setupGroup with this builder's result as its parent.
     */
    private final List<GroupBuilder> childGroupBuilder = new ArrayList<>();

    public GroupBuilder(BuilderContext builderContext) {
        super(builderContext);
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Resolves the stored type string, with refId passed along, through the context's group type
     * converter; doBuild compares the answer against six supported classes.
     */
    public Class<? extends Group> getType() {
        return builderContext.getConverterFactory().getGroupTypeConverter().convert(refId, type);
    }

    public void addAtomReferenceId(String referenceId) {
        atomReferenceIds.add(referenceId);
    }

    /**
     * List.remove(Object) drops only the first matching id, so an id added twice stays listed
     * once.
     */
    public void removeAtomReferenceId(String referenceId) {
        atomReferenceIds.remove(referenceId);
    }

    public List<String> getAtomReferenceIds() {
        // Returns a copy, so changes to it do not reach the builder.
        return new ArrayList<>(atomReferenceIds);
    }

    public void addBondReferenceId(String referenceId) {
        bondReferenceIds.add(referenceId);
    }

    /**
     * Each call inverts the flag, so two calls leave it off again.
     */
    public void toggleAddAllBondsBetweenAtoms() {
        addAllBonds = !addAllBonds;
    }

    public void addGeneralGroupConfigurator(GeneralGroupConfigurator configurator) {
        generalGroupConfigurators.add(configurator);
    }

    public void addRepeatingGroupConfigurator(RepeatingGroupConfigurator configurator) {
        repeatingGroupConfigurators.add(configurator);
    }

    public void addRepeatingUnitConfigurator(RepeatingUnitConfigurator configurator) {
        repeatingUnitConfigurators.add(configurator);
    }

    public void addCopolymerConfigurator(CopolymerConfigurator configurator) {
        copolymerConfigurators.add(configurator);
    }

    public void addAbbreviationConfigurator(AbbreviationConfigurator configurator) {
        abbreviationConfigurators.add(configurator);
    }

    public void addMultipleGroupConfigurator(MultipleGroupConfigurator configurator) {
        multipleGroupConfigurators.add(configurator);
    }

    /**
     * Returns the live list, so callers' additions take part in the build, and setupAbbreviation
     * later reorders this same list.
     */
    public List<AbbreviationConfigurator> getAbbreviationConfigurators() {
        return abbreviationConfigurators;
    }

    public void addChild(GroupBuilder groupBuilder) {
        childGroupBuilder.add(groupBuilder);
    }

    public void setRepetitionLabel(String repetitionLabel) {
        this.repetitionLabel = repetitionLabel;
    }

    /**
     * Set by MoleculeBuilder or by a parent GroupBuilder just before build; doBuild and the
     * strategies rely on it.
     */
    void setParent(Structure parent) {
        this.parent = parent;
    }

    private boolean isBondInGroup(Bond x) {
        // True only when both end atoms' reference ids are among the group's atom ids, so a bond
        // with one end outside the group is left out.
        return atomReferenceIds.contains(x.getStart().getReferenceId())
                && atomReferenceIds.contains(x.getEnd().getReferenceId());
    }

    @Override
    Group doBuild() {
        // Runs before the group is made so that setupGroup sees the collected bond ids; parent
        // must be non-null here.
        if (addAllBonds) {
            parent.getBonds().stream()
                    .filter(this::isBondInGroup)
                    .forEach(x -> addBondReferenceId(x.getReferenceId()));
        }

        Class<? extends Group> type = getType();
        if (type.equals(GeneralGroup.class)) {
            buildGeneral();
        } else if (type.equals(AminoAcid.class)) {
            buildAminoAcid();
        } else if (type.equals(Abbreviation.class)) {
            buildAbbreviation();
        } else if (type.equals(RepeatingUnit.class)) {
            buildRepeatingUnit();
        } else if (type.equals(MultipleGroup.class)) {
            buildMultipleGroup();
        } else if (type.equals(Copolymer.class)) {
            buildCopolymer();
        }
        
        // Result stays null when the type matches none of the branches, and then nothing is
        // stored.
        if (result != null) {
            builderContext.getStorage().storeElement(result);
        }
        return result;
    }

    private void buildGeneral() {
        GeneralGroupBuilderStrategy strategy =
                new GeneralGroupBuilderStrategy(builderContext, refId, parent);
        GeneralGroup group = strategy.build();
        // The label is set only when a name was given; otherwise whatever the strategy produced
        // stays.
        Optional.ofNullable(name)
                .ifPresent(group::setLabel);
        result = group;
        setupGroup();
        generalGroupConfigurators.forEach(x -> x.configure((GeneralGroup) result));
    }

    private void buildAminoAcid() {
        AminoAcidBuilderStrategy strategy = new AminoAcidBuilderStrategy(builderContext, refId, parent, name);
        result = strategy.build();
        setupGroup();
        // Must run after setupGroup, which adds the group's bonds, and before the configurators,
        // because it fills missing crossing bonds and reorders the list they run from.
        setupAbbreviation();
        abbreviationConfigurators.forEach(x -> x.configure((Abbreviation) result));
    }

    private void buildAbbreviation() {
        AbbreviationBuilderStrategy strategy = new AbbreviationBuilderStrategy(builderContext, refId, parent, name);
        result = strategy.build();
        setupGroup();
        setupAbbreviation();
        abbreviationConfigurators.forEach(x -> x.configure((Abbreviation) result));
    }

    private void buildRepeatingUnit() {
        RepeatingUnitBuilderStrategy strategy =
                new RepeatingUnitBuilderStrategy(builderContext, refId, parent, repetitionLabel);
        result = strategy.build();
        setupGroup();
        repeatingUnitConfigurators.forEach(x -> x.configure((RepeatingUnit) result));
        // Unit-specific configurators run before the repeating-group ones; the repeating-group
        // list is shared with buildCopolymer.
        repeatingGroupConfigurators.forEach(x -> x.configure((RepeatingUnit) result));
    }

    private void buildMultipleGroup() {
        MultipleGroupBuilderStrategy strategy =
                new MultipleGroupBuilderStrategy(builderContext, refId, parent);
        result = strategy.build();
        setupGroup();
        multipleGroupConfigurators.forEach(x -> x.configure((MultipleGroup) result));
    }



    /**
     * Atom and bond ids are looked up in the context storage, so those elements must be stored
     * before this group is built; children are built after atoms and bonds are added, then
     * customizers and extra properties are applied.
     */
    private void setupGroup() {
        if (result != null) {
            atomReferenceIds.forEach(x -> result.addAtom((Atom) builderContext.getStorage().getElement(x)));
            bondReferenceIds.forEach(x -> result.addBond((Bond) builderContext.getStorage().getElement(x)));
            childGroupBuilder.forEach(x -> {
                // The child needs this group as parent before its build, because its own bond
                // collection and strategy use it.
                x.setParent(result);
                result.addGroup(x.build());
            });
            customizers.forEach(x -> x.customize(result, builderContext.getCustomDisplayProperties()));
            appendExtraProperties(result);
        }
    }

    /**
     * Gives each attachment point without a crossing bond the first bond of its atom that leaves
     * the group and is not yet claimed by another point on that atom, in ascending getOrder.
     * Example: atom A has outside bonds b1 and b2 and unset points P1 (order 1) and P2 (order 2).
     * P1 gets b1, and since that assignment is visible when P2 is handled, P2 gets b2. A third
     * point on A finds no free bond and keeps null.
     */
    private void setupAbbreviation() {
        List<AttachmentPointConfigurator> attachmentPointBuildersInOrder =
                abbreviationConfigurators.stream()
                .filter(AttachmentPointConfigurator.class::isInstance)
                .map(AttachmentPointConfigurator.class::cast)
                .sorted(Comparator.comparingInt(AttachmentPointConfigurator::getOrder))
                .toList();
        for (AttachmentPointConfigurator attachmentPoint : attachmentPointBuildersInOrder) {
            if (attachmentPoint.getCrossingBondReferenceId() == null) {
                Referenceable attachmentAtom = builderContext.getStorage()
                        .getElement(attachmentPoint.getAtomReferenceId());
                List<Bond> bondsOfAttachmentAtom = getNonGroupBonds((Abbreviation) result)
                                .stream()
                                .filter(bond -> bond.getStart() == attachmentAtom ||
                                                bond.getEnd() == attachmentAtom)
                                .toList();
                List<AttachmentPointConfigurator> attachmentPointBuildersOfAttachmentAtom =
                        attachmentPointBuildersInOrder.stream()
                                .filter(attachmentPointBuiler ->
                                        attachmentAtom.getReferenceId().equals(
                                                attachmentPointBuiler.getAtomReferenceId()))
                                .toList();
                // Bonds are tried in the root structure's bond order; the break keeps one bond per
                // attachment point.
                for (Bond bond : bondsOfAttachmentAtom) {
                    if (attachmentPointBuildersOfAttachmentAtom.stream()
                            .noneMatch(x -> bond.getReferenceId().equals(x.getCrossingBondReferenceId()))) {
                        attachmentPoint.setCrossingBondReferenceId(bond.getReferenceId());
                        break;
                    }
                }
            }
        }

        // Points still lacking a crossing bond are moved to the end of the configurator list,
        // keeping their relative order, so they run after all other configurators.
        List<AttachmentPointConfigurator> moveToEnd =
                abbreviationConfigurators.stream().filter(AttachmentPointConfigurator.class::isInstance)
                        .map(AttachmentPointConfigurator.class::cast)
                        .filter(x -> x.getCrossingBondReferenceId() == null)
                        .toList();
        abbreviationConfigurators.removeAll(moveToEnd);
        abbreviationConfigurators.addAll(moveToEnd);
    }

    /**
     * The root structure's bonds minus the group's own bonds, compared with equals, which leaves
     * the bonds outside the group.
     */
    private List<Bond> getNonGroupBonds(Abbreviation subject) {
        ArrayList<Bond> bonds = new ArrayList<>(subject.getRoot().getBonds());
        bonds.removeAll(subject.getBonds());
        return bonds;
    }

    private void buildCopolymer() {
        CopolymerBuilderStrategy strategy =
                new CopolymerBuilderStrategy(builderContext, refId, parent);
        result = strategy.build();
        setupGroup();
        copolymerConfigurators.forEach(x -> x.configure((Copolymer) result));
        // Copolymer configurators run first, then the same repeating-group configurators used for
        // repeating units.
        repeatingGroupConfigurators.forEach(x -> x.configure((Copolymer)result));
    }

}
