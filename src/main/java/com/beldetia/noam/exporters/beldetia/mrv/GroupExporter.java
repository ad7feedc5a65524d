/*
 * Writes one Group as a molecule element whose attributes depend on the group's subtype and its
 * custom display properties, with ids remapped through the shared MrvExporterContext. The body is
 * first rendered by the nested GroupBodyExporter into a fresh writer. That lets the element be
 * self-closed when the body is empty, or opened, filled and closed otherwise. The body holds
 * contracted atom and bond arrays, abbreviation labels and attachment points, then each subgroup,
 * exported recursively through a new GroupExporter, then any brackets.
 */
package com.beldetia.noam.exporters.beldetia.mrv;

import com.beldetia.noam.exporters.writers.DocumentWriter;
import com.beldetia.noam.model.Bond;
import com.beldetia.noam.model.Group;
import com.beldetia.noam.model.Referenceable;
import com.beldetia.noam.model.RepetitionPattern;
import com.beldetia.noam.model.display.CustomGroupDisplayProperties;
import com.beldetia.noam.model.groups.Abbreviation;
import com.beldetia.noam.model.groups.AminoAcid;
import com.beldetia.noam.model.groups.Copolymer;
import com.beldetia.noam.model.groups.GeneralGroup;
import com.beldetia.noam.model.groups.MdlConventionGeneral;
import com.beldetia.noam.model.groups.MultipleGroup;
import com.beldetia.noam.model.groups.Polymerization;
import com.beldetia.noam.model.groups.RepeatingGroup;
import com.beldetia.noam.model.groups.RepeatingUnit;
import com.beldetia.noam.model.text.FormattedText;
import com.beldetia.noam.model.utility.IdGenerator;
import com.beldetia.noam.tools.model.finder.MoleculeCollector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class GroupExporter extends MrvExporterSupport {

    private static final String ATOMPROP = "atomprop";

    private final Group group;
    private final MrvExporterContext context;

    GroupExporter(Group group, MrvExporterContext context) {
        super(context.getWriter());
        this.group = group;
        this.context = context;
    }

    @Override
    public void export() {
        // The start tag is left open for the attributes; the closing form is chosen only once the
        // body is known.
        beginElement("molecule");
        appendAttributes();

        DocumentWriter bodyWriter = getExportedGroupBodyWriter();
        // An empty body makes a self-closing tag; otherwise the buffered body is copied into the
        // main writer between the opening and closing tags.
        if (bodyWriter.isEmpty()) {
            selfCloseElement();
        } else {
            endElement();
            context.getWriter().append(bodyWriter);
            closeElement();
        }
    }

    private DocumentWriter getExportedGroupBodyWriter() {
        // A separate writer, one indent level deeper, so nothing reaches the main output before
        // export decides how to close the element.
        DocumentWriter bodyWriter = context.getWriter().newInstance();
        bodyWriter.increaseIndentLevel();

        // The context copy points at the buffer writer, so every nested exporter writes into the
        // buffer as well.
        MrvExporterContext bodyBaseExporterContext = context.newInstance(bodyWriter);
        new GroupBodyExporter(group, bodyBaseExporterContext).export();

        return bodyWriter;
    }

    private void appendAttributes() {
        // The same reindexed id is written as both id and molID.
        String reindexedId = context.getGroupIndex(group.getReferenceId());
        appendAttributeWithSpace("id", reindexedId);
        appendAttributeWithSpace("role", getRole(group));
        getTitle().ifPresent(title -> appendAttributeWithSpace("title", title));
        getChargeDisplayFlavor().ifPresent(chargeDisplay -> appendAttributeWithSpace("charge", chargeDisplay));
        appendAttributeWithSpace("molID", reindexedId);
        getAtomRefs().ifPresent(atomRefs -> appendAttributeWithSpace("atomRefs", atomRefs));

        // Repeating units get connect and possibly ladder attributes, copolymers get only connect,
        // and the other subtypes add nothing more.
        if (group instanceof RepeatingUnit repeatingUnit) {
            appendGroupAttributesForRepeatingUnit(repeatingUnit);
        } else if (group instanceof Copolymer copolymer) {
            appendCopolymerAttributes(copolymer);
        }
    }

    /**
     * Gets the value of the "atomRefs" attribute. In case of an abbreviation group there are no atomRefs for the
     * group.
     *
     * @return an Optional of a string with the value of the "atomRefs" attribute, otherwise an empty Optional
     */
    private Optional<String> getAtomRefs() {
        if (group instanceof Abbreviation) {
            return Optional.empty();
        }
        // Atom reference ids are mapped to export indices and joined with spaces; a group with no
        // atoms still returns an empty string, so the attribute is written with that value.
        return Optional.of(group.getAtoms()
            .map(Referenceable::getReferenceId)
            .map(context::getAtomIndex)
            .collect(Collectors.joining(" ")));
    }

    /**
     * Only repeating units, multiple groups and abbreviations get a title. A multiplicity of 2.6
     * is rounded to "3", and an abbreviation with a null name gets an empty title rather than
     * none.
     */
    Optional<String> getTitle() {
        String title = null;
        if (group instanceof RepeatingUnit) {
            RepeatingUnit repeatingUnit = (RepeatingUnit) group;
            title = repeatingUnit.getRepetitionLabel();
        } else if (group instanceof MultipleGroup) {
            MultipleGroup multipleGroup = (MultipleGroup) group;
            title = String.valueOf(Math.round(multipleGroup.getMultiplicity()));
        } else if (group instanceof Abbreviation) {
            Abbreviation abbreviation = (Abbreviation) group;
            title = abbreviation.getName() != null ? abbreviation.getName() : "";
        }

        return Optional.ofNullable(title);
    }

    private Optional<String> getChargeDisplayFlavor() {
        return getDisplayProperties(group)
                .flatMap(CustomGroupDisplayProperties::getChargeDisplayFlavor)
                .map(flavor -> new MrvChargeDisplayFlavorConverter().convert(flavor));
    }

    private Optional<CustomGroupDisplayProperties> getDisplayProperties(Group group) {
        return context.getCustomDisplayProperties().getDisplayProperties(group);
    }

    /**
     * The checks run in the order shown and the first match wins; any other Group type throws. A
     * repetition label made only of digits, such as 3, maps to MultipleSgroup, while a label such
     * as n maps to SruSgroup.
     */
    private String getRole(Group group) {
        if (group instanceof RepeatingUnit) {
            RepeatingUnit repeatingUnit = (RepeatingUnit) group;
            String repetitionLabel = repeatingUnit.getRepetitionLabel();
            return isDiscreteRepeatingUnit(repetitionLabel) ? "MultipleSgroup" : "SruSgroup";
        } else if (group instanceof AminoAcid) {
            return "AminoAcidSgroup";
        } else if (group instanceof Abbreviation) {
            return "SuperatomSgroup";
        } else if (group instanceof MultipleGroup) {
            return "MultipleSgroup";
        } else if (group instanceof GeneralGroup) {
            GeneralGroup generalGroup = (GeneralGroup) group;
            // A general group without an MDL convention falls back to GenericSgroup; a convention
            // other than MONOMER or MER throws in convertToRole.
            return generalGroup.getMdlConvention()
                    .map(this::convertToRole)
                    .orElse("GenericSgroup");
        } else if (group instanceof Copolymer) {
            Copolymer copolymer = (Copolymer) group;
            // A copolymer without a polymerization type falls back to CopolymerSgroup.
            return copolymer.getPolymerization().map(this::convertToRole).orElse("CopolymerSgroup");
        }

        throw new IllegalArgumentException("Unknown Group subtype.");
    }

    private String convertToRole(Polymerization polymerization) {
        return switch (polymerization) {
            case ALTERNATING -> "AlternatingCopolymerSgroup";
            case RANDOM -> "RandomCopolymerSgroup";
            case BLOCK -> "BlockCopolymerSgroup";
        };
    }

    private String convertToRole(MdlConventionGeneral convention) {
        if (convention == MdlConventionGeneral.MONOMER) {
            return "MonomerSgroup";
        } else if (convention == MdlConventionGeneral.MER) {
            return "MerSgroup";
        } else {
            throw new UnsupportedOperationException("unsupported type: " + convention);
        }
    }

    private void appendGroupAttributesForRepeatingUnit(RepeatingUnit group) {
        // Ladder attributes need exactly two head and two tail bonds and a non-UNKNOWN pattern;
        // connect is written in every case.
        if (isLadderTypeRepeatingUnit()) {
            List<Bond> correspondence = getCorrespondence(group);
            // An empty correspondence, which comes from the UNKNOWN pattern, suppresses bondList
            // as well.
            if (!correspondence.isEmpty()) {
                appendAttributeWithSpace("correspondence", createBondRefList(correspondence));

                List<Bond> bondList = getBondList(group);
                appendAttributeWithSpace("bondList", createBondRefList(bondList));
            }
        }

        appendAttributeWithSpace("connect", getPatternString(group));
    }

    private boolean isDiscreteRepeatingUnit(String title) {
        // The whole label must be digits: "12" matches, while "n" and "" do not.
        return title.matches("\\d+");
    }

    private boolean isLadderTypeRepeatingUnit() {
        // Casts the field rather than taking a parameter, so this is only valid while the exported
        // group is a RepeatingUnit.
        RepeatingUnit repeatingUnit = (RepeatingUnit) group;
        return repeatingUnit.getHead().size() == 2 && repeatingUnit.getTail().size() == 2;
    }

    private <T extends Referenceable> String createBondRefList(List<T> refs) {
        // Bond reference ids are mapped to export indices and joined with spaces, keeping list
        // order.
        return refs.stream()
            .map(Referenceable::getReferenceId)
            .map(context::getBondIndex)
            .collect(Collectors.joining(" "));
    }

    /**
     * Returns the two head bonds plus one corresponding bond. For HEAD_TO_HEAD that is the first
     * head bond, or the second when flipped; otherwise it is the first tail bond, or the second
     * when flipped. A missing pattern counts as HEAD_TO_TAIL. Example: head [h1,h2], tail [t1,t2],
     * not flipped, head-to-tail gives [h1,h2,t1]. Index 1 relies on the ladder check.
     */
    private List<Bond> getCorrespondence(RepeatingUnit group) {
        assert !group.getHead().isEmpty();
        RepetitionPattern pattern = group.getRepetitionPattern().orElse(RepetitionPattern.HEAD_TO_TAIL);
        if (pattern == RepetitionPattern.UNKNOWN) {
            return Collections.emptyList();
        }

        List<Bond> bonds = new ArrayList<>(group.getHead());
        Bond correspondingBond;
        if (pattern == RepetitionPattern.HEAD_TO_HEAD) {
            correspondingBond = group.isFlipped().orElse(false)
                    ? group.getHead().get(1)
                    : group.getHead().get(0);
        } else {
            correspondingBond = group.isFlipped().orElse(false)
                    ? group.getTail().get(1)
                    : group.getTail().get(0);
        }
        bonds.add(correspondingBond);

        return bonds;
    }

    private List<Bond> getBondList(RepeatingUnit group) {
        // All crossing bonds, heads first and then tails, for example [h1,h2,t1,t2].
        List<Bond> crossingBonds = new ArrayList<>(group.getHead());
        crossingBonds.addAll(group.getTail());

        return crossingBonds;
    }

    private String getPatternString(RepeatingGroup group) {
        // An absent pattern is written as ht, matching the HEAD_TO_TAIL default used in
        // getCorrespondence.
        RepetitionPattern pattern = group.getRepetitionPattern().orElse(RepetitionPattern.HEAD_TO_TAIL);
        return switch (pattern) {
            case HEAD_TO_TAIL -> "ht";
            case HEAD_TO_HEAD -> "hh";
            case UNKNOWN -> "eu";
        };
    }

    private void appendCopolymerAttributes(Copolymer copolymer) {
        appendAttributeWithSpace("connect", getPatternString(copolymer));
    }

    /**
     * Writes the molecule body in a fixed order: contracted arrays, abbreviation-only elements,
     * nested groups, then brackets. Its context's writer is the buffered body writer, so
     * everything it writes lands in the buffer.
     */
    private static class GroupBodyExporter extends MrvExporterSupport {
        private final Group group;
        private final MrvExporterContext context;

        GroupBodyExporter(Group group, MrvExporterContext context) {
            super(context.getWriter());
            this.group = group;
            this.context = context;
        }

        @Override
        public void export() {
            appendElementsForContractedGroups();

            if (group instanceof Abbreviation) {
                Abbreviation abbreviation = (Abbreviation) group;
                appendSgroupAtomScalars();
                appendAttachmentPointArray(abbreviation);
            }

            // Each subgroup shares this context, so its molecule element is nested inside this
            // buffered body and its own body is buffered in turn.
            group.getGroups()
                    .forEach(subGroup -> new GroupExporter(subGroup, context).export());

            // A fresh generator per group, seeded with the group's reference id followed by "_"
            // and the start value 1, shared by all brackets of this group.
            final IdGenerator bracketIdGenerator = new IdGenerator(group.getReferenceId() + "_", 1);
            Optional<CustomGroupDisplayProperties> customGroupDisplayPropertiesOpt = getDisplayProperties(group);
            customGroupDisplayPropertiesOpt.ifPresent(customGroupDisplayProperties ->
                    customGroupDisplayProperties
                            .getBrackets()
                            .forEach(bracket ->
                                    new BracketExporter(bracket, context.getWriter(), bracketIdGenerator).export()));
        }

        private Optional<CustomGroupDisplayProperties> getDisplayProperties(Group group) {
            return context.getCustomDisplayProperties().getDisplayProperties(group);
        }

        private void appendElementsForContractedGroups() {
            Optional<CustomGroupDisplayProperties> cgdpOpt = getDisplayProperties(group);
            // Only groups whose display properties mark them as contracted get their own atom and
            // bond arrays; absent properties or an absent flag mean not contracted.
            if (cgdpOpt.isEmpty() || !cgdpOpt.get().getContracted().orElse(false)) {
                return;
            }

            beginElement("atomArray");
            // getAtoms returns a stream, so it is requested again for the forEach below instead of
            // being reused.
            if (group.getAtoms().findAny().isEmpty()) {
                selfCloseElement();
            } else {
                endElement();
                increaseIndentLevel();

                group.getAtoms().forEach(atom -> new ContractedGroupAtomExporter(group, atom, context).export());

                decreaseIndentLevel();
                closeElement();
            }

            beginElement("bondArray");
            if (group.getBonds().isEmpty()) {
                selfCloseElement();
            } else {
                endElement();
                increaseIndentLevel();

                // One collector and one finder are built per group and shared by every bond
                // exporter of that group.
                final MoleculeCollector moleculeCollector = new MoleculeCollector(context.getDocument());
                final ReplacerAtomFinder finder = new ReplacerAtomFinder(group, context.getCustomDisplayProperties(), moleculeCollector);

                group.getBonds().forEach(bond -> {
                    final BondExporterContext bondExporterContext = new BondExporterContext(context, bond, finder);
                    final BondLikeExporter<Bond> bondExporter = new BondLikeExporter<>(bondExporterContext);
                    bondExporter.export();
                });

                decreaseIndentLevel();
                closeElement();
            }
        }

        private void appendSgroupAtomScalars() {
            Optional<CustomGroupDisplayProperties> customGroupDisplayPropertiesOpt = getDisplayProperties(group);

            if (customGroupDisplayPropertiesOpt.isEmpty())
                return;

            final List<FormattedText> formattedLabel = customGroupDisplayPropertiesOpt.get().getFormattedLabel();
            final List<FormattedText> leftFormattedLabel = customGroupDisplayPropertiesOpt.get().getFormattedLeftLabel();
            // Nothing is written without display properties or when both labels are empty;
            // otherwise SgroupAtom is written open and closed, holding one property for each
            // non-empty label.
            if (formattedLabel.isEmpty() && leftFormattedLabel.isEmpty()) {
                return;
            }

            beginElement("SgroupAtom");
            endElement();
            increaseIndentLevel();

            // One generator is reused for both labels.
            final ShortTeXGenerator shortTeXGenerator = new ShortTeXGenerator();
            if (!formattedLabel.isEmpty()) {
                final String formattedLabelShortTeX = shortTeXGenerator.generate(formattedLabel);
                new ScalarExporter(null, "graphicalMarvinProperty::FormattedLabel", formattedLabelShortTeX, ATOMPROP, writer).export();
            }
            if (!leftFormattedLabel.isEmpty()) {
                final String leftFormattedLabelShortTeX = shortTeXGenerator.generate(leftFormattedLabel);
                new ScalarExporter(null, "graphicalMarvinProperty::FormattedLeftLabel", leftFormattedLabelShortTeX, ATOMPROP, writer).export();
            }

            decreaseIndentLevel();
            closeElement();
        }

        private void appendAttachmentPointArray(Abbreviation group) {
            beginElement("AttachmentPointArray");
            // Abbreviations always get this element, self-closed when they have no attachment
            // points.
            if (group.getAttachmentPoints().isEmpty()) {
                selfCloseElement();
            } else {
                endElement();
                increaseIndentLevel();

                group.getAttachmentPoints()
                        .forEach((key, value) -> new AttachmentPointExporter(value, key, context).export());

                decreaseIndentLevel();
                closeElement();
            }
        }

    }
}
