package com.beldetia.marvin.io.formats.vmn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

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
}
