/*
 * Builds the AMN companion text for a document: a 12-character padded id and a fixed tag, then one
 * clause per annotated atom and per repeating unit. Clauses are written group by group, with the
 * scaffold as group 0 followed by each R definition's fused structure under its retrieved index.
 * Text notes come from each atom's TEXTNOTES extra property, and repeating units become
 * MultipleGroupData records. One NumberingSupport, built from the document in the constructor,
 * supplies the atom and repeating-unit numbers for every group.
 */
package com.beldetia.noam.exporters.thomson.vmn;

import static com.beldetia.noam.exporters.thomson.vmn.VmnExporterUtils.getDefinitions;
import static com.beldetia.noam.exporters.thomson.vmn.VmnExporterUtils.getFusedStructure;
import static com.beldetia.noam.exporters.thomson.vmn.VmnExporterUtils.getId;
import static com.beldetia.noam.exporters.thomson.vmn.VmnExporterUtils.getLabelFor;
import static com.beldetia.noam.exporters.thomson.vmn.VmnExporterUtils.getScaffold;
import static com.beldetia.noam.exporters.thomson.vmn.VmnExporterUtils.retrieveIndex;

import com.beldetia.noam.exporters.thomson.vmn.numbering.NumberingSupport;
import com.beldetia.noam.exporters.thomson.vmn.numbering.NumberingSupportFactory;
import com.beldetia.noam.exporters.thomson.vmn.sections.attributes.RepetitionLabel;
import com.beldetia.noam.exporters.writers.DocumentWriter;
import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.AtomNature;
import com.beldetia.noam.model.ChemicalDocument;
import com.beldetia.noam.model.Group;
import com.beldetia.noam.model.Molecule;
import com.beldetia.noam.model.groups.RepeatingUnit;
import com.beldetia.noam.model.markush.RDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

final class AmnDocumentExporter {

    private final ChemicalDocument document;
    private final NumberingSupport numberingSupport;

    AmnDocumentExporter(final ChemicalDocument document) {
        this.document = document;
        this.numberingSupport = NumberingSupportFactory.forDocument(document);
    }

    public void write(final DocumentWriter writer) {
        // The id is left-justified to at least 12 characters; a longer id is written whole, not
        // cut.
        writer.append(String.format("%1$-12s", getId(document)));
        writer.append("BELDETIA  ");

        final Molecule scaffold = getScaffold(document);
        writeForMolecule(writer, scaffold, 0);

        for (final RDefinition definition : getDefinitions(document)) {
            final Molecule fused = getFusedStructure(document, definition);
            final int groupId = retrieveIndex(document, definition);
            writeForMolecule(writer, fused, groupId);
        }
    }

    private void writeForMolecule(final DocumentWriter writer, final Molecule molecule, final int groupId) {
        // Attachment points are skipped, so their text notes are never written.
        for (final Atom atom : atomsWithoutAttachmentPoints(molecule)) {
            document.getExtraProperties(atom).get("TEXTNOTES")
                .ifPresent(textnote -> writeTextnote(writer, groupId, atom, textnote));
        }
        // Repeating-unit clauses follow all text notes of the same group, e.g. group 2 with index
        // 100 and bounds 1 and 3 gives G2*M100=1-3.
        for (MultipleGroupData entry : getMultipleGroups(molecule)) {
            writer.append("G" + groupId + "*M");
            writer.append(String.valueOf(entry.getSruIndex()));
            writer.append("=");
            writer.append(entry.getMinOccurence() + "-" + entry.getMaxOccurence());
            writer.append(".");
        }
    }

    private void writeTextnote(final DocumentWriter writer, final int groupId, final Atom atom, final String textnote) {
        writer.append("G" + groupId + "*");
        writer.append(getLabelFor(document, atom).trim());
        // Numbering is 0-based, so the written number is one higher: an atom numbered 4 labelled C
        // in group 1 with note X gives G1*C5=X.
        writer.append(String.valueOf(numberingSupport.numberingOf(atom) + 1));
        writer.append("=");
        writer.append(textnote);
        writer.append(".");
    }

    private boolean isRepeatingGroup(final Group group) {
        return group instanceof RepeatingUnit;
    }

    private List<MultipleGroupData> getMultipleGroups(final Molecule molecule) {
        final List<MultipleGroupData> result = new ArrayList<>();
        final List<Group> srus = molecule.getGroups().stream().filter(this::isRepeatingGroup).toList();
        for (final Group sru : srus) {
            // The index steps by 100 per repeating unit: the first (number 0) gets 100, the third
            // gets 300.
            final int sruIndex = (numberingSupport.numberingOf(sru, RepeatingUnit.class) + 1) * 100;
            final RepetitionLabel repetition = new RepetitionLabel((RepeatingUnit) sru);
            // When both bounds are unset (-1 or lower) the minimum defaults to 1 and the maximum
            // stays open, printing as "1- "; if only one is unset, MultipleGroupData blanks just
            // that side.
            if (repetition.getMinOccurence() <= -1 && repetition.getMaxOccurence() <= -1) {
                result.add(new MultipleGroupData(sruIndex, 1, -1));
            } else {
                result.add(new MultipleGroupData(sruIndex, repetition.getMinOccurence(), repetition.getMaxOccurence()));
            }
        }
        return result;
    }

    private List<Atom> atomsWithoutAttachmentPoints(final Molecule molecule) {
        return molecule.getAtoms().filter(x -> !(x.getNature() == AtomNature.ATTACHMENT_POINT)).collect(Collectors.toList());
    }
}
