/*
 * Writes one molecule as a CDXML "fragment" element with a freshly allocated id, self-closed when
 * the molecule has no atoms. Otherwise it first picks out the contracted abbreviation groups and
 * then writes child elements in a fixed sequence. The sequence is: plain atoms, multi-attachment
 * and variable-attachment nodes, the contracted abbreviations, plain bonds, the bonds of those
 * attachments, bonds crossing into contracted abbreviations, and finally brackets for general
 * groups. Atoms and bonds inside a contracted abbreviation, and its crossing bonds, are removed
 * from the plain lists so they are not written as ordinary atoms and bonds. The contracted list
 * and the attachment wrappers are built once and shared by the steps that need them.
 */
package com.beldetia.noam.exporters.cambridgesoft.cdxml;

import com.beldetia.noam.exporters.Exporter;
import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.AtomNature;
import com.beldetia.noam.model.AttachmentPoint;
import com.beldetia.noam.model.Bond;
import com.beldetia.noam.model.Molecule;
import com.beldetia.noam.model.display.CustomDisplayProperties;
import com.beldetia.noam.model.display.CustomGroupDisplayProperties;
import com.beldetia.noam.model.groups.Abbreviation;
import com.beldetia.noam.model.groups.GeneralGroup;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

class MoleculeExporter extends CdxmlExporterSupport implements Exporter {

    private final Molecule molecule;
    /**
     * Id allocated for the fragment; it is null until export() runs.
     */
    private String exportedId;

    MoleculeExporter(Molecule molecule, CdxmlExporterContext context) {
        super(context);
        this.molecule = molecule;
    }

    @Override
    public void export() {
        beginElement("fragment");
        // A new id is taken from the context on every export call, before the empty check, so an
        // empty fragment also gets one.
        exportedId = getContext().getNextId();
        appendAttributeWithSpace("id", exportedId);

        if (isEmpty()) {
            selfCloseElement();
            return;
        }

        // ConnectionOrder belongs in the opening tag, so it is written before endElement ends that
        // tag.
        appendConnectionOrder();
        endElement();
        increaseIndentLevel();

        // The same wrapper instance for each complex coordinate bond or position variation bond is
        // passed to both its node exporter and its bond exporter below.
        final List<Abbreviation> abbrevs = getContractedAbbrevGroups();
        final List<MultiAttachment> multiAttachments = molecule.getComplexCoordinateBonds().stream()
                .map(MultiAttachment::new)
                .toList();
        final List<VariableAttachment> variableAttachments = molecule.getPositionVariationBonds().stream()
                .map(VariableAttachment::new)
                .toList();

        // All node-like elements are written before any bond element.
        appendMoleculeAtoms(abbrevs);
        appendMultiAttachmentAtoms(multiAttachments);
        appendVariableAttachmentAtoms(variableAttachments);
        appendAbbrevGroups(abbrevs);
        appendMoleculeBonds(abbrevs);
        appendMultiAttachmentBonds(multiAttachments);
        appendVariableAttachmentBonds(variableAttachments);
        appendCrossingBonds(abbrevs);
        appendGroupsBrackets();

        decreaseIndentLevel();
        closeElement();
    }

    /**
     * The attachment point atoms of an R-group member, its external connection points, listed in
     * the order of their attachment points.
     */
    private void appendConnectionOrder() {
        // Atoms without an attachment order sort as 0, ahead of numbered ones, and the sort is
        // stable. For example, orders 2, absent and 1 come out as absent, 1, 2, written as their
        // context ids separated by spaces.
        final String connectionOrder = molecule.getAtoms()
                .filter(atom -> atom.getNature() == AtomNature.ATTACHMENT_POINT)
                .sorted(Comparator.comparing(atom -> atom.getRGroupAttachmentOrder().orElse(0)))
                .map(atom -> getContext().getIdFor(atom.getReferenceId()))
                .collect(Collectors.joining(" "));
        // A molecule without attachment point atoms gets no ConnectionOrder attribute.
        if (!connectionOrder.isEmpty()) {
            appendAttributeWithSpace("ConnectionOrder", connectionOrder);
        }
    }

    private void appendMoleculeAtoms(final List<Abbreviation> abbrevs) {
        getMoleculeAtoms(abbrevs).forEach(atom -> new AtomExporter(atom, getContext()).export());
    }

    private void appendMultiAttachmentAtoms(List<MultiAttachment> multiAttachments) {
        multiAttachments.forEach(multiAttachment ->
                new MultiAttachmentAtomExporter(multiAttachment, getContext()).export());
    }

    private void appendVariableAttachmentAtoms(List<VariableAttachment> variableAttachments) {
        variableAttachments.forEach(variableAttachment ->
                new VariableAttachmentNodesExporter(variableAttachment, getContext()).export());
    }

    private void appendMoleculeBonds(final List<Abbreviation> abbrevs) {
        getMoleculeBonds(abbrevs).forEach(bond -> new BondExporter(bond, getContext()).export());
    }

    private void appendMultiAttachmentBonds(List<MultiAttachment> multiAttachments) {
        multiAttachments.forEach(multiAttachment ->
                new MultiAttachmentBondExporter(multiAttachment, getContext()).export());
    }

    private void appendVariableAttachmentBonds(List<VariableAttachment> variableAttachments) {
        variableAttachments.forEach(variableAttachment ->
                new VariableAttachmentBondExporter(variableAttachment, getContext()).export());
    }

    /**
     * For each attachment point of a contracted abbreviation that has a crossing bond, this takes
     * the bond end that is not the attachment point's atom. It then writes the bond as running
     * from that outer atom to the abbreviation.
     */
    private void appendCrossingBonds(final List<Abbreviation> abbrevs) {
        abbrevs.forEach(abbrev -> abbrev.getAttachmentPoints().values().forEach(ap ->
                ap.getCrossingBond().ifPresent(cb -> {
                    final String outerEndId = Util.getOtherEndId(cb, ap.getAtom().getReferenceId());
                    exportCrossingBond(cb, outerEndId, abbrev.getReferenceId());
                })
        ));
    }

    private void exportCrossingBond(Bond crossingBond, String outerId, String groupId) {
        new CrossingBondExporter(crossingBond, outerId, groupId, getContext()).export();
    }

    /**
     * An abbreviation counts as contracted only when it has custom display properties whose
     * contracted flag is true. With no properties or no flag it is treated as expanded, and its
     * atoms and bonds stay in the plain lists.
     */
    private List<Abbreviation> getContractedAbbrevGroups() {
        final CustomDisplayProperties cdp = getContext().getDocument().getCustomDisplayProperties();
        return molecule.getGroups().stream()
                .filter(Abbreviation.class::isInstance)
                .map(Abbreviation.class::cast)
                .filter(g ->
                        cdp.getDisplayProperties(g)
                                .filter(this::isContracted)
                                .isPresent()
                )
                .toList();
    }

    private boolean isContracted(final CustomGroupDisplayProperties customGroupDisplayProperties) {
        return customGroupDisplayProperties.getContracted().orElse(false);
    }

    /**
     * The atoms are copied into a mutable list so removeAll can drop those of contracted
     * abbreviations; which atoms are removed depends on their equals.
     */
    private List<Atom> getMoleculeAtoms(final List<Abbreviation> abbrevs) {
        final ArrayList<Atom> atoms = new ArrayList<>(molecule.getAtoms().toList());

        // do not export atoms of contracted abbreviation groups
        atoms.removeAll(getAllAbbrevGroupAtoms(abbrevs));

        return atoms;
    }

    private List<Atom> getAllAbbrevGroupAtoms(List<Abbreviation> abbrevs) {
        final List<Atom> atoms = new ArrayList<>();
        abbrevs.forEach(abbrev -> atoms.addAll(abbrev.getAtoms().toList()));
        return atoms;
    }

    /**
     * Both the abbreviations' internal bonds and their crossing bonds are removed. Crossing bonds
     * are also written by appendCrossingBonds, so keeping them here would write them twice.
     */
    private List<Bond> getMoleculeBonds(final List<Abbreviation> abbrevs) {
        final ArrayList<Bond> bonds = new ArrayList<>(molecule.getBonds());
        // Do not export bonds of contracted abbreviation groups or their crossing bonds here.
        bonds.removeAll(getAllAbbrevGroupBonds(abbrevs));
        bonds.removeAll(getAllCrossingBonds(abbrevs));
        return bonds;
    }

    private List<Bond> getAllAbbrevGroupBonds(List<Abbreviation> abbrevs) {
        final List<Bond> bonds = new ArrayList<>();
        abbrevs.forEach(abbrev -> bonds.addAll(abbrev.getBonds()));
        return bonds;
    }

    /**
     * Attachment points without a crossing bond contribute nothing.
     */
    private List<Bond> getAllCrossingBonds(List<Abbreviation> abbrevs) {
        final List<Bond> crossingBonds = new ArrayList<>();

        abbrevs.forEach(abbrev -> crossingBonds.addAll(
                abbrev.getAttachmentPoints().values().stream()
                        .map(AttachmentPoint::getCrossingBond)
                        .filter(Optional::isPresent)
                        .map(Optional::get)
                        .toList()
        ));

        return crossingBonds;
    }

    private void appendAbbrevGroups(final List<Abbreviation> abbrevs) {
        abbrevs.forEach(group -> new AbbreviationExporter(group, getContext()).export());
    }

    /**
     * Only atoms are checked, so a molecule with groups or bonds but no atoms is still written as
     * an empty fragment.
     */
    private boolean isEmpty() {
        return molecule.getAtoms().findAny().isEmpty();
    }

    private void appendGroupsBrackets() {
        molecule.getGroups().stream()
                .filter(GeneralGroup.class::isInstance)
                .map(GeneralGroup.class::cast)
                .forEach(this::appendGroupBrackets);
    }

    /**
     * Bracket usage comes from the group's MDL convention through MdlConventionGeneralConverter,
     * or is "Generic" when the group has none. Every bracket the manager returns for the group
     * gets that same usage.
     */
    private void appendGroupBrackets(final GeneralGroup group) {
        final GroupBracketManager groupBracketManager = getContext().getGroupBracketManager();
        final String bracketUsage = group.getMdlConvention()
                .map(mdlConventionGeneral -> new MdlConventionGeneralConverter().convert(mdlConventionGeneral))
                .orElse("Generic");

        groupBracketManager.getBrackets(group)
                .forEach(bracket -> new BracketExporter(bracket, getContext(), bracketUsage).export());
    }

    public Molecule getMolecule() {
        return molecule;
    }

    public String getExportedId() {
        return exportedId;
    }
}
