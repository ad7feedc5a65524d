/*
 * Collects group builders and abbreviation supports while a CDXML document is read, then wires
 * them into the document model when setBuilders runs three passes in turn. In the first pass, each
 * group takes the bracket graphics that its attachment storages reference. Those bracket builders
 * leave the document builder and become configurators and customizers on the group. In the second
 * pass, each group is added to the molecule builder that holds its first atom. In the third pass,
 * each registered GroupBuildingSupport finalizes its abbreviation group. That call processes only
 * the builders and supports already added before setBuilders.
 */
package com.beldetia.noam.importers.cambridgesoft.cdxml;

import com.beldetia.noam.model.RepetitionPattern;
import com.beldetia.noam.model.geom.Bounds;
import com.beldetia.noam.tools.model.builders.BuilderContext;
import com.beldetia.noam.tools.model.builders.DocumentBuilder;
import com.beldetia.noam.tools.model.builders.GroupBracketCustomizer;
import com.beldetia.noam.tools.model.builders.configurators.group.general.MdlConventionGeneralConfigurator;
import com.beldetia.noam.tools.model.builders.configurators.group.repeatingunit.FlippedConfigurator;
import com.beldetia.noam.tools.model.builders.configurators.group.repeatingunit.HeadBondConfigurator;
import com.beldetia.noam.tools.model.builders.configurators.group.repeatingunit.MdlConventionRUConfigurator;
import com.beldetia.noam.tools.model.builders.configurators.group.repeatingunit.RepetitionPatternConfigurator;
import com.beldetia.noam.tools.model.builders.configurators.group.repeatingunit.TailBondConfigurator;
import com.beldetia.noam.tools.model.builders.converters.MdlConventionConverter;
import com.beldetia.noam.tools.model.builders.converters.RepetitionPatternConverter;
import com.beldetia.noam.tools.model.builders.customizers.group.labelplacement.RepetitionPatternPlacementCustomizer;
import com.beldetia.noam.tools.model.builders.customizers.group.labelplacement.RepetitionValuePlacementCustomizer;
import com.beldetia.noam.tools.model.builders.storage.BuilderStorage;

import java.util.ArrayList;
import java.util.List;

class GroupBuilderManager {

    private final DocumentBuilder documentBuilder;
    private final BuilderContext builderContext;
    private final List<CdxmlGroupBuilder> groupBuilders;
    private final List<GroupBuildingSupport> groupBuildingSupports;

    GroupBuilderManager(DocumentBuilder documentBuilder, BuilderContext builderContext) {
        this.documentBuilder = documentBuilder;
        this.builderContext = builderContext;
        groupBuilders = new ArrayList<>();
        groupBuildingSupports = new ArrayList<>();
    }

    void addGroupBuilder(CdxmlGroupBuilder builder) {
        groupBuilders.add(builder);
    }

    void addGroupBuildingSupport(GroupBuildingSupport support) {
        groupBuildingSupports.add(support);
    }

    /**
     * The passes run in a fixed order: brackets move into groups before groups join molecules, and
     * abbreviation supports are finalized last.
     */
    void setBuilders() {
        setGroups();
        addGroupBuildersToMolecules();
        finalizeGroupBuildingSupports();
    }

    private void setGroups() {
        groupBuilders.forEach(
                groupBuilder -> {
                    // The first storage of a group gets firstGroupAttachment = true and every
                    // later one gets false, which later selects a head or tail bond configurator.
                    // For example, with three storages the first is the head and the second and
                    // third are tails.
                    List<BracketAttachmentStorage> attachmentBuilders =
                            groupBuilder.getBracketAttachmentStorages();
                    // Shared by every storage of this group, so label placement afterwards sees
                    // all the brackets that were actually found; an empty storage list leaves it
                    // empty.
                    List<CdxmlBracketBuilder> bracketBuilders = new ArrayList<>();
                    attachmentBuilders.stream()
                            .limit(1)
                            .forEach(builder -> moveBracketToGroup(new ManagerContext(groupBuilder, builder, true, bracketBuilders)));
                    attachmentBuilders.stream()
                            .skip(1)
                            .forEach(builder -> moveBracketToGroup(new ManagerContext(groupBuilder, builder, false, bracketBuilders)));
                    addLabelPlacementCustomizers(groupBuilder, bracketBuilders);
                }
        );
    }

    /**
     * Nothing happens when the storage has no bracket id or the document builder yields no element
     * for it, and then this storage adds no head or tail configurator either. The element is cast
     * to CdxmlBracketBuilder, so any other type throws ClassCastException.
     */
    private void moveBracketToGroup(ManagerContext managerContext) {
        managerContext.bracketAttachmentStorage.getBracketId()
                .flatMap(documentBuilder::removeGraphicalElementBuilder)
                .map(CdxmlBracketBuilder.class::cast)
                .ifPresent(bracketBuilder -> {
                    setGroup(managerContext, bracketBuilder);
                    managerContext.bracketBuilders.add(bracketBuilder);
                });
    }

    /**
     * The bracket usage runs through the MDL convention converter, and each general or
     * repeating-unit configurator is added only when conversion yields a value. The group type is
     * set from the raw usage string. For a group with several brackets, every step here runs once
     * per bracket, in storage order.
     */
    private void setGroup(ManagerContext managerContext, CdxmlBracketBuilder bracketBuilder) {
        CdxmlGroupBuilder groupBuilder = managerContext.groupBuilder;
        bracketBuilder.getBracketUsage()
                .ifPresent(
                        bracketUsage -> {
                            MdlConventionConverter converter = builderContext.getConverterFactory().getMdlConventionConverter();
                            converter.convertGeneral(bracketUsage)
                                    .map(MdlConventionGeneralConfigurator::new)
                                    .ifPresent(groupBuilder::addGeneralGroupConfigurator);
                            converter.convertRU(bracketUsage)
                                    .map(MdlConventionRUConfigurator::new)
                                    .ifPresent(groupBuilder::addRepeatingUnitConfigurator);
                            groupBuilder.setType(bracketUsage);
                        }
                );
        setRepetitionLabel(groupBuilder, bracketBuilder);
        addRepetitionPatternConfigurator(groupBuilder, bracketBuilder);
        addFlippedConfigurator(groupBuilder, bracketBuilder);
        addHeadAndTailConfigurator(managerContext);
        // The bracket now travels with the group through this customizer rather than as a
        // standalone graphic.
        groupBuilder.addCustomizer(new GroupBracketCustomizer(bracketBuilder));
    }

    /**
     * Every tag is placed against the union of all the group's bracket bounds, not against the
     * bounds of its own bracket.
     */
    private void addLabelPlacementCustomizers(CdxmlGroupBuilder groupBuilder, List<CdxmlBracketBuilder> bracketBuilders) {
        Bounds unifiedBounds = new BoundsUnifier(bracketBuilders).getUnifiedBounds();
        bracketBuilders.stream()
                .flatMap(bracketBuilder -> bracketBuilder.getObjectTags().stream())
                .forEach(
                        objectTag -> createLabelPlacements(objectTag, groupBuilder, unifiedBounds)
                );
    }

    /**
     * A configurator is added for each bracket that carries a repeat pattern, so several brackets
     * can add several.
     */
    private void addRepetitionPatternConfigurator(CdxmlGroupBuilder groupBuilder, CdxmlBracketBuilder bracketBuilder) {
        RepetitionPatternConverter converter = builderContext.getConverterFactory().getRepetitionPatternConverter();
        bracketBuilder.getPolymerRepeatPattern()
                .ifPresent(
                        patternStr -> {
                            RepetitionPattern pattern = converter.convert(patternStr);
                            groupBuilder.addRepeatingGroupConfigurator(new RepetitionPatternConfigurator(pattern));
                        }
                );
    }

    private void addFlippedConfigurator(CdxmlGroupBuilder groupBuilder, CdxmlBracketBuilder bracketBuilder) {
        bracketBuilder.getPolymerFlipType()
                .ifPresent(
                        flipStr -> {
                            // The comparison ignores case, so "FLIP" gives true. Any other value
                            // still adds a configurator, with false.
                            boolean flipped = flipStr.equalsIgnoreCase("flip");
                            groupBuilder.addRepeatingGroupConfigurator(new FlippedConfigurator(flipped));
                        }
                );
    }

    private void addHeadAndTailConfigurator(ManagerContext managerContext) {
        CdxmlGroupBuilder groupBuilder = managerContext.groupBuilder;
        List<String> crossingBonds = managerContext.bracketAttachmentStorage.getCrossingBondIds();
        BuilderStorage storage = builderContext.getStorage();
        if (managerContext.firstGroupAttachment) {
            groupBuilder.addRepeatingGroupConfigurator(new HeadBondConfigurator(storage, crossingBonds));
        } else {
            groupBuilder.addRepeatingGroupConfigurator(new TailBondConfigurator(storage, crossingBonds));
        }
    }

    /**
     * The content lines of each bracketusage tag are joined with no separator, for example
     * ["2","-","5"] gives "2-5". With several such tags, setRepetitionLabel is called once per
     * tag, in tag order.
     */
    private void setRepetitionLabel(CdxmlGroupBuilder groupBuilder, CdxmlBracketBuilder bracketBuilder) {
        bracketBuilder.getObjectTags()
                .stream()
                .filter(ObjectTag::isBracketUsage)
                .forEach(
                        objectTag -> {
                            String label = String.join("", objectTag.getContents());
                            groupBuilder.setRepetitionLabel(label);
                        }
                );
    }

    /**
     * Only the first atom reference decides the molecule. A group with no atoms, or whose first
     * atom is in no molecule, is added nowhere.
     */
    private void addGroupBuildersToMolecules() {
        groupBuilders.forEach(groupBuilder -> {
            if (!groupBuilder.getAtomReferenceIds().isEmpty()) {
                String atomReferenceId = groupBuilder.getAtomReferenceIds().get(0);
                documentBuilder.findMoleculeBuilderByAtom(atomReferenceId)
                        .ifPresent(
                                moleculeBuilder -> moleculeBuilder.add(groupBuilder)
                        );
            }
        });
    }

    private void finalizeGroupBuildingSupports() {
        groupBuildingSupports.forEach(GroupBuildingSupport::finalizeBuilder);
    }

    /**
     * The calculator yields nothing when the tag location or the bounds are null. A polymerrepeat
     * tag gets a pattern placement and a bracketusage tag gets a value placement; other tag names
     * add nothing.
     */
    private void createLabelPlacements(ObjectTag objectTag, CdxmlGroupBuilder groupBuilder, Bounds bounds) {
        new LabelPlacementCalculator(objectTag.getContentLocation(), bounds)
                .calculate()
                .ifPresent(
                        labelPlacement -> {
                            if (objectTag.isPolymerRepeat()) {
                                RepetitionPatternPlacementCustomizer customizer = new RepetitionPatternPlacementCustomizer();
                                customizer.setLabelPlacement(labelPlacement);
                                groupBuilder.addCustomizer(customizer);
                            }
                            if (objectTag.isBracketUsage()) {
                                RepetitionValuePlacementCustomizer customizer = new RepetitionValuePlacementCustomizer();
                                customizer.setLabelPlacement(labelPlacement);
                                groupBuilder.addCustomizer(customizer);
                            }
                        }
                );

    }

    /**
     * Bundles one storage with its group, its head or tail flag, and the group-wide list that
     * collects the brackets.
     */
    private record ManagerContext(CdxmlGroupBuilder groupBuilder, BracketAttachmentStorage bracketAttachmentStorage,
                                  boolean firstGroupAttachment, List<CdxmlBracketBuilder> bracketBuilders) {
    }
}
