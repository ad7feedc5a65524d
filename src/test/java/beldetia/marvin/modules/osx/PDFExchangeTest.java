package beldetia.marvin.modules.osx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class PDFExchangeTest {

    @Test
    void pdfCarriesTheMoleculeBack() throws Exception {
        Molecule mol = MolImporter.importMol("CCO");
        byte[] pdf = PDFExchange.exportToPdf(mol, null);
        assertTrue(new String(pdf, 0, 5, StandardCharsets.ISO_8859_1).startsWith("%PDF"));
        Molecule back = PDFExchange.importFromPDF(new ByteArrayInputStream(pdf));
        assertEquals(mol.getFormula(), back.getFormula());
        assertNull(PDFExchange.importFromPDF(new ByteArrayInputStream("%PDF-1.4\n%%EOF".getBytes())));
    }
}
