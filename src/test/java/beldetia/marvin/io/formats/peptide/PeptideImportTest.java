package beldetia.marvin.io.formats.peptide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import beldetia.formats.MolExporter;
import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;
import beldetia.struc.sgroup.AminoAcidSgroup;

import org.junit.jupiter.api.Test;

class PeptideImportTest {

    @Test
    void sequenceIsReadAsAminoAcidGroups() throws Exception {
        Molecule one = MolImporter.importMol("AGS", "peptide");
        assertEquals(3, one.getSgroupCount());
        AminoAcidSgroup first = (AminoAcidSgroup) one.getSgroup(0);
        assertEquals("Ala", first.getThreeLetterName());
        // Ala-Gly-Ser with its free C terminus
        assertEquals("C8H15N3O5", one.getFormula());

        Molecule three = MolImporter.importMol("Ala-Gly-Ser", "peptide:3");
        assertEquals(MolExporter.exportToFormat(one, "smiles:u"), MolExporter.exportToFormat(three, "smiles:u"));
        // the dipeptide is the same as written in SMILES, L-alanine's stereo included
        assertEquals(MolExporter.exportToFormat(MolImporter.importMol("N[C@@H](C)C(=O)NCC(=O)O"), "smiles:u"),
                MolExporter.exportToFormat(MolImporter.importMol("AG", "peptide:1"), "smiles:u"));
        assertEquals("AGS", MolExporter.exportToFormat(one, "peptide").strip());
    }

    @Test
    void unknownAminoAcidIsRefused() {
        assertThrows(MolFormatException.class, () -> MolImporter.importMol("AXG", "peptide:1"));
    }
}
