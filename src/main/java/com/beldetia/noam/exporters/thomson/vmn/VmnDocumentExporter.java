/*
 * Produces the VMN body as a fixed sequence of sections: header, groups, father-son connections,
 * undefined attachments, scaffold moiety coefficients and the attribute table, with each list
 * prefixed by its entry count. Groups are the scaffold as index 0 followed by each R definition's
 * fused structure under its retrieved index, and VmnMoleculeExporter writes each one. The call
 * order in write is the file layout, so reordering those calls changes the output format.
 */
package com.beldetia.noam.exporters.thomson.vmn;

import static com.beldetia.noam.exporters.thomson.vmn.VmnExporterUtils.getDefinitions;
import static com.beldetia.noam.exporters.thomson.vmn.VmnExporterUtils.getFusedStructure;
import static com.beldetia.noam.exporters.thomson.vmn.VmnExporterUtils.getScaffold;
import static com.beldetia.noam.exporters.thomson.vmn.VmnExporterUtils.retrieveIndex;

import com.beldetia.noam.exporters.thomson.vmn.sections.attributes.AttributeTableEntry;
import com.beldetia.noam.exporters.thomson.vmn.sections.attributes.AttributeTableSectionBuilder;
import com.beldetia.noam.exporters.thomson.vmn.sections.fathersonrelations.FatherSonTableEntry;
import com.beldetia.noam.exporters.thomson.vmn.sections.fathersonrelations.FatherSonTableSectionBuilder;
import com.beldetia.noam.exporters.thomson.vmn.sections.moieties.MoietyTableEntry;
import com.beldetia.noam.exporters.thomson.vmn.sections.moieties.MoietyTableSectionBuilder;
import com.beldetia.noam.exporters.writers.DocumentWriter;
import com.beldetia.noam.model.ChemicalDocument;
import com.beldetia.noam.model.Molecule;
import com.beldetia.noam.model.markush.RDefinition;

import java.util.List;

/**
 * Writes a chemical document in VMN format.
 */
class VmnDocumentExporter {

    private final ChemicalDocument document;

    VmnDocumentExporter(final ChemicalDocument document) {
        this.document = document;
    }

    public void write(final DocumentWriter writer) {
        writeHeader(writer);
        writeGroups(writer);
        writeFatherSonConnections(writer);
        writeUndefinedAttachments(writer);
        writeCoefficientsInG0(writer);
        writeAttributeTable(writer);
    }

    private void writeAttributeTable(final DocumentWriter writer) {
        final List<AttributeTableEntry> attributeEntries = new AttributeTableSectionBuilder(document).buildEntries();
        writer.append(attributeEntries.size());
        for (final AttributeTableEntry entry : attributeEntries) {
            writer.append(entry.getType());
            writer.append(entry.getGroupIndex());
            writer.append(entry.getAtomIndex());
            writer.append(entry.getValue());
        }
    }

    private void writeCoefficientsInG0(final DocumentWriter writer) {
        final List<MoietyTableEntry> moietyEntries =
            new MoietyTableSectionBuilder(getScaffold(document)).buildEntries();
        // A single moiety with bounds 1 to 1 is the default and is written as an empty table with
        // count 0.
        if (moietyEntries.size() == 1 && isDefaultMoiety(moietyEntries)) {
            writer.append(0);
        } else {
            writer.append(moietyEntries.size());
            for (final MoietyTableEntry entry : moietyEntries) {
                writer.append(entry.getFirstAtomIndex());
                writer.append(entry.getMin());
                writer.append(entry.getMax());
            }
        }
    }

    private void writeUndefinedAttachments(final DocumentWriter writer) {
        // This section is always written as an empty table.
        writer.append(0);
    }

    private void writeFatherSonConnections(final DocumentWriter writer) {
        final List<FatherSonTableEntry> fatherSonEntries = new FatherSonTableSectionBuilder(document).buildEntries();
        writer.append(fatherSonEntries.size());
        for (final FatherSonTableEntry entry : fatherSonEntries) {
            writer.append(entry.getSonIndex());
            writer.append(entry.getSonAtomIndex());
            writer.append(entry.getFatherIndex());
            writer.append(entry.getFatherAtomIndex());
        }
    }

    private void writeGroups(final DocumentWriter writer) {
        final List<RDefinition> definitions = getDefinitions(document);
        // The count includes the scaffold, so a document with two R definitions writes 3.
        writer.append(definitions.size() + 1);

        final Molecule scaffold = VmnExporterUtils.getScaffold(document);
        final VmnMoleculeExporter scaffoldExporter = new VmnMoleculeExporter(scaffold, 0, document);
        scaffoldExporter.write(writer);

        for (final RDefinition group : definitions) {
            final Molecule fused = getFusedStructure(document, group);
            final int index = retrieveIndex(document, group);
            final VmnMoleculeExporter groupExporter = new VmnMoleculeExporter(fused, index, document);
            groupExporter.write(writer);
        }
    }

    private void writeHeader(final DocumentWriter writer) {
        // The header starts with a 0 value; VmnExporter later replaces the first two bytes of the
        // output with a checksum.
        writer.append(0);
        // Substring limits the amount of characters accurately.
        writer.append(String.format("%1$-8s", System.getProperty("user.name")).substring(0, 8));
        // Unlike the user name and file segment, the id is padded to 12 but not cut, so a longer
        // id lengthens the header.
        writer.append(String.format("%1$-12s", VmnExporterUtils.getId(document)));
        // Sixty-four spaces of blank filler.
        writer.append(String.format("%1$-64s", ""));
        // Padding first guarantees at least 32 characters, so substring cannot fail; longer
        // segments are cut to 32.
        writer.append(String.format("%1$-32s", getFileSegment(document)).substring(0, 32));
        writer.append(1);
        writer.append("N");
    }

    private boolean isDefaultMoiety(final List<MoietyTableEntry> entries) {
        // Only the first entry is checked; the caller ensures the list has exactly one.
        return entries.get(0).getMin() == 1 && entries.get(0).getMax() == 1;
    }

    private String getFileSegment(final ChemicalDocument document) {
        final String filesegmentKey = "FILESEGMENT";
        // A document-level FILESEGMENT wins over the scaffold's, and an empty result becomes 32
        // spaces in the header; orElse evaluates the scaffold lookup even when the document value
        // exists.
        return document.getExtraProperties().get(filesegmentKey)
            .orElse(document.getExtraProperties(getScaffold(document)).get(filesegmentKey).orElse(""));
    }
}
