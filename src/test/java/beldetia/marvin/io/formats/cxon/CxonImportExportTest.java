package beldetia.marvin.io.formats.cxon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.formats.MFileFormatUtil;
import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.marvin.io.formats.mrv.MrvImportExportTest;
import beldetia.struc.MDocument;
import beldetia.struc.RxnMolecule;
import beldetia.struc.graphics.MTextBox;

import java.nio.charset.StandardCharsets;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

class CxonImportExportTest {

    @Test
    void documentWithReactionOfMoleculesAndTextBoxIsReadAndWrittenBackEqual() throws Exception {
        MDocument doc = MolImporter.importDoc(MrvImportExportTest.MRV.getBytes(StandardCharsets.UTF_8), "mrv");
        String cxon = MolExporter.exportToFormat(doc, "cxon");
        assertEquals("cxon", MFileFormatUtil.recognizeFormat(cxon));

        MDocument read = MolImporter.importDoc(cxon.getBytes(StandardCharsets.UTF_8), "cxon");

        assertEquals(cxon, MolExporter.exportToFormat(read, "cxon"));
        RxnMolecule rxn = assertInstanceOf(RxnMolecule.class, read.getMainMoleculeGraph());
        assertEquals(2, rxn.getReactant(0).getBond(0).getType());
        assertEquals(16, rxn.getProduct(0).getAtom(0).getAtno());
        assertTrue(IntStream.range(0, read.getObjectCount())
                .anyMatch(i -> read.getObject(i) instanceof MTextBox t && t.getText().equals("Hello")));
    }
}
