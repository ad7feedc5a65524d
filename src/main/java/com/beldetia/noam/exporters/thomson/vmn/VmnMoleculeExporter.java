/*
 * Writes one molecule record: its index, a 0, and the number of atoms that are not attachment
 * points. It then writes each of those atoms through VmnAtomExporter. The count and the loop use
 * the same filter, so the count always equals the number of atom records written.
 */
package com.beldetia.noam.exporters.thomson.vmn;

import com.beldetia.noam.exporters.writers.DocumentWriter;
import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.AtomNature;
import com.beldetia.noam.model.ChemicalDocument;
import com.beldetia.noam.model.Molecule;

import java.util.List;
import java.util.stream.Collectors;

final class VmnMoleculeExporter {

    private Molecule molecule;
    private ChemicalDocument document;
    private int index;

    VmnMoleculeExporter(Molecule molecule, int index, ChemicalDocument doc) {
        this.molecule = molecule;
        this.index = index;
        this.document = doc;
    }

    void write(DocumentWriter writer) {
        writer.append(index);
        writer.append(0);
        writer.append(atomsWithoutAttachmentPoints().size());

        // The filtered list is rebuilt here, in the same order as the list used for the count.
        for (Atom atom : atomsWithoutAttachmentPoints()) {
            VmnAtomExporter atomExporter = new VmnAtomExporter(atom, document);
            atomExporter.write(writer);
        }
    }

    private List<Atom> atomsWithoutAttachmentPoints() {
        return molecule.getAtoms().filter(x -> x.getNature() != AtomNature.ATTACHMENT_POINT).collect(Collectors.toList());
    }
}
