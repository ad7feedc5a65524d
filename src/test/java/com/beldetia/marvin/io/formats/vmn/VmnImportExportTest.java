package com.beldetia.marvin.io.formats.vmn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import com.beldetia.noam.importers.DocumentImporter;
import com.beldetia.noam.importers.DocumentImporterContext;
import com.beldetia.noam.model.ChemicalDocument;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VmnImportExportTest {

    @Test
    void moleculeWithTextNoteIsWrittenWithAmnPartAndReadBack() throws Exception {
        Molecule m = new Molecule();
        MolAtom c = new MolAtom(6, 0, 0, 0);
        MolAtom alkyl = new MolAtom(136, 1.54, 0, 0);
        alkyl.setAliasstr("Alkyl");
        alkyl.putProperty("TEXTNOTES", "C1-6");
        m.add(c);
        m.add(alkyl);
        m.add(new MolBond(c, alkyl));

        byte[] vmn = MolExporter.exportToBinFormat(m, "vmn");
        assertTrue(new String(vmn, StandardCharsets.ISO_8859_1).endsWith("AMN:0000-00000  BELDETIA  G0*CHK2=C1-6."));

        Molecule read = MolImporter.importMol(vmn, "vmn");
        assertEquals(2, read.getAtomCount());
        assertEquals(6, read.getAtom(0).getAtno());
        assertEquals("CHK", read.getAtom(1).getAliasstr());
        assertEquals("C1-6", read.getAtom(1).getProperty("TEXTNOTES"));
    }

    @Test
    void pseudoAtomNamedGIsWrittenAndReadBack() throws Exception {
        Molecule m = new Molecule();
        MolAtom c = new MolAtom(6, 0, 0, 0);
        MolAtom g = new MolAtom(136, 1.54, 0, 0);
        g.setAliasstr("G");
        m.add(c);
        m.add(g);
        m.add(new MolBond(c, g));

        Molecule read = MolImporter.importMol(MolExporter.exportToBinFormat(m, "vmn"), "vmn");
        assertEquals(2, read.getAtomCount());
        assertEquals("G", read.getAtom(1).getAliasstr());
    }

    @Test
    void vmnFileImportedByPathUsesCompanionContentOfTheCallersContext(@TempDir Path dir) throws Exception {
        Molecule m = new Molecule();
        MolAtom c = new MolAtom(6, 0, 0, 0);
        MolAtom alkyl = new MolAtom(136, 1.54, 0, 0);
        alkyl.setAliasstr("Alkyl");
        alkyl.putProperty("TEXTNOTES", "C1-6");
        m.add(c);
        m.add(alkyl);
        m.add(new MolBond(c, alkyl));
        String vmn = new String(MolExporter.exportToBinFormat(m, "vmn"), StandardCharsets.ISO_8859_1);
        int amnStart = vmn.lastIndexOf("AMN:");
        Path file = dir.resolve("a.vmn");
        Files.write(file, vmn.substring(0, amnStart).getBytes(StandardCharsets.ISO_8859_1));

        ChemicalDocument document = new DocumentImporter().importDocument(file.toFile(),
                DocumentImporterContext.builder().withCompanionFileContent(vmn.substring(amnStart + 4)).build());

        assertEquals("C1-6", document.getExtraProperties(document.getMolecules().get(0).getAtomList().get(1))
                .get("TEXTNOTES").orElseThrow());
    }
}
