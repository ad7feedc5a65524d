/*
 * Writes an abbreviation group as a CDXML node of type Fragment whose children are a nested
 * fragment and a label text box. The nested fragment holds the group's own atoms and bonds. For
 * each attachment point, taken in ascending key order, it also holds a stub node of type
 * ExternalConnectionPoint and a bond from the attachment atom to that stub.
 */
package com.beldetia.noam.exporters.cambridgesoft.cdxml;

import com.beldetia.noam.model.AttachmentPoint;
import com.beldetia.noam.model.Bond;
import com.beldetia.noam.model.display.CustomGroupDisplayProperties;
import com.beldetia.noam.model.geom.Bounds;
import com.beldetia.noam.model.geom.Point;
import com.beldetia.noam.model.groups.Abbreviation;
import com.beldetia.noam.model.internal.graphical.DefaultGraphicalElementFactory;
import com.beldetia.noam.model.text.FormattedText;
import com.beldetia.noam.model.text.Paragraph;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * An {@code Exporter} that saves an {@link Abbreviation} object to a CDXML document in the following form:
 * {@code <fragment/>}.
 * Connection data is generated automatically: for each attachment point of the group there will be a generated
 * stub atom and a bond that links the attachment atom within the group to this stub atom.
 */
class AbbreviationExporter extends NodeExporter {

    private final Abbreviation group;

    /**
     * Constructs an {@code AbbreviationExporter} instance with the {@code group} and {@code context} parameters
     * used internally for exporting.
     *
     * @param group the {@code Abbreviation} instance to export
     * @param context the context instance
     */
    AbbreviationExporter(Abbreviation group, CdxmlExporterContext context) {
        super(context);
        this.group = group;
    }

    @Override
    protected String getReferenceId() {
        return group.getReferenceId();
    }

    @Override
    protected Optional<Point> getLocation() {
        return group.getLocation();
    }

    @Override
    protected Optional<String> getNodeType() {
        return Optional.of("Fragment");
    }

    @Override
    protected void appendAttributes() {
        appendNodeType();
    }

    @Override
    protected boolean hasChildren() {
        return true;
    }

    @Override
    protected void exportChildren() {
        appendFragment();
        appendLabel();
    }

    /**
     * BondOrdering is written only when at least two bonds cross the group boundary; with zero or
     * one crossing bond it is omitted. Its value is each bond's context id joined by single
     * spaces, for example "12 15".
     */
    private void appendNodeType() {
        List<Bond> crossingBonds = Util.getCrossingBondsOrdered(group);
        if (crossingBonds.size() < 2) {
            return;
        }
        String ids = crossingBonds.stream()
                .map(b -> getContext().getIdFor(b.getReferenceId()))
                .collect(Collectors.joining(" "));
        appendAttributeWithSpace("BondOrdering", ids);
    }

    private void appendFragment() {
        beginElement("fragment");
        appendAttributeWithSpace("id", getContext().getNextId());
        // The auxiliary data must exist before the opening tag is closed, because ConnectionOrder
        // is an attribute of this tag and needs the stub ids. The same objects are then reused
        // below, so the stubs and their bonds carry those same ids.
        List<AuxBondData> auxBonds = createAuxBondData();
        appendConnectionOrder(auxBonds);
        endElement();
        increaseIndentLevel();
        appendAtoms(auxBonds);
        appendBonds(auxBonds);
        decreaseIndentLevel();
        closeElement();
    }

    /**
     * With two or more attachment points, this getEnd call assigns the stub ids. Otherwise the ids
     * are first assigned when the stub nodes are written.
     */
    private void appendConnectionOrder(List<AuxBondData> auxBonds) {
        if (auxBonds.size() < 2) {
            return;
        }
        String auxAtomIds = auxBonds.stream().map(AuxBondData::getEnd).collect(Collectors.joining(" "));
        appendAttributeWithSpace("ConnectionOrder", auxAtomIds);
    }

    /**
     * Sorting the map keys makes the stub order follow ascending attachment order, whatever the
     * map's iteration order. For example, keys {3, 1} put the stub for 1 first.
     */
    private List<AuxBondData> createAuxBondData() {
        Map<Integer, AttachmentPoint> aps = group.getAttachmentPoints();
        var orderList = new ArrayList<>(aps.keySet());
        return orderList.stream()
                .sorted()
                .map(order -> new AuxBondData(aps.get(order), getContext()))
                .toList();
    }

    private void appendAtoms(List<AuxBondData> auxBonds) {
        group.getAtoms().forEach(atom -> new AtomExporter(atom, getContext()).export());
        auxBonds.forEach(this::appendAuxiliaryAtom);
    }

    private void appendAuxiliaryAtom(AuxBondData abd) {
        beginElement("n");
        appendAttributeWithSpace("id", abd.getEnd());
        appendAttributeWithSpace("NodeType", "ExternalConnectionPoint");
        selfCloseElement();
    }

    /**
     * Each auxiliary bond runs from the attachment atom's context id (B) to its stub id (E) and
     * gets a fresh bond id.
     */
    private void appendBonds(List<AuxBondData> auxBonds) {
        group.getBonds().forEach(bond -> new BondExporter(bond, getContext()).export());
        auxBonds.forEach(this::appendAuxiliaryBond);
    }

    private void appendAuxiliaryBond(AuxBondData ab) {
        beginElement("b");
        appendAttributeWithSpace("id", getContext().getNextId());
        appendAttributeWithSpace("B", ab.getStart());
        appendAttributeWithSpace("E", ab.getEnd());
        selfCloseElement();
    }

    /**
     * Uses the formatted label from the document's custom display properties when it is present
     * and non-empty. Otherwise the group's name becomes a single plain paragraph. The text box
     * gets a supplementary id and default Bounds.
     */
    private void appendLabel() {
        Paragraph label = getContext().getDocument()
                .getCustomDisplayProperties()
                .getDisplayProperties(group)
                .map(CustomGroupDisplayProperties::getFormattedLabel)
                .filter(fl -> !fl.isEmpty())
                .map(Paragraph::new)
                .orElseGet(this::getName);

        String tmpId = getContext().getSupplementaryIdGenerator().generateNextId();
        var textBox = DefaultGraphicalElementFactory.INSTANCE.createTextBox(tmpId, new Bounds(), List.of(label));
        new TextBoxExporter(textBox, getContext()).export();
    }

    private Paragraph getName() {
        var ft = new FormattedText(group.getName());
        return new Paragraph(List.of(ft));
    }

    /**
     * Pairs the attachment atom's export id, fixed at construction, with a stub id that is
     * assigned once and returned unchanged afterwards.
     */
    private static class AuxBondData {
        private final CdxmlExporterContext context;
        private final String start;
        private String end;

        AuxBondData(AttachmentPoint ap, CdxmlExporterContext context) {
            this.context = context;
            this.start = context.getIdFor(ap.getAtom().getReferenceId());
        }

        String getStart() {
            return start;
        }

        // the stub atom id is generated lazily on first use
        String getEnd() {
            if (end == null) {
                end = context.getNextId();
            }
            return end;
        }
    }
}
